package com.baidu.android.account.cache;

import android.content.Context;
import android.net.Uri;

import com.baidu.android.account.cache.exception.CacheError;
import com.baidu.android.account.cache.exception.CacheException;
import com.baidu.android.account.util.NetworkUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * One cache request: answered from the cache when it may be, else downloaded, checked (api),
 * stored in the cache (when used), translated and handed back to the CacheManager.
 */
public class DownloadTask implements Runnable {

    final Context mContext;
    final CacheManager mCacheManager;
    final int mToken;
    final RequestInfo mTaskInfo;
    final OnCacheListener mListener;

    DownloadTask(Context context, CacheManager cacheManager, int token, RequestInfo requestInfo,
            OnCacheListener listener) {
        mContext = context;
        mCacheManager = cacheManager;
        mToken = token;
        mTaskInfo = requestInfo;
        mListener = listener;
    }

    @Override
    public void run() {
        File file = null;
        boolean keep = false;
        try {
            file = mTaskInfo.mUseCache
                    ? CacheFiles.getCacheFile(mContext, mCacheManager, mTaskInfo) : null;
            keep = file != null;
            if (file == null) {
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    throw new CacheException(new CacheError(CacheError.ERROR_CODE_NOT_NETWORK,
                            "no network", null));
                }
                String url = Helpers.decodeUrl(mContext, mCacheManager, mTaskInfo);
                file = new Downloader(mContext).downloadFile(mTaskInfo, url);
                if (file == null) {
                    throw new CacheException(new CacheError(CacheError.ERROR_CODE_UNKNOWN_ERROR,
                            "download failed", null));
                }
                if (mTaskInfo.mType == ResType.api) {
                    Helpers.checkResponse(mContext,
                            new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                }
                if (mTaskInfo.mUseCache && mTaskInfo.mExpires != 0) {
                    CacheFiles.insertCache(mContext, mTaskInfo, file);
                    CacheFiles.removeExpiredEntries(mContext);
                    keep = true;
                }
            }
            Object result = mCacheManager.getDataTranslator().translator(mContext, mTaskInfo,
                    Uri.fromFile(file));
            if (!keep) {
                file.delete();
            }
            mCacheManager.deliver(this, result, null);
        } catch (CacheException e) {
            mCacheManager.deliver(this, null, e);
        } catch (Exception e) {
            mCacheManager.deliver(this, null, new CacheException(new CacheError(
                    CacheError.ERROR_CODE_UNKNOWN_ERROR, String.valueOf(e.getMessage()), null)));
        } finally {
            if (!keep && file != null && file.exists()) {
                file.delete();
            }
        }
    }
}

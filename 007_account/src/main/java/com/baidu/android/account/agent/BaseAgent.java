/*
 * Base for agents that send requests through the CacheManager from CacheManager.getInstance and
 * get the results back as its OnCacheListener, reporting outcomes to a Handler. Subclasses
 * register requests with mCacheManager and pass themselves as listener. They override the two
 * callbacks and call destroy when the agent is no longer used.
 */
package com.baidu.android.account.agent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.account.Constants;
import com.baidu.android.account.cache.CacheManager;
import com.baidu.android.account.cache.OnCacheListener;
import com.baidu.android.account.cache.RequestInfo;
import com.baidu.android.account.cache.exception.CacheError;
import com.baidu.android.account.cache.exception.CacheException;
import com.baidu.android.account.cache.impl.DataTranslatorImpl;
import com.baidu.android.account.cache.impl.UrlTranslatorImpl;
import com.baidu.android.account.util.Account;
import com.baidu.android.account.util.LogUtil;

public class BaseAgent implements Constants, OnCacheListener {

	protected Account mAccount;

	protected CacheManager mCacheManager;

	protected Context mContext;

	protected int mCallingPid;

	protected Handler mHandler;

	public BaseAgent(Context context, int callingPid) {
		mContext = context;
		mCallingPid = callingPid;
		// The translators are set on the instance that getInstance returns, so each new agent sets
		// them again.
		mCacheManager = CacheManager.getInstance(mContext);
		mCacheManager.setUrlTranslator(new UrlTranslatorImpl());
		mCacheManager.setDataTranslator(new DataTranslatorImpl());
		mAccount = Account.getInstance(mContext, null);
	}

	/**
	 * Only this constructor sets mHandler, and the no-network path of onCacheFailed posts to it.
	 */
	public BaseAgent(Context context, int callingPid, Handler handler) {
		this(context, callingPid);
		mHandler = handler;
	}

	@Override
	public void onCacheSuccess(int requestId, RequestInfo requestInfo,
			Object response) {

	}

	@Override
	public void onCacheFailed(int requestId, RequestInfo requestInfo,
			CacheException error) {
		// -8: no network available
		if (error.getErrorCode() == CacheError.ERROR_CODE_NOT_NETWORK) {
			LogUtil.d("onCacheFailed. no network.");
			// A no-network error posts a message with what 0 and arg1 173; other errors are left
			// to subclasses.
			final Message msg = mHandler.obtainMessage(0);
			msg.arg1 = 173;
			mHandler.sendMessage(msg);
		}
	}

	public void saveBduss(String bduss) {
		mAccount.saveBduss(bduss);
	}

	public Account getAccount() {
		return mAccount;
	}

	/**
	 * Removes this agent from the cache manager's listeners; call it once the agent is no longer
	 * used.
	 */
	public void destroy() {
		mCacheManager.unregister(this);
	}

}

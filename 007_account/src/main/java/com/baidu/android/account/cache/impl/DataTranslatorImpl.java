/*
 * Turns the content Uri of a cached resource into an object that matches the request's resource
 * type. translator sends image requests to getImageData, which returns a Drawable, and api
 * requests to getAPIData, which returns the body as a String. Any other type, and any call with a
 * null context, type or uri, gets the uri back unchanged. Read failures are logged and give null,
 * not an exception.
 */
package com.baidu.android.account.cache.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.baidu.android.account.cache.IDataTranslator;
import com.baidu.android.account.cache.RequestInfo;
import com.baidu.android.account.cache.ResType;
import com.baidu.android.account.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DataTranslatorImpl implements IDataTranslator {

    private final static String TAG = DataTranslatorImpl.class.getSimpleName();

    private Drawable getImageData(Context context, Uri uri) {
        Drawable dr = null;
        InputStream is = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and keeps no alpha, so a 100x100 image takes 20,000
        // bytes instead of 40,000 with ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            is = context.getContentResolver().openInputStream(uri);
            dr = new BitmapDrawable(BitmapFactory.decodeStream(is, null, opts));
        } catch (FileNotFoundException fe) {
            // A missing file gets no retry and leaves the result null.
            LogUtil.e(TAG,
                    "file not found error when create Drawable from URI=" + uri, fe);
        } catch (Exception e) {
            LogUtil.e(
                    TAG,
                    "Do retry, after unknow error when create Drawable from URI="
                            + uri, e);
            // Other errors get one more try on a freshly opened stream, after the first stream is
            // closed.
            try {
                if (is != null) {
                    is.close();
                }
                is = context.getContentResolver().openInputStream(uri);
                dr = new BitmapDrawable(BitmapFactory.decodeStream(is, null,
                        opts));
            } catch (Exception e1) {
                LogUtil.e(TAG,
                        "Failed. Unknow error when create Drawable from URI=" + uri, e);
            }
        } finally {
            // Whatever path was taken, the last stream opened is closed here; errors while closing
            // are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
        }
        return dr;
    }

    private String getAPIData(Context context,  Uri uri) {
        InputStream is = null;
        BufferedReader bis = null;
        try {
            StringBuffer fileContent = new StringBuffer();
            is = context.getContentResolver().openInputStream(uri);
            bis = new BufferedReader(
                    new InputStreamReader(is));
            String str;
            // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
            while ((str = bis.readLine()) != null) {
                fileContent.append(str);
            }
            
            return fileContent.toString();
        } catch (FileNotFoundException fe) {
            Log.e(TAG, "file not found error when get api data from URI="
                    + uri, fe);
        } catch (Exception e) {
            Log.e(TAG, "Translate to JSONObject failed.", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {

                }
            }
        }
        
        // Reached only after an exception, so callers get null and not a partial body.
        return null;
    }

    @Override
    public Object translator(Context context, RequestInfo requestInfo, Uri uri) {
        ResType resType = null;
        if (requestInfo != null) {
            resType = requestInfo.mType;
        }
        // Without a context, type or uri nothing can be read, so the input uri is handed back as
        // it is.
        if (context == null || resType == null || uri == null) {
            return uri;
        }
        switch (resType) {
            case image:
                return getImageData(context, uri);
            case api:
                return getAPIData(context, uri);

            default:
                break;
        }
        // Types other than image and api, such as raw, are left for the caller to read from the
        // uri.
        return uri;
    }
}

/*
 * Describes one resource request: type, method, URL, parameters, auth level, compression and cache
 * lifetime. The constructor sets defaults, and chained setters return this, so options can be set
 * in one expression. Downloader reads mType, mResMethod, mUri, mRequestParams, mAuthLevel and
 * mCompress.
 */
package com.baidu.android.account.cache;

import java.io.Serializable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.util.LangUtils;

public class RequestInfo implements Serializable {
    
    private static final long serialVersionUID = 5233751164130877603L;
    
    public ResType mType;
    public ResMethod mResMethod;
    public String mUri;
    public String mbduss;
    public Object mObject;
    public boolean mUseCache;
    /**
     * Defaults to false in the constructor.
     */
    public boolean mSign;
    public boolean mCompress;
    /**
     * Set by setParams and hashed by hashCode, while Downloader sends mRequestParams instead.
     */
    public List<NameValuePair> mParams;
    public List<NameValuePair> mRequestParams;
    /**
     * Cache lifetime derived by setExpires: 259200000 (3 × 24 × 3600 × 1000, three days) for api
     * and image, 10800000 (three hours) for other types, 0 for EXPIRES_NO_CACHE, otherwise the raw
     * argument.
     */
    public long mExpires;
    public int mAuthLevel;
    
    public static final int EXPIRES_DEFAULT = -1;
    /**
     * No branch in setExpires handles this value, so it is stored as -2.
     */
    public static final int EXPIRES_NO_LIMIT = -2;
    public static final int EXPIRES_NO_CACHE = -3;
    
    public static final int AUTHLEVEL_PUBLIC = 0;
    public static final int AUTHLEVEL_CLIENT = 1;
    public static final int AUTHLEVEL_USER = 2;
   
    /**
     * mType must be assigned before setExpires, because the default lifetime depends on the type.
     */
    public RequestInfo(ResType type, String uri) {
        mType = type;
        mUri = uri;
        
        setExpires(EXPIRES_DEFAULT);
        mCompress = true;
        mResMethod = ResMethod.get;
        mAuthLevel = AUTHLEVEL_CLIENT;
        mSign = false;
        mUseCache = false;
    }
    
    public RequestInfo setAuthLevel(int level) {
        mAuthLevel = level;
        return this;
    }
    
    public RequestInfo setExpires(int expires) {
        if (expires == EXPIRES_DEFAULT) {
            // three days for api and image, three hours otherwise
            if (mType == ResType.api) {
                mExpires = 259200000L;
            } else if (mType == ResType.image) {
                mExpires = 259200000L;
            } else {
                mExpires = 10800000L;
            }
        } else if (expires == EXPIRES_NO_CACHE) {
            mExpires = 0L;
        } else {
            mExpires = expires;
        }
        return this;
    }
    
    public RequestInfo setUseCache(boolean use) {
        mUseCache = use;
        return this;
    }
    
    public RequestInfo setCompress(boolean compress) {
        mCompress = compress;
        return this;
    }
    
    public RequestInfo setSign(boolean sign) {
        mSign = sign;
        return this;
    }
    
    public RequestInfo setParams(List<NameValuePair> params) {
        mParams = params;
        return this;
    }
    
    public RequestInfo setMethod(ResMethod method) {
        mResMethod = method;
        return this;
    }
    
    @Override
    public int hashCode() {
        // Mixes Object's identity hash with the type, method, uri, auth level, expiry and mParams;
        // equals is not overridden.
        int hash = LangUtils.hashCode(super.hashCode(), mType);
        hash = LangUtils.hashCode(hash, mResMethod);
        hash = LangUtils.hashCode(hash, mUri);
        hash = LangUtils.hashCode(hash, mAuthLevel);
        hash = LangUtils.hashCode(hash, mExpires);
        hash = LangUtils.hashCode(hash, mParams);
        return hash;
    }
}

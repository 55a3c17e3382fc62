/*
 * Abstract base for server-response models. It holds an error code and an error description,
 * parses a JSON string into them, and then hands the parsed object to a subclass's
 * parse(JSONObject). The final parse(String) is the entry point. It sets ERROR_INVALID_DATA_FORMAT
 * when the text is empty or is not JSON. Otherwise it keeps a weak reference to the raw text,
 * copies error_code and error_msg, passes itself to HttpHelper.parseSeverError and finally calls
 * the subclass hook. The Cacheable methods reuse that raw text: buildCacheData returns it and
 * parseCacheData sends it back through parse, so caching depends on the text still being
 * reachable.
 */
package com.baidu.music.model;

import com.baidu.cache.Cacheable;
import com.baidu.music.net.HttpHelper;
import com.baidu.utils.TextUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseObject implements Serializable, Cloneable, Cacheable {
    // 服务器错误码
    public static final int OK = 50000;
    public static final int NO_DATA = -800;
    public static final int ERROR_NETWORK_UNAVAILABLE = -900;// 网络不可用
    public static final int ERROR_NETWORK_TIMEOUT = -901;
    public static final int ERROR_INVALID_DATA_FORMAT = -902;
    public static final int ERROR_INVALID_SERVER_STATE          = -903; // 服务器状态无效
    public static final int ERROR_INVALID_PARAMETER             = -904; // 无效的参数
    public static final int ERROR_AUTHORIZATION_FAIL            = -905; // 授权失败
    public static final int ERROR_UNKNOWN_SERVER_ERROR          = -906; // 未知服务器错误
    public static final int ERROR_HTTP_REQUEST_ERROR = -907;// 请求失败
    public static final int ERROR_UNKNOWN_ERROR = -908;
    public static final int ERROR_OAUTH_ERROR                   = -909;
    public static final int ERROR_NO_TOKEN                      = 100;
    public static final int ERROR_SESSION_KEY_NOT_VALID         = 102; // 过期
    public static final int ERROR_INVALID_TOKEN                 = 110; // 无效
    public static final int ERROR_INCORRECT_SIGN                = 104; // 验证失败
    public static final int ERROR_OAUTH_ERROR_THRESHOLD         = 1000;// OAuth阈值 

    public static final int ERROR_PARAM = 22005;
    public static final int INVALIDE_FACTORY_FOR_LOSSLESS = 22009;
    
    /**AFP服务请求出错方式*/
    public static final int ERROR_AFP_DATA_INVALID = 22900;
    public static final int ERROR_AFP_SYS_BUSY = 22901;
    public static final int ERROR_AFP_SERVICE_CLOSED = 22902;
    public static final int ERROR_AFP_MATCH_FAIL = 22903;
    public static final int ERROR_AFP_PSVR_NORESULT = 22904;
    public static final int ERROR_AFP_OTHER_ERR = 22905;
    public static final int SERVER_SUCCESS = 22000;

    // ---------------------------------------------------------缓存错误码---------------------------------------------------------
    public static final int ERROR_CACHE_TIMEOUT = 30000;// 缓存超时
    public static final int ERROR_CACHE_UNCACHED = 30001;// 缓存未缓存

    // 字段
    public static final String ERROR_TAG = "error_code";
    public static final String ERROR_DESP = "error_msg";

    // 成员变量
    protected int mErrorCode = NO_DATA; // 错误码
    protected String mErrorDescription; // 错误描述

    /**
     * Weak and transient: the raw text can be collected at any time and is not serialized, so
     * getJSON may return null after a collection or after deserialization, which makes isCacheable
     * false.
     */
    private transient WeakReference<String> mJsonReference;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int error) {
        mErrorCode = error;
    }

    /**
     * True only for an exact match with OK. parse(String) overwrites the code only when error_code
     * is present, so a response without it keeps the earlier code (NO_DATA on a fresh object).
     */
    public boolean isAvailable() {
        if (mErrorCode == OK) {
            return true;
        } else {
            return false;
        }
    }

    public void resetState() {
        mErrorCode = NO_DATA;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public void setErrorDescription(String description) {
        mErrorDescription = description;
    }
    
    public String getJSON(){
        String json =null;
        if(mJsonReference!=null){
            json=mJsonReference.get();
        }
        return json;
    }
    /**
     * 解析JSON对象，由具体对象实现
     * @param object
     */
    protected abstract void parse(JSONObject object);

    // 解析JSON字符串
    public final void parse(final String json) {
        // Empty input marks the object as a bad format and returns before any subclass field is
        // touched.
        if (TextUtil.isEmpty(json)) {
            this.setErrorCode(ERROR_INVALID_DATA_FORMAT);
            return;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException jsonException) {
            this.setErrorCode(ERROR_INVALID_DATA_FORMAT);
            return;
        }
        
        // The raw text is remembered only after it has been proven to be valid JSON, so getJSON
        // never returns text that failed to parse.
        this.mJsonReference=new WeakReference<String>(json);
        if (object.has(ERROR_TAG)) {
            // optInt yields 0 when error_code is not numeric, and 0 then becomes the error code.
            this.setErrorCode(object.optInt(ERROR_TAG));
        }
        if (object.has(ERROR_DESP)) {
            this.setErrorDescription(object.optString(ERROR_DESP));
        }
        // Runs after both error fields are read and before the subclass parse, so it sees the
        // server's code and message as given.
        HttpHelper.parseSeverError(this);
        if (object != null) {
            // The subclass hook runs whatever the error code is, so fields are filled even for
            // error responses.
            parse(object);
        }
    }

    @Override
    public String toString() {
        return "BaseObject [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + "]";
    }
    
    
    @Override
    public String buildCacheData() {
        return this.getJSON();
    }

    @Override
    public BaseObject parseCacheData(String data) {
        // Reparses into this same instance, overwriting the error code and fields, and returns it
        // rather than a new object.
        parse(data);
        return this;
    }

    @Override
    public boolean isCacheable() {
        // Both conditions are required: a successful code and raw text that is non-empty and still
        // held by the weak reference.
        if (isAvailable() && !TextUtil.isEmpty(this.getJSON())) {
            return true;
        }
        return false;
    }
    
    @Override
    public BaseObject clone(){
        BaseObject clone=null;
        try {
            // Object.clone makes a shallow copy, so the clone shares referenced objects such as
            // item lists and the weak JSON reference.
            clone= (BaseObject)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }
}

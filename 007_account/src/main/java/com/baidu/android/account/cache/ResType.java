package com.baidu.android.account.cache;

/**
 * Only api responses are ever gunzipped. api and image get a three-day default expiry.
 */
public enum ResType {
    /** Api res. */
    api,
    
    /** Image res. */
    image,
    
    /** An archive such as a zip or a apk. */
    raw, 

    /** Unknown res. */
    unknow
}

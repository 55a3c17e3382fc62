/*
 * The two HTTP methods; Downloader sends POST for any value other than get.
 */
package com.baidu.android.account.cache;

public enum ResMethod {
    get, post
}

/*
 * Rewrites a RequestInfo in place; Helpers.decodeUrl calls this before appending GET parameters.
 */
package com.baidu.android.account.cache;

import android.content.Context;

public interface IUrlTranslator {
    void decodeUrl(Context context, RequestInfo requestInfo);
}

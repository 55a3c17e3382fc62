/*
 * Converts a request and its response Uri into a result object.
 */
package com.baidu.android.account.cache;

import android.content.Context;
import android.net.Uri;

public interface IDataTranslator {
    Object translator(Context context, RequestInfo requestInfo, Uri responseUri);
}

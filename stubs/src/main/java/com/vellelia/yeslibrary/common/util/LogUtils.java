// Stand-in for the YES app framework's log helper (outside product): writes through android.util.Log.
package com.vellelia.yeslibrary.common.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void printStackTrace(Exception e) {
        Log.e("LogUtils", String.valueOf(e), e);
    }
}

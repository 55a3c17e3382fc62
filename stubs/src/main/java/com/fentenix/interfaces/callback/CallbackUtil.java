// Stand-in for the fentenix pay SDK core (outside product): holds the app's pay-result callback.
package com.fentenix.interfaces.callback;

public final class CallbackUtil {
    private static IPayResultCallback callback;

    private CallbackUtil() {
    }

    public static IPayResultCallback getCallback() {
        return callback;
    }

    public static void setCallback(IPayResultCallback c) {
        callback = c;
    }
}

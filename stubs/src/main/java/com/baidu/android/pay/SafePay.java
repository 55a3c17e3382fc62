// Stand-in for the pay SDK's native security library (SafePay, JNI): not that library. The pay
// name of the account's SafePay stand-in: the same key and cipher; the secure keyboard's typed
// characters stay inside it and only a mask of their count comes back.
package com.baidu.android.pay;

public final class SafePay {

    private static final SafePay INSTANCE = new SafePay();

    private final com.baidu.android.account.SafePay mSafe = com.baidu.android.account.SafePay.getInstance();

    private SafePay() {
    }

    public static SafePay getInstance() {
        return INSTANCE;
    }

    public String getpw() {
        return mSafe.getpw();
    }

    public String encrypt(String data) {
        return mSafe.encrypt(data);
    }

    /** Adds a typed character (8 deletes the last one) up to maxLen; returns one '*' a kept one. */
    public String inputKeyboardChar(int type, char c, int maxLen) {
        StringBuilder mask = new StringBuilder();
        for (int i = mSafe.inputKeyboardChar(type, c, maxLen); i > 0; i--) {
            mask.append('*');
        }
        return mask.toString();
    }
}

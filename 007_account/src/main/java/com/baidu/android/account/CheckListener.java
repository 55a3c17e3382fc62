package com.baidu.android.account;

/**
 * Gets the user's choice in the login check dialog: 1 confirmed, -1 backed out.
 */
public interface CheckListener {
    void onCheckResult(int result);
}

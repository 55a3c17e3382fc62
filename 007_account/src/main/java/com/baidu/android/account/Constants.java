package com.baidu.android.account;

/**
 * Shared constants of the account screens and agents; none is needed yet.
 */
public interface Constants {
}

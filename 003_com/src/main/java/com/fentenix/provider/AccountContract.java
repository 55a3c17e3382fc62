package com.fentenix.provider;

import android.net.Uri;

/**
 * The names of PayProvider's account table.
 */
public final class AccountContract {

    private AccountContract() {
    }

    public static final class Account {
        public static final Uri CONTENT_URI = Uri.parse("content://com.iapppapy.provider/account");

        private Account() {
        }
    }
}

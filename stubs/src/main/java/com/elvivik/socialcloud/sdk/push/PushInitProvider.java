// Stand-in for the SocialCloud SDK's init provider (outside product): created with the app, it
// initialises the SDK's push contract.
package com.elvivik.socialcloud.sdk.push;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class PushInitProvider extends ContentProvider {

    private static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    @Override
    public boolean onCreate() {
        EkoPushContractWrapper.init();
        initialized = true;
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

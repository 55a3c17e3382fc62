package com.baidu.music.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The phone's SMS inbox (content://sms/inbox) for the tests: newest message first. */
public class SmsInbox extends ContentProvider {

    static final List<String> MESSAGES = new ArrayList<>();

    /** A message arrives: it is stored and the inbox's observers hear of it. */
    static void receive(Context context, String body) {
        MESSAGES.add(0, body);
        context.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "address", "body", "read" });
        for (int i = 0; i < MESSAGES.size(); i++) {
            cursor.addRow(new Object[] { i, "95055", MESSAGES.get(i), 0 });
        }
        return cursor;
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

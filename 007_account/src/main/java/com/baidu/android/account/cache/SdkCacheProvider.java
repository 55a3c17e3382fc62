/*
 * Keeps a single SQLite-backed index of cached files in the "cache_content" table, where each row
 * ties a URL to a file on disk plus post_hash, expires, auth_level, update_time and access_time
 * values. Callers reach it through getInstance and then insert, query, update and delete rows.
 * Query and update call each other: any query that matches rows stamps a new access_time through
 * update, and update queries the matched rows to find the file it replaces. All four data methods
 * synchronize on the instance, and Java locks are reentrant, so these nested calls on one thread
 * cannot deadlock.
 */
package com.baidu.android.account.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.baidu.android.account.util.LogUtil;

import java.io.File;

public class SdkCacheProvider {

    private static SdkCacheProvider mInstance = null;

    /**
     * Lock used only while the first instance is created.
     */
    private static Object mSyn = new Object();

    private final static int DATABASE_VERSION = 1;

    /**
     * Set once by the constructor and cleared in finalize; all data methods open the database
     * through it.
     */
    private SQLiteOpenHelper mOpenHelper;

    private final static String DATABASE_NAME = "cache.db";

    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Table creation is handed to CacheFiles, so the column set is defined there.
            CacheFiles.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.w("PayCache", "Upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            // Any version change drops the table and rebuilds it, so every cached row is lost.
            db.execSQL("DROP TABLE IF EXISTS cache_content");
            onCreate(db);
        }
    }

    private SdkCacheProvider(Context context) {
        // On a freshly constructed object this field is always null, so a helper is always
        // created.
        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseHelper(context);
        }
    }

    /**
     * Double-checked creation: only the first caller's context is used, and contexts passed on
     * later calls are ignored.
     */
    public static SdkCacheProvider getInstance(Context context) {

        if (mInstance == null) {
            synchronized (mSyn) {
                if (mInstance == null) {
                    mInstance = new SdkCacheProvider(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the database when the object is collected; nulling the field keeps a second pass
        // from closing it again.
        if (mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null;
        }

        super.finalize();
    }

    public synchronized Cursor query(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("cache_content");
        // The writable database is opened because a hit below also writes access_time.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor mCursor = qb.query(db, projection, selection, selectionArgs,
                null, null, sortOrder);
        // Only a non-empty result counts as an access, so misses leave access_time untouched.
        if (mCursor != null && mCursor.getCount() > 0) {
            ContentValues updateValues = new ContentValues();
            updateValues
                    .put("access_time", System.currentTimeMillis());
            // The values hold only access_time, which update ignores and sets itself; with no
            // file_path present, update does not query back.
            update(updateValues, selection, selectionArgs);
        }

        return mCursor;
    }

    public synchronized int update(ContentValues values, String where,
            String[] selectionArgs) {
        // A fresh value set is built, so only URL, file_path and the derived fields reach the row,
        // and other keys in values are dropped.
        ContentValues updateValues = new ContentValues();
        String name = values.getAsString("URL");
        if (name != null) {
            updateValues.put("URL", name);
        }

        String filePath = values.getAsString("file_path");
        // File details are written only when the new file really exists; otherwise the old path
        // and metadata stay and just URL and access_time change.
        if (filePath != null && new File(filePath).exists()) {
            updateValues.put("file_path", filePath);
            long now = System.currentTimeMillis();
            updateValues.put("update_time", now);
            Integer hashCode = values.getAsInteger("post_hash");
            if (hashCode != null) {
                updateValues.put("post_hash", hashCode);
            } else {
                updateValues.put("post_hash", 0);
            }

            Long expires = values.getAsLong("expires");
            if (expires != null) {
                updateValues.put("expires", expires);
            } else {
                updateValues.put("expires", 0);
            }

            Integer auth = values.getAsInteger("auth_level");
            if (auth != null) {
                updateValues.put("auth_level", auth);
            } else {
                updateValues.put("auth_level", 0);
            }

            // The rows are read before they are updated, so the file path they point to now can
            // still be seen.
            Cursor c = query(null, where, selectionArgs, null);
            if (c != null) {

                int id = c.getColumnIndex("file_path");
                int count = 0;
                String oldFilePath = null;
                try {
                    count = c.getCount();
                    // The last matching row is taken; with no match the position becomes -1,
                    // getString throws, the error is logged and oldFilePath stays null, so no file
                    // is deleted.
                    c.moveToPosition(count - 1);
                    oldFilePath = c.getString(id);
                } catch (Exception e) {
                    LogUtil.e("PayCache", "Unknow error:", e);
                } finally {
                    c.close();
                }
                // The replaced file is removed from disk only when it differs from the new one, so
                // rewriting the same path keeps the file.
                if (oldFilePath != null && !filePath.equals(oldFilePath)) {
                    try {
                        new File(oldFilePath).delete();
                    } catch (Exception e) {
                        LogUtil.e("CacheLib",
                                "Meet some error when delete expired file.", e);
                    }
                }
            }
        }
        // access_time is refreshed on every update, whether or not a file was given.
        long now = System.currentTimeMillis();
        updateValues.put("access_time", now);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int rowCount = db.update("cache_content", updateValues, where,
                selectionArgs);

        return rowCount;
    }

    /**
     * Builds the row from known keys only; post_hash, expires and auth_level default to 0 when
     * absent.
     */
    public synchronized void insert(ContentValues initialValues) {
        ContentValues values = new ContentValues();
        values.put("URL", initialValues.getAsString("URL"));
        String filePath = initialValues.getAsString("file_path");
        boolean exists = false;
        try {
            // A null path makes the File constructor throw, which is logged, and the row is then
            // inserted without file_path.
            exists = new File(filePath).exists();
            if (exists) {
                values.put("file_path", filePath);
            }
        } catch (Exception e) {
            LogUtil.e("PayCache", "Cached File path is null.", e);
        }
        Integer hashCode = initialValues.getAsInteger("post_hash");
        if (hashCode == null) {
            values.put("post_hash", 0);
        } else {
            values.put("post_hash", hashCode);
        }

        Long expires = initialValues.getAsLong("expires");
        if (expires == null) {
            values.put("expires", 0);
        } else {
            values.put("expires", expires);
        }
        long now = System.currentTimeMillis();
        values.put("update_time", now);
        values.put("access_time", now);

        Integer auth = initialValues.getAsInteger("auth_level");
        if (auth == null) {
            values.put("auth_level", 0);
        } else {
            values.put("auth_level", auth);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert("cache_content", null, values);
        // SQLiteDatabase.insert returns -1 on failure, so any non-positive id turns into an
        // SQLException for the caller.
        if (rowId > 0) {
            return;
        }

        throw new SQLException("Failed to insert into");
    }

    public synchronized int delete(String where, String[] whereArgs) {
        // The matching rows are read first, so their files can be removed while the paths are
        // still known; this query also stamps access_time on the rows about to go.
        Cursor c = query(null, where, whereArgs, null);
        if (c != null && c.moveToFirst()) {
            int id = c.getColumnIndex("file_path");
            int count = c.getCount();
            String filePath = null;
            for (int i = 0; i < count; i++) {
                c.moveToPosition(i);
                filePath = c.getString(id);
                if (filePath != null) {
                    try {
                        // The file for each matching row is deleted before the rows themselves, so
                        // no row is left pointing at a deleted file.
                        new File(filePath).delete();
                    } catch (Exception e) {
                        LogUtil.e("PayCache",
                                "Meet some error when delete expired file.", e);
                    }
                }
            }

        }
        if (c != null) {
            c.close();
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Returns the number of rows removed, which can be more than the files actually deleted.
        int rowCount = db.delete("cache_content", where, whereArgs);

        return rowCount;
    }
}

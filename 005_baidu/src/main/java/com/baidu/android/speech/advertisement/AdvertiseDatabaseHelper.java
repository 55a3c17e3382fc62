/*
 * Stores advertisements in a single SQLite table and chooses one to show. The controller fills the
 * table through mergeAdvertisements, which inserts or deletes rows by operation type inside one
 * transaction. It reads the table back through getAllAdvertisements when it needs a snapshot to
 * compare against the server. getAdvertisement picks a row whose start/end window contains the
 * current time in seconds, then raises its show count or removes it once its display limit is
 * reached, and falls back to a built-in advertisement when nothing qualifies. Each public method
 * opens and closes its own database handle.
 */
package com.baidu.android.speech.advertisement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.baidu.android.speech.SpeechParameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class AdvertiseDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Read once at class load, so debug logging stays fixed for the life of the process.
     */
    private static final boolean debug = SpeechParameters.getInstance().isDebugable();

    /**
     * Shared generator, used to pick a random row once every eligible advertisement has been shown
     * at least once.
     */
    private static Random random = new Random(System.nanoTime());

    public AdvertiseDatabaseHelper(Context context) {
        super(context, "advertise.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // show_times starts at 0 and only grows through updateAdvertisement; times holds the
        // display limit, and getAdvertisement treats any value of 0 or below as no limit.
        db.execSQL("CREATE TABLE advertisements (_id INTEGER PRIMARY KEY,"
                + "identity TEXT,text TEXT,url TEXT,start INTEGER,end INTEGER,"
                + "show_times INTEGER NOT NULL default 0,"
                + "times INTEGER);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 从数据库中推荐一条当前可用的广告，没有时返回默认广告。
     * 
     * @return Advertisement
     */
    final Advertisement getAdvertisement() {
        Advertisement advertisement = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            // start and end are compared in seconds, so stored windows must be second-based
            // timestamps.
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            // 从数据库中获取可用的，且按展示次数排序的所有广告
            cursor = db.query("advertisements", null, "start <= ? and end >= ? ", new String[] {
                    time, time
            }, null, null, "show_times", null);
            int showIndex = cursor.getColumnIndex("show_times");
            int customCount = cursor.getCount();
            if (debug) {
                Log.v("AdvertiseDataBaseHelper", "dev getAdvertisement customCount:" + customCount
                        + "," + time);
            }
            if (customCount > 0) {
                cursor.moveToFirst();
                // Rows are sorted by show_times ascending, so a zero here means at least one row
                // has never been shown and the first such row wins. Otherwise every row has been
                // shown and one is picked at random; with 4 rows, nextInt(4) gives a position from
                // 0 to 3.
                int times = cursor.getInt(showIndex);
                if (times == 0) { // 有未展示过的广告，取第一条
                    advertisement = cursorToAdvertisement(cursor);
                } else {
                    // 随机获取一条可用广告
                    int pos = random.nextInt(customCount);
                    cursor.moveToPosition(pos);
                    advertisement = cursorToAdvertisement(cursor);
                }
                // 获取到广告，更新展示次数，如果展示次数达到规定次数，则直接删除该广告
                if (advertisement.getTimes() > 0) { // 有展示次数限制
                    // Example: times 3 and showTimes 2 means this is the third showing, and 2 + 1
                    // >= 3, so the row is deleted; with showTimes 1 it is updated to 2 instead.
                    if (advertisement.getShowTimes() + 1 >= advertisement.getTimes()) { // 本次是最后一次展示
                        deleteAdvertisement(db, advertisement);
                    } else { // 未达到展示次数，则更新
                        updateAdvertisement(db, advertisement);
                    }
                } else { // 直接更新
                    updateAdvertisement(db, advertisement);
                }
            }
        } catch (Exception e) {
            // A failure before a row is read leaves advertisement null, so the default below is
            // returned; a failure while updating still returns the row that was read.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Reached both when no row falls inside its window and when the query failed; the default
        // keeps id 0 and times 0, so it has no display limit.
        if (advertisement == null) {
            advertisement = new Advertisement();
            advertisement.setText("欢迎下载示例语音助手");
            advertisement.setUrl("http://downloads.example/voiceassistant/");
        }
        return advertisement;
    }

    /**
     * 从数据库中获取所有广告
     * 
     * @return 所有广告的ArrayList， 如果没有则为空列表
     */
    final ArrayList<Advertisement> getAllAdvertisements() {
        final ArrayList<Advertisement> custom = new ArrayList<Advertisement>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Advertisement advertisement = null;
        try {
            db = getReadableDatabase();
            // Reads every row regardless of its time window, because the caller compares against
            // everything stored.
            cursor = db.query("advertisements", null, null, null, null, null, null, null);
            int customCount = cursor.getCount();
            if (debug) {
                Log.v("AdvertiseDataBaseHelper", "dev getAllAdvertisement customCount:"
                        + customCount);
            }
            if (customCount > 0) {
                cursor.moveToFirst();
                do {
                    advertisement = cursorToAdvertisement(cursor);
                    if (debug) {
                        Log.v("AdvertiseDataBaseHelper", "dev getAllAdvertisement:" + advertisement);
                    }
                    custom.add(advertisement);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On failure, the rows read so far are still returned, so callers can get a partial
            // list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return custom;
    }

    /**
     * Copies id, identity, text, url and both counters; start and end are not read, so returned
     * objects carry 0 for them.
     */
    private static Advertisement cursorToAdvertisement(Cursor cursor) {
        Advertisement advertisement = new Advertisement();
        advertisement.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        advertisement.setIdentity(cursor.getString(cursor.getColumnIndex("identity")));
        advertisement.setText(cursor.getString(cursor.getColumnIndex("text")));
        advertisement.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        advertisement.setShowTimes(cursor.getInt(cursor.getColumnIndex("show_times")));
        advertisement.setTimes(cursor.getInt(cursor.getColumnIndex("times")));

        return advertisement;
    }

    /**
     * 比较并融合新旧广告集合
     * 
     * @param update : 带有操作类型的广告，包括新增、已有和需删除的广告
     */
    final void mergeAdvertisements(ArrayList<Advertisement> update) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // All inserts and deletes commit together; if any step throws,
            // setTransactionSuccessful is skipped and endTransaction rolls everything back.
            db.beginTransaction();
            for (Iterator<Advertisement> ite = update.iterator(); ite.hasNext();) {
                Advertisement advertisement = ite.next();
                if (debug) {
                    Log.d("AdvertiseDataBaseHelper", "dev mergeAdvertisement: " + advertisement);
                }
                // Only types 2 and 3 change the table; 0 and 1 are ignored, so rows the server
                // still lists keep their local show counts.
                switch (advertisement.getOperationType()) {
                    case 2:
                        // insert
                        insertAdvertisement(db, advertisement);
                        break;
                    case 3:
                        // delete
                        deleteAdvertisement(db, advertisement);
                        break;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * The server id is written as _id, so inserting the same id twice hits the primary key;
     * SQLiteDatabase.insert reports that by returning -1 rather than throwing, and the merge
     * carries on.
     */
    private static void insertAdvertisement(SQLiteDatabase db, Advertisement advertisement) {
        if (db == null || advertisement == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_id", advertisement.getId());
        values.put("identity", advertisement.getIdentity());
        values.put("text", advertisement.getText());
        values.put("url", advertisement.getUrl());
        values.put("start", advertisement.getStart());
        values.put("end", advertisement.getEnd());
        values.put("show_times", advertisement.getShowTimes());
        values.put("times", advertisement.getTimes());
        db.insert("advertisements", null, values);
    }

    /**
     * Deletes by _id only; the identity is not checked.
     */
    private static void deleteAdvertisement(SQLiteDatabase db, Advertisement advertisement) {
        if (db == null || advertisement == null) {
            return;
        }
        String id = String.valueOf(advertisement.getId());
        db.delete("advertisements", "_id = ? ", new String[] {
                id
        });
    }

    /**
     * Writes the in-memory count plus one rather than incrementing in SQL, so it relies on
     * showTimes having just been read from this row.
     */
    private static void updateAdvertisement(SQLiteDatabase db, Advertisement advertisement) {
        if (db == null || advertisement == null) {
            return;
        }
        String id = String.valueOf(advertisement.getId());
        ContentValues values = new ContentValues();
        values.put("show_times", advertisement.getShowTimes() + 1);
        db.update("advertisements", values, "_id = ? ", new String[] {
                id
        });
    }
}

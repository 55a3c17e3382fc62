/*
 * Provides the read and write paths to the MsgInfo table through one lazily built, shared
 * MessageDbHelper. Every public operation is synchronized on the class and opens a writable
 * database through getDatabase. It then does one insert, query or update and closes the database
 * before returning, so the next call reopens it. When opening fails these methods return -1 or
 * null instead of throwing. Rows are mapped to FBMessage objects, with msg_id used for paging and
 * _id exposed as the queue id that updateMessage matches on.
 */
package com.baidu.android.feedback.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.android.feedback.message.FBMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageStore {

    private static MessageDbHelper sHelper = null;

    public synchronized static long insertMessage(Context context, FBMessage message) {
        SQLiteDatabase db = getDatabase(context);
        if (db == null) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put(MessageColumn.msg_id.name(), message.getMsgId());
        values.put(MessageColumn.msg_from.name(), message.from());
        values.put(MessageColumn.has_read.name(), message.hasRead());

        values.put(MessageColumn.msg_body.name(), message.getMsgBody());
        values.put(MessageColumn.time.name(), message.getTime());

        // replace inserts a new row unless a key conflicts. Since _id is not set here and no other
        // column is unique, each call adds a row. The result is the new _id, or -1 on failure.
        long row = db.replace("MsgInfo", null, values);

        db.close();

        return row;
    }

    public synchronized static List queryMessages(Context context, long msgId,
                                                  int count, boolean isUp) {

        List<FBMessage> messages = null;
        SQLiteDatabase db = getDatabase(context);
        if (db == null) {
            return null;
        }

        messages = new ArrayList<FBMessage>();

        // The whole clause, including order and limit, is passed as the selection, which SQLite
        // places after WHERE. Example: msgId 50, count 10, isUp true gives "msg_id < 50 order by
        // msg_id DESC limit 10", the ten highest ids below 50. With isUp false it gives the ten
        // lowest ids above 50.
        StringBuilder builder = new StringBuilder(MessageColumn.msg_id.name());

        if (isUp) {
            // With msgId 0 no bound is added and the condition is just msg_id. SQLite treats that
            // as true for any nonzero msg_id, so rows whose msg_id is 0 never match.
            if (msgId > 0) {
                builder.append(" < ").append(msgId);
            }
            builder.append(" order by msg_id DESC");
        } else {
            if (msgId > 0) {
                builder.append(" > ").append(msgId);
            }
            builder.append(" order by msg_id ASC");
        }
        // count is not checked here; a negative count gives a negative LIMIT, which SQLite treats
        // as no limit.
        builder.append(" limit ").append(count);

        Cursor c = db.query("MsgInfo", null, builder.append(";").toString(), null, null, null, null);
        final int from = c.getColumnIndex(MessageColumn.msg_from.name());
        final int body = c.getColumnIndex(MessageColumn.msg_body.name());
        final int id = c.getColumnIndex(MessageColumn.msg_id.name());
        final int time = c.getColumnIndex(MessageColumn.time.name());
        final int _id =  c.getColumnIndex(MessageColumn._id.name());

        // Rows arrive in the query's sort order, so the list is in descending msg_id when isUp is
        // true and ascending otherwise.
        while (c.moveToNext()) {
            FBMessage message = new FBMessage();
            message.setFrom(c.getInt(from));
            message.setMsgBody(c.getString(body));
            message.setMsgId(c.getLong(id));
            message.setTime(c.getLong(time));
            message.setQueueId(c.getLong(_id));
            messages.add(message);
        }

        c.close();

        db.close();

        return messages;
    }

    /**
     * Once the database opens this never returns null. With no match the result is a new FBMessage
     * with default fields.
     */
    public synchronized static FBMessage queryMessage(Context context, long msgId) {

        FBMessage message = null;
        SQLiteDatabase db = getDatabase(context);
        if (db == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(MessageColumn.msg_id.name());

        builder.append(" = ").append(msgId);

        builder.append(" limit ").append(1);

        Cursor c = db.query("MsgInfo", null, builder.append(";").toString(), null, null, null, null);
        final int from = c.getColumnIndex(MessageColumn.msg_from.name());
        final int body = c.getColumnIndex(MessageColumn.msg_body.name());
        final int id = c.getColumnIndex(MessageColumn.msg_id.name());
        final int time = c.getColumnIndex(MessageColumn.time.name());
        final int _id = c.getColumnIndex(MessageColumn._id.name());

        // limit 1 keeps the loop to at most one pass, so the fields are set at most once.
        message = new FBMessage();

        while (c.moveToNext()) {

            message.setFrom(c.getInt(from));
            message.setMsgBody(c.getString(body));
            message.setMsgId(c.getLong(id));
            message.setTime(c.getLong(time));
            message.setQueueId(c.getLong(_id));
        }

        c.close();

        db.close();

        return message;
    }

    public synchronized static int updateMessage(Context context, long queueId, FBMessage message) {
        SQLiteDatabase db = getDatabase(context);
        if (db == null) {
            return -1;
        }

        // Rows are matched by the local _id, the queue id filled in by queryMessages, not by
        // msg_id; the id is bound as an argument. All five data columns are overwritten. Returns
        // the number of rows changed, 0 when no row has that _id, or -1 when the database cannot
        // be opened.
        StringBuilder builder = new StringBuilder(MessageColumn._id.name());
        builder.append("=?");

        String whereClause = builder.toString();
        String[] whereArgs = {
                queueId + ""
        };

        ContentValues values = new ContentValues();
        values.put(MessageColumn.msg_id.name(), message.getMsgId());
        values.put(MessageColumn.msg_from.name(), message.from());
        values.put(MessageColumn.has_read.name(), message.hasRead());
        values.put(MessageColumn.msg_body.name(), message.getMsgBody());
        values.put(MessageColumn.time.name(), message.getTime());

        int row = db.update("MsgInfo", values, whereClause, whereArgs);

        db.close();

        return row;
    }

    private static SQLiteDatabase getDatabase(Context context) {
        SQLiteDatabase db = null;

        MessageDbHelper helper = getHelper(context);
        if (helper == null) {
            return null;
        }

        try {
            // A failure to open is printed and turned into null, which each caller maps to -1 or
            // null.
            db = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return db;
    }

    private static synchronized MessageDbHelper getHelper(Context context) {
        if (sHelper == null) {
            // The helper is built once, with the context from the first call. The path passed as
            // the name does not decide the location, since FeedbackDbContext resolves every name
            // to the same file.
            File dir = new File(context.getFilesDir().toString());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String dbPath = dir.getAbsolutePath() + "/" + "baidu_feedback.db";
            sHelper = new MessageDbHelper(context, dbPath, 1);
        }
        return sHelper;
    }
}

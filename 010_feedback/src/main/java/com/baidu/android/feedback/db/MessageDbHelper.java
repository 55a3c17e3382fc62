/*
 * Defines the single MsgInfo table that MessageStore reads and writes, and opens it through
 * FeedbackDbContext so the file lives in the files directory.
 */
package com.baidu.android.feedback.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MessageDbHelper extends SQLiteOpenHelper {

    public MessageDbHelper(Context context, String name, int version) {
        super(new FeedbackDbContext(context), name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column names come from the MessageColumn constants via name(), which keeps this SQL in
        // step with MessageStore's ContentValues keys and cursor lookups. _id autoincrements and
        // serves as the queue id, while msg_id is the value used for paging.
        final String CREATE_MESSAGE_TABLE_SQL =
                new StringBuilder().append("CREATE TABLE MsgInfo (")
                .append(MessageColumn._id.name()).append(" INTEGER PRIMARY KEY AUTOINCREMENT ")
                .append(", ").append(MessageColumn.msg_id.name()).append(" INTEGER NOT NULL")
                .append(", ").append(MessageColumn.msg_from.name()).append(" INTEGER NOT NULL")
                .append(", ").append(MessageColumn.has_read.name()).append(" BOOLEAN NOT NULL")
                .append(", ").append(MessageColumn.msg_body.name()).append(" TEXT NOT NULL")
                .append(", ").append(MessageColumn.time.name()).append(" TEXT NOT NULL")
                .append(");").toString();
        db.execSQL(CREATE_MESSAGE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {
        // Any version increase drops MsgInfo and recreates it empty, so stored messages are lost.
        // MessageStore currently opens version 1.
        dropTable(db);
        onCreate(db);
    }

    private void dropTable(SQLiteDatabase db) {
        final String dropTable = "DROP TABLE IF EXISTS MsgInfo";
        db.execSQL(dropTable);
    }

}

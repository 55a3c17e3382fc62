/*
 * Wraps a context so that any database opened through it is always the single file
 * baidu_feedback.db in the app's files directory, whatever name is requested. MessageDbHelper
 * builds its SQLiteOpenHelper on this wrapper, so the helper's path lookup and open calls pass
 * through these two overrides.
 */
package com.baidu.android.feedback.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Context that places the feedback database in the app's files directory.
 */
class FeedbackDbContext extends ContextWrapper {

    public FeedbackDbContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(getFilesDir().toString());
        String dbPath = dir.getAbsolutePath() + "/" + "baidu_feedback.db";

        // Sanity check
        File dbfile = null;
        if (!dbPath.endsWith(".db")) {
            dbPath += ".db";
        }
        dbfile = new File(dbPath);
        // The parent directory is created when it does not exist yet, so opening the file does not
        // fail for lack of a folder.
        if (!dbfile.getParentFile().exists()) {
            dbfile.getParentFile().mkdirs();
        }
        return dbfile;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase
                .openOrCreateDatabase(getDatabasePath(name), null);
    }
}

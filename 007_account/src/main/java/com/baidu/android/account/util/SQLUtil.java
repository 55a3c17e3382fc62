package com.baidu.android.account.util;

import android.database.sqlite.SQLiteDatabase;

public final class SQLUtil {

    private SQLUtil() {
    }

    /** "A=? AND B=?" for the columns {A, B}. */
    public static String getSelectionAnd(String[] columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(column).append("=?");
        }
        return sb.toString();
    }

    /** Creates the table with the given column definitions unless it exists. */
    public static void createTable(SQLiteDatabase db, String table, String columns) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
    }
}

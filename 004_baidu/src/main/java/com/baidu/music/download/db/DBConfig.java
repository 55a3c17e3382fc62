package com.baidu.music.download.db;

import android.net.Uri;

/** Names of the download database: the content URI of its table, as DBHelper's matcher reads it. */
public final class DBConfig {

    private DBConfig() {
    }

    public static final class DownloadItemColumns {

        private static final Uri CONTENT_URI = Uri.parse("content://TingMp3/" + DBHelper.TABLE_DOWNLOAD);

        private DownloadItemColumns() {
        }

        public static Uri getContentUri() {
            return CONTENT_URI;
        }
    }
}

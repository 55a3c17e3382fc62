/*
 * Collects start and end timestamps for named steps in a static map and writes them out as CSV
 * rows. recordStart and recordEnd each create the entry on first use, so either may come first.
 * registerTag attaches a description, and init clears everything. exportToCsvFile writes a
 * separator row stamped with the current time, then one row per tag ordered by start uptime: tag,
 * description (the tag if none was registered), uptime duration, wall-clock start and wall-clock
 * end.
 */
package com.baidu.voicerecognition.android;

import android.os.Environment;
import android.os.SystemClock;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 该类用于输出各个节点发生的时间点
 * 
 */
final class TimeLogger {

    private TimeLogger() {

    }

    private static class TimeInfo implements Comparator<TimeInfo> {
        private String description;
        private String tag;
        public TimeInfo(String t) {
            tag = t;
        }

        /**
         * -1 marks a time not yet recorded and is written as is, so a tag with only a start gets a
         * duration of -1 minus its start uptime.
         */
        private long startTime = -1;
        private long endTime = -1;
        private long startUptime = -1;
        private long endUptime = -1;

        @Override
        public int compare(TimeInfo lhs, TimeInfo rhs) {
            return 0;
        }
    }

    private static class TimeInfoComparator implements Comparator<TimeInfo> {

        @Override
        public int compare(TimeInfo lhs, TimeInfo rhs) {
            return (int) (lhs.startUptime - rhs.startUptime);
        }
    }

    /**
     * Resolved once, when the class is first loaded.
     */
    final static String DEFAULT_TIME_LOG_PATH = Environment
            .getExternalStorageDirectory().toString() + "/timelogger.csv";
    private static HashMap<String, TimeInfo> mTags = new HashMap<String, TimeLogger.TimeInfo>();
    final static String TAG_SYNC_START = "syncStart";
    final static String TAG_ASYNC_START = "asyncStart";
    final static String TAG_LOAD_LIB = "loadLib";
    final static String TAG_INIT_RECORD = "initRecord";
    final static String TAG_SET_PARAM = "setParameterMFE";
    final static String TAG_INIT_ENGINE = "initEngineMFE";
    final static String TAG_OPEN_ENGINE = "openEngineMFE";
    final static String TAG_START_ENGINE = "startEngineMFE";
    final static String TAG_TOTAL_TIME = "totalTime";
    final static String TAG_NEW_DATAPOSTER = "newDataPoster";
    final static String TAG_START_VRENGINE = "VRengineStart";
    private static final String DEVIDER = "===";

    public static void registerTag(String tag, String desctiption) {
        TimeInfo info = checkOrAddTag(tag);
        info.description = desctiption;
    }

    public static void recordStart(String tag) {
        TimeInfo info = checkOrAddTag(tag);
        info.startTime = System.currentTimeMillis();
        info.startUptime = SystemClock.uptimeMillis();
    }

    public static void init() {
        mTags.clear();
    }

    public static void recordEnd(String tag) {
        TimeInfo info = checkOrAddTag(tag);
        info.endTime = System.currentTimeMillis();
        info.endUptime = SystemClock.uptimeMillis();
    }

    public static void exportToCsvFile() throws Exception {
        exportToCsvFile(DEFAULT_TIME_LOG_PATH);
    }

    public static void exportToCsvFile(String filePath) throws IOException {
        // The writer is closed in finally even if a row fails to write.
        CsvWriter writer = new CsvWriter(filePath, true, "gb2312");
        try {
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        writer.writeRow(new String[] { DEVIDER, DEVIDER, sdf.format(new Date()),
                DEVIDER, DEVIDER });
        // The map's values are copied into an array so they can be sorted by startUptime without
        // touching the map.
        Collection<TimeInfo> records = mTags.values();
        TimeInfo[] infos = new TimeInfo[records.size()];
        infos = records.toArray(infos);
        Comparator<TimeInfo> comparator = new TimeInfoComparator();
        Arrays.sort(infos, comparator);
        for (TimeInfo info : infos) {
            List<String> list = new ArrayList<String>();
            String tag = info.tag;
            list.add(tag);
            list.add(info.description == null ? tag : info.description);
            // Duration comes from uptime, so changes to the wall clock do not affect it; the
            // wall-clock values follow as the last two columns.
            list.add(String.valueOf(info.endUptime - info.startUptime));
            list.add(String.valueOf(info.startTime));
            list.add(String.valueOf(info.endTime));
            int size = list.size();
            String[] arr = list.toArray(new String[size]);
            writer.writeRow(arr);
        }
        } finally {
            writer.close();
        }
    }

    /**
     * Returns the stored entry for tag or creates one, so all calls for a tag share one record and
     * a second recordStart overwrites the first.
     */
    private static TimeInfo checkOrAddTag(String tag) {
        TimeInfo info = mTags.get(tag);
        if (info == null) {
            info = new TimeInfo(tag);
            mTags.put(tag, info);
        }
        return info;
    }
}

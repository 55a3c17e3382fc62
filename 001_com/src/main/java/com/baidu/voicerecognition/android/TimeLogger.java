/*
 * Records named start and stop times, both wall clock and uptime, in a static map and writes them
 * as CSV rows to timelogger.csv on external storage. start and stop each look up or create the
 * entry for a name, so reusing a name overwrites its earlier times. dump writes a separator row
 * with the current time, then one row per entry ordered by start uptime, and closes the writer
 * even if a write throws.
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
 * 一个简陋的性能测试工具类。暂时认为，同样名字的时间统计至多只有一份。
 */
final class TimeLogger {
    private static String logFilePath = null;

    static {
        // Fixed when the class loads, from the external storage directory at that moment.
        logFilePath = Environment.getExternalStorageDirectory() + "/timelogger.csv";
    }

    /**
     * Keyed by name; getEntry adds entries and clear empties the map.
     */
    private static HashMap entries = new HashMap();

    /**
     * 开始计算时间。如果之前没有对应的开始时间，则会开始计算一段新的时间。
     */
    public static void start(String s) {
        TimeEntry e = getEntry(s);
        e.startTime = (System.currentTimeMillis());
        e.startUptime = SystemClock.uptimeMillis();
    }

    /**
     * 清除所有时间计算的数据。
     */
    public static void clear() {
        entries.clear();
    }

    /**
     * 结束计算时间。跟开始计算时间成对出现。
     */
    public static void stop(String s) {
        TimeEntry e = getEntry(s);
        e.endTime = (System.currentTimeMillis());
        e.endUptime = SystemClock.uptimeMillis();
    }

    /**
     * 导出所有时间计算的数据到csv文件。
     */
    public static void dump() throws IOException {
        CsvLogWriter writer = new CsvLogWriter(logFilePath, true, "gb2312");
        try {

        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        writer.writeRecord(new String[] { "===", "===", sdf.format(new Date()), "===", "===" });

        Collection<TimeEntry> values = entries.values();
        TimeEntry[] array = new TimeEntry[values.size()];
        array = values.toArray(array);

        // Rows come out in order of startUptime, compared by StartTimeComparator.
        Arrays.sort(array, new StartTimeComparator());

        TimeEntry[] entryArray = array;
        int length = entryArray.length;

        for (int i = 0; i < length; i++) {
            TimeEntry te = entryArray[i];

            List list = new ArrayList();
            String fake = te.name;
            list.add(fake);

            if (null == null) {
                list.add(te.name);
            } else {
                list.add(null);
            }
            // Each row holds the name twice, the uptime duration, and the raw start and end wall
            // times. For example, uptimes 1000 and 1250 give 250, and an entry that was never
            // stopped gives -1 minus its start.
            list.add(String.valueOf(te.endUptime - te.startUptime));
            list.add(String.valueOf(te.startTime));
            list.add(String.valueOf(te.endTime));

            String[] arr = new String[list.size()];
            writer.writeRecord((String[]) list.toArray(arr));
        }
        } finally {
            // Closed in finally, so a write failure does not leave the file open.
            writer.close();
        }
    }

    /**
     * Creates and stores an entry on first use of a name, so start and stop may arrive in either
     * order.
     */
    private static TimeEntry getEntry(String s) {
        TimeEntry ret = (TimeEntry) entries.get(s);
        if (ret == null) {
            ret = new TimeEntry(s);
            entries.put(s, ret);
        }
        return ret;
    }

    static final class StartTimeComparator implements Comparator {

        public final int compare(Object a, Object b) {
            TimeEntry ea = (TimeEntry) a;
            TimeEntry eb = (TimeEntry) b;
            // The long difference is cast to int, which is negative when a started earlier.
            return (int) (ea.startUptime - eb.startUptime);
        }

        private StartTimeComparator() {
        }

    }

    static final class TimeEntry implements Comparator {

        private String name;
        private long startTime;
        private long endTime;
        private long startUptime;
        private long endUptime;

        /**
         * Every time starts at -1, and dump writes that value unchanged for any half that was
         * never recorded.
         */
        public TimeEntry(String s) {
            startTime = -1L;
            endTime = -1L;
            startUptime = -1L;
            endUptime = -1L;
            name = s;
        }

        public final int compare(Object obj, Object obj1) {
            return 0;
        }
    }

}

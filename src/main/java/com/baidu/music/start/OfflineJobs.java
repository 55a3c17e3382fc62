package com.baidu.music.start;

import com.baidu.android.utils.stat.AsrUtils;
import com.baidu.music.MainActivity;

/**
 * Offline recognition jobs (006_android, 016_asr).
 */
public final class OfflineJobs {

    private OfflineJobs() {
    }

    public static void add(MainActivity activity) {
        activity.addJob("offline cuid", (a, in) -> a.show("cuid " + AsrUtils.getCuid(a)));
    }
}

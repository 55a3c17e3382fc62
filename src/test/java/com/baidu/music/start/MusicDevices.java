package com.baidu.music.start;

import android.os.Environment;

import java.io.File;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test side of the music downloads and players: Robolectric's shadows are the devices. The SD
 * card is mounted with 1 GB free, and MediaPlayer (the speaker) takes every source it is given
 * (a cached or saved song) as 20 s of audio that prepares at once, but a file that is not there.
 */
public final class MusicDevices {

    private MusicDevices() {
    }

    public static void start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            return path.startsWith("/") && !new File(path).exists() ? null : new MediaInfo(20000, 0);
        });
    }
}

package com.baidu.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsButtons() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout jobs = (LinearLayout) a.findViewById(R.id.launcher_jobs);
        assertTrue(jobs.getChildCount() > 0);
        assertEquals("oem channel", ((Button) jobs.getChildAt(0)).getText().toString());
    }

    @Test
    public void oemChannelReadsTheChannelFile() throws Exception {
        // surefire sets ANDROID_ROOT to target/system
        File lib = new File(System.getenv("ANDROID_ROOT"), "lib/libBDoeminfo_music.so");
        lib.getParentFile().mkdirs();
        Files.write(lib.toPath(), "channel-42".getBytes());
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.launcher_input)).setText("music");
        Launch.click(a.findViewById(R.id.launcher_jobs), "oem channel");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("channel-42\n", ((TextView) a.findViewById(R.id.launcher_output)).getText().toString());
    }
}

package com.baidu.music.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.music.MainActivity;
import com.baidu.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String press(String job, String input) {
        ((TextView) activity.findViewById(R.id.launcher_input)).setText(input);
        TextView output = (TextView) activity.findViewById(R.id.launcher_output);
        output.setText("");
        LinearLayout jobs = (LinearLayout) activity.findViewById(R.id.launcher_jobs);
        for (int i = 0; i < jobs.getChildCount(); i++) {
            if (job.equals(((Button) jobs.getChildAt(i)).getText().toString())) {
                jobs.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return output.getText().toString();
    }

    @Test
    public void cuidNeedsItsPermissionsAndStaysTheSame() {
        assertTrue(press("offline cuid", "").contains("SecurityException"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_SETTINGS",
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        String first = press("offline cuid", "");
        assertTrue(first, first.matches("cuid [0-9A-F]{32}\n"));
        assertEquals(first, press("offline cuid", ""));
    }
}

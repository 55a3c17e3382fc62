package com.baidu.music.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.music.MainActivity;
import com.baidu.music.R;

import java.util.function.BooleanSupplier;

/** The start screen as the tests use it: press a job's button with an input, read the output. */
final class StartScreen {

    private StartScreen() {
    }

    static void press(MainActivity main, String job, String input) {
        ((TextView) main.findViewById(R.id.launcher_input)).setText(input);
        ViewGroup jobs = (ViewGroup) main.findViewById(R.id.launcher_jobs);
        for (int i = 0; i < jobs.getChildCount(); i++) {
            if (((TextView) jobs.getChildAt(i)).getText().toString().equals(job)) {
                jobs.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String output(MainActivity main) {
        return ((TextView) main.findViewById(R.id.launcher_output)).getText().toString();
    }

    /** Runs the main looper until done holds, for up to 5 seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}

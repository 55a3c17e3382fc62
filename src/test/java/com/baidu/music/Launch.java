package com.baidu.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * README's start: runs the program under Robolectric. Starts the stand-in servers, launches
 * MainActivity, presses the button named by -Djob= with the text of -Dinput=, follows the
 * screens it opens and prints what they show. Not part of the test suite (run with -Dtest=Launch).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        Stubs.start();
        // the user grants what the manifest asks for
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the passport stand-in knows one user, signed up before
        com.baidu.sapi2.SapiHelper.register("alice", "secret");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity screen = main;
        // several jobs in a row: -Djob='a;b' -Dinput='input of a;input of b'
        String[] jobs = System.getProperty("job", "").split(";");
        String[] inputs = System.getProperty("input", "").split(";", -1);
        for (int i = 0; i < jobs.length; i++) {
            // a button of the screen that is open, else a job of the launcher
            if (!jobs[i].isEmpty() && (screen == main || !click(screen.getWindow().getDecorView(), jobs[i]))) {
                ((TextView) main.findViewById(R.id.launcher_input)).setText(inputs[Math.min(i, inputs.length - 1)]);
                click(main.getWindow().getDecorView(), jobs[i]);
            }
            long end = System.currentTimeMillis() + 1000L * Long.getLong("wait", 5);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    print(screen);
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                }
                Thread.sleep(50);
            }
        }
        if (screen != main) {
            print(main);
        }
        print(screen);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static boolean click(View view, String text) {
        if (view instanceof TextView && view.isClickable()
                && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.isClickable() ? "[" + ((TextView) view).getText() + "]"
                    : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

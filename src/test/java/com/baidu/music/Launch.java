package com.baidu.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.start.SpeechMic;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * README's start: runs the program under Robolectric, standing in for the device and its user.
 * Starts the stand-in servers, launches MainActivity, presses the button named by -Djob= with the
 * text of -Dinput=, follows the screens it opens through their lifecycle and prints what they
 * show. Not part of the test suite (run with -Dtest=Launch).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** An open screen, with the screen and request code it was started for. */
    record Screen(ActivityController<? extends Activity> controller, Activity caller, int request) {
    }

    /** The open screens, the launcher first. */
    final List<Screen> screens = new ArrayList<>();
    final Set<Object> loaded = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void run() throws Exception {
        Stubs.start();
        // the user grants what the manifest asks for; the phone has a SIM of China (-Dsim=: none)
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        String sim = System.getProperty("sim", "460001234567890");
        if (!sim.isEmpty()) {
            TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(phone).setSubscriberId(sim);
            shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        }
        // the passport stand-in knows one user, signed up before
        com.baidu.sapi2.SapiHelper.register("alice", "secret");
        open(Robolectric.buildActivity(MainActivity.class), null, -1);
        Activity main = screens.get(0).controller().get();
        // several jobs in a row: -Djob='a;b' -Dinput='input of a;input of b' -Dwait='secs after a;after b'
        String[] jobs = System.getProperty("job", "").split(";");
        String[] inputs = System.getProperty("input", "").split(";", -1);
        String[] waits = System.getProperty("wait", "5").split(";");
        for (int i = 0; i < jobs.length; i++) {
            String input = inputs[Math.min(i, inputs.length - 1)];
            SpeechMic.say(input);
            if (jobs[i].equals("type")) {
                type(top(), input);
            } else if (!jobs[i].isEmpty() && (top() == main || !press(top(), jobs[i]))) {
                if (top() != main && !named(main.findViewById(R.id.launcher_jobs), jobs[i])) {
                    System.out.println("not pressed: " + jobs[i]);
                    continue;
                }
                // a job of the launcher: the user goes back to it first
                while (screens.size() > 1) {
                    top().finish();
                    follow();
                }
                Thread.sleep(200);
                ((TextView) main.findViewById(R.id.launcher_input)).setText(input);
                press(main, jobs[i]);
            }
            long end = System.currentTimeMillis() + 1000L * Long.parseLong(waits[Math.min(i, waits.length - 1)].trim());
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                follow();
                Thread.sleep(50);
            }
        }
        if (top() != main) {
            print(main);
        }
        print(top());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("--- dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) { // a toast of its own view shows that view's texts
            System.out.println("toast: " + (toast.getView() != null ? text(toast.getView())
                    : ShadowToast.getTextOfLatestToast()));
        }
    }

    Activity top() {
        return screens.get(screens.size() - 1).controller().get();
    }

    /** Runs a screen up over the one on top, which pauses, and stops once the new one shows. */
    void open(ActivityController<? extends Activity> screen, Activity caller, int request) {
        ActivityController<? extends Activity> under = screens.isEmpty() ? null
                : screens.get(screens.size() - 1).controller();
        if (under != null) {
            print(under.get());
            under.pause();
        }
        screens.add(new Screen(screen.setup(), caller, request));
        if (under != null) {
            under.stop();
        }
    }

    /** As the device does: opens started screens, closes finished ones, finishes loaded pages. */
    void follow() throws Exception {
        IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
        if (next != null) {
            open(Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), next.intent), top(), next.requestCode);
        }
        for (int i = screens.size() - 1; i > 0; i--) {
            Screen closing = screens.get(i);
            Activity screen = closing.controller().get();
            if (screen.isFinishing()) {
                boolean onTop = i == screens.size() - 1;
                if (onTop) {
                    print(screen);
                    closing.controller().pause();
                }
                if (closing.request() >= 0 && closing.caller() != null && !closing.caller().isFinishing()) {
                    shadowOf(closing.caller()).callOnActivityResult(closing.request(),
                            shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                }
                if (onTop) {
                    screens.get(i - 1).controller().restart().resume();
                    closing.controller().stop();
                }
                screens.remove(i).controller().destroy();
            }
        }
        // the page a WebView loaded has finished loading
        for (WebView page : views(top().getWindow().getDecorView(), WebView.class, new ArrayList<>())) {
            for (Object load : new Object[] { shadowOf(page).getLastLoadDataWithBaseURL(), shadowOf(page).getLastLoadedUrl() }) {
                if (load != null && shadowOf(page).getWebViewClient() != null && loaded.add(load)
                        && !load.toString().startsWith("javascript:")) {
                    shadowOf(page).getWebViewClient().onPageFinished(page, load instanceof String
                            ? (String) load : shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
                }
            }
        }
    }

    /** Presses a button or row of the showing dialog, else of the screen. */
    static boolean press(Activity screen, String name) {
        return windows(screen).stream().anyMatch(window -> click(window, name));
    }

    /** The showing dialogs' windows, the top one first, then the screen's. */
    static List<View> windows(Activity screen) {
        List<View> windows = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                windows.add(0, dialog.getWindow().getDecorView());
            }
        }
        windows.add(screen.getWindow().getDecorView());
        return windows;
    }

    /**
     * Types into the focused field (else the first empty one, which the user taps): through the
     * keyboard that it shows, by the keys' labels, else as plain text in place of the field's text.
     * "{sms PHONE}" types the code of the last SMS that the passport or the pay server sent to
     * PHONE, "{captcha}" the captcha shown.
     */
    static void type(Activity screen, String text) {
        if (text.startsWith("{sms ")) {
            String phone = text.substring(5, text.length() - 1);
            String sms = com.baidu.sapi2.SapiHelper.sentSms(phone);
            text = (sms != null ? sms : stubs.pay.PayServer.smsTo(phone)).replaceAll("\\D", "");
        } else if (text.equals("{captcha}")) {
            text = com.baidu.sapi2.SapiHelper.lastCaptcha();
        }
        // the top window with a field: a showing dialog's, else the screen's
        List<View> windows = windows(screen);
        List<EditText> fields = new ArrayList<>();
        int top = 0;
        while (top < windows.size() && views(windows.get(top), EditText.class, fields).isEmpty()) {
            top++;
        }
        if (fields.isEmpty()) {
            System.out.println("not typed: " + text);
            return;
        }
        View field = windows.get(top).findFocus();
        if (!(field instanceof EditText)) {
            field = fields.stream().filter(f -> f.length() == 0).findFirst().orElse(fields.get(0));
            field.requestFocus();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (KeyboardView keys : views(windows.get(top), KeyboardView.class, new ArrayList<>())) {
            KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(keys,
                    "getOnKeyboardActionListener");
            for (char c : text.toCharArray()) {
                for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
                    if (String.valueOf(c).equals(String.valueOf(key.label))) {
                        listener.onPress(key.codes[0]);
                        listener.onKey(key.codes[0], key.codes);
                        listener.onRelease(key.codes[0]);
                        break;
                    }
                }
            }
            return;
        }
        ((EditText) field).setText(text);
    }

    /** The shown, enabled views of a kind under view. */
    static <T extends View> List<T> views(View view, Class<T> kind, List<T> found) {
        if (view.isShown() && view.isEnabled() && kind.isInstance(view)) {
            found.add(kind.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), kind, found);
            }
        }
        return found;
    }

    /** A button, or a row (a list's item, or a clickable group of texts) named by its text. */
    static boolean click(View view, String text) {
        if (view.isShown() && view.isEnabled() && pressable(view) && text.equals(text(view))) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                return list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
            // a tap on a field focuses it too
            return view instanceof EditText ? view.requestFocus() | view.performClick() : view.performClick();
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

    /** Whether a child of group has the text. */
    static boolean named(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text.equals(text(group.getChildAt(i)))) {
                return true;
            }
        }
        return false;
    }

    static boolean pressable(View view) {
        if (view instanceof ViewGroup) {
            if (view instanceof AdapterView || !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
                return false;
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i).isClickable()) {
                    return false;
                }
            }
            return true;
        }
        return view instanceof TextView && view.isClickable();
    }

    /** A text's text; a row's shown texts, joined by spaces. */
    static String text(View view) {
        if (view instanceof EditText && ((EditText) view).length() == 0 && ((EditText) view).getHint() != null) {
            return ((EditText) view).getHint().toString(); // an empty field shows its hint
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            String t = child.getVisibility() == View.VISIBLE ? text(child) : "";
            text.append(text.length() > 0 && !t.isEmpty() ? " " : "").append(t);
        }
        return text.toString();
    }

    static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (pressable(view) && text(view).length() > 0) {
            System.out.println("[" + text(view) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

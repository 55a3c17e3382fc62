package com.baidu.music.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.feedback.FeedbackManager;
import com.baidu.android.feedback.db.MessageStore;
import com.baidu.android.feedback.message.FBMessage;
import com.baidu.android.feedback.message.FBMessageManager;
import com.baidu.android.feedback.request.RequestManager;
import com.baidu.android.feedback.ui.FeedbackActivity;
import com.baidu.music.MainActivity;
import com.baidu.music.R;
import com.baidu.music.Stubs;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.feedback.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // the feedback singletons keep the first context; each test has a new application
        for (Class<?> c : new Class<?>[] {FeedbackManager.class, FBMessageManager.class, RequestManager.class,
                MessageStore.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c
                        || f.getName().equals("sHelper")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Stubs.start();
        // the CUID (006's AsrUtils) needs these
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_SETTINGS",
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void press(String job, String input) {
        ((TextView) main.findViewById(R.id.launcher_input)).setText(input);
        ViewGroup jobs = (ViewGroup) main.findViewById(R.id.launcher_jobs);
        for (int i = 0; i < jobs.getChildCount(); i++) {
            if (((TextView) jobs.getChildAt(i)).getText().toString().equals(job)) {
                jobs.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String output() {
        return ((TextView) main.findViewById(R.id.launcher_output)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void registerAndPushSendTheStoredInfo() throws Exception {
        press("feedback register", "reg-key,Ann,ann@example.com");
        waitFor(() -> FeedbackServer.info("reg-key") != null);
        assertEquals("Ann", FeedbackServer.info("reg-key").get("user_name"));
        assertEquals("ann@example.com", FeedbackServer.info("reg-key").get("user_contact"));
        press("feedback push", "user-7,chan-9");
        waitFor(() -> "chan-9".equals(FeedbackServer.info("reg-key").get("channelid")));
        assertEquals("user-7", FeedbackServer.info("reg-key").get("userid"));
        press("feedback push", "");
        waitFor(() -> "0".equals(FeedbackServer.info("reg-key").get("channelid")));
    }

    @Test
    public void sentMessagesComeBackOnFetch() throws Exception {
        press("feedback register", "send-key");
        press("feedback send", "first");
        waitFor(() -> output().contains(": first"));
        press("feedback send", "second");
        waitFor(() -> output().contains(": second"));
        assertTrue(output().contains("feedback sent: status 0, id "));
        press("feedback send", "");
        press("feedback fetch", "");
        waitFor(() -> output().contains("feedback fetched"));
        assertTrue(output(), output().contains("feedback has conversation: true"));
        assertTrue(output(), output().contains("feedback fetched: status 0, 2 messages"));
        // newest first; the empty text was never sent
        assertTrue(output(), output().matches("(?s).*messages\n\\d+: second\n\\d+: first\n"));
    }

    @Test
    public void overLongTextIsCutTo300() throws Exception {
        press("feedback register", "long-key");
        press("feedback send", "x".repeat(301));
        waitFor(() -> output().contains("feedback sent"));
        assertTrue(output().endsWith(": " + "x".repeat(300) + "\n"));
    }

    @Test
    public void withoutNetworkSendFailsAndFetchFallsBackToStoredMessages() throws Exception {
        press("feedback register", "offline-key");
        press("feedback send", "kept");
        waitFor(() -> output().contains(": kept"));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        press("feedback send", "lost");
        waitFor(() -> output().contains("feedback sent: status -1, id 0: lost"));
        press("feedback fetch", "");
        waitFor(() -> output().contains("feedback fetched"));
        assertTrue(output(), output().matches("(?s).*fetched: status 4, 1 messages\n\\d+: kept\n"));
    }

    @Test
    public void chatScreenShowsHistoryAndSends() throws Exception {
        press("feedback register", "screen-key");
        press("feedback send", "earlier");
        waitFor(() -> output().contains(": earlier"));
        press("feedback screen", "");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.bd_fb_listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("earlier", ((FBMessage) list.getAdapter().getItem(0)).getMsgBody());
        ((TextView) screen.findViewById(R.id.bd_fb_et_sendmessage)).setText("from the screen");
        screen.findViewById(R.id.bd_fb_btn_send).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("from the screen", ((FBMessage) list.getAdapter().getItem(1)).getMsgBody());
        assertEquals("", ((TextView) screen.findViewById(R.id.bd_fb_et_sendmessage)).getText().toString());
    }

    @Test
    public void chatScreenWelcomesAndWarnsWithoutNetwork() throws Exception {
        press("feedback register", "welcome-key,Bo,");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        press("feedback screen", "");
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) screen.findViewById(R.id.bd_fb_listview);
        assertEquals(1, list.getAdapter().getCount());
        FBMessage welcome = (FBMessage) list.getAdapter().getItem(0);
        assertEquals(FBMessage.FBMESSAGE_FROM_DEVELOPER, welcome.from());
        assertTrue(welcome.getMsgBody().contains("Bo"));
        assertEquals(main.getString(R.string.bd_fb_net_fail_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(FeedbackManager.getInstance(main).hasConversation());
    }

    @Test
    public void replyBroadcastReachesTheProgramsReceiver() {
        press("feedback reply", "thanks, fixed");
        assertTrue(output().contains("feedback reply: thanks, fixed\n"));
    }
}

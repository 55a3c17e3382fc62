package com.baidu.music.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.baidu.music.start.StartScreen.output;
import static com.baidu.music.start.StartScreen.press;
import static com.baidu.music.start.StartScreen.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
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

    @Test
    public void registerAndPushSendTheStoredInfo() throws Exception {
        press(main, "feedback register", "");
        waitFor(() -> output(main).contains("feedback register failed: status -1\n"));
        press(main, "feedback register", "reg-key,Ann,ann@example.com");
        waitFor(() -> FeedbackServer.info("reg-key") != null);
        assertEquals("Ann", FeedbackServer.info("reg-key").get("user_name"));
        assertEquals("ann@example.com", FeedbackServer.info("reg-key").get("user_contact"));
        waitFor(() -> output(main).contains("feedback registered: reg-key\n"));
        press(main, "feedback push", "user-7,chan-9");
        waitFor(() -> "chan-9".equals(FeedbackServer.info("reg-key").get("channelid")));
        assertEquals("user-7", FeedbackServer.info("reg-key").get("userid"));
        press(main, "feedback push", "");
        waitFor(() -> "0".equals(FeedbackServer.info("reg-key").get("channelid")));
    }

    @Test
    public void sentMessagesComeBackOnFetch() throws Exception {
        press(main, "feedback register", "send-key");
        press(main, "feedback send", "first");
        waitFor(() -> output(main).contains(": first"));
        press(main, "feedback send", "second");
        waitFor(() -> output(main).contains(": second"));
        assertTrue(output(main).contains("feedback sent: status 0, id "));
        press(main, "feedback send", "");
        press(main, "feedback fetch", "");
        waitFor(() -> output(main).contains("feedback fetched"));
        assertTrue(output(main), output(main).contains("feedback has conversation: true"));
        assertTrue(output(main), output(main).contains("feedback fetched: status 0, 2 messages"));
        // newest first; the empty text was never sent
        assertTrue(output(main), output(main).matches("(?s).*messages\n\\d+: second\n\\d+: first\n"));
    }

    @Test
    public void overLongTextIsCutTo300() throws Exception {
        press(main, "feedback register", "long-key");
        press(main, "feedback send", "x".repeat(301));
        waitFor(() -> output(main).contains("feedback sent"));
        assertTrue(output(main).contains(": " + "x".repeat(300) + "\n"));
    }

    @Test
    public void withoutNetworkSendFailsAndFetchFallsBackToStoredMessages() throws Exception {
        press(main, "feedback register", "offline-key");
        press(main, "feedback send", "kept");
        waitFor(() -> output(main).contains(": kept"));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        press(main, "feedback send", "lost");
        waitFor(() -> output(main).contains("feedback sent: status -1, id 0: lost"));
        press(main, "feedback fetch", "");
        waitFor(() -> output(main).contains("feedback fetched"));
        assertTrue(output(main), output(main).matches("(?s).*fetched: status 4, 1 messages\n\\d+: kept\n"));
    }

    @Test
    public void chatScreenShowsHistoryAndSends() throws Exception {
        press(main, "feedback register", "screen-key");
        press(main, "feedback send", "earlier");
        waitFor(() -> output(main).contains(": earlier"));
        press(main, "feedback screen", "");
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
        press(main, "feedback register", "welcome-key,Bo,");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        press(main, "feedback screen", "");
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
        press(main, "feedback reply", "thanks, fixed");
        assertTrue(output(main).contains("feedback reply: thanks, fixed\n"));
    }
}

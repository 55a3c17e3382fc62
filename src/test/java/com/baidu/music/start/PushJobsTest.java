package com.baidu.music.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.baidu.music.start.StartScreen.output;
import static com.baidu.music.start.StartScreen.press;
import static com.baidu.music.start.StartScreen.waitFor;

import android.content.Intent;

import com.baidu.music.MainActivity;
import com.baidu.music.R;
import com.baidu.music.Stubs;
import com.vellelia.yeslibrary.baidupush.PushHelper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // the plug-in's push state is kept per process; each test has a new application
        for (java.lang.reflect.Field f : PushHelper.class.getDeclaredFields()) {
            f.setAccessible(true);
            if (f.getType() == List.class) {
                ((List<?>) f.get(null)).clear();
            } else {
                f.set(null, null);
            }
        }
        Stubs.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String channel() {
        return PushHelper.getInstance(main).getChannelId();
    }

    @Test
    public void setupBindsOnceRegisteredAndTheReceiverKeepsTheToken() throws Exception {
        press(main, "push setup", "app-key");
        waitFor(() -> output(main).contains("push setup: key stored"));
        press(main, "push state", "");
        assertTrue(output(main), output(main).contains("push state: default, enabled true, token null"));
        press(main, "push registered", "on");
        waitFor(() -> {
            press(main, "push state", "");
            return !output(main).endsWith("token null\n");
        });
        assertTrue(output(main), output(main).matches(
                "(?s).*push state: enabled, enabled true, token (\\d+) \\(user \\d+, channel \\1\\)\n"));
        press(main, "push registered", "off");
        waitFor(() -> {
            press(main, "push state", "");
            return output(main).endsWith("push state: disabled, enabled false, token null\n");
        });
    }

    @Test
    public void setupWithoutKeyFails() throws Exception {
        press(main, "push setup", "");
        waitFor(() -> output(main).contains("push setup failed: java.lang.IllegalArgumentException"));
    }

    @Test
    public void pluginBindsAndClearsTheBadge() throws Exception {
        press(main, "push plugin", "");
        assertTrue(output(main).contains("push plugin: started"));
        assertTrue(PushHelper.getInstance(main).isbind);
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Intent> badges = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
                .collect(Collectors.toList());
        assertEquals(0, badges.get(badges.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void scriptFunctionsGiveTheChannelAndKeepTags() throws Exception {
        press(main, "push plugin", "");
        press(main, "push function", "GetChannelID");
        assertTrue(output(main), output(main).endsWith("GetChannelID: " + channel() + "\n"));
        press(main, "push function", "SetPushTags [\"news\",\"sport\"]");
        press(main, "push function", "DeletePushTags [\"news\"]");
        press(main, "push function", "ListPushTags");
        assertTrue(output(main), output(main).endsWith("DeletePushTags: true\nListPushTags: [\"sport\"]\n"));
        press(main, "push function", "SetPushTags");
        assertTrue(output(main), output(main).endsWith("SetPushTags failed: java.lang.RuntimeException: "
                + "SetPushTags: argument 1 is missing or not a JSON array\n"));
    }

    @Test
    public void loginRunsTheAfterLoginRegistration() throws Exception {
        press(main, "push plugin", "");
        press(main, "push login", "user-42");
        waitFor(() -> ShadowLog.getLogsForTag("ServiceProxy").size() == 2
                && output(main).contains("push after login: RegisterPushChannel {channelID=" + channel()
                + ", clientID="));
        for (ShadowLog.LogItem call : ShadowLog.getLogsForTag("ServiceProxy")) {
            assertTrue(call.msg, call.msg.matches("RegisterPushChannel \\{channelID=" + channel()
                    + ", clientID=\\S+, guestUserID=, userID=user-42}"));
        }
    }

    @Test
    public void pluginStartedWhenAlreadyBoundStillAnswersAfterLogin() throws Exception {
        press(main, "push plugin", "");
        press(main, "push plugin", "");
        press(main, "push login", "user-7");
        // two plug-in hooks and one program receiver
        waitFor(() -> ShadowLog.getLogsForTag("ServiceProxy").size() == 3);
    }
}

package com.baidu.music.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.account.SafePay;
import com.baidu.android.account.cache.CacheManager;
import com.baidu.android.account.cache.SdkCacheProvider;
import com.baidu.android.account.res.Res;
import com.baidu.android.account.ui.DynamicLoginActivity;
import com.baidu.android.account.ui.SampleLoginActivity;
import com.baidu.android.account.ui.WebViewActivity;
import com.baidu.android.account.util.PreferencesManager;
import com.baidu.music.MainActivity;
import com.baidu.music.R;
import com.baidu.music.Stubs;
import com.baidu.sapi2.SapiHelper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private MainActivity main;
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() throws Exception {
        // the cache and preference singletons keep the first context; each test has a new application
        for (Class<?> c : new Class<?>[] {CacheManager.class, SdkCacheProvider.class, PreferencesManager.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                        && (f.getType() == c || f.getName().equals("mPreferences"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Stubs.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void passwordLoginGivesTheTokenBundleAndRemembersTheName() throws Exception {
        SapiHelper.register("alice", "secret1");
        SampleLoginActivity login = press("account login", "alice secret1", SampleLoginActivity.class);
        click(login, "login");
        String out = waitFor("login: uname alice");
        assertTrue(out, out.matches("(?s).*login: uname alice, uid \\d+, access_token [0-9a-f]{32}, expires_in 2592000\n"));
        assertTrue(login.isFinishing());
        pressOnly("account info", "");
        assertTrue(output(), output().matches("(?s).*account: uname alice, access_token [0-9a-f]{32}\n"));
        pressOnly("sign out", "");
        pressOnly("account info", "");
        assertTrue(output(), output().endsWith("signed out\naccount: none\n"));

        // the history is saved when the screen stops and offered on the next login screen
        screen.pause().stop();
        long end = System.currentTimeMillis() + 5000;
        while (!output().contains("login history: 1 names\nalice") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            pressOnly("login history", "");
        }
        assertTrue(output(), output().contains("login history: 1 names\nalice\n"));
        SampleLoginActivity again = press("account login", "", SampleLoginActivity.class);
        assertEquals("alice", text(again, "account"));
        ViewGroup list = (ViewGroup) again.findViewById(Res.id(again, "histroy_user"));
        assertEquals("alice", ((TextView) list.getChildAt(0).findViewById(Res.id(again, "user"))).getText().toString());
    }

    @Test
    public void wrongInputShowsTheMessagesAndACaptchaIsAskedAfterTwoWrongPasswords() throws Exception {
        SapiHelper.register("bob", "right1");
        SampleLoginActivity login = press("account login", "", SampleLoginActivity.class);
        click(login, "login");
        assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
        type(login, "account", "bob");
        click(login, "login");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, "account", "nobody");
        type(login, "pass", "right1");
        click(login, "login");
        assertEquals("对不起，该用户名不存在", ShadowToast.getTextOfLatestToast());
        type(login, "account", "bob");
        for (int i = 0; i < 2; i++) {
            type(login, "pass", "wrong");
            click(login, "login");
            assertEquals("对不起，用户名密码错误", ShadowToast.getTextOfLatestToast());
        }
        type(login, "pass", "right1");
        click(login, "login");
        assertEquals("请输入图中的验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(Res.id(login, "phone_verifycode_layout")).getVisibility());
        click(login, "login");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(login, "ph_verifycode", SapiHelper.lastCaptcha());
        click(login, "login");
        assertTrue(waitFor("login: uname bob").contains("login: uname bob, uid "));
    }

    @Test
    public void oneKeySmsRegistrationSendsTheSmsAndLogsIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SEND_SMS");
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        SampleLoginActivity login = press("account login", "", SampleLoginActivity.class);
        assertEquals("一键注册", text(login, "phoneRegister"));
        click(login, "phoneRegister");
        String sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertTrue(sms, sms.endsWith(",点击发送直接注册"));
        assertTrue(waitFor("login: uname bd_").contains("login: uname bd_" + sms.substring(0, 8) + ", uid "));
    }

    @Test
    public void smsCodeLoginCountsDownAndLogsIn() throws Exception {
        String phone = "13800138000";
        SampleLoginActivity login = press("account login", phone, SampleLoginActivity.class);
        assertEquals("短信登录", text(login, "phoneRegister"));
        click(login, "phoneRegister");
        DynamicLoginActivity sms = open(login, DynamicLoginActivity.class);
        assertEquals(phone, text(sms, "sapi_dynamic_login_et_phone"));
        click(sms, "get_vercode");
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(text(sms, "get_vercode"), text(sms, "get_vercode").endsWith("秒后重发"));
        click(sms, "get_vercode");
        assertTrue(text(sms, "get_vercode").endsWith("秒后重发"));
        type(sms, "sapi_dynamic_login_et_smscode", SapiHelper.sentSms(phone).replaceAll("\\D", ""));
        click(sms, "phoneRegister");
        assertTrue(waitFor("login: uname " + phone).contains("login: uname " + phone + ", uid "));
    }

    @Test
    public void forgotPasswordOpensThePassportPage() throws Exception {
        SampleLoginActivity login = press("account login", "", SampleLoginActivity.class);
        click(login, "getPW");
        WebViewActivity web = open(login, WebViewActivity.class);
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://wappass.baidu.com/passport/getpass?adapter=apps", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void cachedFetchAndIconComeFromTheCacheTheSecondTime() throws Exception {
        final int[] hits = new int[1];
        StubServer.route("localhost", 18007, false, "/api", e -> {
            hits[0]++;
            String ret = e.getRequestURI().getPath().endsWith("bad") ? "7" : "0";
            StubServer.reply(e, 200, "application/json", "{\"ret\":" + ret + ",\"msg\":\"m" + hits[0] + "\"}");
        });
        StubServer.route("localhost", 18007, false, "/icon.png", e -> StubServer.reply(e, 200, "image/png",
                java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("res/drawable/aipay_user_arror_up.png"))));
        pressOnly("cached fetch", "http://localhost:18007/api");
        waitFor("fetched http://localhost:18007/api: {\"ret\":0,\"msg\":\"m1\"}\n");
        pressOnly("cached fetch", "http://localhost:18007/api");
        waitFor("m1\"}\nfetched http://localhost:18007/api: {\"ret\":0,\"msg\":\"m1\"}\n");
        assertEquals(1, hits[0]);
        pressOnly("cached fetch", "http://localhost:18007/api/bad");
        waitFor("fetch failed http://localhost:18007/api/bad: 7 m2\n");

        pressOnly("icon cache", "http://localhost:18007/icon.png");
        String out = waitFor("icon ");
        assertTrue(out, out.endsWith("icon loaded http://localhost:18007/icon.png\n"));
        pressOnly("icon cache", "http://localhost:18007/icon.png");
        assertTrue(output().endsWith("icon cached http://localhost:18007/icon.png\n"));
    }

    @Test
    public void secureKeyboardShufflesTheDigitsAndHandsTheKeysToSafePay() throws Exception {
        pressOnly("secure keyboard", "number");
        ViewGroup screen = (ViewGroup) main.findViewById(R.id.launcher_jobs).getParent();
        KeyboardView keys = (KeyboardView) screen.getChildAt(screen.indexOfChild(main.findViewById(R.id.launcher_jobs)) + 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, keys.getVisibility());
        List<Keyboard.Key> digits = keys.getKeyboard().getKeys().subList(0, 10);
        TreeSet<String> labels = new TreeSet<String>();
        for (Keyboard.Key key : digits) {
            assertEquals(key.label.charAt(0), (char) key.codes[0]);
            labels.add(key.label.toString());
        }
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9]", labels.toString());
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener press = (KeyboardView.OnKeyboardActionListener) listener.invoke(keys);
        press.onKey(digits.get(0).codes[0], null);
        press.onKey(digits.get(1).codes[0], null);
        assertTrue(output(), output().endsWith("secure field: **\n"));
        press.onKey(Keyboard.KEYCODE_DELETE, null);
        assertTrue(output(), output().endsWith("secure field: *\n"));
        assertEquals(2, SafePay.getInstance().inputKeyboardChar(1, '5', 20));
        press.onKey(Keyboard.KEYCODE_DONE, null);
        assertEquals(View.GONE, keys.getVisibility());
    }

    @Test
    public void leavingTheSecureFieldBeforeItsKeyboardShowsKeepsTheKeyboardHidden() throws Exception {
        pressOnly("secure keyboard", "number");
        ViewGroup screen = (ViewGroup) main.findViewById(R.id.launcher_jobs).getParent();
        KeyboardView keys = (KeyboardView) screen.getChildAt(screen.indexOfChild(main.findViewById(R.id.launcher_jobs)) + 2);
        main.findViewById(R.id.launcher_input).requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, keys.getVisibility());
    }

    private <T extends Activity> T press(String job, String input, Class<T> screen) {
        pressOnly(job, input);
        return open(main, screen);
    }

    private void pressOnly(String job, String input) {
        ((TextView) main.findViewById(R.id.launcher_input)).setText(input);
        ViewGroup jobs = (ViewGroup) main.findViewById(R.id.launcher_jobs);
        for (int i = 0; i < jobs.getChildCount(); i++) {
            if (job.equals(((Button) jobs.getChildAt(i)).getText().toString())) {
                jobs.getChildAt(i).performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        screen = controller;
        return controller.get();
    }

    private static void click(Activity a, String id) {
        a.findViewById(Res.id(a, id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, String id, String text) {
        ((TextView) a.findViewById(Res.id(a, id))).setText(text);
    }

    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(Res.id(a, id))).getText().toString();
    }

    private String output() {
        return ((TextView) main.findViewById(R.id.launcher_output)).getText().toString();
    }

    private String waitFor(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (output().contains(text)) {
                return output();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no \"" + text + "\" in: " + output());
    }
}

package com.brinetec.android.plugin;

import static com.baidu.music.start.PayChannelJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.music.Stubs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import stubs.fentenix.PayServer;

/** The Brinetec plug-in helpers of 003, run by the plug-in core's stand-in screens. */
@RunWith(RobolectricTestRunner.class)
public class PluginHelpersTest {
    private static final String ACTION = "com.fentenix.pay.channel.ecopay.broadcast";
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("upPay.Rsp"));
            }
        }, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void serversAgain() throws Exception {
        PayServer.start();
    }

    private static ActivityController<BrinetecPluginLoadingActivity> pluginScreen() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BrinetecPluginLoadingActivity.class)
                .putExtra("upPay.Req", "{\"OrderID\":\"F1\"}").putExtra("Broadcast", ACTION);
        return Robolectric.buildActivity(BrinetecPluginLoadingActivity.class, i).setup();
    }

    private static BrinetecPluginLoadingActivity plugin() {
        return pluginScreen().get();
    }

    private static void plugInRoute(String path, String json) throws Exception {
        StubServer.route("plugin.brinetec.stub", 80, false, path,
                ex -> StubServer.reply(ex, 200, "application/json", json));
    }

    /** The device's SMS store, as a table. */
    public static class SmsStore extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms(_id INTEGER PRIMARY KEY, address TEXT, thread_id INTEGER, date INTEGER,"
                    + " protocol INTEGER, type INTEGER, body TEXT, read INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("sms", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static ContentValues sms(String address, int type, long date, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("type", type);
        v.put("date", date);
        v.put("body", body);
        return v;
    }

    @Test
    public void theSmsCodeFromAConfiguredSenderGoesWithThePayment() throws Exception {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        String[] sent = new String[1];
        StubServer.route("plugin.brinetec.stub", 80, false, "/pay", ex -> {
            sent[0] = StubServer.params(ex).get("sms");
            StubServer.reply(ex, 200, "application/json", "{\"respCode\":\"0000\",\"Status\":\"02\"}");
        });
        BrinetecPluginLoadingActivity a = plugin();
        WebView page = a.webView;
        // the init answers set the SMS senders (10658000, 95516) before the page comes
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        Uri store = Uri.parse("content://sms");
        a.getContentResolver().insert(store, sms("+8695516", 1, 2, "您的验证码 654321"));
        a.getContentResolver().insert(store, sms("95516", 2, 3, "sent 111111"));
        a.getContentResolver().insert(store, sms("10010", 1, 4, "other 222222"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://plugin.brinetec.stub/");
        await(() -> !results.isEmpty());
        assertEquals("654321", sent[0]);
        assertEquals("{\"respCode\":\"0000\",\"Status\":\"02\"}", results.get(0));
    }

    @Test
    public void initGivesUpAfterThreeConfigAnswers() throws Exception {
        plugInRoute("/init", "{\"package\":{\"key\":\"k\",\"config\":{}}}");
        BrinetecPluginLoadingActivity a = plugin();
        await(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).contains("\"respCode\":\"2009\""));
        assertTrue(a.isFinishing());
        assertEquals("插件初始化通讯失败[2009]！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anHttpErrorStatusShowsTheCodeItReports() throws Exception {
        StubServer.route("plugin.brinetec.stub", 80, false, "/init", ex -> StubServer.reply(ex, 503, "text/plain", "busy"));
        BrinetecPluginLoadingActivity a = plugin();
        await(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).contains("\"respCode\":\"2011\""));
        assertEquals("插件初始化通讯失败[2011]！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aServerErrorShowsItsInfoAndTheUserGetsNoPayment() throws Exception {
        plugInRoute("/init", "{\"errCode\":\"E9\",\"info\":\"系统维护\"}");
        ActivityController<BrinetecPluginLoadingActivity> screen = pluginScreen();
        await(screen.get()::isFinishing);
        assertEquals("系统维护", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        screen.destroy();
        await(() -> !results.isEmpty());
        assertEquals("{\"respCode\":\"W101\"}", results.get(0));
    }

    @Test
    public void recordingTimesOutOneTickPastTheLimit() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BrinetecVedioActivity.class).putExtra("maxSeconds", 2);
        BrinetecVedioActivity a = Robolectric.buildActivity(BrinetecVedioActivity.class, i).setup().get();
        Button button = (Button) ((LinearLayout) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2秒", a.timeText.getText().toString());
        assertTrue(!a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("seconds", 0));
    }
}

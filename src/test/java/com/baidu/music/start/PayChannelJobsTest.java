package com.baidu.music.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.music.MainActivity;
import com.baidu.music.R;
import com.baidu.music.Stubs;
import com.fentenix.ui.activity.normalpay.ChargeActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

import stubs.StubServer;
import stubs.fentenix.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayChannelJobsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void unpaidAgain() throws Exception {
        PayServer.start();
    }

    /** Test code alone sets the billing stand-in to paid. */
    private static void setPaid() throws Exception {
        StubServer.route(PayServer.HOST, 80, false, "/status",
                ex -> StubServer.reply(ex, 200, "application/json", "{\"paid\":true,\"OrderID\":\"x\"}"));
    }

    private String output() {
        return ((TextView) main.findViewById(R.id.launcher_output)).getText().toString();
    }

    private void run(String job, String input) {
        ((TextView) main.findViewById(R.id.launcher_input)).setText(input);
        android.view.ViewGroup jobs = (android.view.ViewGroup) main.findViewById(R.id.launcher_jobs);
        for (int i = 0; i < jobs.getChildCount(); i++) {
            if (job.equals(((TextView) jobs.getChildAt(i)).getText().toString())) {
                jobs.getChildAt(i).performClick();
            }
        }
    }

    /** Runs the main looper until done, for up to 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private void awaitOutput(String regex) throws InterruptedException {
        try {
            await(() -> output().matches("(?s).*" + regex + ".*"));
        } catch (AssertionError e) {
            throw new AssertionError("no " + regex + " in:\n" + output());
        }
    }

    private static <T extends Activity> T follow(Activity from, Class<T> next) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(next, started[0]).setup().get();
    }

    @Test
    public void smsPaySendsTheBillingSmsAndReportsUnpaidThenPaying() throws Exception {
        run("sms pay", "music");
        awaitOutput("pay failed F\\d+ 1 unpaid");
        ShadowSmsManager.TextSmsParams sms = shadowOf(main.getSystemService(android.telephony.SmsManager.class))
                .getLastSentTextMessageParams();
        assertEquals("106580030", sms.getDestinationAddress());

        setPaid();
        run("sms pay", "music");
        awaitOutput("order placed");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitOutput("paying F\\d+");
    }

    @Test
    public void onekeyPayFailsWithoutTokenAndPaysWithTheStoredAccount() throws Exception {
        run("onekey pay", "music");
        awaitOutput("pay failed F\\d+ 600 ");
        assertFalse(output().contains("paid"));

        run("pay accounts", "alice:t1");
        run("onekey pay", "music");
        awaitOutput("pay cancelled -101");
        setPaid();
        run("onekey pay", "music");
        awaitOutput("paid F\\d+");
    }

    @Test
    public void payAccountsStoresUpdatesAndDeletes() throws Exception {
        run("pay accounts", "alice:t1,bob:t2");
        assertTrue(output(), output().contains("2 accounts\n1 alice t1\n2 bob t2\n"));
        run("pay accounts", "alice:t3,-bob");
        assertTrue(output(), output().endsWith("1 accounts\n1 alice t3\n"));
    }

    @Test
    public void unionPayReportsUnpaidAndAnOrderFailure() throws Exception {
        run("unionpay", "music");
        awaitOutput("order placed");
        follow(main, com.fentenix.pay.channel.unionpay.UpPayResultActivity.class);
        awaitOutput("pay failed F\\d+ 1 unpaid");

        run("unionpay", "");
        awaitOutput("order failed  1001 appid is necessary");
    }

    @Test
    public void ecoPayRunsThePlugInAndReportsItsResult() throws Exception {
        run("ecopay", "music");
        Activity eco = follow(main, com.fentenix.pay.channel.ecopay2.EcoPay2ResultActivity.class);
        com.brinetec.android.plugin.BrinetecPluginLoadingActivity plugin =
                follow(eco, com.brinetec.android.plugin.BrinetecPluginLoadingActivity.class);
        WebView page = firstWebView(plugin);
        // the first init answer hands out config and a key, the second one the pay page
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("易联支付"));
        // as the renderer would: the page has loaded; the order is paid and its result page shown
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("onPluginStart()"));
        awaitOutput("pay failed F\\d+ -987126 unpaid");
        assertTrue(eco.isFinishing());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("onPluginStart()"));
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("未支付"));
    }

    private static WebView firstWebView(Activity a) {
        return (WebView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void weixinPayHandsTheServersOrderToWeChat() throws Exception {
        run("weixin pay", "music");
        follow(main, com.fentenix.pay.channel.weixinpay.WeixinWapPayActivity.class);
        await(() -> ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(l -> l.msg.matches("pay request taken: prepayId=wxF\\d+")));

        run("weixin pay", "");
        Activity wx = follow(main, com.fentenix.pay.channel.weixinpay.WeixinWapPayActivity.class);
        awaitOutput("order failed null 1001 appid is necessary");
        assertTrue(wx.isFinishing());
    }

    @Test
    public void payHubReportsThePayResult() throws Exception {
        run("pay hub", "music");
        ChargeActivity hub = follow(main, ChargeActivity.class);
        follow(hub, com.fentenix.pay.channel.unionpay.UpPayResultActivity.class);
        awaitOutput("pay result 1  unpaid");
        assertTrue(hub.isFinishing());

        setPaid();
        run("pay hub", "music");
        hub = follow(main, ChargeActivity.class);
        follow(hub, com.fentenix.pay.channel.unionpay.UpPayResultActivity.class);
        awaitOutput("pay result 0 OrderID=F\\d+ ");
    }
}

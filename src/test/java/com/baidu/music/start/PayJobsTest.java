package com.baidu.music.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pay.ui.PwdPayActivity;
import com.baidu.android.pay.ui.WelcomeActivity;
import com.baidu.music.MainActivity;
import com.baidu.music.R;
import com.baidu.music.Stubs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.pay.PayServer;

/** The pay job from the start screen, through PwdPayActivity to the payment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    static final String PASSWORD = "135790";

    @Before
    public void servers() throws Exception {
        Stubs.start();
    }

    @After
    public void unpaid() {
        PayServer.PAID = false;
    }

    MainActivity main;

    /** Presses "pay" with the order and opens the entry screen it starts. */
    Activity welcome(String order) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) main.findViewById(R.id.launcher_input)).setText(order);
        assertTrue(click(main.findViewById(R.id.launcher_jobs), "pay"));
        return next(main, WelcomeActivity.class);
    }

    /** Presses "pay" with the order and opens the pay screen that the entry screen opens. */
    Activity pay(String order) {
        return next(welcome(order), PwdPayActivity.class);
    }

    /** Waits for the screen that from starts, and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        assertTrue(screen.getSimpleName() + " started", waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    static boolean click(View view, String text) {
        if (view instanceof TextView && view.isClickable() && view.isShown()
                && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void typePassword(Activity screen, String pwd) {
        ViewGroup box = (ViewGroup) screen.findViewById(id(screen, "pwdInputBox"));
        ((EditText) box.getChildAt(0)).setText(pwd);
    }

    static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    String output() {
        return ((TextView) main.findViewById(R.id.launcher_output)).getText().toString();
    }

    /** Waits for the end of polling (dialog 3) and confirms it. */
    void confirmNotPaid() {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")));
    }

    @Test
    public void cardPaymentComesBackUnpaid() {
        Activity screen = pay("total_amount=3000&goods_name=Album&sp_no=music");
        View payButton = screen.findViewById(id(screen, "btn_pay"));
        typePassword(screen, PASSWORD.substring(0, 5));
        assertFalse("five digits are too short", payButton.isEnabled());
        typePassword(screen, PASSWORD);
        assertTrue(payButton.performClick());
        confirmNotPaid();
        assertTrue(output(), output().matches("pay result: not paid P\\d+\\n"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void balancePaymentComesBackUnpaid() {
        Activity screen = pay("total_amount=1500&goods_name=Album&balance=1");
        assertEquals(View.GONE, screen.findViewById(id(screen, "tip_list_layout")).getVisibility());
        typePassword(screen, PASSWORD);
        screen.findViewById(id(screen, "btn_pay")).performClick();
        confirmNotPaid();
        assertTrue(output(), output().startsWith("pay result: not paid P"));
    }

    @Test
    public void paidOrderReportsSuccess() {
        PayServer.PAID = true;
        Activity screen = pay("total_amount=1500&goods_name=Album&balance=1");
        typePassword(screen, PASSWORD);
        screen.findViewById(id(screen, "btn_pay")).performClick();
        assertTrue(waitFor(() -> output().startsWith("pay result: paid P")));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Activity screen = pay("total_amount=3000&goods_name=Album");
        typePassword(screen, "111111");
        screen.findViewById(id(screen, "btn_pay")).performClick();
        TextView error = (TextView) screen.findViewById(id(screen, "error_tip"));
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals("支付密码错误", error.getText().toString());
        assertEquals("", output());
    }

    @Test
    public void cancelAsksAndReportsCancel() {
        Activity screen = pay("total_amount=3000&goods_name=Album");
        screen.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(click(dialog.getWindow().getDecorView(), "放弃付款"));
        assertEquals("pay result: cancelled \n", output());
        assertTrue(screen.isFinishing());
    }
}

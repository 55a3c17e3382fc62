package com.fentenix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Message;

import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.ui.activity.normalpay.ChargeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pay hub's message codes, run through the core's hub screen. */
@RunWith(RobolectricTestRunner.class)
public class PayBaseActivityTest {
    private final List<String> results = new ArrayList<>();
    private ChargeActivity hub;

    @Before
    public void setUp() {
        CallbackUtil.setCallback((code, sign, info) -> results.add(code + "|" + sign + "|" + info));
        hub = Robolectric.buildActivity(ChargeActivity.class).setup().get();
    }

    private void send(int what, int code, int regLeadFlag, String desc) {
        hub.handler.sendMessage(Message.obtain(hub.handler, what, code, regLeadFlag, desc));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelAndPaidReachTheCallbackAndCloseTheHub() {
        send(20094, 0, 0, null);
        assertEquals(List.of("4||"), results);
        assertTrue(hub.isFinishing());

        hub = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        send(10094, 0, 0, "");
        assertTrue(results.get(1).startsWith("0|"));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void errorCodesGoThroughErrorWrapper() {
        // a token error wins over the message type
        send(10104, 2020, 0, "登录失效");
        send(12345, 7, 0, "");
        send(12345, 0, 0, "");
        assertEquals(List.of("2020||登录失效", "7||支付失败[7]"), results);
    }

    @Test
    public void aListedCardCodeAsksInADialogInstead() {
        send(10095, 6251, 0, "银行卡信息有误");
        assertTrue(results.isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("银行卡信息有误", shadowOf(dialog).getMessage().toString());
        assertFalse(hub.isFinishing());
    }
}

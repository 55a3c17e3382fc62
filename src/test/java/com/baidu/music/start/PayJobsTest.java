package com.baidu.music.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pay.model.BondCard;
import com.baidu.android.pay.model.DirectPayContent;
import com.baidu.android.pay.ui.BindFirstActivity;
import com.baidu.android.pay.ui.PwdPayActivity;
import com.baidu.android.pay.ui.PwdPaySmsActivity;
import com.baidu.android.pay.ui.SelectBindCardActivity;
import com.baidu.android.pay.ui.WelcomeActivity;
import com.baidu.android.pay.util.JsonUtil;
import com.baidu.music.MainActivity;
import com.baidu.music.R;
import com.baidu.music.Stubs;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        PayServer.reset();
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

    /** A tap a second after the last one, which the pay screens take as no double tap. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }

    static String latestToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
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
    public void noPasswordOptionLetsALaterPaymentGoWithoutThePassword() {
        Activity screen = pay("total_amount=3000&goods_name=Album");
        assertTrue(((CheckBox) screen.findViewById(id(screen, "nopass_ckbox"))).isChecked());
        typePassword(screen, PASSWORD);
        screen.findViewById(id(screen, "btn_pay")).performClick();
        confirmNotPaid();
        screen = pay("total_amount=3000&goods_name=Album");
        assertEquals(View.GONE, screen.findViewById(id(screen, "pwdInputBox")).getVisibility());
        View payButton = screen.findViewById(id(screen, "btn_pay"));
        assertTrue(payButton.isEnabled());
        tap(payButton);
        confirmNotPaid();
        assertTrue(output(), output().startsWith("pay result: not paid P"));
        screen = pay("total_amount=30000&goods_name=Album");
        assertEquals("over the limit", View.VISIBLE, screen.findViewById(id(screen, "pwdInputBox")).getVisibility());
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

    @Test
    public void secureKeyboardTypesItsShuffledDigits() throws Exception {
        Activity screen = pay("total_amount=3000&goods_name=Album");
        EditText field = (EditText) ((ViewGroup) screen.findViewById(id(screen, "pwdInputBox"))).getChildAt(0);
        KeyboardView keyboard = (KeyboardView) screen.findViewById(id(screen, "ebpay_keyboard_view"));
        assertTrue(field.requestFocus());
        assertTrue(waitFor(() -> keyboard.getVisibility() == View.VISIBLE));
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard);
        for (char digit : PASSWORD.toCharArray()) {
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (String.valueOf(digit).equals(String.valueOf(key.label))) {
                    keys.onKey(key.codes[0], key.codes);
                }
            }
        }
        assertEquals(PASSWORD, field.getText().toString());
        assertTrue(screen.findViewById(id(screen, "btn_pay")).isEnabled());
    }

    /** Picks the card at index in the expanded card list. */
    static void chooseCard(Activity screen, int index) {
        tap(screen.findViewById(id(screen, "bank_bg_layout")));
        ViewGroup list = (ViewGroup) screen.findViewById(id(screen, "tip_list_layout"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Integer.valueOf(index).equals(list.getChildAt(i).getTag()) && i > 0) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no card " + index);
    }

    @Test
    public void cardListChoosesACardOrANewOne() {
        Activity screen = pay("total_amount=3000&goods_name=Album");
        chooseCard(screen, 1);
        ViewGroup list = (ViewGroup) screen.findViewById(id(screen, "tip_list_layout"));
        assertEquals(1, list.getChildCount());
        assertEquals("****5678", ((TextView) list.getChildAt(0).findViewById(id(screen, "tip_content"))).getText().toString());
        tap(screen.findViewById(id(screen, "bank_bg_layout")));
        assertTrue(click(list, "使用新卡付款"));
        Activity bind = next(screen, BindFirstActivity.class);
        assertEquals(1, bind.getIntent().getIntExtra("bind_base_from", 0));
    }

    @Test
    public void smsCardPaysWithTheCodeFromTheInbox() {
        SmsInbox.MESSAGES.clear();
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        Activity screen = pay("total_amount=3000&goods_name=Album");
        chooseCard(screen, 1);
        typePassword(screen, PASSWORD);
        tap(screen.findViewById(id(screen, "btn_pay")));
        Activity sms = next(screen, PwdPaySmsActivity.class);
        assertNotNull(sms.getIntent().getSerializableExtra("extra_pay_pass"));
        sms.onBackPressed();
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        assertFalse(sms.isFinishing());
        Button send = (Button) sms.findViewById(id(sms, "btn_send_sms"));
        assertTrue(send.performClick());
        assertTrue(waitFor(() -> PayServer.smsTo("13900139000") != null && send.getText().toString().endsWith("秒后重发")));
        assertFalse(send.isEnabled());
        SmsInbox.receive(sms, PayServer.smsTo("13900139000"));
        EditText code = (EditText) sms.findViewById(id(sms, "sms_code"));
        assertTrue(waitFor(() -> code.getText().length() == 6));
        assertTrue(PayServer.smsTo("13900139000").contains(code.getText()));
        sms.findViewById(id(sms, "btn_submit")).performClick();
        confirmNotPaid();
        assertTrue(output(), output().startsWith("pay result: not paid P"));
    }

    @Test
    public void threeWrongPasswordsOfferCustomerService() {
        Activity screen = pay("total_amount=3000&goods_name=Album");
        TextView error = (TextView) screen.findViewById(id(screen, "error_tip"));
        for (int i = 0; i < 3; i++) {
            typePassword(screen, "11111" + i);
            tap(screen.findViewById(id(screen, "btn_pay")));
            if (i < 2) {
                assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
            }
        }
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "联系客服")));
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95055", dial.getDataString());
    }

    @Test
    public void forgotPasswordOpensTheWalletPage() {
        Activity screen = pay("total_amount=3000&goods_name=Album");
        screen.findViewById(id(screen, "forget_pwd")).performClick();
        Activity web = next(screen, com.baidu.android.pay.ui.WebViewActivity.class);
        assertTrue(web.getIntent().getStringExtra("url").startsWith("https://wallet.example/"));
    }

    @Test
    public void incompleteCardIsCompletedThroughTheCardChoice() {
        Activity screen = pay("total_amount=3000&goods_name=Album");
        chooseCard(screen, 2);
        typePassword(screen, PASSWORD);
        tap(screen.findViewById(id(screen, "btn_pay")));
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "补全信息"));
        typeInDialog(PASSWORD);
        Activity bind = next(screen, BindFirstActivity.class);
        assertNotNull(bind.getIntent().getStringExtra("bind_pwd"));
        assertTrue(click(bind.getWindow().getDecorView(), "选择已绑定的卡"));
        Intent choose = shadowOf(bind).getNextStartedActivity();
        SelectBindCardActivity select = Robolectric.buildActivity(SelectBindCardActivity.class, choose).setup().get();
        ListView list = (ListView) select.findViewById(id(select, "card_list"));
        assertEquals(3, list.getAdapter().getCount());
        select.findViewById(id(select, "btn_filter")).performClick();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(select.isFinishing());
        shadowOf(bind).receiveResult(choose, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("6217000010001234", ((TextView) bind.findViewById(id(bind, "card_no"))).getText().toString());
        ((TextView) bind.findViewById(id(bind, "true_name"))).setText("张三");
        assertTrue(click(bind.getWindow().getDecorView(), "选择手机号"));
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "13900139000"));
        assertEquals("13900139000", ((TextView) bind.findViewById(id(bind, "mobile"))).getText().toString());
        Button send = (Button) bind.findViewById(id(bind, "btn_send_sms"));
        send.performClick();
        assertTrue(waitFor(() -> send.getText().toString().endsWith("秒后重新获取")));
        String sent = PayServer.smsTo("13900139000");
        ((TextView) bind.findViewById(id(bind, "sms_code"))).setText(sent.replaceAll("[^0-9]", ""));
        bind.findViewById(id(bind, "btn_submit")).performClick();
        confirmNotPaid();
        assertTrue(output(), output().startsWith("pay result: not paid P"));
    }

    /** Types the password into the password dialog of PasswordUtil.checkPwd. */
    static void typeInDialog(String pwd) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        field.setText(pwd);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void welcomeChecksThePasswordOfATransfer() {
        Activity welcome = welcome("total_amount=1000&goods_name=Rent&pay_from=pay_from_zhuanzhang");
        View check = welcome.findViewById(id(welcome, "check_layout"));
        assertTrue(waitFor(() -> check.getVisibility() == View.VISIBLE));
        welcome.findViewById(id(welcome, "btn_check_pwd")).performClick();
        typeInDialog("000000");
        assertTrue(waitFor(() -> "支付密码错误".equals(latestToast())));
        welcome.findViewById(id(welcome, "btn_check_pwd")).performClick();
        typeInDialog(PASSWORD);
        Activity screen = next(welcome, PwdPayActivity.class);
        assertEquals("转账", ((TextView) screen.findViewById(id(screen, "goods_name"))).getText().toString());
    }

    @Test
    public void jsonCarriesABeansFieldsBothWays() throws Exception {
        DirectPayContent content = new DirectPayContent();
        content.user = new DirectPayContent.User();
        content.user.balance = "2000";
        content.user.has_pwd = true;
        BondCard card = new BondCard();
        card.account_no = "6222020200112233";
        card.card_type = 2;
        content.user.bond_cards = new BondCard[] { card };
        String json = JsonUtil.toJson(content);
        assertFalse(json, json.contains("serialVersionUID"));
        DirectPayContent back = JsonUtil.fromJson(json, DirectPayContent.class);
        assertEquals("2000", back.user.balance);
        assertTrue(back.user.has_pwd);
        assertEquals("6222020200112233", back.user.bond_cards[0].account_no);
        assertEquals(2, back.user.bond_cards[0].card_type);
    }
}

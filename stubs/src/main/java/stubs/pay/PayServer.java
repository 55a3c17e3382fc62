// Stand-in for the payment server behind com.baidu.android.pay.request (PayHelper, PwdCheckHelper,
// PayQueryClient), https://www.payment.example/android/0/pay/: not that server. It holds one
// wallet (three bound cards, a balance of 20 yuan, a pay password), opens orders, checks the
// password (plain, where three wrong ones lock the order; or md5(md5(pwd)+seed) with the seed
// under SafePay's key), sends SMS codes to a mobile's inbox kept here, and takes pay requests; a
// pay request it takes with "open_nopass" turns the wallet's no-password pay on (up to 200 yuan).
// It is a billing stand-in: every order stays unpaid and "query" answers so; only a test may set PAID.
package stubs.pay;

import com.baidu.android.account.SafePay;
import com.baidu.android.account.util.codec.MD5;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.StubServer;

public final class PayServer {

    /** Set by tests only: orders count as paid. */
    public static volatile boolean PAID;

    static final String PASSWORD = "135790";
    static final int BALANCE = 2000;
    static final int NOPASS_MAX = 20000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> ORDERS = new HashMap<>();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final Map<String, String> INBOX = new HashMap<>();
    private static final Map<String, Integer> WRONG_TRIES = new HashMap<>();
    private static final Set<String> PAY_PASSES = new HashSet<>();
    private static int orderCount;
    private static boolean noPassOpened;

    private PayServer() {
    }

    public static void start() throws Exception {
        StubServer.route("www.payment.example", 443, true, "/android/0/pay/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            try {
                StubServer.reply(exchange, 200, "application/json", answer(name, StubServer.params(exchange)).toString());
            } catch (java.io.IOException e) {
                throw e;
            } catch (Exception e) {
                StubServer.reply(exchange, 200, "application/json", "{\"ret\":400,\"msg\":\"bad request\"}");
            }
        });
    }

    /** For tests, between tests: the wallet's no-password pay is off again. */
    public static synchronized void reset() {
        noPassOpened = false;
    }

    /** The last SMS this server sent to the mobile (what its phone would show). */
    public static synchronized String smsTo(String mobile) {
        return INBOX.get(mobile);
    }

    private static synchronized JSONObject answer(String name, Map<String, String> p) throws Exception {
        if ("directpay".equals(name)) {
            String orderNo = p.get("order_no");
            if (orderNo == null || orderNo.isEmpty()) {
                orderNo = "P" + System.currentTimeMillis() + (++orderCount);
            }
            ORDERS.put(orderNo, p.get("total_amount"));
            JSONObject post = new JSONObject().put("order_no", orderNo).put("sp_no", p.get("sp_no"))
                    .put("total_amount", p.get("total_amount"));
            JSONArray cards = new JSONArray()
                    .put(card("6222020200112233", "工商银行", 2, "13800138000", "张三", "ICBC", false))
                    .put(card("6225880112345678", "招商银行", 1, "13900139000", "张三", "CMB", true))
                    .put(card("6217000010001234", "建设银行", 2, "", "", "CCB", false));
            JSONObject content = new JSONObject()
                    .put("user", new JSONObject().put("bond_cards", cards).put("transfer_cards", cards)
                            .put("balance", String.valueOf(BALANCE)).put("has_pwd", true))
                    .put("pay", new JSONObject().put("easypay", new JSONObject().put("post_info", post))
                            .put("balance", new JSONObject().put("post_info", post)))
                    .put("goods", new JSONObject().put("goods_name", p.get("goods_name")))
                    .put("nopass", new JSONObject().put("nopass_opened", noPassOpened ? 1 : 0)
                            .put("nopass_amt_max", String.valueOf(NOPASS_MAX)));
            return ok(content);
        }
        if ("checkpwd".equals(name)) {
            String seed = SafePay.decrypt(p.get("key"), p.get("seed"));
            if (!MD5.md5Hex(MD5.md5Hex(PASSWORD) + seed).equals(p.get("pwd"))) {
                return error(5001, "支付密码错误");
            }
            String pass = Long.toHexString(RANDOM.nextLong());
            PAY_PASSES.add(pass);
            return new JSONObject().put("ret", 0).put("msg", "OK").put("content", pass);
        }
        if ("sendsms".equals(name)) {
            if (p.get("mobile") == null || !p.get("mobile").matches("1\\d{10}")) {
                return error(5010, "手机号码有误");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            SMS_CODES.put(p.get("mobile"), code);
            INBOX.put(p.get("mobile"), "【百度钱包】验证码" + code + "，请勿告诉他人。");
            return ok(new JSONObject().put("content", new JSONObject().put("send_sms_by_bfb", true)));
        }
        if (p.containsKey("post_info")) {
            p.put("order_no", new JSONObject(p.get("post_info")).optString("order_no"));
        }
        if ("query".equals(name)) {
            if (!ORDERS.containsKey(p.get("order_no"))) {
                return error(5100, "订单不存在");
            }
            return PAID ? ok(new JSONObject().put("order_no", p.get("order_no"))) : error(5101, "订单未支付");
        }
        if (!ORDERS.containsKey(p.get("order_no"))) {
            return error(5100, "订单不存在");
        }
        if ("easypay".equals(name)) {
            if (!p.getOrDefault("pay_pass", "").isEmpty()) {
                if (!PAY_PASSES.contains(p.get("pay_pass")) && !noPass(p.get("order_no"))) {
                    return error(5002, "请重新输入支付密码");
                }
                if (!smsMatches(p)) {
                    return error(5011, "短信验证码错误");
                }
            } else if (!PASSWORD.equals(p.get("pwd")) && !noPass(p.get("order_no"))) {
                return wrongPassword(p.get("order_no"));
            }
            return taken(p);
        }
        if ("balancepay".equals(name)) {
            if (!PASSWORD.equals(p.get("pwd")) && !noPass(p.get("order_no"))) {
                return wrongPassword(p.get("order_no"));
            }
            if (Integer.parseInt(ORDERS.get(p.get("order_no"))) > BALANCE) {
                return error(5003, "余额不足");
            }
            return taken(p);
        }
        if ("bindcardpay".equals(name)) {
            if (!smsMatches(p)) {
                return error(5011, "短信验证码错误");
            }
            return taken(p);
        }
        return error(404, "unknown request " + name);
    }

    /** A pay request taken; one sent with "open_nopass" turns no-password pay on. */
    private static JSONObject taken(Map<String, String> p) throws Exception {
        noPassOpened |= "1".equals(p.get("open_nopass"));
        return ok(new JSONObject().put("order_no", p.get("order_no")));
    }

    /** No-password pay is on and the order's price is within its limit. */
    private static boolean noPass(String orderNo) {
        return noPassOpened && Integer.parseInt(ORDERS.get(orderNo)) <= NOPASS_MAX;
    }

    /** The third wrong password for an order, and any after it, lock the order's payment. */
    private static JSONObject wrongPassword(String orderNo) throws Exception {
        int tries = WRONG_TRIES.merge(orderNo, 1, Integer::sum);
        return tries >= 3 ? error(5005, "密码错误次数过多，请联系客服") : error(5001, "支付密码错误");
    }

    private static boolean smsMatches(Map<String, String> p) {
        String code = SMS_CODES.get(p.get("mobile"));
        return code != null && code.equals(p.get("sms_code"));
    }

    private static JSONObject card(String no, String bank, int type, String mobile, String name, String code,
            boolean needSms) throws Exception {
        return new JSONObject().put("account_no", no).put("bank_name", bank).put("card_type", type)
                .put("mobile", mobile).put("true_name", name).put("account_bank_code", code).put("need_sms", needSms);
    }

    private static JSONObject ok(JSONObject content) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", "OK").put("content", content);
    }

    private static JSONObject error(int ret, String msg) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }
}

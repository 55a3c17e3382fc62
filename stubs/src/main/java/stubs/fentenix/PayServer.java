// Stand-in for the fentenix pay server and the Brinetec plug-in server (outside billing services).
// It takes orders and makes each channel's pay parameters, but it never takes a payment: every
// status query answers "unpaid". Nothing here marks an order paid; only a test may, by routing
// pay.fentenix.stub/status to a handler of its own.
package stubs.fentenix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import stubs.StubServer;

public final class PayServer {
    public static final String HOST = "pay.fentenix.stub";
    private static final String[] PLUGIN_HOSTS = {"plugin.brinetec.stub", "plugin2.brinetec.stub"};
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final Set<String> ORDERS = ConcurrentHashMap.newKeySet();
    private static final Set<String> KEYS = ConcurrentHashMap.newKeySet();

    private PayServer() {
    }

    public static void start() throws Exception {
        StubServer.route(HOST, 80, false, "/order", h(PayServer::order));
        StubServer.route(HOST, 80, false, "/status", h(PayServer::status));
        for (String host : PLUGIN_HOSTS) {
            StubServer.route(host, 80, false, "/init", h(PayServer::init));
            StubServer.route(host, 80, false, "/pay", h(PayServer::pay));
            StubServer.route(host, 80, false, "/query", h(PayServer::query));
        }
    }

    private interface Route {
        void handle(HttpExchange ex) throws Exception;
    }

    private static HttpHandler h(Route route) {
        return ex -> {
            try {
                route.handle(ex);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        };
    }

    /** Pay types: 30-32 SMS, 4 one-key (needs the account's token), 5 Weixin, 6 UnionPay, 7 PayEco. */
    private static void order(HttpExchange ex) throws Exception {
        Map<String, String> p = StubServer.params(ex);
        JSONObject r = new JSONObject();
        String appid = p.getOrDefault("appid", "");
        int payType = Integer.parseInt(p.getOrDefault("paytype", "0"));
        if (appid.isEmpty()) {
            reply(ex, r.put("RetCode", 1001).put("ErrorMsg", "appid is necessary"));
            return;
        }
        String id = String.format("F%06d", COUNT.incrementAndGet());
        r.put("RetCode", 0).put("OrderID", id);
        switch (payType) {
            case 30:
            case 31:
            case 32:
                r.put("PayParam", "port=1065800" + payType + "&content=" + id);
                break;
            case 4:
                JSONObject param = new JSONObject().put("OrderID", id);
                if (!p.getOrDefault("token", "").isEmpty()) {
                    param.put("TokenID", p.get("token"));
                }
                r.put("PayParam", param.toString());
                break;
            case 5:
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String time = String.valueOf(System.currentTimeMillis() / 1000);
                r.put("PayParam", "wx" + id).put("noncestr", nonce).put("timestamp", time)
                        .put("sign", md5("appid=" + appid + "&noncestr=" + nonce + "&prepayid=wx" + id + "&timestamp=" + time));
                break;
            case 6:
                r.put("PayChannel_child", 107).put("PayParam", "tn=" + id);
                break;
            case 7:
                r.put("PayChannel_child", 110).put("PayParam", new JSONObject().put("OrderID", id).toString());
                break;
            default:
                reply(ex, new JSONObject().put("RetCode", 1002).put("ErrorMsg", "pay type " + payType + " is not offered"));
                return;
        }
        ORDERS.add(id);
        reply(ex, r);
    }

    private static void status(HttpExchange ex) throws Exception {
        String id = StubServer.params(ex).getOrDefault("order", "");
        boolean known = ORDERS.contains(id);
        reply(ex, new JSONObject().put("OrderID", id).put("paid", false).put("code", known ? 1 : 2)
                .put("msg", known ? "unpaid" : "no such order"));
    }

    /** Without a key it hands out config and a key; with one it sends the pay page. */
    private static void init(HttpExchange ex) throws Exception {
        Map<String, String> p = StubServer.params(ex);
        if (!KEYS.contains(p.getOrDefault("key", ""))) {
            String key = UUID.randomUUID().toString();
            KEYS.add(key);
            reply(ex, new JSONObject().put("package", new JSONObject().put("key", key)
                    .put("config", new JSONObject().put("SmsNumber", "10658000,95516"))));
            return;
        }
        String order = new JSONObject(p.get("req")).getString("OrderID");
        StubServer.reply(ex, 200, "text/html; charset=utf-8", "<html><body><p>易联支付 订单 " + order
                + "</p><img id=\"previewPic\"/><script>function onPluginStart(){}</script></body></html>");
    }

    private static void pay(HttpExchange ex) throws Exception {
        Map<String, String> p = StubServer.params(ex);
        if (!KEYS.contains(p.getOrDefault("key", ""))) {
            reply(ex, new JSONObject().put("respCode", "E102").put("respDesc", "plug-in key unknown"));
            return;
        }
        JSONObject status = orderStatus(new JSONObject(p.get("req")).getString("OrderID"));
        reply(ex, status.getBoolean("paid") ? new JSONObject().put("respCode", "0000").put("Status", "02")
                : new JSONObject().put("respCode", "E" + status.getInt("code")).put("respDesc", status.getString("msg")));
    }

    private static void query(HttpExchange ex) throws Exception {
        JSONObject status = orderStatus(new JSONObject(StubServer.params(ex).get("req")).getString("OrderID"));
        StubServer.reply(ex, 200, "text/html; charset=utf-8", "<html><body><p>订单 " + status.getString("OrderID")
                + (status.getBoolean("paid") ? " 已支付" : " 未支付") + "</p></body></html>");
    }

    /** The plug-in server asks the pay server, as any client does. */
    private static JSONObject orderStatus(String id) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + HOST + "/status").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("order=" + URLEncoder.encode(id, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return new JSONObject(buf.toString("UTF-8"));
        }
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    private static void reply(HttpExchange ex, JSONObject json) throws Exception {
        StubServer.reply(ex, 200, "application/json; charset=utf-8", json.toString());
    }
}

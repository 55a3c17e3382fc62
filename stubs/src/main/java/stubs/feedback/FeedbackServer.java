// Stand-in for the feedback server (outside product) at
// http://feedback.api.baidu.com/rest/2.0/feedback/feedback: keeps one conversation per app key
// and device (cuid); fb_send_msg stores a message and answers its id, fb_fetch_msg answers the
// stored messages before or after an id, fb_set_info stores the user and push info.
package stubs.feedback;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubServer;

public final class FeedbackServer {

    private static final Map<String, List<JSONObject>> MESSAGES = new HashMap<>();
    private static final Map<String, Map<String, String>> INFO = new HashMap<>();
    private static long lastId;

    private FeedbackServer() {
    }

    public static void start() throws Exception {
        StubServer.route("feedback.api.baidu.com", 80, false, "/rest/2.0/feedback/feedback", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    /** The user and push info last stored for the app key, or null. */
    public static synchronized Map<String, String> info(String apikey) {
        for (Map.Entry<String, Map<String, String>> e : INFO.entrySet()) {
            if (e.getKey().startsWith(apikey + "/")) {
                return e.getValue();
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> p = StubServer.params(exchange);
        String method = p.get("method");
        if (isEmpty(p.get("apikey")) || isEmpty(p.get("cuid"))) {
            error(exchange, 400, "apikey and cuid are required");
            return;
        }
        String key = p.get("apikey") + "/" + p.get("cuid");
        JSONObject result = new JSONObject();
        synchronized (FeedbackServer.class) {
            List<JSONObject> messages = MESSAGES.computeIfAbsent(key, k -> new ArrayList<>());
            if ("fb_send_msg".equals(method)) {
                if (isEmpty(p.get("msg_content"))) {
                    error(exchange, 400, "msg_content is required");
                    return;
                }
                JSONObject m = new JSONObject();
                m.put("msg_id", ++lastId);
                m.put("msg_type", 1);
                m.put("msg_content", p.get("msg_content"));
                m.put("timestamp", System.currentTimeMillis() / 1000);
                messages.add(m);
                result.put("msg_id", lastId);
            } else if ("fb_fetch_msg".equals(method)) {
                long begin = Long.parseLong(p.getOrDefault("begin_id", "0"));
                boolean before = "1".equals(p.get("to_before"));
                int limit = Integer.parseInt(p.getOrDefault("limit", "20"));
                JSONArray records = new JSONArray();
                for (int i = 0; i < messages.size() && records.length() < limit; i++) {
                    JSONObject m = messages.get(before ? messages.size() - 1 - i : i);
                    long id = m.getLong("msg_id");
                    if (begin <= 0 || (before ? id < begin : id > begin)) {
                        records.put(m);
                    }
                }
                result.put("records", records);
            } else if ("fb_set_info".equals(method)) {
                INFO.put(key, p);
            } else {
                error(exchange, 400, "unknown method " + method);
                return;
            }
        }
        StubServer.reply(exchange, 200, "application/json",
                new JSONObject().put("request_id", System.nanoTime()).put("response_params", result).toString());
    }

    private static void error(HttpExchange exchange, int code, String msg) throws IOException, JSONException {
        StubServer.reply(exchange, code, "application/json",
                new JSONObject().put("error_code", code).put("error_msg", msg).toString());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

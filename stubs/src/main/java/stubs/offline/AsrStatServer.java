// Stand-in for the offline recognition SDK's statistics servers (voice-stats.example, https, and
// stat-config.example, port 80), reached through stubs/hosts. /voice takes an upload of recognition
// records and accepts it (errno 0) when it carries an app id and a Base64 "records" body, which it
// keeps undecoded; /voiceLog/getconfig answers the upload period for an app id.
package stubs.offline;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

public final class AsrStatServer {

    /** The upload period the config server hands out. */
    public static final int PERIOD_SECS = 86400;

    /** The record uploads accepted so far, as sent. */
    public static final List<String> UPLOADS = new ArrayList<String>();

    private AsrStatServer() {
    }

    public static void start() throws Exception {
        StubServer.route("voice-stats.example", 443, true, "/voice", AsrStatServer::upload);
        StubServer.route("stat-config.example", 80, false, "/voiceLog/getconfig", AsrStatServer::config);
    }

    private static void upload(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> params = StubServer.params(exchange);
        String records = params.get("records");
        boolean ok = "POST".equals(exchange.getRequestMethod()) && "usereventflow".equals(params.get("action"))
                && !isEmpty(params.get("appid")) && !isEmpty(records) && isBase64(records);
        if (ok) {
            synchronized (UPLOADS) {
                UPLOADS.add(records);
            }
        }
        StubServer.reply(exchange, 200, "application/json", "{\"errno\":\"" + (ok ? 0 : 1) + "\"}");
    }

    private static void config(HttpExchange exchange) throws java.io.IOException {
        String appid = StubServer.params(exchange).get("appid");
        StubServer.reply(exchange, 200, "application/json", isEmpty(appid) ? "{\"errno\":\"1\"}"
                : "{\"errno\":\"0\",\"data\":{\"secs\":" + PERIOD_SECS + "}}");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isBase64(String s) {
        try {
            Base64.getMimeDecoder().decode(s);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}

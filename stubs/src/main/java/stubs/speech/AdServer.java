// Stand-in for the speech SDK's text-ad server (http://server.example/voice): answers an ad
// request (rq_type=ad) with one text ad that runs from an hour ago to a day from now; a redirect
// request (rq_type=redirect) is sent on to the download page. Not an ad service.
package stubs.speech;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.StubServer;

public final class AdServer {

    private AdServer() {
    }

    public static void start() throws Exception {
        StubServer.route("server.example", 80, false, "/voice", exchange -> {
            Map<String, String> params = StubServer.params(exchange);
            if ("redirect".equals(params.get("rq_type"))) {
                exchange.getResponseHeaders().set("Location", "http://downloads.example/voiceassistant/");
                StubServer.reply(exchange, 302, "text/plain", "");
                return;
            }
            long now = System.currentTimeMillis() / 1000;
            try {
                JSONObject ad = new JSONObject().put("id", 1).put("identity", "voice-ad-1")
                        .put("text", "语音搜索，说出你想找的歌").put("start", now - 3600).put("end", now + 86400);
                StubServer.reply(exchange, 200, "application/json",
                        new JSONObject().put("advertisements", new JSONArray().put(ad)).toString());
            } catch (org.json.JSONException e) {
                throw new java.io.IOException(e);
            }
        });
    }
}

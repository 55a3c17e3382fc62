// Stand-in for the recognition SDK's OAuth token server
// (https://token-server.example:8080/oauth/2.0/token): for grant_type client_credentials with a
// client id and secret it issues a random access token valid for 30 days; anything else is
// refused with invalid_request. Not a sign-in service.
package stubs.speech;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import stubs.StubServer;

public final class TokenServer {

    private TokenServer() {
    }

    public static void start() throws Exception {
        StubServer.route("token-server.example", 8080, true, "/oauth/2.0/token", exchange -> {
            Map<String, String> params = StubServer.params(exchange);
            try {
                if (!"client_credentials".equals(params.get("grant_type")) || params.get("client_id") == null
                        || params.get("client_secret") == null) {
                    StubServer.reply(exchange, 400, "application/json",
                            new JSONObject().put("error", "invalid_request").toString());
                    return;
                }
                StubServer.reply(exchange, 200, "application/json", new JSONObject()
                        .put("access_token", "24." + UUID.randomUUID().toString().replace("-", ""))
                        .put("expires_in", 2592000).toString());
            } catch (org.json.JSONException e) {
                throw new java.io.IOException(e);
            }
        });
    }
}

// Stand-in for the pay server's token exchange (https://www.payment.example/android/0/bdussdecrypt/0):
// not that server. It decrypts the "bduss" parameter ("BDUSS=..." under SafePay's key, given as
// "key"), checks the session with the passport stand-in (com.baidu.sapi2.SapiHelper) and answers
// {"ret":0,"msg":"OK","content":{access_token, expires_in, refresh_token, session_key,
// session_secret, uid, uname}} with new tokens, or ret 5003 for a session it does not know.
package stubs.account;

import com.baidu.android.account.SafePay;
import com.baidu.sapi2.SapiHelper;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import stubs.StubServer;

public final class TokenServer {

    private TokenServer() {
    }

    public static void start() throws Exception {
        StubServer.route("www.payment.example", 443, true, "/android/0/bdussdecrypt/0", exchange -> {
            StubServer.reply(exchange, 200, "application/json", answer(StubServer.params(exchange)));
        });
    }

    private static String answer(Map<String, String> params) {
        try {
            String cookie = SafePay.decrypt(params.get("key"), params.get("bduss"));
            String user = cookie.startsWith("BDUSS=")
                    ? SapiHelper.accountOf(cookie.substring("BDUSS=".length())) : null;
            if (user != null) {
                return "{\"ret\":0,\"msg\":\"OK\",\"content\":" + new JSONObject()
                        .put("access_token", token()).put("expires_in", "2592000")
                        .put("refresh_token", token()).put("session_key", token())
                        .put("session_secret", token()).put("uid", String.valueOf(SapiHelper.uidOf(user)))
                        .put("uname", user) + "}";
            }
        } catch (Exception e) {
            // not our key or not our cipher text: an unknown session
        }
        return "{\"ret\":5003,\"msg\":\"login expired\"}";
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

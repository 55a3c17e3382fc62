/*
 * Obtains an OAuth access token for the speech service using the client-credentials grant, and
 * caches it in one shared instance. On a cache miss, fetchToken builds a fresh HTTP client through
 * createHttpClient, posts the key pair, and hands a 200 response body to parseToken, which stores
 * the token. The cached token is then returned until clearToken empties it, so a caller holding a
 * rejected token must clear it before fetching again. Both public methods lock the same instance,
 * so a fetch and a clear never interleave.
 */
package com.baidu.voicerecognition.android.token;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.net.proxy.ProxyInfo;
import com.baidu.android.speech.SpeechParameters;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token管理器
 */
public final class TokenManager {

    private static final String TAG = "TokenManager";

    /**
     * Created lazily by getInstance, and holds the cached token for the life of the process.
     */
    private static TokenManager instance = null;
    
    /**
     * The constructor swaps the caller's context for the application context, so this long-lived
     * singleton holds no activity; it is read only to get proxy settings.
     */
    private Context context = null;

    /**
     * A null or empty value means no token is cached; only parseToken sets it and only clearToken
     * resets it.
     */
    private String accessToken = null;

    private final static boolean DEBUG = SpeechParameters.getInstance().isDebugable();

    /**
     * Once the instance exists, any context passed on later calls is ignored.
     */
    public static synchronized TokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new TokenManager(context);
        }
        return instance;
    }

    private TokenManager(Context context) {
        this.context = context.getApplicationContext();
    }
    
    /**
     * 获取Token
     * 
     * @param client_id 第三方API Key
     * @param client_secret 第三方Secret Key
     * @return Token，参数为空时返回null
     */
    public synchronized String fetchToken(String client_id, String client_secret) {
        // 参数校验
        if (TextUtils.isEmpty(client_id) || TextUtils.isEmpty(client_secret)) {
            return null;
        }
        
        // 当Token为空时，重新获取
        if (TextUtils.isEmpty(accessToken)) {
            // A new client is built on each miss, and its connection manager is shut down in the
            // finally block, so no client outlives one fetch.
            HttpClient httpClient = createHttpClient();
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("grant_type", "client_credentials"));
            params.add(new BasicNameValuePair("client_id", client_id));
            params.add(new BasicNameValuePair("client_secret", client_secret));
            String paramString = URLEncodedUtils.format(params, "utf-8");

            // The credentials travel in the query string of a POST that has no body.
            String url = "https://token-server.example:8080/oauth/2.0/token?" + paramString;

            HttpPost httpPost = new HttpPost(url);
            try {
                HttpResponse response = httpClient.execute(httpPost);
                if (DEBUG) {
                    Log.d(TAG, "token response code:" + response.getStatusLine().getStatusCode());
                }

                // The body is read for every status but parsed only on 200. On any other status,
                // or on an exception, accessToken stays empty and the next call tries again.
                String result = EntityUtils.toString(response.getEntity());
                if (DEBUG) {
                    Log.d(TAG, "result length " + (result == null ? 0 : result.length()));
                }
                // 当返回200时，表示请求成功
                if (response.getStatusLine().getStatusCode() == 200) {
                    // 解析Token
                    parseToken(result);
                }
            } catch (ClientProtocolException e) {
                if (DEBUG) {
                    Log.d(TAG, e.toString());
                }
            } catch (IOException e) {
                if (DEBUG) {
                    Log.d(TAG, e.toString());
                }
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }
        // On a hit, the cached token is returned whatever credentials are passed, so a token
        // fetched with one key pair is handed out for another until clearToken runs.
        return accessToken;
    }

    /**
     * 清空Token
     */
    public synchronized void clearToken() {
        this.accessToken = null;
    }

    /**
     * 解析Token
     * @param result Token请求结果
     */
    private void parseToken(String result) {
        try {
            // A malformed body raises JSONException, which is only logged, and the cached value is
            // left unchanged.
            JSONObject json = new JSONObject(result);
            if (json.has("access_token")) {
                this.accessToken = json.getString("access_token");
                if (DEBUG) {
                    Log.d(TAG, "token received");
                }
            }
            if (json.has("expires_in")) {
                // This value is only logged, so the cache keeps no expiry time.
                int expires = json.getInt("expires_in");
                if (DEBUG) {
                    Log.d(TAG, "expires " + expires);
                }
            }
        } catch (JSONException e) {
            if (DEBUG) {
                Log.d(TAG, e.toString());
            }
        }
    }
    
    /**
     * 创建HttpClient<br>
     * 封装网络连接初始化，失败时返回默认HttpClient
     */
    private HttpClient createHttpClient() {
        try {
            // An empty key store of the default type, loaded from no stream, satisfies the base
            // factory's constructor; the actual sockets come from the TLS context inside
            // TlsSocketFactory.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory trustFactory = new TlsSocketFactory(trustStore);
            trustFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            ProxyInfo proxy = new ProxyInfo(context);
            String host = proxy.getHost();
            String port = proxy.getPort();
            if (!TextUtils.isEmpty(host)) {
                if (DEBUG) {
                    Log.d(TAG, "host: " + host + ",port: " + port);
                }
                // Integer.valueOf throws NumberFormatException when the port is empty or not
                // numeric, for example host set and port "abc". The catch below then returns the
                // default client, without the proxy or these timeouts.
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, Integer.valueOf(port)));
            }

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // 30 * 1000 gives 30000 ms, used both to establish the connection and as the read
            // timeout.
            HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
            HttpConnectionParams.setSoTimeout(params, 30 * 1000);

            SchemeRegistry schreg = new SchemeRegistry();
            schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schreg.register(new Scheme("https", trustFactory, 443));

            ClientConnectionManager conn = new ThreadSafeClientConnManager(params, schreg);
            return new DefaultHttpClient(conn, params);
        } catch (Exception e) {
            // Any failure in setup yields a DefaultHttpClient with library defaults, so none of
            // the proxy, charset or timeout settings above apply.
            return new DefaultHttpClient();
        }
    }

    /**
     * A non-static inner class that routes both socket-creation paths through its own TLS context
     * instead of the one built by the base class.
     */
    final class TlsSocketFactory extends SSLSocketFactory {

        private SSLContext sslContext = null;

        public TlsSocketFactory(KeyStore truststore) throws GeneralSecurityException {
            super(truststore);
            sslContext = SSLContext.getInstance("TLS");

            // 使用系统默认的证书校验
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an already connected plain socket. If verify throws, the IOException
            // reaches httpClient.execute and fetchToken logs it.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // 校验证书中的主机名
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket, which the connection manager connects later.
            return sslContext.getSocketFactory().createSocket();
        }
    }
}

/*
 * Obtains OAuth tokens from the Baidu OpenAPI token endpoint using either the client_credentials
 * grant or the refresh_token grant, and stores them. Each request path builds a GET URL and sends
 * it through executeOAuthRequest. parseToken then turns the JSON reply into an OAuthToken, the
 * client id and secret are added, and saveToken updates the static caches and persists every value
 * through ConfigurationHelper. The getters read those caches and fall back to config, and validate
 * checks the persisted save time plus lifetime against the current time.
 * getClientCredentialsTokenAsync runs the sync path as a Job on DataRequestThreadPool and reports
 * to a CredentialsListener.
 */
package com.baidu.music.oauth;

import android.content.Context;

import com.baidu.music.Config;
import com.baidu.music.helper.ConfigurationHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.net.SSLHttpClient;
import com.baidu.utils.LogUtil;
import com.baidu.utils.TextUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class 访问网络获取token的辅助类
 */
public class OAuthHelper {
    private static final String TAG = "OAuthHelper";

    /**
     * In-memory caches shared by all callers; each getter fills its field from ConfigurationHelper
     * on first use, and saveToken overwrites the access token, refresh token, session key and
     * session secret after a successful grant.
     */
    private static volatile String mAppKey, mSessionKey, mSessionSecret, mAccessToken,
            mRefreshToken, mScope;

    private static final String OAUTH_URL = "https://openapi.baidu.com/oauth/2.0/token?";

    /**
     * Both grant URLs already end in a query parameter, so the builders add every further
     * parameter with a leading '&'.
     */
    private static final String OAUTH_CC_URL = "https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials";

    private static final String OAUTH_RT_URL = "https://openapi.baidu.com/oauth/2.0/token?grant_type=refresh_token";

    /**
     * Called by getClientCredentialsTokenAsync with 0 and a token on success, or with an error
     * code and a null token otherwise.
     */
    public interface CredentialsListener {
        void onGetCredentialsFinish(int error_code, OAuthToken authToken);
    }

    // Client ID 百度账号平台所给应用的key
    private static final String CLIENT_ID = "client_id";

    // Client Secret 百度账号平台所给应用的secret
    private static final String CLIENT_SECRET = "client_secret";

    // 授权范围
    private static final String SCOPE = "scope";

    // Access Token 可选值
    private static final String ACCESS_TOKEN = "access_token";

    // Refresh Token
    private static final String REFRESH_TOKEN = "refresh_token";

    // Session Secret
    private static final String SESSION_SECRET = "session_secret";

    // Session Key
    private static final String SESSION_KEY = "session_key";

    // 保存令牌的时间（秒）
    private static final String SAVE_TIME = "save_time";

    // 过期时间（秒）
    private static final String EXPIRE_TIME = "expire_time";

    // 需要持久化的key
    private static final String[] CONFIG_KEYS = {
            CLIENT_ID, CLIENT_SECRET, SCOPE, ACCESS_TOKEN, REFRESH_TOKEN,
            SESSION_SECRET, SESSION_KEY, SAVE_TIME, EXPIRE_TIME
    };

    /**
     * 获取AccessToken的接口
     * 
     * @param context
     *            上下文
     */
    public static String getAccessToken(Context context) {
        // Re-reads config whenever the cache is null or empty, so a missing value is looked up
        // again on every call; getSessionSecret, getAppKey and getScope test only for null.
        if (TextUtil.isEmpty(mAccessToken)) {
            ConfigurationHelper helper = ConfigurationHelper.getInstance(context);
            mAccessToken = helper.readConfig(ACCESS_TOKEN);
        }
        return mAccessToken;
    }

    /**
     * 获取RefreshToken的接口
     * 
     * @param context
     *            上下文
     */
    public static String getRefreshToken(Context context) {
        if (TextUtil.isEmpty(mRefreshToken)) {
            ConfigurationHelper helper = ConfigurationHelper.getInstance(context);
            mRefreshToken = helper.readConfig(REFRESH_TOKEN);
        }
        return mRefreshToken;
    }

    /**
     * 获取sessionSecret
     * 
     * @param context
     */
    public static String getSessionSecret(Context context) {
        // Once config returns any string, even an empty one, it is kept here and config is not
        // read again until saveToken replaces it.
        if (mSessionSecret == null) {
            ConfigurationHelper helper = ConfigurationHelper.getInstance(context);
            mSessionSecret = helper.readConfig(SESSION_SECRET);
        }
        return mSessionSecret;
    }

    /**
     * 获取sessionkey
     * 
     * @param context
     */
    public static String getSessionKey(Context context) {
        if (TextUtil.isEmpty(mSessionKey)) {
            ConfigurationHelper helper = ConfigurationHelper.getInstance(context);
            mSessionKey = helper.readConfig(SESSION_KEY);
        }
        return mSessionKey;
    }

    /**
     * 获取AppKey的接口
     * 
     * @param context
     *            上下文
     */
    public static String getAppKey(Context context) {
        // getClientCredentialsTokenSync also sets mAppKey before it sends the request, so this can
        // hold the last key tried rather than one that was saved.
        if (mAppKey == null) {
            ConfigurationHelper helper = ConfigurationHelper.getInstance(context);
            mAppKey = helper.readConfig(CLIENT_ID);
        }
        return mAppKey;
    }

    /**
     * 获取Scope
     * 
     * @param context
     */
    public static String getScope(Context context) {
        if (mScope == null) {
            ConfigurationHelper helper = ConfigurationHelper.getInstance(context);
            // In this class mScope is assigned only here; saveToken writes the scope to config but
            // does not change this cache.
            mScope = helper.readConfig(SCOPE);
        }
        return mScope;
    }

    /**
     * 验证当前凭证是否到期
     * 
     * @param context
     * @return 如果当前凭证的有效期到明天还有效，返回true
     */
    public static boolean validate(Context context) {
        ConfigurationHelper helper = ConfigurationHelper.getInstance(context);
        String mSaveTime = helper.readConfig(SAVE_TIME);
        String mExpiresIn = helper.readConfig(EXPIRE_TIME);
        // A missing value counts as 0, so with nothing saved the sum is 0 and the check fails; a
        // stored value that is not a number makes Long.parseLong throw NumberFormatException out
        // of this method.
        long saveTime = TextUtil.isEmpty(mSaveTime) ? 0 : Long.parseLong(mSaveTime);
        long expiresTime = TextUtil.isEmpty(mExpiresIn) ? 0 : Long.parseLong(mExpiresIn);
        // Both sides are in seconds, and the added 86400 requires one day of margin. For example,
        // a token saved at 1,000,000 with a lifetime of 2,592,000 ends at 3,592,000, so validate
        // is true only while now is below 3,505,600.
        long newTime = System.currentTimeMillis() / 1000 + 60 * 60 * 24;
        if (newTime < (saveTime + expiresTime)) {
            return true;
        }
        return false;
    }

    /**
     * 保存token
     * 
     * @param context
     *            上下文
     * @param token
     *            保存token的数据
     */
    private static void saveToken(Context context, OAuthToken token) {
        // The caches change before the write, so the getters return the new tokens even if
        // persisting fails below.
        mAccessToken = token.getAccessToken();
        mSessionKey = token.getSessionKey();
        mSessionSecret = token.getSessionSecret();
        mRefreshToken = token.getRefreshToken();
        LogUtil.d(TAG, "saveToken expires : " + token.getExpiresTime());
        String saveTime = String.valueOf(System.currentTimeMillis() / 1000);
        ConfigurationHelper helper = ConfigurationHelper.getInstance(context);
        // 持久化
        try {
            // The values match CONFIG_KEYS by position, so the two arrays must keep the same
            // order; the save time is in seconds, the unit validate expects.
            helper.writeBatchConfig(CONFIG_KEYS, new String[] {
                    token.getClientId(), token.getClientSecret(), token.getScope(), token.getAccessToken(), token.getRefreshToken(),
                    token.getSessionSecret(), token.getSessionKey(), saveTime, String.valueOf(token.getExpiresTime())
            });
        } catch (IOException e) {
            // A failed write is only printed; the caller still gets the token and no exception.
            e.printStackTrace();
        }
    }

    /**
     * 获取认证的token 同步方法
     * 
     * @param context
     *            上下文
     * @param appKey
     * @param appSecret
     * @return
     */
    public static OAuthToken getClientCredentialsTokenSync(Context context,
            String appKey, String appSecret, String scope)
            throws OAuthException {
        // The key is cached before any check, even when the request is then skipped because the
        // key is empty, or when it fails.
        mAppKey = appKey;
        LogUtil.d(TAG, "getClientCredentialsToken appkey : " + appKey);
        String json = null;
        try {
            json = getOAuthCcResult(appKey, appSecret, scope);
        } catch (SSLPeerUnverifiedException e) {
            // Wraps the certificate failure as ERROR_CERTIFICATE_ERROR so that callers catch a
            // single checked type; the error name stays null.
            throw new OAuthException(OAuthException.ERROR_CERTIFICATE_ERROR, e.getMessage());
        }
        // An empty result covers an empty key or secret, an HTTP status other than 200 or 400, and
        // a swallowed network error, and all of these return null rather than throwing.
        if (TextUtil.isEmpty(json)) {
            LogUtil.d(TAG, "getClientCredentialsToken json is empty.");
            return null;
        }
        // Throws OAuthException when the reply has an error field, and returns null for JSON that
        // is malformed or missing a field.
        OAuthToken token = parseToken(json);
        if (token == null) {
            return null;
        }
        // The reply does not carry the client credentials, so they are taken from the arguments
        // before saveToken persists them.
        token.setClientId(appKey);
        token.setClientSecret(appSecret);
        saveToken(context, token);
        return token;
    }

    /**
     * 获取认证的token 异步方法
     * 
     * @param context
     *            上下文
     * @param appKey
     */
    public static void getClientCredentialsTokenAsync(final Context context,
            final String appKey, final String appSecret, final String scope,
            final CredentialsListener listener) {

        // run makes the blocking request, and onPostRun passes the status and token that run set
        // to the listener.
        Job authJob = new Job() {
            // Status stays 0 (SUCCESS) only when the sync call returns a token; no token without an
            // OAuthException (no key, no reply, an unreadable reply) is ERROR_UNKNOWN.
            private int status = 0;

            private OAuthToken token = null;

            /**
             * 线程运行的方法，只运行网络请求
             */
            @Override
            public void run() {
                try {
                    token = getClientCredentialsTokenSync(context, appKey, appSecret, scope);
                    if (token == null) {
                        status = OAuthException.ERROR_UNKNOWN;
                    }
                } catch (OAuthException e) {
                    // token is still null here, because the exception is thrown before the
                    // assignment completes.
                    status = e.getErrorCode();
                }
            }

            /**
             * 请求完成后回调监听器
             */
            @Override
            protected void onPostRun() {
                // With a null listener the request still runs and the token is still saved, but no
                // caller is notified.
                if (listener != null) {
                    listener.onGetCredentialsFinish(status, token);
                }
            }
        };
        DataRequestThreadPool.submit(authJob);
    }

    /**
     * 拼装url并请求client_credentials类型的token
     * 
     * @param appKey
     *            应用的ApiKey
     * @param appSecret
     *            应用的SecretKey
     * @param scope
     *            授权范围
     * @return 服务器返回的json字符串
     */
    private static String getOAuthCcResult(final String appKey, String appSecret, String scope)
            throws SSLPeerUnverifiedException {
        // Both key and secret are required; a null here makes the sync caller return null, which
        // the async job reports as ERROR_UNKNOWN.
        if (TextUtil.isEmpty(appKey) || TextUtil.isEmpty(appSecret)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(OAUTH_CC_URL);
        builder.append("&").append("client_id").append("=").append(appKey);
        builder.append("&").append("client_secret").append("=").append(appSecret);
        if (!TextUtil.isEmpty(scope)) {
            builder.append("&").append("scope").append("=");
            try {
                // If the charset is unsupported, the exception is printed and the URL is sent
                // ending in an empty "scope=" parameter.
                builder.append(URLEncoder.encode(scope, Config.ENCODING));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String result = executeOAuthRequest(builder.toString());
        return result;
    }

    /**
     * 解析token
     * 
     * @param result
     *            访问网络后返回的json串
     * @return token的实例
     */
    private static OAuthToken parseToken(String result) throws OAuthException {
        if (TextUtil.isEmpty(result)) {
            return null;
        }
        OAuthToken token = new OAuthToken();

        try {
            JSONObject jo = new JSONObject(result);
            // A server error arrives with error and error_description. If the description is
            // missing, getString throws JSONException before the OAuthException is built, and null
            // is returned.
            if (jo.has("error")) {
                String error = jo.getString("error");
                String msg = jo.getString("error_description");
                throw new OAuthException(error, msg);

            } else {
                long expiresTime = 0;
                try {
                    // The finally block stores 0 when expires_in is absent or not a number, but
                    // the exception still reaches the catches below, so the token is dropped and
                    // null is returned.
                    expiresTime = Long.parseLong(jo.getString("expires_in"));
                } finally {
                    token.setExpiresTime(expiresTime);
                }
                // Each of these keys is required: if any one is missing, getString throws
                // JSONException and the whole parse returns null.
                token.setAccessToken(jo.getString("access_token"));
                token.setRefreshToken(jo.getString("refresh_token"));
                token.setSessionSecret(jo.getString("session_secret"));
                token.setSessionKey(jo.getString("session_key"));
                token.setScope(jo.getString("scope"));
                return token;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 使用refreshtoken来更新accesstoken
     * 
     * @param context
     *            上下文
     * @param refreshToken
     * @param appKey
     * @param secretKey
     * @param scope
     * @return OAuthToken
     * @throws OAuthException
     * @throws SSLPeerUnverifiedException
     */
    public static OAuthToken refreshToken(final Context context, String refreshToken,
            final String appKey, final String secretKey, final String scope)
            throws OAuthException, SSLPeerUnverifiedException {
        // Follows the same path as the client-credentials grant, except that a certificate failure
        // escapes as SSLPeerUnverifiedException instead of being wrapped in OAuthException.
        String json = getOAuthRtResult(refreshToken, appKey, secretKey, scope);
        if (TextUtil.isEmpty(json)) {
            return null;
        }
        OAuthToken token = parseToken(json);
        if (token == null) {
            return null;
        }
        token.setClientId(appKey);
        token.setClientSecret(secretKey);
        saveToken(context, token);
        return token;
    }

    /**
     * 使用refreshtoken来更新accesstoken
     * 
     * @param context
     *            上下文
     * @return OAuthToken
     * @throws OAuthException
     * @throws SSLPeerUnverifiedException
     */
    public static OAuthToken refreshToken(final Context context) throws OAuthException,
            SSLPeerUnverifiedException {
        String refreshToken = OAuthHelper.getRefreshToken(context);
        final String appKey = OAuthHelper.getAppKey(context);
        // No cache holds the secret, so it is read from config on every call.
        final String secretKey = ConfigurationHelper.getInstance(context).readConfig(CLIENT_SECRET);
        final String scope = OAuthHelper.getScope(context);
        String json = getOAuthRtResult(refreshToken, appKey, secretKey, scope);
        if (TextUtil.isEmpty(json)) {
            return null;
        }
        OAuthToken token = parseToken(json);
        if (token == null) {
            return null;
        }
        token.setClientId(appKey);
        token.setClientSecret(secretKey);
        saveToken(context, token);
        return token;
    }

    /**
     * 更新认证的token
     * 
     * @param refreshToken
     * @param appKey
     * @param secretKey
     * @param scope
     * @return json字符串
     * @throws SSLPeerUnverifiedException 
     */
    private static String getOAuthRtResult(final String refreshToken, final String appKey,
            final String secretKey, final String scope) throws SSLPeerUnverifiedException {
        // The refresh token, key and secret must all be non-empty; scope is optional and left out
        // when empty.
        if (TextUtil.isEmpty(refreshToken) || TextUtil.isEmpty(appKey)
                || TextUtil.isEmpty(secretKey)) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(OAUTH_RT_URL);
        builder.append("&").append("refresh_token").append("=").append(refreshToken);
        builder.append("&").append("client_id").append("=").append(appKey);
        builder.append("&").append("client_secret").append("=").append(secretKey);
        if (!TextUtil.isEmpty(scope)) {
            builder.append("&").append("scope").append("=");
            try {
                builder.append(URLEncoder.encode(scope, Config.ENCODING));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String result = executeOAuthRequest(builder.toString());
        return result;
    }

    /**
     * 执行访问网络的动作，获取认证的json字符串
     * 
     * @param url
     *            访问的url
     * @return 返回服务器的json字符串
     * @throws SSLPeerUnverifiedException 
     */
    private static String executeOAuthRequest(String url) throws SSLPeerUnverifiedException {
        String result = null;
        SSLHttpClient httpClient = SSLHttpClient.getInstance();
        HttpGet httpget = new HttpGet(url);
        try {
            HttpResponse response = httpClient.execute(httpget);
            int status_code = response.getStatusLine().getStatusCode();
            LogUtil.d("ExecuteOAuthRequest", "response.getStatusLine().getStatusCode() : "
                    + status_code);
            // A 400 body is read as well, because the token endpoint sends OAuth errors as JSON
            // with status 400, and parseToken turns that JSON into an OAuthException; any other
            // status leaves the result null.
            if (status_code == 200 || status_code == 400) {
                result = EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            LogUtil.d(TAG, "NumberFormatException : " + e.getMessage().toString());
        } catch (SSLPeerUnverifiedException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}

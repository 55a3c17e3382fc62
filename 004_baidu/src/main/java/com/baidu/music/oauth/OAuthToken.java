package com.baidu.music.oauth;

/**
 * this class 封装了从服务器返回的access token信息的数据。
 */
public class OAuthToken {

    // Client ID 百度账号平台所给应用的key
    private String mClientId;

    // Client Secret 百度账号平台所给应用的secret
    private String mClientSecret;

    /**
     * 过期时间 Access Token的生命周期，单位是秒数。
     */
    private long mExpiresTime;

    // Refresh Token
    private String mRefreshToken;

    // Access Token 可选值
    private String mAccessToken;

    // Session Secret
    private String mSessionSecret;

    // Session Key
    private String mSessionKey;

    // 授权范围 可选值
    private String mScope;

    /**
     * 获取 Client ID 百度账号平台所给应用的key
     * 
     * @return 标识客户端的Client ID
     */
    public String getClientId() {
        return mClientId;
    }

    /**
     * 设置 Client ID 百度账号平台所给应用的key
     * 
     * @param clientId
     *            clientId
     */
    protected void setClientId(String clientId) {
        // Setters are protected, so only this package and subclasses fill a token. OAuthHelper
        // sets client id and secret after parsing, because the server response does not carry
        // them.
        this.mClientId = clientId;
    }

    /**
     * 获取 Client Secret 百度账号平台所给应用的secret
     * 
     * @return 获取 Client Secret 用于鉴权的密钥
     */
    public String getClientSecret() {
        return mClientSecret;
    }

    /**
     * 设置 Client Secret 百度账号平台所给应用的secret
     * 
     * @param clientSecret
     *            用于鉴权的密钥
     */
    protected void setClientSecret(String clientSecret) {
        this.mClientSecret = clientSecret;
    }

    /**
     * 获取过期日期 Access Token的生命周期，单位是秒数。
     * 
     * @return 过期时间
     */
    public long getExpiresTime() {
        // This is the lifetime in seconds as sent in expires_in, not an absolute time.
        // OAuthHelper.validate adds the stored save time to it.
        return mExpiresTime;
    }

    /**
     * 设置过期日期 Access Token的生命周期，单位是秒数。
     * 
     * @param expiresTime
     *            过期时间
     */
    protected void setExpiresTime(long expiresTime) {
        this.mExpiresTime = expiresTime;
    }

    /**
     * 获取refresh_token
     * 
     * @return refresh_token
     */
    public String getRefreshToken() {
        return mRefreshToken;
    }

    /**
     * 设置refresh_token
     * 
     * @param refreshToken
     *            refresh_token
     */
    protected void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    /**
     * 获取access_token
     * 
     * @return access_token
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * 设置access_token
     * 
     * @param accessToken access_token
     */
    protected void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    /**
     * 获取session_secret
     * 
     * @return session_secret
     */
    public String getSessionSecret() {
        return mSessionSecret;
    }

    /**
     * 设置session_secret
     * 
     * @param sessionSecret
     *            session_secret
     */
    protected void setSessionSecret(String sessionSecret) {
        this.mSessionSecret = sessionSecret;
    }

    /**
     * 获取session_key
     * 
     * @return session_key
     */
    public String getSessionKey() {
        return mSessionKey;
    }

    /**
     * 设置session_key
     * 
     * @param sessionKey session_key
     */
    protected void setSessionKey(String sessionKey) {
        this.mSessionKey = sessionKey;
    }

    /**
     * 获取scope
     * 
     * @return scope 授权范围 可选值
     */
    public String getScope() {
        // This is the scope as returned by the server. OAuthHelper persists this value rather than
        // the scope that was requested.
        return mScope;
    }

    /**
     * 设置scope
     * 
     * @param scope 授权范围 可选值
     */
    protected void setScope(String scope) {
        this.mScope = scope;
    }

    @Override
    /**
     * 将该实例的成员属性转为string输出
     * @return String
     */
    public String toString() {
        // Client id and client secret are left out of this text. Expiry is printed as the raw
        // lifetime in seconds.
        StringBuilder builder = new StringBuilder();
        builder.append("expired_Time: ").append(mExpiresTime);
        builder.append("\naccess_token: ").append(mAccessToken);
        builder.append("\nrefresh_token: ").append(mRefreshToken);
        builder.append("\nsession_secret: ").append(mSessionSecret);
        builder.append("\nsession_key: ").append(mSessionKey);
        builder.append("\nscope: ").append(mScope);
        return builder.toString();
    }
}

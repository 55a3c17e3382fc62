package com.baidu.frontia.base.httpclient;

public class DomainManager {
    /**
     * The single instance is created when the class loads and is never reassigned afterwards.
     */
    private static DomainManager instance = new DomainManager();
    /**
     * The BCS, BSS, push, role, user and verify URLs below begin with this same host, but each is
     * written out as a full literal.
     */
    public static final String FrontiaHost = "https://frontia.baidu.com";

    /**
     * Returns the shared instance; every getter returns a fixed string, so no instance state is
     * involved.
     */
    public static DomainManager get() {
        if (null == instance) {
            synchronized (DomainManager.class) {
                if (null == instance) {
                    instance = new DomainManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses response_type=token, so the access token comes back directly on the redirect, and
     * redirect_uri=oob uses the out-of-band redirect with no callback address.
     */
    public String getBaiduOAuthUrl() {
        return "https://openapi.baidu.com/oauth/2.0/authorize?response_type=token&redirect_uri=oob&display=mobile";
    }

    /**
     * Same token flow as the Baidu OAuth URL, under the social path, with added Android client and
     * secure flags.
     */
    public String getSocialAuthorizationUrl() {
        return "https://openapi.baidu.com/social/oauth/2.0/authorize?redirect_uri=oob&response_type=token&display=mobile&client_type=android&secure=1";
    }

    public String getSocialRetrieveAccessTokenUrl() {
        return "https://openapi.baidu.com/social/oauth/2.0/token";
    }

    public String getSocialUserInfoUrl() {
        return "https://openapi.baidu.com/social/api/2.0/user/info";
    }

    /**
     * Plain http, like the push-log, deep-link and LBS URLs.
     */
    public String getSinaWeiboRedirectUrl() {
        return "http://openapi.baidu.com/social/oauth/2.0/receiver";
    }

    public String getPCSUrl() {
        return "https://pcs.baidu.com/rest/2.0/pcs";
    }

    /**
     * Upload and download use their own hosts, with the same REST path as the general PCS URL.
     */
    public String getPCSUploadUrl() {
        return "https://c.pcs.baidu.com/rest/2.0/pcs";
    }

    public String getPCSDownloadUrl() {
        return "https://d.pcs.baidu.com/rest/2.0/pcs";
    }

    public String getBCSUrl() {
        return "https://frontia.baidu.com/bcs/object";
    }

    public String getBSSUrl() {
        return "https://frontia.baidu.com/bss/document";
    }

    public String getPushUrl() {
        return "https://frontia.baidu.com/timer";
    }

    public String getPBLogUrl() {
        return "http://frontialog.smrapp.baidu.com/pushlog";
    }

    public String getRoleUrl() {
        return "https://frontia.baidu.com/role";
    }

    public String getUserUrl() {
        return "https://frontia.baidu.com/user";
    }

    public String getAKVerifyUrl() {
        return "https://frontia.baidu.com/verify";
    }

    public String getDeepLinkUrl() {
        return "http://deeplink.baidu.com";
    }

    public String getLbsUrl() {
        return "http://lbsonline.pushct.baidu.com/geolocation";
    }
}

// Stand-in for the fentenix pay SDK core (outside product): what the pay server last told the
// screens (SMS code, registration lead flag: 0 means no registration is asked for).
package com.fentenix.interfaces.bean;

public class ViewInfoCache {
    private static final ViewInfoCache INSTANCE = new ViewInfoCache();
    private String smsCode = "";
    private int regLeadFlag;

    public static ViewInfoCache getInstance() {
        return INSTANCE;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public int getRegLeadFlag() {
        return regLeadFlag;
    }
}

/*
 * Common status part of server replies: ret and msg, with RET_OK (0) and MSG_OK ("OK") constants
 * to compare against; toString prints both.
 */
package com.baidu.android.account.model;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    private static final long serialVersionUID = -6618429029761678601L;

    public static final int RET_OK = 0;

    public static final String MSG_OK = "OK";

    public int ret;
    public String msg;

    @Override
    public String toString() {
        return "BaseResponse [ret=" + ret + ", msg=" + msg + "]";
    }

}

package com.baidu.android.common;

public class Galaxy {
    /**
     * One static flag shared process-wide; starts enabled until the setter changes it.
     */
    private static boolean sCuidAppShareEnable = true;

    /**
     * Enable or disable cuid app share, default is enable
     */
    public static void setCuidAppShareEnable(boolean enable) {
        sCuidAppShareEnable = enable;
    }

    /**
     * The cuid app share function is enabled ?
     */
    public static boolean isCuidAppShareEnable() {
        return sCuidAppShareEnable;
    }
}

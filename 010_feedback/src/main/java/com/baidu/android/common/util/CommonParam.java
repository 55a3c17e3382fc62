package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.android.bbalbs.common.security.MD5Util;

/**
 * The device's CUID. Until 006's AsrUtils.getCuid is in the build, this is the id that it falls
 * back to: the MD5 of "com.baidu" and ANDROID_ID, upper case.
 */
public final class CommonParam {

    private CommonParam() {
    }

    public static String getCUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Util.toMd5(("com.baidu" + (TextUtils.isEmpty(androidId) ? "" : androidId)).getBytes(), true);
    }
}

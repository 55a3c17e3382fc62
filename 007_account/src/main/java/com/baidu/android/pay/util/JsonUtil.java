package com.baidu.android.pay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON to bean by field name, over JsonToBeanParser (012_pay); the account and pay code use it.
 */
public final class JsonUtil {

    /** Prints the parser's and serializer's swallowed errors when set. */
    public static boolean DEBUG = false;

    private JsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) throws JSONException {
        return JsonToBeanParser.parseObject(new JSONObject(json), clazz);
    }
}

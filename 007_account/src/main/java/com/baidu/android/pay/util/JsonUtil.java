package com.baidu.android.pay.util;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * JSON to bean and back by field name, over JsonToBeanParser and BeanToJsonSerializer (012_pay);
 * the account and pay code use it.
 */
public final class JsonUtil {

    /** Prints the parser's and serializer's swallowed errors when set. */
    public static boolean DEBUG = false;

    private JsonUtil() {
    }

    /** The bean's fields as JSON, by BeanToJsonSerializer. */
    public static String toJson(Object bean) {
        return BeanToJsonSerializer.serialize(new JSONStringer(), bean).toString();
    }

    public static <T> T fromJson(String json, Class<T> clazz) throws JSONException {
        return JsonToBeanParser.parseObject(new JSONObject(json), clazz);
    }
}

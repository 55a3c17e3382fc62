/*
 * Turns a fetch-messages JSON response into a list of FBMessage objects read from the records
 * array under response_params.
 */
package com.baidu.android.feedback.util;

import android.text.TextUtils;

import com.baidu.android.feedback.message.FBMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Feedback msg parser from json string
 */
public class MessageParser {
    /**
     * Returns null for empty input or any JSONException, including a missing response_params
     * object or a record lacking any of its four keys; a response with no records gives an empty
     * list.
     */
    public static List parseMessages(String msgString) {
        if (TextUtils.isEmpty(msgString)) {
            return null;
        }

        List messages = new ArrayList();
        FBMessage message;
        try {
            JSONObject object = new JSONObject(msgString);
            JSONObject result = object.getJSONObject("response_params");
            if (result.has("records")) {
                JSONArray jsonArray = result.getJSONArray("records");
                JSONObject jsonObject = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = (JSONObject) jsonArray.get(i);
                    if (null != jsonObject) {
                        message = new FBMessage();
                        message.setMsgBody(jsonObject.getString("msg_content"));
                        // msg_type becomes the sender value set through setFrom.
                        message.setFrom(jsonObject.getInt("msg_type"));
                        message.setMsgId(jsonObject.getLong("msg_id"));
                        // The timestamp is multiplied by 1000 before storing; 1500 becomes
                        // 1500000.
                        message.setTime(jsonObject.getLong("timestamp") * 1000L);
                        messages.add(message);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return messages;
    }
}

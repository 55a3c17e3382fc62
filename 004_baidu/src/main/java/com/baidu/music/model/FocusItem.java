/*
 * Model for one focus-image entry. parse copies the image URL, description, numeric type and a
 * trimmed code from JSON, validate accepts only the three declared type values, and
 * calculateMemSize estimates size from string lengths plus four for the int type.
 */
package com.baidu.music.model;

import org.json.JSONObject;

/**
 * 焦点图特殊专题<br/>
 * 内容：图地址，图描述，图类型（艺人，专辑，专题），图Code，相应{@link #validate()}
 * 继承{@link BaseObject}
 */
public class FocusItem extends BaseObject {
    public static final int FOCUS_IMAGE_TYPE_ARTIST = 1;//艺人
    public static final int FOCUS_IMAGE_TYPE_ALBUM = 2;//专辑
    public static final int FOCUS_IMAGE_TYPE_TOPIC = 3;//专题

    // FOCUS结构
    public String mImageUrl;// [必要］</br>图地址
    public String mDescription;// [可选]</br>图描述
    public int mType;// [可选]</br>图类型（艺人，专辑，专题）{@link #FOCUS_IMAGE_TYPE_ALBUM}
                     // [可选]</br>{@link #FOCUS_IMAGE_TYPE_ARTIST}
                     // [可选]</br>{@link #FOCUS_IMAGE_TYPE_TOPIC}
    public String mCode;// [必要]</br> 图Code

    @Override
    public String toString() {
        return "FocusthisData [mImageUrl=" + mImageUrl + ", mDescription=" + mDescription + ", mType=" + mType
                + ", mCode=" + mCode + "]";
    }

    /**
     * 解析Json
     * 
     * @param object
     */
    @Override
    protected void parse(JSONObject object) {
        this.mImageUrl = object.optString("randpic");
        this.mDescription = object.optString("randpic_desc");
        // optInt gives 0 when type is missing or not numeric, and validate rejects 0.
        this.mType = object.optInt("type");
        this.mCode = object.optString("code"); // tag是该图对应的code
        // Strips surrounding whitespace, so " 123 " is stored as "123".
        if (mCode != null) {
            this.mCode = mCode.trim();
        }
    }

    @Override
    public long calculateMemSize() {
        long size = 0L;
        size += mImageUrl == null ? 0 : mImageUrl.length(); // 图地址
        size += mDescription == null ? 0 : mDescription.length();// 图描述
        // A fixed 4 is added for the int type field, whatever its value.
        size += 4L; // 图类型

        size += mCode == null ? 0 : mCode.length();// 图Code
        return size;
    }

    /**
     * 校验图类型
     * 
     * @return boolean
     */
    public boolean validate() {
        // Accepts the range 1 to 3 inclusive; for example 0 or 4 returns false.
        if (mType >= FOCUS_IMAGE_TYPE_ARTIST && mType <= FOCUS_IMAGE_TYPE_TOPIC) {
            return true;
        }

        return false;
    }
}

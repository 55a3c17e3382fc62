/*
 * Holds one description record with id, content and type strings. parse fills them from the JSON
 * keys of the same name, and calculateMemSize sums their lengths; TopListDescriptionList creates
 * these records from its desc array.
 */
package com.baidu.music.model;

import org.json.JSONObject;

public class TopListDescription extends BaseObject {

    public String id;

    public String content;

    public String type;

    public TopListDescription() {
        super();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TopListDescription [id=");
        builder.append(id);
        builder.append(", content=");
        builder.append(content);
        builder.append(", type=");
        builder.append(type);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public long calculateMemSize() {
        long size = 0;
        size += (id == null ? 0 : id.length());
        size += (content == null ? 0 : content.length());
        size += (type == null ? 0 : type.length());
        return size;
    }

    @Override
    protected void parse(JSONObject json) {
        // A key missing from the object leaves its field as an empty string, not null.
        id = json.optString("id");
        content = json.optString("content");
        type = json.optString("type");
    }

}

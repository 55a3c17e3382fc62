package com.vellelia.yeslibrary.baidupush;

/**
 * The plug-in's push state: whether push is bound, and the channel id it was bound with.
 */
public class PushCore {
    public volatile boolean isbind;
    public volatile String channelId;

    public String getChannelId() {
        return channelId;
    }
}

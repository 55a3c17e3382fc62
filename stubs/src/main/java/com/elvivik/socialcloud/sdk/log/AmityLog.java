// Stand-in for the SocialCloud SDK's log (outside product): writes through android.util.Log.
package com.elvivik.socialcloud.sdk.log;

import android.util.Log;

public final class AmityLog {

    public static final AmityLog INSTANCE = new AmityLog();

    private AmityLog() {
    }

    public Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static final class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void i(String msg) {
            Log.i(tag, msg);
        }
    }
}

// Stand-in for the push SDK's PushSettings (outside product): push is on unless
// PushStateStore has stored "disabled".
package com.baidu.android.pushservice;

import android.content.Context;

public final class PushSettings {

    public static boolean isPushEnabled(Context context) {
        return !"disabled".equals(PushStateStore.getPushState(context));
    }
}

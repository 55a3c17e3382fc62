// Stand-in for the launcher badge library (outside product): removeCount asks the launcher, by
// the common badge broadcast, to show no count on the app's icon.
package com.vellelia.yeslibrary.badgelibrary;

import android.content.Context;
import android.content.Intent;

public final class ShortcutBadger {

    private ShortcutBadger() {
    }

    public static void removeCount(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", 0)
                .putExtra("badge_count_package_name", context.getPackageName())
                .putExtra("badge_count_class_name",
                        launch == null || launch.getComponent() == null ? null : launch.getComponent().getClassName()));
    }
}

// Stand-in for the fentenix pay SDK core (outside product): its settings, prefs "fentenix_config".
package com.fentenix.interfaces.confighelper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    private final SharedPreferences prefs;

    public PreferencesHelper(Context context) {
        prefs = context.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);
    }
}

// Stand-in for the fentenix pay SDK core (outside product): the stack of open pay screens; the
// first one is the pay hub.
package com.fentenix.interfaces.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final List<Activity> screens = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    void add(Activity a) {
        screens.add(a);
    }

    void remove(Activity a) {
        screens.remove(a);
    }

    /** Finishes the screens opened on top of the pay hub. */
    public void finishToPayHub() {
        for (Activity a : new ArrayList<>(screens.subList(Math.min(1, screens.size()), screens.size()))) {
            a.finish();
        }
    }

    /** Finishes every pay screen, the hub too. */
    void finishAll() {
        for (Activity a : new ArrayList<>(screens)) {
            a.finish();
        }
    }
}

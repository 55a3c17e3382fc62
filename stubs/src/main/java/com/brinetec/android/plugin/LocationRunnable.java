// Stand-in for the Brinetec pay plug-in core (outside product): reads the last known location for
// the pay request, off the main thread.
package com.brinetec.android.plugin;

import android.location.Location;
import android.location.LocationManager;

final class LocationRunnable implements Runnable {
    final PluginInitCallback callback;

    LocationRunnable(PluginInitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        LocationManager lm = callback.activity.getSystemService(LocationManager.class);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null) {
                callback.activity.location = l.getLatitude() + "," + l.getLongitude();
                return;
            }
        }
    }
}

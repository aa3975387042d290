/*
 * Keeps the active fence and the application context in static fields shared with FenceStore.
 * initialize must run before FenceStore is used.
 */
package com.priretix.fmeeservf;

import android.content.Context;

/**
 * Holds the fence that geofence events are checked against.
 */
public class GeofenceManager {

    public static Fence activeFence;
    static Context context;

    /** Makes the stored fence the active one again, e.g. after the service was restarted. */
    public static void initialize(Context context) {
        // The application context is kept rather than the caller, so the static field never holds
        // a destroyed service.
        GeofenceManager.context = context.getApplicationContext();
        activeFence = FenceStore.load();
    }

    public static void clear() {
        // Clears only the in-memory fence; the stored copy stays in preferences.
        activeFence = null;
    }
}

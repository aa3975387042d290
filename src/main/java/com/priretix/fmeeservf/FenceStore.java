/*
 * Saves the fence as id;radius;exitTime text under one preference key and parses it back. Both
 * methods use GeofenceManager.context, so GeofenceManager.initialize must run first.
 */
package com.priretix.fmeeservf;

/**
 * Keeps the active fence in preferences, through the context that GeofenceManager was
 * initialised with, so that it outlives a restart of the service.
 */
public class FenceStore {

    private static final String key = "StateActiveFence";

    public static void save(Fence fence) {
        // Example: id 7, radius 100.0 and exitTime 0 are stored as "7;100.0;0".
        new PreferenceStore(GeofenceManager.context).saveString(key,
                fence.fenceId + ";" + fence.radius + ";" + fence.exitTime);
    }

    /** Returns the stored fence, or null when none is stored. */
    public static Fence load() {
        String text = new PreferenceStore(GeofenceManager.context).loadString(key);
        if (text == null) {
            return null;
        }
        // Parsing expects exactly the three fields that save writes, in that order.
        String[] parts = text.split(";");
        Fence fence = new Fence();
        fence.fenceId = Integer.parseInt(parts[0]);
        fence.radius = Double.parseDouble(parts[1]);
        fence.exitTime = Long.parseLong(parts[2]);
        return fence;
    }
}

/*
 * Static helpers: one turns an implicit service intent into an explicit one, and one reads the
 * wall clock in milliseconds.
 */
package com.priretix.fmeeservf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class CommonUtils {

    /**
     * Android starts services only by explicit intents: the one service that the package manager
     * finds for the implicit intent is named in a copy of it. Returns null when no single service
     * matches.
     */
    public static Intent explicitIntent(Context context, Intent implicitIntent) {
        // Flags 0 asks for no extra resolution details; only the service list is used.
        List<ResolveInfo> matches = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // Zero matches and several matches both give null, so two services answering the same
        // action never lead to a choice.
        if (matches == null || matches.size() != 1) {
            return null;
        }
        // A copy keeps the action and extras and leaves the caller's intent unchanged.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(matches.get(0).serviceInfo.packageName,
                matches.get(0).serviceInfo.name));
        return explicitIntent;
    }

    /**
     * Wall-clock milliseconds since the epoch, so the value jumps when the device clock is
     * changed.
     */
    public static long now() {
        return System.currentTimeMillis();
    }
}

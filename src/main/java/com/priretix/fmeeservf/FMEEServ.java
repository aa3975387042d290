/*
 * Runs as an unbound service. Its creation restores the last saved detected activity and the
 * stored fence. Its public static fields hold the detected-activity state and its running instance
 * for the app's other components.
 */
package com.priretix.fmeeservf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.location.DetectedActivity;

/**
 * The app's main service. The broadcast components start it when it is not running and keep
 * its detected-activity state.
 */
public class FMEEServ extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so null means the service is not running; the
     * components and tests check it.
     */
    public static FMEEServ serviceInstance;
    public static int currentActivity = DetectedActivity.UNKNOWN;
    public static int previousActivity = DetectedActivity.UNKNOWN;
    /** When the device last came to rest (entered STILL). */
    public static long movementStartTime;

    boolean movementDetection;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceInstance = this;
        Logger.info("FMEEServ started, reason: " + ServiceRestartState.reason);

        // Restores the activity saved under StateDetectedActivity, or UNKNOWN if none is stored;
        // previousActivity is then set equal, so both start from the restored value.
        currentActivity = new PreferenceStore(this).loadInt("StateDetectedActivity", DetectedActivity.UNKNOWN);
        previousActivity = currentActivity;
        // Also makes the stored fence active again, and gives FenceStore the application context
        // it saves through.
        GeofenceManager.initialize(this);
    }

    @Override
    public void onDestroy() {
        serviceInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service runs only when started.
        return null;
    }

    public void setMovementDetection(boolean enabled) {
        movementDetection = enabled;
    }
}

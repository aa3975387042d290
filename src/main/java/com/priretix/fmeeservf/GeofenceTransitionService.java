/*
 * Handles geofence transition intents from Google Play location services. If FMEEServ has no
 * instance, it is started, GeofenceManager is initialized and the thread pauses 500 ms before the
 * event is read. An exit from the active fence stamps its exit time once, saves it through
 * FenceStore and clears GeofenceManager. Enter events are only logged, and errored events are
 * logged with their code.
 */
package com.priretix.fmeeservf;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceTransitionService  extends IntentService {

    private static final String logTag = GeofenceTransitionService.class.getSimpleName();

    public GeofenceTransitionService() {
        super(logTag);
    }

    // 与 ActivityIntentService 中的 onHandleIntent() 类似
    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            if (FMEEServ.serviceInstance == null) {
                Logger.info("Geofence will restart service");
                ServiceRestartState.reason = "Geofence";
                Intent startServiceIntent = CommonUtils.explicitIntent(this, new Intent(".FMEEServ"));
                startService(startServiceIntent);

                // GeofenceManager is initialized with the restart, before activeFence is read
                // below.
                GeofenceManager.initialize(this);

                try {
                    Thread.sleep(500L);
                } catch (Exception e) { }
            }

            GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            // An event with an error is logged with its code and otherwise ignored.
            if (event.hasError()) {
                Logger.error("Fence event return error code " + event.getErrorCode());
            }
            else {
                int transition = event.getGeofenceTransition();

                if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    // An exit is ignored when there is no active fence, its radius is exactly 200
                    // or its fenceId is 0. The early return skips both the exit-time save and the
                    // clear.
                    if (GeofenceManager.activeFence == null ||
                            GeofenceManager.activeFence.radius == 200d ||
                            GeofenceManager.activeFence.fenceId == 0) {
                        Logger.info("Exit fence event but it has been already removed");
                        return;
                    }

                    if (DebugConfig.minimalLogging) {
                        Logger.info("Exit fence event");
                    }
                    else {
                        // Every triggering fence is logged with the same triggering location:
                        // latitude and longitude to six decimals and accuracy to one.
                        for (Geofence fence : event.getTriggeringGeofences()) {
                            String text = String.format("Exit fence %s with %.6f, %.6f, %.1f",
                                    fence.getRequestId(),
                                    event.getTriggeringLocation().getLatitude(),
                                    event.getTriggeringLocation().getLongitude(),
                                    event.getTriggeringLocation().getAccuracy());
                            Logger.info(text);
                        }
                    }
                    // An exitTime of 0 means not yet stamped, so a repeated exit keeps the first
                    // time and saves only once.
                    if (GeofenceManager.activeFence.exitTime == 0) {
                        GeofenceManager.activeFence.exitTime = CommonUtils.now();
                        FenceStore.save(GeofenceManager.activeFence);
                    }
                    // The clear runs on every accepted exit, even when exitTime was already set.
                    GeofenceManager.clear();
                }
                else if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    Logger.info("Enter fence event");
                }
            }
        }
        catch (Exception e) {
            Logger.error("Fence event returns error: " + e.toString());
        }
    }
}

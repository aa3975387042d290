package com.priretix.fmeeservf;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Turns activity recognition and activity transition broadcasts into the detected-activity state
 * held in FMEEServ, and stores it in preferences.
 */
public class ActivityIntentService extends IntentService {

    protected static final String logTag = ActivityIntentService.class.getSimpleName();
    /**
     * These are static so the running confidence total carries over between intents for as long as
     * the process lives.
     */
    private static int lastMovementCategory;
    private static int stableConfidence;

    static {
        lastMovementCategory = 0;
        stableConfidence = 0;
    }

    public ActivityIntentService() {
        super(logTag);
    }

    /**
     * Codes that are not listed here map to lowercase "unknown".
     */
    private String activityName(int activity) {
        String name;
        switch (activity) {
            case 0: {
                name = "IN_VEHICLE";
                break;
            }
            case 1: {
                name = "ON_BICYCLE";
                break;
            }
            case 2: {
                name = "ON_FOOT";
                break;
            }
            case 3: {
                name = "STILL";
                break;
            }
            case 5: {
                name = "TILTING";
                break;
            }
            case 7: {
                name = "WALKING";
                break;
            }
            case 8: {
                name = "RUNNING";
                break;
            }
            case 4: {
                name = "UNKNOWN";
                break;
            }
            default: {
                name = "unknown";
                break;
            }
        }
        return name;
    }

    /**
     * Groups the codes: 2 for IN_VEHICLE, ON_BICYCLE, ON_FOOT, WALKING and RUNNING, 1 for STILL,
     * and 0 for everything else, including TILTING and UNKNOWN.
     */
    private int movementCategory(int activity) {
        int category;
        switch (activity) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 8: {
                category = 2;
                break;
            }
            case 3: {
                category = 1;
                break;
            }
            default: {
                category = 0;
                break;
            }
        }
        return category;
    }

    /**
     * Transition events are saved at once. Recognition samples are saved only after the same
     * category has been confirmed across several samples.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            int currentActivity = -1;
            int currentConfidence = -1;

            // If the service is not running, start it and wait briefly so that serviceInstance is
            // more likely to be set before the code below uses it.
            if (FMEEServ.serviceInstance == null) {
                Logger.info("Activity transition will restart service");
                ServiceRestartState.reason = "Activity transition";
                Intent startServiceIntent = CommonUtils.explicitIntent(this, new Intent(".FMEEServ"));
                startService(startServiceIntent);
                try {
                    Thread.sleep(500L);
                } catch (Exception ignore) {
                }
            }

            if (com.google.android.gms.location.ActivityTransitionResult.hasResult(intent)) {
                List events = com.google.android.gms.location.ActivityTransitionResult.extractResult(intent).getTransitionEvents();

                for (Iterator it = ((List) events).iterator(); it.hasNext(); ) {
                    com.google.android.gms.location.ActivityTransitionEvent event =
                            (com.google.android.gms.location.ActivityTransitionEvent) it.next();

                    switch (event.getTransitionType()) {
                        // This is an enter event. A confidence of -1 marks the value as coming
                        // from a transition, so the threshold check is skipped. When several
                        // events arrive, the last enter wins.
                        case 0: {
                            currentActivity = event.getActivityType();
                            currentConfidence = -1;
                            break;
                        }
                        case 1: {
                            if (!DebugConfig.minimalLogging) {
                                Logger.info("Activity exit: " + activityName(event.getActivityType()));
                            }
                            break;
                        }
                    }
                }
            } else if (ActivityRecognitionResult.hasResult(intent)) {
                ArrayList probableActivities = (ArrayList) ActivityRecognitionResult
                        .extractResult(intent).getProbableActivities();
                // Only the first entry is used. An empty list leaves currentActivity at -1, so
                // nothing is processed.
                if (probableActivities.size() > 0) {
                    currentConfidence = ((DetectedActivity) probableActivities.get(0)).getConfidence();
                    currentActivity = ((DetectedActivity) probableActivities.get(0)).getType();
                }
            }

            if (currentActivity > -1) {
                boolean toSave = false;
                String name = activityName(currentActivity);

                if (currentConfidence > -1) {
                    // Samples below 75 neither reset the total nor add to it.
                    if (currentConfidence >= 75) {
                        int movement = movementCategory(currentActivity);
                        // Category 0, or a change of category, restarts the count, so TILTING and
                        // UNKNOWN are never saved on this path.
                        if (movement == 0 || movement != lastMovementCategory) {
                            lastMovementCategory = movement;
                            stableConfidence = 0;
                        } else {
                            stableConfidence += currentConfidence;
                            // The first sample in a category only starts the count. For example,
                            // 80 starts it, then 90 and 95 bring it to 185. That saves only if it
                            // differs from the category of FMEEServ.currentActivity.
                            if (stableConfidence >= 180 && movement != movementCategory(FMEEServ.currentActivity)) {
                                toSave = true;
                            }
                        }
                    }
                    Logger.info("---Activity: " + name + ", " + currentConfidence + ", last still=" + lastMovementCategory + ", " + stableConfidence);
                    if (toSave) {
                        Logger.info("---Activity: toSave=true");
                    }
                } else {
                    Logger.info("Activity: " + name + ", last " + activityName(FMEEServ.previousActivity));
                    toSave = true;
                    stableConfidence = 0;
                    lastMovementCategory = movementCategory(currentActivity);
                }

                if (toSave) {
                    FMEEServ.currentActivity = currentActivity;
                    switch (currentActivity) {
                        case 3: {
                            // still
                            if (FMEEServ.previousActivity != 3) {
                                // The time is stamped only when entering STILL from another state,
                                // not on repeated STILL saves.
                                FMEEServ.movementStartTime = CommonUtils.now();
                            }
                            break;
                        }
                    }
                    // Leaving STILL or UNKNOWN for any other activity turns movement detection
                    // off.
                    if ((FMEEServ.previousActivity == 3 || FMEEServ.previousActivity == 4)
                            && currentActivity != 3) {
                        if (DebugMode.isEnabled()) {
                            Logger.info("Device starts to move");
                        }

                        // FMEEServ may not be running yet; it starts with movement detection
                        // off.
                        FMEEServ instance = FMEEServ.serviceInstance;
                        if (instance != null) {
                            instance.setMovementDetection(false);
                        }
                    }

                    PreferenceStore store = new PreferenceStore(this);
                    store.saveInt("StateDetectedActivity", currentActivity);
                    // This is updated last because the checks above compare against the old value.
                    FMEEServ.previousActivity = currentActivity;
                }
            }

        } catch (Exception e) {
            Logger.error("ActivityIntentService returns error: " + e.toString());
        }
    }
}

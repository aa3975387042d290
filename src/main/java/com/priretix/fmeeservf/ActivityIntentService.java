/*
 * Turns Google Play activity updates into a debounced record of whether the device is moving. Each
 * intent is read either as transition events, where an enter gives an activity with no confidence,
 * or as a recognition result, where the first probable activity comes with its confidence. A
 * transition enter is saved at once. A recognition result is saved only after results in the same
 * movement category, each at confidence 75 or more, add up to at least 180. The two static fields
 * carry that streak from one intent to the next. A save updates FMEEServ's static current and
 * previous activity and its movement start time, and writes the activity to PreferenceStore.
 */
package com.priretix.fmeeservf;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

public class ActivityIntentService extends IntentService {

    protected static final String logTag = ActivityIntentService.class.getSimpleName();
    /**
     * Category (0, 1 or 2 from movementCategory) of the last recognition result at confidence 75
     * or more, or of the last transition enter. It is static so the streak survives when the
     * IntentService instance is destroyed and recreated between intents.
     */
    private static int lastMovementCategory;
    /**
     * Sum of confidences of consecutive qualifying results in the same nonzero category after the
     * first one. It is reset to 0 on any category change, on category 0 and on every transition
     * enter.
     */
    private static int stableConfidence;

    static {
        lastMovementCategory = 0;
        stableConfidence = 0;
    }

    public ActivityIntentService() {
        super(logTag);
    }

    /**
     * Maps DetectedActivity constants to log labels. Values outside the listed constants give
     * lowercase "unknown", so they can be told apart from the UNKNOWN constant.
     */
    private String activityName(int activity) {
        String name;
        switch (activity) {
            case DetectedActivity.IN_VEHICLE: {
                name = "IN_VEHICLE";
                break;
            }
            case DetectedActivity.ON_BICYCLE: {
                name = "ON_BICYCLE";
                break;
            }
            case DetectedActivity.ON_FOOT: {
                name = "ON_FOOT";
                break;
            }
            case DetectedActivity.STILL: {
                name = "STILL";
                break;
            }
            case DetectedActivity.TILTING: {
                name = "TILTING";
                break;
            }
            case DetectedActivity.WALKING: {
                name = "WALKING";
                break;
            }
            case DetectedActivity.RUNNING: {
                name = "RUNNING";
                break;
            }
            case DetectedActivity.UNKNOWN: {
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
     * Collapses activities into 2 for any kind of movement, 1 for STILL and 0 for everything else
     * (TILTING, UNKNOWN and unmapped values). A category of 0 never builds a streak in
     * onHandleIntent.
     */
    private int movementCategory(int activity) {
        int category;
        switch (activity) {
            case DetectedActivity.IN_VEHICLE:
            case DetectedActivity.ON_BICYCLE:
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.WALKING:
            case DetectedActivity.RUNNING: {
                category = 2;
                break;
            }
            case DetectedActivity.STILL: {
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

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // An activity of -1 means nothing usable was found, and all later processing is
            // skipped. A confidence of -1 marks the value as coming from a transition event.
            int currentActivity = -1;
            int currentConfidence = -1;

            // If FMEEServ has no instance, it is started and this thread sleeps 500 ms so the
            // service can come up before its static fields are read below. The sleep gives no
            // guarantee of that.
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

            if (ActivityTransitionResult.hasResult(intent)) {
                List<ActivityTransitionEvent> events = ActivityTransitionResult.extractResult(intent).getTransitionEvents();

                // Each enter overwrites currentActivity, so only the last enter in the list
                // counts. Exits are only logged.
                for (ActivityTransitionEvent event : events) {
                    switch (event.getTransitionType()) {
                        case ActivityTransition.ACTIVITY_TRANSITION_ENTER: {
                            currentActivity = event.getActivityType();
                            currentConfidence = -1;
                            break;
                        }
                        case ActivityTransition.ACTIVITY_TRANSITION_EXIT: {
                            if (!DebugConfig.minimalLogging) {
                                Logger.info("Activity exit: " + activityName(event.getActivityType()));
                            }
                            break;
                        }
                    }
                }
            } else if (ActivityRecognitionResult.hasResult(intent)) {
                List<DetectedActivity> probableActivities = ActivityRecognitionResult
                        .extractResult(intent).getProbableActivities();
                // An empty list leaves currentActivity at -1, so nothing is processed.
                if (probableActivities.size() > 0) {
                    currentConfidence = probableActivities.get(0).getConfidence();
                    currentActivity = probableActivities.get(0).getType();
                }
            }

            if (currentActivity > -1) {
                boolean toSave = false;
                String name = activityName(currentActivity);

                if (currentConfidence > -1) {
                    // A result below 75 neither extends nor resets the streak; it is only logged.
                    if (currentConfidence >= 75) {
                        int movement = movementCategory(currentActivity);
                        // Example: STILL was last (category 1), then ON_FOOT at 80 gives category
                        // 2, which differs, so the streak restarts at 0. WALKING at 90 makes it
                        // 90, and RUNNING at 95 makes it 185. Because one result adds at most 100,
                        // at least three qualifying results are needed.
                        if (movement == 0 || movement != lastMovementCategory) {
                            lastMovementCategory = movement;
                            stableConfidence = 0;
                        } else {
                            stableConfidence += currentConfidence;
                            // A save happens only if the saved activity is in a different
                            // category, so repeated stable results in the same category do not
                            // save again.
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
                    // Transition enters are trusted without a streak: they are always saved and
                    // start a new streak at their own category.
                    Logger.info("Activity: " + name + ", last " + activityName(FMEEServ.previousActivity));
                    toSave = true;
                    stableConfidence = 0;
                    lastMovementCategory = movementCategory(currentActivity);
                }

                if (toSave) {
                    FMEEServ.currentActivity = currentActivity;
                    // movementStartTime is stamped only when the saved activity changes to STILL
                    // from something else.
                    switch (currentActivity) {
                        case DetectedActivity.STILL: {
                            if (FMEEServ.previousActivity != DetectedActivity.STILL) {
                                FMEEServ.movementStartTime = CommonUtils.now();
                            }
                            break;
                        }
                    }
                    // When activity goes from STILL or UNKNOWN to anything else, movement
                    // detection is turned off on a running FMEEServ instance.
                    if ((FMEEServ.previousActivity == DetectedActivity.STILL
                            || FMEEServ.previousActivity == DetectedActivity.UNKNOWN)
                            && currentActivity != DetectedActivity.STILL) {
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

                    // previousActivity is updated last so that the STILL and UNKNOWN checks above
                    // compare against the activity saved before this one.
                    PreferenceStore store = new PreferenceStore(this);
                    store.saveInt("StateDetectedActivity", currentActivity);
                    FMEEServ.previousActivity = currentActivity;
                }
            }

        } catch (Exception e) {
            // Any failure is logged and the intent is dropped, so one bad intent does not stop the
            // worker.
            Logger.error("ActivityIntentService returns error: " + e.toString());
        }
    }
}

/*
 * Drives ActivityIntentService with serialized Play services results and checks what ends up in
 * preferences and in FMEEServ's static fields. transitions() and samples() build the intents the
 * service reads, and saved() reads the stored activity back, with -1 meaning nothing is stored.
 * Transition events are expected to save the last entered activity at once, while sampled
 * activities are saved only after a run of confident samples of one category.
 */
package com.priretix.fmeeservf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActivityIntentServiceTest {

    private static final int ENTER = ActivityTransition.ACTIVITY_TRANSITION_ENTER,
            EXIT = ActivityTransition.ACTIVITY_TRANSITION_EXIT;
    private ActivityIntentService service;

    @Before
    public void setUp() {
        // movementStartTime is static and survives between tests, so it is zeroed here; otherwise
        // the greater-than-zero checks would prove nothing.
        FMEEServ.movementStartTime = 0;
        // Creating FMEEServ sets serviceInstance, which the first transition test uses.
        Robolectric.buildService(FMEEServ.class).create();
        service = Robolectric.buildService(ActivityIntentService.class).create().get();
        // A sample of category 0 restarts the service's running count left by an earlier test.
        samples(DetectedActivity.UNKNOWN, 100);
    }

    private void transitions(int... activityAndTransition) {
        // Arguments come in pairs, activity then transition type, so (STILL, ENTER, WALKING, EXIT)
        // gives two events; an odd trailing value is dropped.
        ActivityTransitionEvent[] events = new ActivityTransitionEvent[activityAndTransition.length / 2];
        for (int i = 0; i < events.length; i++) {
            events[i] = new ActivityTransitionEvent(activityAndTransition[2 * i], activityAndTransition[2 * i + 1], 0L);
        }
        Intent intent = new Intent();
        SafeParcelableSerializer.serializeToIntentExtra(new ActivityTransitionResult(Arrays.asList(events)),
                intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT");
        service.onHandleIntent(intent);
    }

    /**
     * Each confidence becomes its own intent carrying a single DetectedActivity, so samples(STILL,
     * 80, 90) feeds two separate results.
     */
    private void samples(int activity, int... confidences) {
        for (int confidence : confidences) {
            Intent intent = new Intent();
            SafeParcelableSerializer.serializeToIntentExtra(new ActivityRecognitionResult(
                    Collections.singletonList(new DetectedActivity(activity, confidence)), 1000L, 1000L),
                    intent, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");
            service.onHandleIntent(intent);
        }
    }

    private int saved() {
        return new PreferenceStore(RuntimeEnvironment.getApplication()).loadInt("StateDetectedActivity", -1);
    }

    @Test
    public void transitionsSaveLastEnteredActivity() {
        transitions(DetectedActivity.STILL, ENTER);
        assertEquals(DetectedActivity.STILL, saved());
        assertEquals(DetectedActivity.STILL, FMEEServ.previousActivity);
        assertTrue(FMEEServ.movementStartTime > 0);

        FMEEServ.serviceInstance.movementDetection = true;
        // The batch enters IN_VEHICLE, leaves STILL and enters WALKING; only the last entry is
        // expected to become current and saved, and movementDetection is expected to be switched
        // off.
        transitions(DetectedActivity.IN_VEHICLE, ENTER, DetectedActivity.STILL, EXIT, DetectedActivity.WALKING, ENTER);
        assertEquals(DetectedActivity.WALKING, FMEEServ.currentActivity);
        assertEquals(DetectedActivity.WALKING, FMEEServ.previousActivity);
        assertEquals(DetectedActivity.WALKING, saved());
        assertFalse(FMEEServ.serviceInstance.movementDetection);

        // An exit on its own is expected to leave the saved activity unchanged.
        transitions(DetectedActivity.WALKING, EXIT);
        assertEquals(DetectedActivity.WALKING, saved());
    }

    @Test
    public void transitionsAreSavedWhileTheServiceIsNotRunning() {
        // With no running instance, the result must still reach preferences and previousActivity.
        FMEEServ.serviceInstance = null;
        transitions(DetectedActivity.STILL, ENTER);
        assertEquals(DetectedActivity.STILL, saved());
        transitions(DetectedActivity.WALKING, ENTER);
        assertEquals(DetectedActivity.WALKING, saved());
        assertEquals(DetectedActivity.WALKING, FMEEServ.previousActivity);
    }

    @Test
    public void samplesSavedOnceTheirCategoryIsConfirmed() {
        // Two STILL samples are not yet enough; the third, at 95, completes the run and saves
        // STILL.
        samples(DetectedActivity.STILL, 80, 90);
        assertEquals(-1, saved());
        samples(DetectedActivity.STILL, 95);
        assertEquals(DetectedActivity.STILL, saved());
        assertEquals(DetectedActivity.STILL, FMEEServ.currentActivity);
        assertTrue(FMEEServ.movementStartTime > 0);
    }

    @Test
    public void samplesBelow75NeitherAddToTheCountNorRestartIt() {
        // Nothing is saved after these four samples; one more sample at 75 is expected to save
        // STILL.
        samples(DetectedActivity.STILL, 80, 100, 74, 79);
        assertEquals(-1, saved());
        samples(DetectedActivity.STILL, 75);
        assertEquals(DetectedActivity.STILL, saved());
    }

    @Test
    public void aChangeOfCategoryOrCategoryZeroRestartsTheCount() {
        // STILL counts twice, IN_VEHICLE breaks the run, STILL starts over at one, and three
        // TILTING samples at full confidence are expected to save nothing.
        samples(DetectedActivity.STILL, 80, 100);
        samples(DetectedActivity.IN_VEHICLE, 80);
        samples(DetectedActivity.STILL, 90);
        samples(DetectedActivity.TILTING, 100, 100, 100);
        assertEquals(-1, saved());
    }

    @Test
    public void noSaveWhenTheCategoryIsAlreadyCurrent() {
        // ON_FOOT samples are expected to fall in WALKING's category, so confirming them stores
        // nothing new.
        FMEEServ.currentActivity = DetectedActivity.WALKING;
        samples(DetectedActivity.ON_FOOT, 80, 100, 100);
        assertEquals(-1, saved());
    }
}

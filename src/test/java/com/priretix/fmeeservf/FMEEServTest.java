/*
 * Checks the restart path. A component that finds no FMEEServ starts it and records why, and the
 * new instance restores the saved activity and fence from preferences. Preferences and the fence
 * are written first, and serviceInstance is nulled so that the service counts as stopped.
 */
package com.priretix.fmeeservf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FMEEServTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aComponentRestartsTheServiceWhichRestoresItsState() {
        new PreferenceStore(app).saveInt("StateDetectedActivity", DetectedActivity.WALKING);
        // initialize must come before FenceStore.save, which writes through GeofenceManager's
        // context.
        GeofenceManager.initialize(app);
        Fence fence = new Fence();
        fence.fenceId = 7;
        FenceStore.save(fence);
        FMEEServ.serviceInstance = null;

        // Even an intent carrying no result is expected to start FMEEServ with the reason
        // "Activity transition".
        Robolectric.buildService(ActivityIntentService.class).create().get().onHandleIntent(new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FMEEServ.class.getName(), started.getComponent().getClassName());
        assertEquals("Activity transition", ServiceRestartState.reason);

        // Building the service from the started intent stands for the system creating it.
        ServiceController<FMEEServ> controller = Robolectric.buildService(FMEEServ.class, started).create();
        assertSame(controller.get(), FMEEServ.serviceInstance);
        assertEquals(DetectedActivity.WALKING, FMEEServ.currentActivity);
        assertEquals(DetectedActivity.WALKING, FMEEServ.previousActivity);
        assertEquals(7, GeofenceManager.activeFence.fenceId);
        // destroy clears serviceInstance, so later components see the service as stopped.
        controller.destroy();
        assertNull(FMEEServ.serviceInstance);
    }
}

/*
 * Feeds GeofenceTransitionService intents laid out as Play services geofence events. It checks the
 * active fence held by GeofenceManager and the copy kept by FenceStore. An exit of the matching
 * active fence is expected to stamp its exit time, store it and clear it from memory; every other
 * event leaves both alone.
 */
package com.priretix.fmeeservf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GeofenceTransitionService service;

    @Before
    public void setUp() {
        // Creating FMEEServ also initializes GeofenceManager, which gives FenceStore its context
        // and marks the service as running.
        Robolectric.buildService(FMEEServ.class).create();
        service = Robolectric.buildService(GeofenceTransitionService.class).create().get();
    }

    private static Fence fence(int fenceId, double radius, long exitTime) {
        Fence fence = new Fence();
        fence.fenceId = fenceId;
        fence.radius = radius;
        fence.exitTime = exitTime;
        return fence;
    }

    private void handle(int transition) {
        Intent intent = new Intent();
        intent.putExtra("com.google.android.location.intent.extra.transition", transition);
        // Every event carries one geofence with request id 5 and radius 100, the same id and
        // radius as fence(5, 100, 0) in the first test.
        Geofence geofence = new Geofence.Builder().setRequestId("5").setCircularRegion(48.1, 11.5, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build();
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence));
        intent.putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
        intent.putExtra("com.google.android.location.intent.extra.triggering_location", new Location("gps"));
        service.onHandleIntent(intent);
    }

    @Test
    public void exitOfTheActiveFenceStampsStoresAndClearsIt() {
        GeofenceManager.activeFence = fence(5, 100, 0);
        // The fence is expected to be cleared from memory and stored with a non-zero exit time.
        handle(Geofence.GEOFENCE_TRANSITION_EXIT);
        assertNull(GeofenceManager.activeFence);
        Fence stored = FenceStore.load();
        assertEquals(5, stored.fenceId);
        assertTrue(stored.exitTime > 0);
    }

    @Test
    public void exitOfARemovedFenceChangesNothing() {
        // No fence, a fence with radius 200, and a fence with id 0 are each expected to stay as
        // they are, with nothing stored.
        for (Fence removed : new Fence[] {null, fence(5, 200, 0), fence(0, 100, 0)}) {
            GeofenceManager.activeFence = removed;
            handle(Geofence.GEOFENCE_TRANSITION_EXIT);
            assertSame(removed, GeofenceManager.activeFence);
            assertNull(FenceStore.load());
        }
    }

    @Test
    public void anExitIsStampedOnlyOnce() {
        // An exitTime of 1234 is non-zero, so the fence counts as already exited: it is cleared
        // but not stored again.
        GeofenceManager.activeFence = fence(5, 100, 1234);
        handle(Geofence.GEOFENCE_TRANSITION_EXIT);
        assertNull(GeofenceManager.activeFence);
        assertNull(FenceStore.load());
    }

    @Test
    public void errorAndEnterEventsAreOnlyLogged() {
        Fence active = fence(5, 100, 0);
        GeofenceManager.activeFence = active;
        // gms_error_code marks an error event; neither the error nor the ENTER event may touch the
        // fence or store anything.
        service.onHandleIntent(new Intent().putExtra("gms_error_code", 1000));
        handle(Geofence.GEOFENCE_TRANSITION_ENTER);
        assertSame(active, GeofenceManager.activeFence);
        assertEquals(0, active.exitTime);
        assertNull(FenceStore.load());
    }

    @Test
    public void afterARestartTheStoredFenceIsActiveAgainAndItsExitHandled() {
        FenceStore.save(fence(7, 100, 0));
        // A stored fence with no running service and an empty GeofenceManager stands for a
        // restart. The exit is expected to start FMEEServ with the reason "Geofence", make the
        // stored fence active again and stamp its exit.
        FMEEServ.serviceInstance = null;
        GeofenceManager.clear();
        handle(Geofence.GEOFENCE_TRANSITION_EXIT);
        assertEquals(FMEEServ.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Geofence", ServiceRestartState.reason);
        assertNull(GeofenceManager.activeFence);
        assertTrue(FenceStore.load().exitTime > 0);
    }
}

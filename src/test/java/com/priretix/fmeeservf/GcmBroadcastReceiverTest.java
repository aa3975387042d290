/*
 * Sends the push broadcast that the app listens for and checks two things. The app's receiver is
 * expected to mark the broadcast handled every time. It is expected to start FMEEServ only while
 * serviceInstance is null, and then to record its own name as the reason.
 */
package com.priretix.fmeeservf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private int resultCode;

    private int sendPush() {
        // The broadcast is ordered and starts as RESULT_CANCELED, and the final receiver captures
        // the code the app's receivers leave. A result of RESULT_OK therefore shows that one of
        // them ran and set it.
        resultCode = 0;
        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        resultCode = getResultCode();
                    }
                }, null, Activity.RESULT_CANCELED, null, null);
        // Idling the main looper delivers the broadcast before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return resultCode;
    }

    @Test
    public void pushStartsServiceOnlyWhenNotRunning() {
        FMEEServ.serviceInstance = null;
        ServiceRestartState.reason = null;
        assertEquals(Activity.RESULT_OK, sendPush());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FMEEServ.class.getName(), started.getComponent().getClassName());
        assertEquals("GcmBroadcastReceiver", ServiceRestartState.reason);

        // With FMEEServ created, a second push still reports RESULT_OK, but no new start is
        // queued.
        Robolectric.buildService(FMEEServ.class).create();
        assertEquals(Activity.RESULT_OK, sendPush());
        assertNull(shadowOf(app).getNextStartedService());
    }
}

/*
 * Receives push wake-up broadcasts. If FMEEServ has no live instance, it records the cause in
 * ServiceRestartState.reason and starts the service, then answers the broadcast with RESULT_OK.
 */
package com.priretix.fmeeservf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver  extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.info("GcmBroadcastReceiver");

        if (FMEEServ.serviceInstance == null) {
            Logger.info("GcmBroadcastReceiver will restart service");
            ServiceRestartState.reason = "GcmBroadcastReceiver";
            Intent startServiceIntent = CommonUtils.explicitIntent(context, new Intent(".FMEEServ"));
            context.startService(startServiceIntent);
        }
        ComponentName comp = new ComponentName(context.getPackageName(),
                FirebaseMessage.class.getName());

        // Reports success to the sender of an ordered broadcast; nothing is set when the broadcast
        // is not ordered.
        setResultCode(Activity.RESULT_OK);
    }
}

/*
 * A service that refuses binding by returning null from onBind and does nothing else.
 */
package com.priretix.fmeeservf;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessage extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

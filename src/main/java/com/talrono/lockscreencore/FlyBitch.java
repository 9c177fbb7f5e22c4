/*
 * Acts as a relay: each start command launches LockScreenActivity from the application context and
 * then stops only that start request.
 */
package com.talrono.lockscreencore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Brings the lock screen up in a task of its own, then stops.
 */
public class FlyBitch extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent lockIntent = new Intent(getApplicationContext(), LockScreenActivity.class);
        // NEW_TASK is needed because a Service context has no task of its own to start an activity
        // in.
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        lockIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        startActivity(lockIntent);
        stopSelf(startId);
        // Not sticky, so a killed service is not recreated until it is started again.
        return START_NOT_STICKY;
    }
}

package com.talrono.lock.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrono.lockscreencore.FlyBitch;

/**
 * Reacts to screen broadcasts by tracking screen state in a static flag and starting the FlyBitch
 * service. A screen-off event always starts it. A screen-on event starts it only when the screen
 * was already marked on.
 */
public class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * Shared across all instances and starts as true, so a screen-on event seen before any
     * screen-off event starts the service.
     */
    public static boolean screenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alarm;
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOn = false;
            alarm = new Intent(context, FlyBitch.class);
            context.startService(alarm);
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // A screen-on that follows a recorded screen-off only resets the flag; a second
            // screen-on in a row starts the service.
            if (!screenOn) {
                screenOn = true;
            } else {
                alarm = new Intent(context, FlyBitch.class);
                context.startService(alarm);
            }
        }
    }
}

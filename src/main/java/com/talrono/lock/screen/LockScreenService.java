/*
 * Runs in the background while the lock screen is active. On creation it turns off the system
 * keyguard, listens for screen on and off events through ScreenStateReceiver, and records itself
 * in a static instance. onDestroy undoes these steps. START_STICKY asks the system to recreate the
 * service if it is killed.
 */
package com.talrono.lock.screen;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.talrono.lockscreencore.LockScreenActivity;

public class LockScreenService extends Service {
    private SharedPreferences prefs = null;
    /**
     * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null while no
     * service is alive.
     */
    private static LockScreenService instance = null;
    private ScreenStateReceiver screenReceiver;
    private Intent lockIntent = null;
    PendingIntent pi;
    private KeyguardManager.KeyguardLock kl;

    public static LockScreenService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        LockScreenLog.log("CREAETE SERVICE");
        super.onCreate();
        prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        // Any failure to get or disable the keyguard is swallowed, leaving kl null; onDestroy then
        // skips re-enabling it.
        try {
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            kl = km.newKeyguardLock("keyguard");
            kl.disableKeyguard();
        } catch (Exception e) {

        }
        // Screen on and off broadcasts reach only receivers registered in code, so this
        // registration is what lets ScreenStateReceiver see them.
        final IntentFilter theFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver();
        registerReceiver(screenReceiver, theFilter);
        instance = this;
        lockIntent = new Intent(getApplicationContext(), LockScreenActivity.class);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        lockIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        LockScreenLog.log("LockScreen startedd");
    }

    @Override
    public void onDestroy() {
        LockScreenLog.log("onDestroy SERVICE ");
        if (screenReceiver == null) {
            LockScreenLog.log("screenStateReceiver null cmnr");
        }
        // Must match the registration in onCreate; it runs even when screenReceiver is null.
        unregisterReceiver(screenReceiver);
        if (kl != null) {
            kl.reenableKeyguard();
        }
        instance = null;
        if (pi != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pi);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}

package com.talrono.lock.screen;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the lock activity's window above the system keyguard and lets the keyguard go with it
 * when the lock is opened.
 */
public class LockHelper {
    private Activity activity;

    public void attach(Activity activity) {
        this.activity = activity;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    public void unlock() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
}

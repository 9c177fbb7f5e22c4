/*
 * Writes debug messages under the LOCK_SCREEN tag, dropping null and empty strings.
 */
package com.talrono.lock.screen;

import android.util.Log;

public class LockScreenLog {
    private static boolean enabled = true;

    public static void log(String str) {
        if (enabled && str!=null && str.length() > 0) {
            Log.d("LOCK_SCREEN", str);
        }
    }
}

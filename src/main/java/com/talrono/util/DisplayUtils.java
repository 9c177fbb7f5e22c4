/*
 * Reads the default display's size in pixels into an android.graphics.Point for a given activity.
 */
package com.talrono.util;

import android.app.Activity;
import android.graphics.Point;

public class DisplayUtils {
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}

/*
 * Stand-in for the rate-prompt library. Its state lives in the app's SharedPreferences: with the
 * incremental trigger each shouldShow() counts one event and answers true once the count has
 * reached the threshold, until markRated(); after that, never.
 */
package com.rating.core;

import android.content.Context;
import android.content.SharedPreferences;

public class AppRater {
    private final SharedPreferences prefs;
    private int threshold = 1;
    private RateTrigger trigger = RateTrigger.INCREMENTAL;

    private AppRater(Context context) {
        prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
    }

    public static AppRater with(Context context) {
        return new AppRater(context);
    }

    public AppRater setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public AppRater setTrigger(RateTrigger trigger) {
        this.trigger = trigger;
        return this;
    }

    public boolean shouldShow() {
        if (prefs.getBoolean("rated", false)) {
            return false;
        }
        int events = prefs.getInt("events", 0);
        if (trigger == RateTrigger.INCREMENTAL) {
            prefs.edit().putInt("events", ++events).commit();
        }
        return events >= threshold;
    }

    public void markRated() {
        prefs.edit().putBoolean("rated", true).commit();
    }
}

package com.talrono.lockscreencore;

import android.app.Application;
import android.content.Intent;

public class MyApplication extends Application {

    /**
     * Home was pressed on the lock screen: show it again so Home does not get past it.
     */
    public void onHomePressed() {
        startService(new Intent(this, FlyBitch.class));
    }
}

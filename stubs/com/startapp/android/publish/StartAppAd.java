/* Stand-in for the StartApp ad SDK: serves no ads, so there is never one to show. */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void loadAd() {
    }

    public void showAd() {
    }
}

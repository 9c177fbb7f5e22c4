/* Stand-in for the iinmobi ad SDK: serves no ads and shows no floating view. */
package com.iinmobi.adsdklib;

import android.content.Context;

public class AdSdk {
    public static void initSdk(Context context) {
    }

    public static void dismissFloat(Context context) {
    }
}

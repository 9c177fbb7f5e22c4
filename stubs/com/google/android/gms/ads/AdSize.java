/* Stand-in for the ad SDK's banner sizes: serves no ads. */
package com.google.android.gms.ads;

public class AdSize {
    /** The standard banner. */
    public static final AdSize BANNER = new AdSize();
}

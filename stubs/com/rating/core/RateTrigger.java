/* Stand-in for the rate-prompt library: when the prompt falls due. */
package com.rating.core;

public enum RateTrigger {
    /** Every shouldShow() counts one more event. */
    INCREMENTAL
}

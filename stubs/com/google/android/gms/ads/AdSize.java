/* Stand-in: the Google Mobile Ads host's ad size, handed to banner mediation adapters; no registry serves it. */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}

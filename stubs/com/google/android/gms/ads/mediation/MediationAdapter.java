/* Stand-in: the Google Mobile Ads host's base type of mediation adapters (lifecycle calls); no registry serves it. */
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
    void onDestroy();

    void onPause();

    void onResume();
}

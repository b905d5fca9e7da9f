/* Stand-in: the Google Mobile Ads host's targeting data for a mediated request; no registry serves it. */
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}

package com.cmcm.orion.picks.down;

import com.cmcm.orion.picks.internal.loader.AdItem;

/**
 * A download whose install is to be reported: the ad, its position and the referrer ("rf") of the
 * report.
 */
public class ReportModel {
    private final String mRf;
    private final AdItem mAd;
    private final String mPosid;

    public ReportModel(String rf, AdItem ad, String posid) {
        mRf = rf;
        mAd = ad;
        mPosid = posid;
    }

    public boolean isAvailable() {
        return mAd != null && mAd.isAvailable();
    }

    public AdItem getAd() {
        return mAd;
    }

    public String getPosid() {
        return mPosid;
    }

    public String getRf() {
        return mRf;
    }
}

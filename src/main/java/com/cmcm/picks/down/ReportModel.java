package com.cmcm.picks.down;

import com.cmcm.orion.picks.down.DownloadTask2;
import com.cmcm.orion.picks.internal.loader.AdItem;

/** DownloadTask2 under the older stack's name. */
public class ReportModel extends DownloadTask2 {
    public ReportModel(String rf, AdItem ad, String posid) {
        super(rf, ad, posid);
    }
}

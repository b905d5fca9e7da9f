/*
 * Tells whether a SIM is ready for use, through the application context's telephony service. A
 * missing telephony service counts as no SIM.
 */
package com.ixvotec.env;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixvotec.tile2.GameApp;

public class SimUtils {

    public static boolean isHasSim() {
        TelephonyManager tm = (TelephonyManager) GameApp.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}

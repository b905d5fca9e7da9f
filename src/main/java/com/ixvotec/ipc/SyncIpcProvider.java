package com.ixvotec.ipc;

import com.ixvotec.util.PrefsUtil;

/**
 * Switches shared by the app's processes, kept in the app's settings.
 */
public class SyncIpcProvider {
    public static final String KEY_DMC_SDK_ENABLED = "key_dmc_sdk_enabled";

    public static void setDmcSdkEnabled(boolean enabled) {
        PrefsUtil.setBoolean(KEY_DMC_SDK_ENABLED, enabled);
    }
}

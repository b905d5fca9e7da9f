package com.ixvotec.util;

import com.ixvotec.tile2.GameApp;

public class FlavorUtil {
    /** The package of the Tencent store build (see NativeInterfaceImpl.getPlatformType). */
    public static final String TENCENT_PACKAGE = "com.tencent.tmgp.pianotiles2";

    public static boolean isTencentFlavor() {
        return TENCENT_PACKAGE.equals(GameApp.mContext.getPackageName());
    }
}

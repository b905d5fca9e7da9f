/*
 * Tells whether a package is installed, through DeviceUtils; isGPAvailable asks about the Play
 * Store's package.
 */
package com.ixvotec.util;

import android.content.Context;

import com.ixvotec.util.device.DeviceUtils;

public class GooglePlayUtil {
    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    public static boolean isGPAvailable(Context context) {
        return isHasPackage(context, GOOGLE_PLAY_PACKAGE);
    }

    public static boolean isHasPackage(Context context, String packageName) {
        return DeviceUtils.isApplicationExist(context, packageName);
    }
}

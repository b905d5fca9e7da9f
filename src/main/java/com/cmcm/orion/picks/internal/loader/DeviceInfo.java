package com.cmcm.orion.picks.internal.loader;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.cmcm.orion.adsdk.AdEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Facts about the device that the score requests carry. */
public class DeviceInfo {
    private static final List<String> EU = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");

    /** The device's Android id. */
    public static String getAid() {
        return Settings.Secure.getString(AdEnvironment.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 1 when the app may read the phone's state (its device ids), else 0. */
    public static int getPermission() {
        return AdEnvironment.getContext().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }

    /** 1 when the user's country is in the European Union, else 0. */
    public static int getEuFlag() {
        return EU.contains(Locale.getDefault().getCountry()) ? 1 : 0;
    }
}

package com.cmcm.orion.utils;

import android.content.Context;
import android.util.Base64;

import java.lang.reflect.Method;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Device facts for the score requests (system properties, language) and their cipher. */
public class PackageUtil {
    /** A system property, or {@code def} when it is unset or cannot be read. */
    public static String getSystemProperty(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, def);
            return value == null || value.isEmpty() ? def : value;
        } catch (Exception e) {
            return def;
        }
    }

    /** The user's language and country, such as "zh_CN". */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** RC4 under the given key. */
    public static byte[] encrypt(byte[] key, byte[] src) throws Exception {
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
        return cipher.doFinal(src);
    }
}

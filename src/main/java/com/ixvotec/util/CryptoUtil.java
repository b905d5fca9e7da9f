package com.ixvotec.util;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Encrypts ids sent in shared links (DES, Base64) so that the share pages can tell them back. The key is a
 * placeholder: the real one comes with the share server.
 */
public class CryptoUtil {
    private static final String DES_KEY = "YOUR_DES";

    /** The encrypted text, or "" for an empty text or when it cannot be encrypted. */
    public static String desEncode(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY.getBytes("UTF-8"))));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}

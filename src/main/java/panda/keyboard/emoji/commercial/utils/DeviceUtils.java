package panda.keyboard.emoji.commercial.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import panda.keyboard.emoji.commercial.RewardSdk;

/**
 * The device's identity as the rewards server sees it, and the signature of a game score.
 */
public class DeviceUtils {

    /** The phone's IMEI, or "" when the phone state may not be read or there is none. */
    @SuppressWarnings("deprecation")
    public static String getIMEI() {
        try {
            Context context = RewardSdk.getRewardSDKEnv().getApplicationContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Signs a score sent at a time (10-digit epoch seconds) by this device: the MD5, in hex, of
     * "score=&lt;score&gt;&amp;time=&lt;time&gt;&amp;imei=&lt;imei&gt;".
     */
    public static String getGameSignature(String score, String time) {
        String text = "score=" + score + "&time=" + time + "&imei=" + getIMEI();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

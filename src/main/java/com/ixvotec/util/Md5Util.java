/*
 * Computes the lowercase hexadecimal MD5 digest of a file, reading it in 1 KB chunks; fileToMD5
 * returns null when opening, reading or hashing throws, since every exception is swallowed.
 */
package com.ixvotec.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
    public static String fileToMD5(String filePath) {
        InputStream inputStream = null;
        String returnStr = null;
        try {
            inputStream = new FileInputStream(filePath);

            byte[] buffer = new byte[1024];
            int numRead = 0;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    md5.update(buffer, 0, numRead);
                }
            }
            byte[] bt = md5.digest();
            returnStr = toHexString(bt);
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return returnStr;
    }

    private static String toHexString(byte[] bt) {
        String data = "";
        // Adding 256 forces three hex digits and substring(1) drops the leading 1, giving a
        // zero-padded pair: byte 0x0A becomes 266, then "10a", then "0a".
        for (int i = 0; i < bt.length; i++)
            data += Integer.toString((bt[i] & 0xFF) + 256, 16).substring(1);
        data = data.toLowerCase();
        return data;
    }
}

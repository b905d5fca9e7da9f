package com.ixvotec.util;

import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs the share server's requests: an HMAC-SHA1, in URL-safe Base64, of METHOD&path&sorted-query (each part
 * URL-encoded) with the app's share key. The key is a placeholder: the real one comes with the share server.
 */
public class SignUtil {
    private static final String SIGN_KEY = "YOUR_SHARE_SIGN_KEY";

    public enum EHttpMethod {
        GET("GET"), PUT("PUT");

        private final String methodName;

        EHttpMethod(String methodName) {
            this.methodName = methodName;
        }

        public String getMethodName() {
            return methodName;
        }
    }

    /** The signature of a request to that URL; query values may be raw or URL-encoded. */
    public static String parseUrl(EHttpMethod method, String url) {
        try {
            int q = url.indexOf('?');
            String path = new java.net.URL(q < 0 ? url : url.substring(0, q)).getPath();
            List<String> params = new ArrayList<>();
            if (q >= 0) {
                for (String kv : url.substring(q + 1).split("&")) {
                    int eq = kv.indexOf('=');
                    String k = eq < 0 ? kv : kv.substring(0, eq);
                    String v = eq < 0 ? "" : kv.substring(eq + 1);
                    params.add(k + "=" + decode(v));
                }
            }
            Collections.sort(params);
            String base = method.getMethodName() + "&" + URLEncoder.encode(path, "UTF-8") + "&"
                    + URLEncoder.encode(android.text.TextUtils.join("&", params), "UTF-8");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}

package com.ixvotec.util;

import android.util.Base64;

import com.ixvotec.sig.RequestSigner;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs the share server's requests: RequestSigner's HMAC-SHA1 of METHOD&path&sorted-query with the app's share key,
 * in URL-safe Base64. The key is a placeholder: the real one comes with the share server.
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
            Map<String, String> params = new HashMap<>();
            if (q >= 0) {
                for (String kv : url.substring(q + 1).split("&")) {
                    int eq = kv.indexOf('=');
                    params.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : decode(kv.substring(eq + 1)));
                }
            }
            return Base64.encodeToString(RequestSigner.hmac(method.getMethodName(), path, params, SIGN_KEY),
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

/*
 * Builds an HMAC-SHA1 request signature. The parameters are sorted by name and joined as unencoded
 * k=v pairs. Then the method, the encoded path and the encoded query are joined by '&' into the
 * base string that is keyed with the secret. makeSig writes the bytes as Base64 without line
 * breaks, and hmac returns them raw. A crypto or encoding failure becomes OpensnsException with
 * code 1.
 */
package com.ixvotec.sig;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request: the Base64 of the HMAC-SHA1, keyed by the secret, of
 * METHOD&amp;enc(path)&amp;enc(k1=v1&amp;k2=v2...) with the parameters sorted by name.
 */
public class RequestSigner {

    public static String makeSig(String method, String urlPath, HashMap<String, String> params, String secret)
            throws OpensnsException {
        return Base64.encodeToString(hmac(method, urlPath, params, secret), Base64.NO_WRAP);
    }

    /** The HMAC-SHA1 itself, for a caller that writes it in another Base64 flavour. */
    public static byte[] hmac(String method, String urlPath, Map<String, String> params, String secret)
            throws OpensnsException {
        StringBuilder query = new StringBuilder();
        // TreeMap sorts keys in natural String order, so {b=2, a=1} gives "a=1&b=2". Values are
        // not encoded here; the whole query is encoded once below.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            // For example "get", "/v3/user" and "a=1&b=2" give "GET&%2Fv3%2Fuser&a%3D1%26b%3D2".
            String source = method.toUpperCase() + "&" + encode(urlPath) + "&" + encode(query.toString());
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            return mac.doFinal(source.getBytes("UTF-8"));
        } catch (GeneralSecurityException e) {
            throw new OpensnsException(1, e);
        } catch (UnsupportedEncodingException e) {
            throw new OpensnsException(1, e);
        }
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        // URLEncoder does form encoding; the replacements turn it into RFC 3986 style, with a
        // space as %20 instead of '+', '*' as %2A, and '~' left as it is.
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}

/*
 * Builds one HTTP request to the score server and reports the answer asynchronously. The
 * constructor fills a parameter map with device data, a timestamp and a signature. Callers then
 * add more with addParams, choose the target with setBaseUrl and the verb with setHttpMethod, and
 * call makeRequest. Parameters are joined into a query or body string, and each NetworkUtils
 * callback goes through handleResponse into onResult. onResult hands the code and text to the
 * listener on a TaskScheduler task, unless cancel has cleared the listener.
 */
package com.cmcm.orion.picks.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.down.DownloadHelper;
import com.cmcm.orion.picks.impl.net.response.BaseResponse;
import com.cmcm.orion.picks.internal.loader.DeviceInfo;
import com.cmcm.orion.utils.NetworkUtils;
import com.cmcm.orion.utils.PackageUtil;
import com.cmcm.orion.utils.TaskScheduler;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

public class ScoreRequestProxy {
    public static final int STATUS_OK = 200;
    public static final int STATUS_IMAGE_CODE = 400;
    public static final int HTTP_POST = 1;
    public static final int HTTP_GET = 2;
    /** The score server's address; each request adds its path. */
    public static final String SCORE_URL = "http://score.example/api/";

    private HashMap<String, String> mParams;
    /**
     * GET is the default. Any value other than HTTP_GET or HTTP_POST makes makeRequest send
     * nothing and never call the listener.
     */
    private int mHttpMethod = HTTP_GET;
    /**
     * Read when the result is delivered, not when the request starts, so a cancel() in between
     * drops the result.
     */
    private ScoreRequestCallback mListener;
    /**
     * Must be set before a GET request, because that path calls contains on it and appends to it.
     */
    private String mBaseUrl;

    public ScoreRequestProxy() {
        Log.d("OrionScore", "ScoreRequestBase: ");
        mParams = new HashMap<String, String>();

        // The "imei" value and the time are computed once here, so the same pair feeds both their
        // own parameters and the signature.
        String imei = getImeiValue(AdEnvironment.getContext());
        long time = System.currentTimeMillis();
        String deviceId = ScoreUserData.getInstance().getDeviceId();

        addParams("imei",imei);
        addParams("aid",DeviceInfo.getAid());
        addParams("model",PackageUtil.getSystemProperty("ro.product.model","unknow"));
        addParams("brand",PackageUtil.getSystemProperty("ro.product.brand","unknow"));
        addParams("lan",PackageUtil.getLanguage(AdEnvironment.getContext()));
        addParams("ov",Build.VERSION.SDK_INT);
        addParams("time",time);
        // The signature is the MD5 of the imei value, the millisecond time and a fixed suffix,
        // which ties it to those two parameters.
        addParams("sign",requestObject2Sign(imei, time));
        addParams("mid",AdEnvironment.getMid());
        addParams("device_id",deviceId);
        addParams("per",DeviceInfo.getPermission());
        addParams("eu",DeviceInfo.getEuFlag());
    }

    private String getImeiValue(Context context) {
        // The value is "attach=" followed by the aid, then encrypted and Base64-encoded.
        String value = "attach=" + DeviceInfo.getAid();
        String ret = encrypt(value);
        return ret;
    }

    /**
     * Encrypts the UTF-8 bytes of value with a fixed key through PackageUtil and Base64-encodes
     * the result. Any failure yields an empty string rather than an exception.
     */
    protected String encrypt(String value) {
        String ret = "";
        try {
            byte[] realKey = "ENCRYPTION_KEY_PLACEHOLDER".getBytes();
            byte[] src = value.getBytes("UTF-8");
            ret = PackageUtil.toBase64(PackageUtil.encrypt(realKey, src));
        } catch (Exception e) {
        }

        return ret;
    }

    private String requestObject2Sign(String imei, long time) {
        String ret = "";
        String signString = imei + time + "SIGN_SALT_PLACEHOLDER";
        ret = DownloadHelper.md5(signString);
        return ret;
    }

    public void setBaseUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    public void setHttpMethod(int method) {
        this.mHttpMethod = method;
    }

    /**
     * Values are stored already URL-encoded in UTF-8, so paramsString can join them directly. Null
     * values become an empty string, empty or null keys are ignored, and a repeated key replaces
     * the earlier value; for example, addParams("lan", "en US") stores "en+US" and the long 1700
     * is stored as "1700".
     */
    public void addParams(String key, Object object) {
        if (!TextUtils.isEmpty(key)) {
            try {
                mParams.put(key, object != null ? URLEncoder.encode(String.valueOf(object), "UTF-8") : "");
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Joins entries as key=value pairs separated by "&" in HashMap iteration order, which is
     * unspecified, so {a=1, b=2} gives "a=1&b=2" or "b=2&a=1". An empty map gives "".
     */
    protected String paramsString() {
        String ret = "";
        if (mParams != null && !mParams.isEmpty()) {
            Set<String> keySet = mParams.keySet();
            for (String s : keySet) {
                if (ret.isEmpty()) {
                    ret += s + "=" + mParams.get(s);
                } else {
                    ret += "&" + s + "=" + mParams.get(s);
                }
            }
        }
        return ret;
    }

    /**
     * Only detaches the listener; the network call still runs and onResult discards its result.
     */
    public void cancel() {
        mListener = null;
    }

    public void makeRequest(ScoreRequestCallback listener) {
        this.mListener = listener;

        if (mHttpMethod == HTTP_GET) {
            Log.d("OrionScore", "makeRequestInternal: http_get: base_url = " + mBaseUrl);
            String params = paramsString();
            Log.d("OrionScore", "makeRequestInternal: http_get: params = " + params);

            String url = mBaseUrl;

            // The query string is attached according to what the base URL already holds: "/p"
            // becomes "/p?a=1", "/p?x=1" becomes "/p?x=1&a=1", and a URL ending in "?" or "&" gets
            // the parameters appended directly.
            if (url.contains("?")) {
                if (url.endsWith("?") || url.endsWith("&")) {
                    url += params;
                } else {
                    url += "&" + params;
                }
            } else {
                url += "?" + params;
            }
            Log.d("OrionScore", "makeRequestInternal: http_get: url = " + url);

            NetworkUtils.get(url, new AdRequestCallback() {
                @Override
                public void onResponse(int code, HashMap<String, String> headers, InputStream result, String contentType, int len) {
                    Log.d("OrionScore", "onResponse: http_get: code = " + code);
                    // Any HTTP status counts as success here: the body is read and passed on with
                    // code 0, and the status itself is only logged.
                    String data = NetworkUtils.readStream(result, contentType);
                    Log.d("OrionScore", "onResponse: http_get: result = " + data);

                    handleResponse(0, data);
                }

                @Override
                public void onError(int code, AdError adError) {
                    Log.d("OrionScore", "onError: http_get: code = " + code);
                    Log.d("OrionScore", "onError: http_get: message = " + (adError != null ? adError.getErrorMessage() : ""));
                    // Transport failures report NetworkUtils.ERROR_NETWORK with no text.
                    handleResponse(NetworkUtils.ERROR_NETWORK, null);
                }
            });
        } else if (mHttpMethod == HTTP_POST) {
            Log.d("OrionScore", "makeRequestInternal: http_post: base_url = " + mBaseUrl);
            String params = paramsString();
            Log.d("OrionScore", "makeRequestInternal: http_post: params = " + params);

            params = paramsString();
            // The same joined parameters go in the request body instead of the URL.
            NetworkUtils.post(mBaseUrl, params, new AdRequestCallback() {
                @Override
                public void onResponse(int code, HashMap<String, String> headers, InputStream result, String contentType, int len) {
                    Log.d("OrionScore", "onResponse: http_post: code = " + code);
                    String data = NetworkUtils.readStream(result, contentType);
                    Log.d("OrionScore", "onResponse: http_post: result = " + data);

                    handleResponse(0, data);
                }

                @Override
                public void onError(int code, AdError adError) {
                    Log.d("OrionScore", "onError: http_post: code = " + code);
                    Log.d("OrionScore", "onError: http_post: message = " + (adError != null ? adError.getErrorMessage() : ""));
                    handleResponse(NetworkUtils.ERROR_NETWORK, null);
                }
            });
        }
    }

    /**
     * Sends the request and hands the callback, on the main thread, the code and the answer read
     * into {@code response} (null when no answer came or it does not parse).
     */
    protected void makeRequest(final BaseResponse response, final AdRequestCallback callback) {
        makeRequest(new ScoreRequestCallback() {
            @Override
            public void onResult(final int code, String result) {
                // A null result, as on network errors, skips parsing. A parse exception is logged
                // and also leaves the answer null, so the callback still runs exactly once.
                BaseResponse parsed = null;
                try {
                    parsed = result == null ? null : response.parse(result);
                } catch (Exception e) {
                    Log.d("OrionScore", "makeRequest: unreadable answer: " + result);
                }
                final BaseResponse answer = parsed;
                // Parsing runs on the listener's task; only the callback itself is posted.
                TaskScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(code, answer);
                    }
                });
            }
        });
    }

    private void handleResponse(int code, String resultStr) {
        // Any non-zero code drops the text, so listeners see null whenever the request failed.
        if (code == 0) {
            onResult(code, resultStr);
        } else {
            onResult(code, null);
        }
    }

    public void onResult(final int code, final String resultString) {
        // The listener is checked inside the task, so a cancel() that lands before the task runs
        // still stops delivery. Exceptions thrown by the listener are logged and swallowed.
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mListener != null) {
                        mListener.onResult(code, resultString);
                    }
                } catch (Exception e) {
                    Log.d("OrionScore", "run: onResult: Exception : " + e.getMessage());
                }
            }
        });
    }
}

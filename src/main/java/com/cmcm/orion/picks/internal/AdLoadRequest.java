/*
 * Builds a query address from the request's fields, fetches it with NetworkUtils, turns the JSON
 * answer's "ads" array into AdItems tagged with this posid, and reports the outcome as an
 * AdResponse. The setters only take effect if they run before request() builds the address.
 * Subclasses set mRequestMode and mGif directly.
 */
package com.cmcm.orion.picks.internal;

import android.net.Uri;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.internal.loader.AdItem;
import com.cmcm.orion.utils.NetworkUtils;
import com.cmcm.orion.utils.TaskScheduler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Asks the ad server for the ads of one posid and hands the parsed answer to the callback:
 * onAdLoaded with the ads, or onFailed with the server's code (105: no answer, 114: no ads, 117: an
 * answer that does not parse). request() works on the caller's thread, start() on the SDK's.
 */
public class AdLoadRequest {
    public static final String AD_URL = "http://orion.test/b/";

    private final String mPosid;
    /**
     * Without setRequestNum the query asks for one ad.
     */
    private int mAdNum = 1;
    private int mVext;
    private boolean mPreload;
    protected int mRequestMode;
    protected boolean mGif;
    private AdRequestCallback mCallback;

    public AdLoadRequest(String posid) {
        mPosid = posid;
    }

    public void setRequestNum(int num) {
        mAdNum = num;
    }

    public void setVext(int vext) {
        mVext = vext;
    }

    public void setPreload() {
        mPreload = true;
    }

    public void setCallback(AdRequestCallback callback) {
        mCallback = callback;
    }

    public void start() {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                request();
            }
        });
    }

    public void request() {
        String url = Uri.parse(AD_URL).buildUpon()
                .appendQueryParameter("posid", mPosid)
                .appendQueryParameter("mid", String.valueOf(AdEnvironment.getMid()))
                .appendQueryParameter("n", String.valueOf(mAdNum))
                .appendQueryParameter("mode", String.valueOf(mRequestMode))
                .appendQueryParameter("gif", mGif ? "1" : "0")
                .appendQueryParameter("vext", String.valueOf(mVext))
                .appendQueryParameter("preload", mPreload ? "1" : "0")
                .build().toString();
        // Starts as a network error and is replaced only by a 200 answer delivered before
        // NetworkUtils.get returns, because the result is read right after that call. The
        // one-element array lets the anonymous callback assign it.
        final AdResponse[] result = {new AdResponse(null, NetworkUtils.ERROR_NETWORK)};
        NetworkUtils.get(url, new AdRequestCallback() {
            @Override
            public void onResponse(int code, HashMap<String, String> headers, InputStream in, String contentType, int len) {
                // Any other status leaves the network-error response in place.
                if (code == 200) {
                    result[0] = parse(NetworkUtils.readStream(in, contentType));
                }
            }
        });
        // A null list (network or parse error) and an empty list both go to onFailed. mCallback
        // must be set before request runs.
        if (result[0].getAds() != null && !result[0].getAds().isEmpty()) {
            mCallback.onAdLoaded(result[0]);
        } else {
            mCallback.onFailed(result[0]);
        }
    }

    private AdResponse parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A missing or non-array "ads" gives null, so the loop is skipped and the list stays
            // empty.
            JSONArray array = json.optJSONArray("ads");
            List<AdItem> ads = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                AdItem ad = new AdItem(array.getJSONObject(i));
                ad.setPosid(mPosid);
                ads.add(ad);
            }
            int code = json.optInt("code");
            // The server's code only matters when no ad came. {"ads":[]} gives 114, {"code":7}
            // gives 7, and two parsed ads give 0 whatever "code" says.
            return new AdResponse(ads, ads.isEmpty() ? (code == 0 ? 114 : code) : 0);
        } catch (JSONException | NullPointerException e) {
            // A body that is not a JSON object, or an entry of "ads" that is not an object, drops
            // every ad and gives 117.
            return new AdResponse(null, 117);
        }
    }
}

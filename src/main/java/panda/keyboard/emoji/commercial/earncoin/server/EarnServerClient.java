/*
 * Sends rewards calls through the SDK's networking to the env's host and turns each JSON reply
 * into a typed result for a LoadCallback. Every call carries the device id and IMEI from params().
 * Replies are read in one of two ways. getWithDrawConfig parses the whole reply into a
 * WithDrawModel and leaves the status check to the caller. request accepts only status 200 and
 * reads just the "data" member as a Gson Type; getWithdrawRecord uses this path. Both paths share
 * one Gson, and the client itself is a single instance obtained through Instance().
 */
package panda.keyboard.emoji.commercial.earncoin.server;

import android.content.Context;

import com.cmcm.orion.picks.api.ScoreUserData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.earncoin.model.WithDrawModel;
import panda.keyboard.emoji.commercial.utils.DeviceUtils;

/**
 * Client of the rewards server's JSON endpoints (EarnApi), at the host the env names. A reply is
 * {"status": 200, "message": ..., "data": ...}; callbacks run on the main thread.
 */
public class EarnServerClient {
    /**
     * Created on the first Instance() call; the method is synchronized, so concurrent first
     * callers all get the same object.
     */
    private static EarnServerClient instance;

    /**
     * One Gson serves both parse paths; Gson instances can be shared across threads.
     */
    private final Gson gson = new Gson();

    public static synchronized EarnServerClient Instance() {
        if (instance == null) {
            instance = new EarnServerClient();
        }
        return instance;
    }

    /** The withdraw options; the whole reply, whose status the caller checks. */
    public void getWithDrawConfig(Context context, final LoadCallback<WithDrawModel> callback) {
        RewardSdk.getNetworking().makeRequest(RewardSdk.getRewardSDKEnv().getHost(), EarnApi.BalanceInfo_PATH, params(),
                new panda.keyboard.emoji.commercial.LoadCallback() {
                    @Override
                    public void onLoadSuccess(String json) {
                        // parse gives null for malformed JSON, which becomes -1, the code
                        // LoadCallback documents for an unreadable reply.
                        WithDrawModel model = parse(json, WithDrawModel.class);
                        if (model == null) {
                            callback.onLoadError(-1);
                        } else {
                            callback.onLoadSuccess(model);
                        }
                    }

                    @Override
                    public void onLoadError(int code) {
                        callback.onLoadError(code);
                    }
                });
    }

    /** One page ("1", "2", ...) of the user's past withdrawals. */
    public void getWithdrawRecord(Context context, String page, LoadCallback<List<WithDrawRecord>> callback) {
        Map<String, String> params = params();
        params.put("page", page);
        // The anonymous TypeToken subclass keeps the generic List<WithDrawRecord> type, which a
        // plain Class object would lose to erasure.
        request(EarnApi.WithdrawList_PATH, params, new TypeToken<List<WithDrawRecord>>() {
        }.getType(), callback);
    }

    /** The parameters every call sends: who the user is. */
    public static Map<String, String> params() {
        // A new map on each call, so a caller such as getWithdrawRecord can add its own entries
        // without touching other requests.
        Map<String, String> params = new HashMap<>();
        params.put("device_id", ScoreUserData.getInstance().getDeviceId());
        params.put("imei", DeviceUtils.getIMEI());
        return params;
    }

    /**
     * Calls a path; a reply with status 200 gives its data read as type, another its status, one
     * that is no such reply -1.
     */
    public <T> void request(String path, Map<String, String> params, final Type type, final LoadCallback<T> callback) {
        RewardSdk.getNetworking().makeRequest(RewardSdk.getRewardSDKEnv().getHost(), path, params,
                new panda.keyboard.emoji.commercial.LoadCallback() {
                    @Override
                    public void onLoadSuccess(String json) {
                        JsonObject reply = parse(json, JsonObject.class);
                        // A reply that cannot be read, or that has no status, yields -1. For
                        // example, {"status": 403, ...} reaches onLoadError(403) and its data is
                        // never read.
                        int status = reply != null && reply.has("status") ? reply.get("status").getAsInt() : -1;
                        if (status != 200) {
                            callback.onLoadError(status);
                            return;
                        }
                        T data;
                        try {
                            // Gson returns null for a null element, so a 200 reply without "data"
                            // passes null to onLoadSuccess.
                            data = gson.fromJson(reply.get("data"), type);
                        } catch (JsonParseException e) {
                            callback.onLoadError(-1);
                            return;
                        }
                        callback.onLoadSuccess(data);
                    }

                    @Override
                    public void onLoadError(int code) {
                        callback.onLoadError(code);
                    }
                });
    }

    /**
     * Turns a parse failure into null instead of an exception; both callers then report it as -1.
     */
    private <T> T parse(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}

package com.ixvotec;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;

/**
 * Holds what the pay agents share with the game: the player's data for order requests, the order id of the last
 * paid purchase until the game has verified it, the platform of the last order, and the price list on its way to
 * the native game.
 */
public class SdkManager {
    private static final SdkManager sInst = new SdkManager();
    private static final String PREFS = "sdk_manager";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_HAS_PAID = "has_paid";

    /** Takes over the exit when no third-party pay agent does it. */
    public SWTListener mSWTListener;
    /** Takes over the exit after the mobile billing exit dialog is confirmed. */
    public YDListener mYDListener;

    private String mGameUserUUID = "";
    private String mSocialId = "";
    private int mCurrentPlatform;

    public interface SWTListener {
        void onSWTExit();
    }

    public interface YDListener {
        void onYDExit();
    }

    /** What the pay agents call on the game. */
    public interface PublicMethods {
        /** "id,platformType,socialId,isFirst": the game's user id, the login platform, the social id, 1 before the first paid order. */
        String getUserData();

        void saveOrderId(String orderId);

        /** Hands the price list (a JSON array) to the native game. */
        void setPriceCallback(String priceJson);
    }

    private final PublicMethods mPublicMethods = new PublicMethods() {
        @Override
        public String getUserData() {
            return mGameUserUUID + "," + NativeUtil.getLoginPlatform() + "," + mSocialId + ","
                    + (prefs().getBoolean(KEY_HAS_PAID, false) ? "0" : "1");
        }

        @Override
        public void saveOrderId(String orderId) {
            prefs().edit().putString(KEY_ORDER_ID, orderId).putBoolean(KEY_HAS_PAID, true).apply();
        }

        @Override
        public void setPriceCallback(String priceJson) {
            NativeUtil.getPlatformBridge().onGetPriceCallback(priceJson);
        }
    };

    public static SdkManager getInst() {
        return sInst;
    }

    public PublicMethods getiPublicMethod() {
        return mPublicMethods;
    }

    /** The game's user as the native game names it (PlatformBridge.setGameUserUUID). */
    public void setGameUser(String gameUserUUID, String socialId) {
        mGameUserUUID = gameUserUUID == null ? "" : gameUserUUID;
        mSocialId = socialId == null ? "" : socialId;
    }

    /** The app store's (YYB) sign-in data; this build has no app-store SDK that gives it. */
    public String getYYBInfo() {
        return "";
    }

    public String getOrderId() {
        return prefs().getString(KEY_ORDER_ID, "");
    }

    public void cleanOrderId() {
        prefs().edit().remove(KEY_ORDER_ID).apply();
    }

    public int getCurrentPlatform() {
        return mCurrentPlatform;
    }

    public void setCurrentPlatform(int platform) {
        mCurrentPlatform = platform;
    }

    /** The game is closing: what is pending is already stored, so nothing is left to do here. */
    public void onGameExit() {
    }

    private static SharedPreferences prefs() {
        return GameApp.mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

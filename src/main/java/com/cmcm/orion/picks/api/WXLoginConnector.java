/*
 * Routes a login request to a delegate supplied from outside, and the result back to the
 * requester, through two static fields. The host registers a WXLoginDelegate with
 * setWXLoginDelegate. login stores the listener and asks the delegate to log in, and
 * notifyLoginResult forwards the result string to the most recently stored listener.
 */
package com.cmcm.orion.picks.api;

import android.util.Log;

public class WXLoginConnector {
    private static final String TAG = "WXLogin";
    private static WXLoginResultListener sWXLoginResultListener;
    private static WXLoginDelegate sWXLoginDelegate;

    public static void login(WXLoginResultListener resultListener) {
        Log.d(TAG, "login: ");
        // The listener is stored even when no delegate is set, and it is never cleared, so later
        // notifications still reach it.
        WXLoginConnector.sWXLoginResultListener = resultListener;
        if (WXLoginConnector.sWXLoginDelegate != null) {
            WXLoginConnector.sWXLoginDelegate.doWXLogin();
        }
    }

    public static void notifyLoginResult(String result) {
        if (WXLoginConnector.sWXLoginResultListener != null) {
            WXLoginConnector.sWXLoginResultListener.onResult(result);
        }
    }

    public static void setWXLoginDelegate(WXLoginDelegate wxLoginDelegate) {
        sWXLoginDelegate = wxLoginDelegate;
    }

    public interface WXLoginResultListener {
        void onResult(String result);
    }

    public interface WXLoginDelegate {
        void doWXLogin();
    }
}

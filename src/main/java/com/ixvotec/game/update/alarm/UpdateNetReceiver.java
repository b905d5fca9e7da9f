/*
 * Turns connectivity broadcasts into listener calls by querying the active network at each
 * broadcast, not by reading the intent's extras. Nothing is reported until a listener is set with
 * setOnNetStatListener.
 */
package com.ixvotec.game.update.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener how the network changed; registered for ConnectivityManager.CONNECTIVITY_ACTION.
 * The state current at registration is not reported.
 */
public class UpdateNetReceiver extends BroadcastReceiver {

    public interface NetStatListener {
        void onWifiEnabled();

        void onWifiDisabled();

        void onNetConnected();

        void onNetConnecting();

        void onConnectingTimeOut();
    }

    private final Context context;
    private NetStatListener listener;

    public UpdateNetReceiver(Context context) {
        // Only the application context is held, so the receiver keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public void setOnNetStatListener(NetStatListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // The sticky broadcast replayed at registration is skipped, so only later changes reach
        // the listener.
        if (listener == null || isInitialStickyBroadcast()) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A connected Wi-Fi network gives onWifiEnabled alone. A connected network of any other
        // type gives onWifiDisabled and then onNetConnected, in that order.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                listener.onWifiEnabled();
            } else {
                listener.onWifiDisabled();
                listener.onNetConnected();
            }
        } else if (info != null && info.isConnectedOrConnecting()) {
            listener.onNetConnecting();
        } else {
            listener.onWifiDisabled();
        }
    }
}

/*
 * A single broadcast receiver relays screen-off, screen-on, user-present and volume-change
 * broadcasts to `AdRequestCallback` listeners that are held weakly. `register` creates one
 * instance and registers it on the application context. `unregister` removes it only while the
 * listener list is empty. The static `userPresent` flag records whether presence has already been
 * reported, so `onUserPresent` fires once between screen-off events.
 */
package com.cmcm.orion.picks.impl;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cmcm.orion.picks.AdRequestCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VastReceiver extends BroadcastReceiver {
    /**
     * Weak references let listeners be garbage-collected without removal; `onReceive` skips
     * references that have been cleared.
     */
    private static final List<WeakReference<AdRequestCallback>> listeners = new ArrayList<>();
    private static VastReceiver instance = null;
    /**
     * Reset by screen-off and set when presence is reported; shared by every listener because it
     * is static.
     */
    private static boolean userPresent = false;

    /**
     * A listener is not checked for duplicates, so adding it twice makes it hear each broadcast
     * twice, and `removeListener` drops only the first match.
     */
    public static void addListener(AdRequestCallback listener) {
        if (listener != null) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    public static void removeListener(AdRequestCallback listener) {
        Iterator<WeakReference<AdRequestCallback>> it = listeners.iterator();
        while (it.hasNext()) {
            WeakReference<AdRequestCallback> reference = it.next();
            if (reference.get() == listener) {
                it.remove();
                break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once, so that every listener hears the change, not only the first.
        boolean wasPresent = userPresent;
        for (WeakReference<AdRequestCallback> reference : listeners) {
            if (reference == null) {
                continue;
            }
            AdRequestCallback listener = reference.get();
            if (listener == null) {
                continue;
            }
            // For example, screen-off calls `onScreenOff` on every listener and clears
            // `userPresent`, so the next unlock or screen-on can report presence again.
            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                userPresent = false;
                listener.onScreenOff();

            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // `ACTION_USER_PRESENT` reports presence only when it was not already recorded
                // before this broadcast.
                if (!wasPresent) {
                    userPresent = true;
                    listener.onUserPresent();
                }
            } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                listener.onVolumeChanged();
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // ignored
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Screen-on counts as presence only when the keyguard is not locked, as when there
                // is no lock screen. Below API 16 the keyguard is treated as locked, so only
                // `ACTION_USER_PRESENT` reports presence there.
                if (!wasPresent) {
                    boolean locked = true;
                    if (context != null) {
                        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        if (km != null) {
                            locked = Build.VERSION.SDK_INT >= 16 ? km.isKeyguardLocked() : true;
                        }
                    }
                    if (!locked) {
                        userPresent = true;
                        listener.onUserPresent();
                    }
                }
            }
        }
    }

    /**
     * Calls after the first do nothing while an instance exists. Registering on the application
     * context ties the receiver to the application rather than to the context that was passed in.
     */
    public static void register(Context context) {
        if (context != null && instance == null) {
            instance = new VastReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            Context ctx = context.getApplicationContext();
            ctx.registerReceiver(instance, intentFilter);
        }
    }

    /**
     * While any listener entry remains, the receiver stays registered; clearing `instance` lets a
     * later `register` call create a new one.
     */
    public static void unregister(Context context) {
        if (context != null && instance != null) {
            if (listeners.size() == 0) {
                context.getApplicationContext().unregisterReceiver(instance);
                instance = null;
            }
        }
    }
}

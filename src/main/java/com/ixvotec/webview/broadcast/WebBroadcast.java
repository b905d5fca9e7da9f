package com.ixvotec.webview.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Tells an open web page that the game has stored new data for it.
 */
public class WebBroadcast {

    public static final String ACTION_SONG_LOCK_CALLBACK = "com.ixvotec.webview.action.SONG_LOCK_CALLBACK";

    /** The song lock states are in IpcDataClient; the page's layout reads them on this broadcast. */
    public static void updateSongLockCallback(Context context) {
        Intent intent = new Intent(ACTION_SONG_LOCK_CALLBACK);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}

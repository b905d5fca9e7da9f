package com.ixvotec.ipc;

import android.content.ContentValues;
import android.content.Context;

/**
 * Serves the requests of one IpcClient id, in the process that holds IpcProvider.
 */
public abstract class BaseIpcHandler {
    private Context mContext;

    void attach(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract String handleRequest(ContentValues contentValues);
}

/*
 * A content provider used only as a cross-process call channel. invoke runs in any process: it
 * wraps the client's ContentValues in a Bundle and calls the provider through the ContentResolver,
 * with method "invoke" and the client's id as the argument. call runs in the provider's process:
 * it looks up the handler registered under that id and returns the handler's String answer in the
 * result Bundle. Handlers are registered in onCreate, which attaches the provider's context before
 * storing each one.
 */
package com.ixvotec.ipc;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import com.ixvotec.cloud.remoteconfig.CloudConfigClient;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.NullProvider;

/**
 * Carries a client's request (ContentValues) to the handler of its id, across processes, and its String answer
 * back. It holds no table data.
 */
public class IpcProvider extends NullProvider {
    public static final String AUTHORITY = "com.ixvotec.tiles2.ipc";
    private static final Uri URI = Uri.parse("content://" + AUTHORITY);
    private static final String METHOD_INVOKE = "invoke";
    private static final String KEY_VALUES = "values";
    private static final String KEY_RESULT = "result";

    /**
     * Keyed by client id; filled in onCreate and only read afterwards.
     */
    private final SparseArray<BaseIpcHandler> mHandlers = new SparseArray<>();

    @Override
    public boolean onCreate() {
        // Id 1 is the only registered id, so a client must return 1 from getIpcId; any other id
        // gets null from invoke.
        register(1, new CloudConfigClient.IpcRequestHandler());
        return true;
    }

    private void register(int id, BaseIpcHandler handler) {
        // Attached before it is stored, so the handler already has a context when its first
        // request arrives.
        handler.attach(getContext());
        mHandlers.put(id, handler);
    }

    /** The handler's answer, or null when there is none. */
    public static String invoke(ContentValues values, IpcClient client) {
        Bundle extras = new Bundle();
        extras.putParcelable(KEY_VALUES, values);
        // The client's id travels as a decimal string in the arg parameter, and call parses it
        // back.
        Bundle result = GameApp.mContext.getContentResolver()
                .call(URI, METHOD_INVOKE, String.valueOf(client.getIpcId()), extras);
        // Null when call returned no Bundle (wrong method, no extras or unknown id), and also when
        // the handler itself answered null.
        return result == null ? null : result.getString(KEY_RESULT);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_INVOKE.equals(method) || extras == null) {
            return null;
        }
        // A non-numeric arg makes parseInt throw NumberFormatException; invoke always writes a
        // number here.
        BaseIpcHandler handler = mHandlers.get(Integer.parseInt(arg));
        if (handler == null) {
            return null;
        }
        Bundle result = new Bundle();
        // ContentValues is Parcelable, so the request survives the Bundle trip between processes.
        result.putString(KEY_RESULT, handler.handleRequest((ContentValues) extras.getParcelable(KEY_VALUES)));
        return result;
    }
}

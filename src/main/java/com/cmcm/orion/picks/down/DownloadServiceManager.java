/*
 * Starts and binds the download service once per process. init sets mBinding under the lock, so
 * later calls do nothing; the connection callback then sets mInitialized, and isInitialized reads
 * that flag without taking the lock.
 */
package com.cmcm.orion.picks.down;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cmcm.orion.picks.init.DownloadService;

/** Starts the download service (when its start mode says so) and binds it; initialized once it is connected. */
public class DownloadServiceManager {
    private static final DownloadServiceManager sInstance = new DownloadServiceManager();
    /**
     * Volatile because the connection callbacks write it while isInitialized reads it without the
     * lock.
     */
    private volatile boolean mInitialized;
    private boolean mBinding;

    public static DownloadServiceManager getInstance() {
        return sInstance;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public synchronized void init(Context context) {
        // mBinding is never reset, so after a disconnect no new bind is made here;
        // BIND_AUTO_CREATE lets the system reconnect.
        if (mBinding) {
            return;
        }
        mBinding = true;
        Context app = context.getApplicationContext();
        DownloadService.startServiceIfNeeded(app);
        app.bindService(new Intent(app, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mInitialized = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared while the service is gone; isInitialized reports false until
                // onServiceConnected runs again.
                mInitialized = false;
            }
        }, Context.BIND_AUTO_CREATE);
    }
}

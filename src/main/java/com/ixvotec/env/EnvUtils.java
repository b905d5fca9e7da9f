package com.ixvotec.env;

import android.content.Context;
import android.os.Environment;

import com.ixvotec.util.device.DeviceUtils;

/**
 * The build's channel and the storage places of the device.
 */
public class EnvUtils {

    /** The channel that DeviceUtils keeps (Chanel.dat), as a number; 0 when it is not one. */
    public static int getChannelId(Context context) {
        try {
            return Integer.parseInt(DeviceUtils.getChannel(context).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The external storage directory's path, or the app's own files dir when none is mounted. */
    @SuppressWarnings("deprecation")
    public static String getExternalStorageDirectory(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }
}

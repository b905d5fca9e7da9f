/* Stand-in: the GDT ad SDK's logger (com.qq.e.comm.util.GDTLogger), which no registry serves. */
package com.qq.e.comm.util;

import android.util.Log;

public class GDTLogger {
    public static void i(String msg) {
        Log.i("GDTLogger", msg);
    }
}

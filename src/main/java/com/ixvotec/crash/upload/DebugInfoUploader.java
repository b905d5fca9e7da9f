/*
 * Builds a form post on a new thread. The form carries the debug type, the user and social ids,
 * the device's Android id and the version code, plus the logcat file when NativeUtil provides one.
 * Whatever the poster answers is turned into 1 or 0 and passed to the native game through the
 * platform bridge.
 */
package com.ixvotec.crash.upload;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.tile2.export.FormFile;
import com.ixvotec.tile2.export.HttpPoster;
import com.ixvotec.util.NativeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the game's debug information (who asked, and the logcat) to the report server, then
 * hands the result, 1 for sent and 0 for failed, back to the game.
 */
public class DebugInfoUploader {

    private static final String REPORT_URL = "https://reports.example/report";

    public static void uploadDebugInfo(final Context context, final String debugType, final String userId,
                                       final String socialId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "debug");
                // String.valueOf turns a null argument into the text "null", so the map never
                // holds a null value.
                params.put("debug_type", String.valueOf(debugType));
                params.put("user_id", String.valueOf(userId));
                params.put("social_id", String.valueOf(socialId));
                params.put("uuid", NativeUtil.getAndroidId());
                params.put("version", NativeUtil.getVersionCode());
                FormFile[] files = null;
                File logcat = NativeUtil.getLogcat(context);
                // With no log file, files stays null and the form is posted without a file part.
                if (logcat != null && logcat.exists()) {
                    FormFile logFile = new FormFile();
                    logFile.setFile(logcat);
                    logFile.setFormName("log");
                    files = new FormFile[] { logFile };
                }
                String res = HttpPoster.post(REPORT_URL, params, files);
                // Any non-empty answer counts as sent; an empty or null answer counts as failed,
                // whatever the body says.
                NativeUtil.getPlatformBridge().onDebugInfoUploadRes(TextUtils.isEmpty(res) ? 0 : 1);
            }
        }).start();
    }
}

/*
 * Runs a diagnostic report as a started service: it collects log files, zips them, uploads them as
 * a multipart form, then broadcasts completion and stops. onStartCommand accepts intents with the
 * dumpinfo action or with no action, and passes each one to a new thread so the file and network
 * work runs off the main thread. doReport sets the order: capture logcat, build the zip in the
 * cache directory, post it, delete the temporary files, send the finish broadcast, then stopSelf.
 * The deleteContents and copyDirectory helpers are not called on the report path.
 */
package com.ixvotec.tile2.export;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.ixvotec.env.EnvUtils;
import com.ixvotec.util.NativeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DumpReportService extends Service {

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent infoIntent, int flags, int startId) {
        Log.d("DumpReportService", "DumpInfoReceiver recived action");
        if (infoIntent != null) {
            String action = infoIntent.getAction();
            // Unlike the receiver, an intent with no action also starts a report. A null intent,
            // which the system passes when it restarts a sticky service, is skipped.
            if (action == null || "com.ixvotec.tile2.export.dumpinfo".equals(action)) {
                startReport(infoIntent);
            } else {
                Log.d("DumpReportService", "receive invalid action " + action);
            }
        }
        // Returns Service's default start mode.
        return super.onStartCommand(infoIntent, flags, startId);
    }

    /**
     * Each start gets its own thread. Concurrent starts run doReport in parallel and write to the
     * same fixed zip path in the cache directory.
     */
    private void startReport(final Intent infoIntent) {
        // support info report
        new Thread(new Runnable() {

            @Override
            public void run() {
                doReport(infoIntent);
            }
        }).start();
    }

    private void doReport(Intent infoIntent) {
        Log.d("DumpReportService", "report start");
        File logcatFile = getLogcatFile();
        File aimsFile = compressLogs(logcatFile);
        if (aimsFile != null) {
            postReport(infoIntent, aimsFile);
            // The zip is deleted after the post no matter what the server answered, because the
            // response is only logged; HttpPoster returns "" on any failure.
            aimsFile.delete();
        } else {
            Log.d("DumpReportService", "zip file failed");
        }
        if (logcatFile != null) {
            logcatFile.delete();
        }

        // The finish broadcast and stopSelf also run when zipping failed, so the caller is
        // notified in every case.
        sendFinishBroadcast(infoIntent);
        Log.d("DumpReportService", "report finished stopping self");
        this.stopSelf();
    }

    private File getLogcatFile() {
        // NativeUtil may return null here; compressLogs and doReport both check for that before
        // using the file.
        return NativeUtil.getLogcat(DumpReportService.this);
    }

    /**
     * Only regular files directly inside files/ whose names end in .txt or .bak are added;
     * subdirectories are not searched.
     */
    private boolean isLogFile(String fileName) {
        return fileName.endsWith(".txt") || fileName.endsWith(".bak");
    }

    private void collectFiles(String appRootPath, ArrayList<String> infos) {
        File dataFile = new File(appRootPath, "files");
        if (!dataFile.exists() || !dataFile.isDirectory()) {
            return;
        }
        File[] subFiles = dataFile.listFiles();
        for (File subFile : subFiles) {
            if (!subFile.isFile()) {
                continue;
            }
            String name = subFile.getName();
            if (isLogFile(name)) {
                String logPath = subFile.getAbsolutePath();
                infos.add(logPath);
            }
        }
    }

    /**
     * Paths are added whether or not they exist; ZipCompressor writes nothing for a missing plain
     * file and still counts it as a success. Returns the zip only if compression reports true and
     * the file exists, otherwise null.
     */
    private File compressLogs(File logcatFile) {
        String externalStorage = EnvUtils.getExternalStorageDirectory(this);

        // The name is fixed, so each run overwrites the previous zip in the cache directory.
        final String destFile = getCacheDir().getAbsolutePath() + "/1234556.log.zip";
        String appRootPath = getFilesDir().getParentFile().getAbsolutePath();
        ArrayList<String> infos = new ArrayList<String>();
        infos.add(externalStorage + File.separator + "ccrash");
        if (logcatFile != null) {
            infos.add(logcatFile.getAbsolutePath());
        }
        infos.add(appRootPath + "/shared_prefs");
        infos.add(appRootPath + "/app_deep_cloud_config");
        collectFiles(appRootPath, infos);
        // /data/anr is added only if it exists, and it is then zipped recursively as a directory.
        File anrFile = new File("/data/anr");
        if (anrFile.exists()) {
            infos.add(anrFile.getAbsolutePath());
        }
        ZipCompressor zipCompressor = new ZipCompressor();
        // compressedFile is true when any listed path went through without error. If every path is
        // missing, each one returns true, and the result is true with an empty zip.
        if (zipCompressor.compressedFile(infos, destFile)) {
            File zipFile = new File(destFile);
            if (zipFile.exists()) {
                Log.d("DumpReportService", "compress files success");
                return zipFile;
            }
        } else {
            Log.d("DumpReportService", "compress files failed");
        }
        return null;
    }

    private void postReport(Intent infoIntent, File aimsFile) {
        String actionUrl = "https://reports.example/report";
        // A field whose value is null is omitted by HttpPoster, so optional values need no check
        // here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", "YOUR_APP_ID");
        params.put("chanel", "0");
        params.put("type", "feedback");
        params.put("model", Build.MODEL);
        params.put("sysversion", "android_" + Build.VERSION.SDK_INT);
        params.put("uuid", NativeUtil.getAndroidId());
        params.put("version", NativeUtil.getVersionCode());
        params.put("syslang", NativeUtil.getLanguageCode());
        // Without a "content" extra, getStringExtra returns null and the field is left out of the
        // form.
        params.put("content", infoIntent.getStringExtra("content"));
        params.put("havelog", "yes");
        params.put("auto_category", "307");
        // The zip is sent under the form field "log", and the zip's own file name becomes the
        // uploaded file name.
        FormFile logFile = new FormFile();
        logFile.setFile(aimsFile);
        logFile.setFormName("log");
        String res = HttpPoster.post(actionUrl, params, new FormFile[] { logFile });
        Log.d("DumpReportService", "post server res: " + res);
    }

    /**
     * Toast.makeText needs a thread with a Looper, so this must not be called from the report
     * thread.
     */
    public void toastTip(final String info) {
        Toast.makeText(DumpReportService.this, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * The intent is made explicit only when both finish_pkg and finish_cls extras are present;
     * finish_act supplies the action and may be null.
     */
    private void sendFinishBroadcast(Intent receiveIntent) {
        String finishPkg = receiveIntent.getStringExtra("finish_pkg");
        String finishCls = receiveIntent.getStringExtra("finish_cls");
        String finishAct = receiveIntent.getStringExtra("finish_act");
        Intent intent = new Intent();
        if (finishPkg != null && finishCls != null) {
            intent.setClassName(finishPkg, finishCls);
        }
        intent.setAction(finishAct);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Same depth-first emptying as the receiver's helper, logged under this service's tag.
     */
    public static boolean deleteContents(File dir) {
        boolean success = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    success &= deleteContents(file);
                }

                if (!file.delete()) {
                    Log.d("DumpReportService", "Failed to delete " + file);
                    success = false;
                }
            }
        }
        return success;
    }

    private boolean isNotLibDir(String fileName) {
        return !fileName.equalsIgnoreCase("lib");
    }

    /**
     * Same recursive copy as the receiver's helper, skipping entries named "lib" and ignoring
     * per-file failures.
     */
    public void copyDirectory(File sourceLocation, File targetLocation) {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                if (isNotLibDir(children[i])) {
                    copyDirectory(new File(sourceLocation, children[i]),
                            new File(targetLocation, children[i]));
                }
            }
        } else {
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(sourceLocation);
                out = new FileOutputStream(targetLocation);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                // ignore
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    }catch(Exception e) {}
                }
                if (out != null) {
                    try {
                        out.close();
                    }catch (Exception e) {}
                }
            }
        }
    }

}

/*
 * Checks for a newer version by sending the package name and installed version code to the update
 * server on the background thread. Each successful answer is kept in preferences. hasNewVersion
 * and showUpdateDialog read that stored answer, not the live one, and compare its version code
 * with the installed one. showUpdateDialog also counts how often each version was offered without
 * being asked for. The dialog hands the download to UpdateService over a bound connection and
 * shows its progress, but installs a downloaded APK directly when its MD5 matches.
 */
package com.ixvotec.game.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.game.update.download.UpdateService;
import com.ixvotec.game.update.model.UpdateInfo;
import com.ixvotec.game.update.util.ApkFileUtils;
import com.ixvotec.game.update.util.Logger;
import com.ixvotec.game.update.util.SystemUtils;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.Md5Util;
import com.ixvotec.util.thread.BackgroundThread;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;

/**
 * Asks the update server for the newest version, keeps its answer, and offers it in the update dialog.
 */
public class UpdateChecker {

    private static final String CHECK_URL = "http://update.example/whitetile2/check";
    private static final String PREFS = "game_update";
    private static final String KEY_UPDATE_INFO = "update_info";
    /**
     * Holds the local day number of the last check, or -1 after setCheckUpdateOnce(false).
     */
    private static final String KEY_CHECK_DAY = "check_day";
    /**
     * Prefix of the per-version counters; for example, version 42 counts its unasked offers under
     * prompt_count_42.
     */
    private static final String KEY_PROMPT_COUNT = "prompt_count_";

    /**
     * Volatile, so a change made on any thread is seen by the main thread when it checks this
     * before showing the dialog.
     */
    private static volatile boolean gaming;

    public interface UpdateCheckListener {
        void onUpdate(UpdateInfo updateInfo);
    }

    /** While a game is in progress no update dialog is shown. */
    public static void setGameState(boolean isGaming) {
        gaming = isGaming;
    }

    /** True when the last answer of the server names a version newer than the installed one. */
    public static boolean hasNewVersion(Context context) {
        return isNewer(context, getUpdateInfo(context));
    }

    /** The main page asks for a check once a day: true sets today as checked. */
    public static void setCheckUpdateOnce(Context context, boolean checked) {
        // For example, a true call on local day 19000 stores 19000, and getCheckUpdateOnce stays
        // true until local midnight.
        prefs(context).edit().putLong(KEY_CHECK_DAY, checked ? today() : -1).apply();
    }

    public static boolean getCheckUpdateOnce(Context context) {
        // True only when the stored day equals today's local day number; the stored -1 never
        // matches.
        return prefs(context).getLong(KEY_CHECK_DAY, -1) == today();
    }

    /** The player's own check: a newer version opens the update dialog over the game. */
    public static void checkUpdate(Context context) {
        // A negative network type counts as no connection: the check stops with a toast and no
        // request is sent.
        if (SystemUtils.getNetworkType(context) < 0) {
            Toast.makeText(context, R.string.update_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Not background and initiative: a failure is toasted, and the dialog ignores the prompt
        // limit; no listener is passed.
        checkUpdate(context, false, true, AppActivity.getActivityRef(), null);
    }

    /**
     * Asks the server on the background thread. On the main thread then: a newer version goes to the
     * listener and, with an activity, to the update dialog; a failed request is told only to an
     * initiative check.
     */
    public static void checkUpdate(Context context, final boolean background, final boolean initiative,
                                   final Activity activity, final UpdateCheckListener listener) {
        // The background work and its toasts use the application context, so the posted tasks do
        // not hold on to the context passed in.
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                String response = request(CHECK_URL + "?pkg=" + app.getPackageName()
                        + "&ver=" + SystemUtils.getVersionCode(app));
                Logger.d("checkUpdate background=" + background + " answer=" + response);
                final UpdateInfo info = UpdateInfo.generateUpdateInfo(response);
                // Only an answer that parses and carries code 0 is stored, so a failed request
                // leaves the previous answer in place.
                if (info != null && info.code == 0) {
                    prefs(app).edit().putString(KEY_UPDATE_INFO, response).apply();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info == null || info.code != 0) {
                            if (initiative) {
                                Toast.makeText(app, R.string.net_error, Toast.LENGTH_SHORT).show();
                            }
                        } else if (isNewer(app, info)) {
                            if (listener != null) {
                                listener.onUpdate(info);
                            }
                            if (activity != null) {
                                // showUpdateDialog reads the answer back from preferences; apply
                                // updates the in-memory copy at once, so the answer stored just
                                // before is already visible there.
                                showUpdateDialog(activity, initiative);
                            }
                        }
                    }
                });
            }
        });
    }

    public static void startUpdateService(Context context, boolean background, boolean initiative) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_background", background);
        bundle.putBoolean("is_initiative", initiative);
        UpdateService.startUpdateService(context, bundle);
    }

    /** True when the APK of this version is already downloaded and whole. */
    public static boolean checkLocalUpdate(Context context, UpdateInfo info) {
        String path = ApkFileUtils.getApkPath(context, info, false);
        // Compares the expected MD5 with the file's own; a null path gives false, and a partial or
        // corrupt file gives a different MD5.
        return path != null && TextUtils.equals(info.apkMD5, Md5Util.fileToMD5(path));
    }

    /**
     * Offers the known newer version. Unasked (not initiative), it is offered at most maxPromptCount
     * times per version.
     */
    public static void showUpdateDialog(Activity activity, boolean initiative) {
        UpdateInfo info = getUpdateInfo(activity);
        // Returns while a game runs, when the activity is finishing, or when the stored answer
        // names no newer version, so a version that is already installed is never offered.
        if (gaming || activity.isFinishing() || !isNewer(activity, info)) {
            return;
        }
        SharedPreferences prefs = prefs(activity);
        int prompts = prefs.getInt(KEY_PROMPT_COUNT + info.newVerCode, 0);
        if (!initiative) {
            // Example: with maxPromptCount 2, unasked calls show the dialog twice and store 1,
            // then 2; the third call returns. Asked calls neither test nor raise the count.
            if (prompts >= info.maxPromptCount) {
                return;
            }
            // Raised before showing, so the count tracks offers even if the dialog is closed at
            // once.
            prefs.edit().putInt(KEY_PROMPT_COUNT + info.newVerCode, prompts + 1).apply();
        }
        new UpdateDialog(activity, info).show();
    }

    private static boolean isNewer(Context context, UpdateInfo info) {
        // Compares version codes only; a missing or unparsable answer counts as not newer.
        return info != null && info.newVerCode > SystemUtils.getVersionCode(context);
    }

    private static UpdateInfo getUpdateInfo(Context context) {
        return UpdateInfo.generateUpdateInfo(prefs(context).getString(KEY_UPDATE_INFO, null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static long today() {
        // Shifts UTC millis by the zone's offset before dividing by one day's millis, so the day
        // number changes at local midnight; for example, in UTC+8, 20:00 UTC already counts as the
        // next day.
        return (System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis()))
                / (24L * 60 * 60 * 1000);
    }

    /** The body of a GET, or null when the request fails. */
    private static String request(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 gives null, the same as a network error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Reads everything into memory before decoding, so UTF-8 characters split across
                // buffers decode whole.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            // Every exception ends in null, so request never throws into the background task.
            Logger.e(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The update dialog: the new version's text and "update now". Off Wi-Fi it asks first; the
     * download runs in UpdateService, bound here for its progress, which installs it when whole.
     */
    private static class UpdateDialog extends Dialog implements View.OnClickListener, ServiceConnection,
            UpdateService.DownloadListener, DialogInterface.OnDismissListener {

        private final Activity activity;
        private final UpdateInfo info;
        private UpdateService service;
        /**
         * True from the service connection until dismiss; onDismiss clears it so the service is
         * unbound at most once.
         */
        private boolean bound;

        UpdateDialog(Activity activity, UpdateInfo info) {
            super(activity, R.style.updatedialog);
            this.activity = activity;
            this.info = info;
            setContentView(R.layout.dialog_whiltetile_update);
            // A forced update cannot be cancelled with back, and its close button is hidden below.
            setCancelable(!info.forceUpdate);
            if (!TextUtils.isEmpty(info.title)) {
                ((TextView) findViewById(R.id.dialog_whiltetileupdate_content_tvtitle)).setText(Html.fromHtml(info.title));
            }
            if (!TextUtils.isEmpty(info.updateDes)) {
                ((TextView) findViewById(R.id.dialog_whiltetileupdate_content_tvdesc)).setText(Html.fromHtml(info.updateDes));
            }
            View close = findViewById(R.id.dialog_whiltetileupdate_imclose);
            close.setVisibility(info.forceUpdate ? View.GONE : View.VISIBLE);
            close.setOnClickListener(this);
            findViewById(R.id.dialog_whiltetileupdate_btnupdate).setOnClickListener(this);
            findViewById(R.id.dialog_cancel).setOnClickListener(this);
            findViewById(R.id.dialog_continue_update).setOnClickListener(this);
            setOnDismissListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_whiltetileupdate_btnupdate) {
                // Update now: a whole local APK is installed at once; otherwise the download
                // starts directly on Wi-Fi, and any other network first shows the continue
                // question.
                if (checkLocalUpdate(activity, info)) {
                    SystemUtils.install(activity, ApkFileUtils.getApkPath(activity, info, false));
                } else if (SystemUtils.isWifiAvailable(activity)) {
                    startDownload();
                } else {
                    show(R.id.lay_continue);
                }
            } else if (id == R.id.dialog_continue_update) {
                startDownload();
            } else {
                // Close, cancel and any other clicked view dismiss the dialog, and onDismiss then
                // unbinds the service.
                dismiss();
            }
        }

        /** Shows one of the dialog's three parts: the content, the Wi-Fi question or the progress. */
        private void show(int part) {
            findViewById(R.id.dialog_whiltetileupdate_content).setVisibility(
                    part == R.id.dialog_whiltetileupdate_content ? View.VISIBLE : View.GONE);
            // The update button follows the content's visibility, so it is hidden during the
            // question and during the progress.
            findViewById(R.id.dialog_whiltetileupdate_btnupdate).setVisibility(
                    part == R.id.dialog_whiltetileupdate_content ? View.VISIBLE : View.GONE);
            findViewById(R.id.lay_continue).setVisibility(part == R.id.lay_continue ? View.VISIBLE : View.GONE);
            findViewById(R.id.dialog_whiltetileupdate_progresslayout).setVisibility(
                    part == R.id.dialog_whiltetileupdate_progresslayout ? View.VISIBLE : View.GONE);
        }

        private void startDownload() {
            show(R.id.dialog_whiltetileupdate_progresslayout);
            // A later download reuses the bound service; the first one binds, and
            // onServiceConnected starts the download.
            if (service != null) {
                service.download(info, true);
            } else {
                UpdateService.bindUpdateService(activity, this);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Set first, so a dismiss from here on unbinds.
            bound = true;
            service = ((UpdateService.DownloadBinder) binder).getService();
            service.setOnProgressListener(this);
            service.download(info, true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true, so dismiss still unbinds; only detaching the progress listener is
            // skipped.
            service = null;
        }

        @Override
        public void onProgress(long total, long current) {
            // 100L keeps the product a long; for example 54525952 of 83886080 bytes gives 65
            // percent, while the kilobyte text divides each value by 1024.
            int percent = (int) (100L * current / total);
            ((ProgressBar) findViewById(R.id.dialog_whiltetileupdate_progressbar)).setProgress(percent);
            ((TextView) findViewById(R.id.dialog_whiltetileupdate_tvloadpercent)).setText(percent + "%");
            ((TextView) findViewById(R.id.dialog_whiltetileupdate_progresslayout_tvloadadvance)).setText(
                    activity.getString(R.string.progressadvance, current / 1024, total / 1024));
        }

        @Override
        public void onFail() {
            Toast.makeText(activity, R.string.update_net_error, Toast.LENGTH_SHORT).show();
            // Returns to the content part, so update now can be pressed again.
            show(R.id.dialog_whiltetileupdate_content);
        }

        @Override
        public void onSuccess() {
            // Dismissing also detaches the listener and unbinds the service through onDismiss.
            dismiss();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (service != null) {
                // Detached before unbinding, so a running download no longer calls into the closed
                // dialog.
                service.setOnProgressListener(null);
            }
            if (bound) {
                bound = false;
                activity.unbindService(this);
            }
        }
    }
}

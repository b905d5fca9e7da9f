/*
 * Shows a list of ads for one position id, leaving out apps that are already installed, and opens
 * a dialog where the user installs or opens the chosen app. startActivity puts the posid and the
 * two ranks into the intent. onCreate builds the views and then handleIntent uses cached ads or
 * loads them, switching the screen between loading, empty, offline and list states. onAdClicked
 * and the dialog's actions start installs, opens and download resumes through OrionScoreUtil and
 * AdDownHelper. Their callbacks come back through onScoreResult or the inner download callback,
 * which update the dialog while mIsDialogShowing is true and otherwise show a toast or do nothing.
 * mAdList is shared with the download callback under the class-wide lock.
 */
package com.cmcm.orion.picks.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.down.DownloadController;
import com.cmcm.orion.picks.impl.AdAdapter;
import com.cmcm.orion.picks.impl.AdDialogView;
import com.cmcm.orion.picks.impl.AdManager;
import com.cmcm.orion.picks.internal.DownloadTask;
import com.cmcm.orion.picks.internal.loader.AdItem;
import com.cmcm.orion.utils.NetworkUtil;
import com.cmcm.orion.utils.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrionScoreAppsActivity extends Activity implements View.OnClickListener, AdRequestCallback {

    /**
     * startActivity sets only the posid and the two ranks, so a title is applied only when some
     * other intent carries KEY_TITLE.
     */
    private static final String KEY_POSID = "key_posid";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_RANK_INSTALL = "key_rank_install";
    private static final String KEY_RANK_OPEN = "key_rank_open";
    /**
     * Tells onScoreResult whether a result came from an install callback or an open callback.
     */
    private static final int SCORE_RESULT_FOR_INSTALL = 1;
    private static final int SCORE_RESULT_FOR_OPEN = 2;


    /**
     * States for updateLoadingStatus; each one sets the visibility of the list, the loading panel,
     * its image, its tips text and the retry button.
     */
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_NO_CONTENT = 2;
    private static final int STATUS_NO_NETWORK = 3;
    private static final int STATUS_SUCCESS = 4;

    private String mPosid;
    private String mTitle;
    /**
     * Read from the intent with a default of 1 and passed to AdDialogView when ensureDialog first
     * builds it, so a later change made through onNewIntent does not reach a dialog that already
     * exists.
     */
    private int mRankInstall;
    private int mRankOpen;
    private TextView mTitleView;
    private ImageView mBackView;

    private ListView mAppList;
    private AdAdapter mAdapter;
    private AlertDialog mDialog;
    private AdDialogView mDialogView;

    private View mLoadingView;
    private ImageView mLoadingImg;
    private TextView mLoadingTips;
    private TextView mLoadingRetry;

    /**
     * Set to true by showDialog and to false by hideDialog and the dismiss listener; it decides
     * whether results go to the dialog or to a toast.
     */
    private boolean mIsDialogShowing = false;
    /**
     * Each get...Callback call replaces these with a new callback bound to one ad, so they always
     * hold the latest one handed out.
     */
    private OrionScoreUtil.ScoreCallback mAdOpenCallback;
    private OrionScoreUtil.ScoreCallback mAdInstallCallback = null;
    /**
     * Filtered ad list, written by updateList and searched by the download callback, both under
     * the OrionScoreAppsActivity.class lock.
     */
    private List<AdItem> mAdList;
    /**
     * Created lazily by getDownloadCallBack and then reused for every download resume.
     */
    private OrionScoreAppsDownloadCallBack mDownloadCallBack;


    /**
     * Starts a load for posid with no callback, so nothing on this screen is told about the
     * result.
     */
    public static void preloadAd(String posid) {
        AdManager.getInstance().loadAds(posid, null);
    }

    /**
     * Does nothing when the context is null or the posid is empty. Starting an activity from a
     * context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK, which is why that flag is
     * added.
     */
    public static void startActivity(Context context, String posid, int rankInstall, int rankOpen) {
        if (context == null || TextUtils.isEmpty(posid)) {
            return;
        }
        Intent intent = new Intent(context, OrionScoreAppsActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        intent.putExtra(KEY_POSID, posid);
        intent.putExtra(KEY_RANK_INSTALL, rankInstall);
        intent.putExtra(KEY_RANK_OPEN, rankOpen);
        context.startActivity(intent);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.osa_activity);
        // initView must run first, because handleIntent writes to mTitleView and
        // updateLoadingStatus touches the list and loading views.
        initView();
        handleIntent(getIntent());
    }

    private void initView() {
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        mTitleView.setText(R.string.osa_title);
        mBackView = (ImageView) findViewById(R.id.title_bar_back_icon);
        mBackView.setOnClickListener(this);

        mAppList = (ListView) findViewById(R.id.osa_apps_list);
        // The ranks are read here, before handleIntent stores them, so that the adapter shows them.
        mAdapter = new AdAdapter(this, getIntent().getIntExtra(KEY_RANK_INSTALL, 1), getIntent().getIntExtra(KEY_RANK_OPEN, 1));
        mAppList.setAdapter(mAdapter);

        mLoadingView = findViewById(R.id.osa_loading_layout);
        mLoadingImg = (ImageView) findViewById(R.id.osa_loading_img);
        mLoadingTips = (TextView) findViewById(R.id.osa_loading_tips);
        mLoadingRetry = (TextView) findViewById(R.id.osa_loading_retry);
        mLoadingRetry.setOnClickListener(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * A null intent (from the retry button) skips every read and just reloads using the stored
     * mPosid. A null or empty result sets STATUS_NO_CONTENT and sends a report when the network is
     * up, and sets STATUS_NO_NETWORK, which shows retry, when it is down.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra(KEY_POSID)) {
                mPosid = intent.getStringExtra(KEY_POSID);
            }
            if (intent.hasExtra(KEY_TITLE)) {
                mTitle = intent.getStringExtra(KEY_TITLE);
                mTitleView.setText(mTitle);
            }
            if (intent.hasExtra(KEY_RANK_INSTALL)) {
                mRankInstall = intent.getIntExtra(KEY_RANK_INSTALL, 1);
            }
            if (intent.hasExtra(KEY_RANK_OPEN)) {
                mRankOpen = intent.getIntExtra(KEY_RANK_OPEN, 1);
            }
        }
        // first, use any ads already available for this posid
        List<AdItem> result = AdManager.getInstance().getCachedAds(mPosid);
        if (result != null && !result.isEmpty()) {
            updateLoadingStatus(STATUS_SUCCESS);
            updateList(result);
        } else {
            updateLoadingStatus(STATUS_LOADING);
            AdManager.getInstance().loadAds(mPosid, new AdRequestCallback() {
                @Override
                public void onResult(String posid, List<AdItem> adItems) {
                    if (adItems != null && !adItems.isEmpty()) {
                        updateLoadingStatus(STATUS_SUCCESS);
                        updateList(adItems);
                    } else {
                        boolean conn = NetworkUtil.isNetworkAvailable(OrionScoreAppsActivity.this);
                        if (conn) {
                            updateLoadingStatus(STATUS_NO_CONTENT);
                            AdEnvironment.doOtherReport(OrionScoreAppsActivity.this, 2, "Reward_AppWall_NOAD", null);
                        } else {
                            updateLoadingStatus(STATUS_NO_NETWORK);
                        }
                    }
                }
            });
        }
    }

    /**
     * Keeps only ads whose package is not installed; for example, 5 ads with 2 of them installed
     * leave 3 for the adapter. STATUS_SUCCESS is set before this filtering, so if every ad is
     * installed the list shows but is empty. A null or empty input keeps the previous mAdList and
     * hands it to the adapter again.
     */
    private void updateList(List<AdItem> adItems) {
        synchronized (OrionScoreAppsActivity.class) {
            if (adItems != null && !adItems.isEmpty()) {
                if (mAdList != null) {
                    mAdList.clear();
                }
                mAdList = new ArrayList<AdItem>();
                for (AdItem item : adItems) {
                    if (!PackageUtils.isInstalled(this, item.getPkg())) {
                        mAdList.add(item);
                    }
                }
            }
            mAdapter.setData(mAdList);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Only STATUS_LOADING starts the spinner animation, and only STATUS_NO_NETWORK shows retry.
     * STATUS_SUCCESS hides the whole panel without clearing the animation, and any other value
     * changes nothing.
     */
    private void updateLoadingStatus(int status) {
        switch (status) {
            case STATUS_LOADING:
                mAppList.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                // show animation
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.osa_loading_animation);
                mLoadingImg.startAnimation(anim);
                mLoadingImg.setVisibility(View.VISIBLE);
                mLoadingTips.setVisibility(View.VISIBLE);
                mLoadingRetry.setVisibility(View.GONE);
                mLoadingTips.setText(R.string.osa_loading_tips);
                break;
            case STATUS_NO_CONTENT:
                mAppList.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingImg.clearAnimation();
                mLoadingImg.setVisibility(View.GONE);
                mLoadingTips.setVisibility(View.VISIBLE);
                mLoadingRetry.setVisibility(View.GONE);
                mLoadingTips.setText(R.string.osa_no_reward_apps_tips);
                break;
            case STATUS_NO_NETWORK:
                mAppList.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingImg.clearAnimation();
                mLoadingImg.setVisibility(View.GONE);
                mLoadingTips.setVisibility(View.VISIBLE);
                mLoadingRetry.setVisibility(View.VISIBLE);
                mLoadingTips.setText(R.string.osa_no_network_error);
                break;
            case STATUS_SUCCESS:
                mAppList.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_back_icon) {
            finish();
        } else if (id == R.id.osa_loading_retry) {
            // Passing null makes handleIntent keep the stored posid and ranks and only load the
            // ads again.
            handleIntent(null); // reload.
        }
    }

    /**
     * Reports the action with code 2. An installed app is opened only when the network is up. For
     * an app that is not installed, OrionScoreUtil is called only when DownloadController already
     * has download info for the ad; otherwise the click just opens the dialog.
     */
    public void onAdClicked(OrionNativeAd ad) {
        OrionScoreUtil.onAdActioned(ad.getRawAd(), 2);
        AdItem adItem = ad.getRawAd();
        // Built first: an install result may come back at once, and it reads the dialog view.
        ensureDialog();

        if (PackageUtils.isInstalled(this, adItem.getPkg())) {
            // open app
            boolean conn = NetworkUtil.isNetworkAvailable(this);
            if (conn) {
                OrionScoreUtil.openAdForAppWall(adItem,
                        getAdOpenCallback(adItem));
            } else {
                // The dialog is shown only at the end of this method, so when it is not yet
                // showing, updateDialogStatus ignores this call.
                updateDialogStatus(6, adItem, 100);
            }

        } else {
            //installing or preinstalling

            if (DownloadController.getInstance(this).getDownloadInfo(adItem, adItem.getPosid()) != null) {
                //预下载
                OrionScoreUtil.onAdDownloaded(adItem);
                OrionScoreUtil.recordInstallingAdForAppWall(adItem,
                        getAdInstallCallback(adItem));
            }

        }

        // Binding happens before showDialog, so the dialog opens with this ad's content.
        if (mDialogView != null) {
            mDialogView.bindAd(ad);
        }

        AdEnvironment.doOtherReport(this, 2, "Reward_Ad_Click", null);
        showDialog();

    }

    /**
     * Created for each ad, so that its result names that ad; the latest is kept here.
     */
    private OrionScoreUtil.ScoreCallback getAdInstallCallback(final AdItem ad) {
        synchronized (OrionScoreAppsActivity.class) {
            mAdInstallCallback = new OrionScoreUtil.ScoreCallback() {
                @Override
                public void onFinished(int code, HashMap<String, String> extraMsg) {
                    // install app by user
                    Log.d("OrionScore", "onFinished: install app by user: code = " + code);
                    // The error stays empty when extraMsg is null; when the map has no "error"
                    // key, get returns null and that null is passed on.
                    String error = "";
                    if (extraMsg != null) {
                        error = extraMsg.get("error");
                    }
                    onScoreResult(SCORE_RESULT_FOR_INSTALL, ad, code, error);
                }
            };

            return mAdInstallCallback;
        }
    }

    /**
     * Builds the dialog once and returns the same instance afterwards. It locks on this instance,
     * not on the class-wide lock that updateList uses. The themed two-argument Builder constructor
     * exists only from API 11, which is why there are two branches.
     */
    public synchronized AlertDialog ensureDialog() {
        if (mDialog != null) {
            return mDialog;
        }

        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(this, R.style.OSA_DIALOG);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        mDialogView = new AdDialogView(this, mRankInstall, mRankOpen);
        mDialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.setView(mDialogView);
        mDialog = builder.create();
        mDialog.setCancelable(true);
        // The back key can cancel the dialog, but a touch outside it cannot.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // hide() does not fire this listener, so hideDialog clears the flag itself; this
                // runs when the dialog is cancelled or dismissed.
                mIsDialogShowing = false;
            }
        });
        mDialogView.setListener(this);
        return mDialog;
    }

    @Override
    public void onCloseBtn() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged(); // refresh list item states
        }
        hideDialog();
    }

    @Override
    public void onActionClicked(OrionNativeAd ad, int status) {
        OrionScoreUtil.onAdActioned(ad.getRawAd(), 2);
        AdItem adItem = ad.getRawAd();
        if (status == 3) {
            //install
            boolean conn = NetworkUtil.isNetworkAvailable(this);
            if (conn) {
                OrionScoreUtil.installAdForAppWall(adItem,
                        getAdInstallCallback(adItem));
            } else {
                updateDialogStatus(6, adItem, 100);
            }
            return;
        }

        if (status == 4) {
            boolean conn = NetworkUtil.isNetworkAvailable(this);
            if (conn) {
                OrionScoreUtil.openAdForAppWall(adItem,
                        getAdOpenCallback(adItem));
                mAdapter.markAdOpened(ad);
            } else {
                updateDialogStatus(6, adItem, 100);
            }

            return;
        }

        if (status == 2) {
            AdDownHelper.resumeDownload(adItem, getDownloadCallBack());
            return;
        }

        if (status == 5) {
            Log.d("ORIONADSDK", "onActionClicked: status = " + status);
            String pkg = adItem.getPkg();
            // getLaunchIntentForPackage returns null when the package has no launcher entry, and
            // in that case only the dialog status changes.
            Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            updateDialogStatus(5, adItem, 100);
            return;
        }

        if (status == 1) {
            boolean conn = NetworkUtil.isNetworkAvailable(this);
            if (conn) {
                AdDownHelper.resumeDownload(adItem, getDownloadCallBack());
            } else {
                updateDialogStatus(6, adItem, 100);
            }
            return;
        }
    }


    /**
     * Same pattern as getAdInstallCallback, but the result is tagged SCORE_RESULT_FOR_OPEN.
     */
    private OrionScoreUtil.ScoreCallback getAdOpenCallback(final AdItem ad) {
        synchronized (OrionScoreAppsActivity.class) {
            mAdOpenCallback = new OrionScoreUtil.ScoreCallback() {
                @Override
                public void onFinished(int code, HashMap<String, String> extraMsg) {
                    // open app by user
                    Log.d("OrionScore", "onFinished: open app: code = " + code);
                    String error = "";
                    if (extraMsg != null) {
                        error = extraMsg.get("error");
                    }
                    onScoreResult(SCORE_RESULT_FOR_OPEN, ad, code, error);
                }
            };

            return mAdOpenCallback;
        }
    }

    /**
     * Success sets dialog status 4 for an install or 5 for an open, or shows a toast when the
     * dialog is hidden. A failure shows the error in the dialog; when the dialog is hidden, a
     * toast shows the no-network text if offline and the raw error otherwise.
     */
    private void onScoreResult(int resultType, AdItem ad, int code, String error) {
        if (resultType == SCORE_RESULT_FOR_INSTALL) {
            // tips is formatted before the branch, so mDialogView must already exist whenever an
            // install result arrives, even if the dialog is hidden.
            String tips = String.format(getString(R.string.osad_open_tips), mDialogView.getRank(ad));
            if (code == 0) {
                if (mIsDialogShowing) {
                    updateDialogStatus(4, ad, 100);
                } else {
                    Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
                }
            } else {
                if (mIsDialogShowing) {
                    updateDialogErrorMessage(6, ad, error);
                } else {
                    boolean conn = NetworkUtil.isNetworkAvailable(this);
                    if (!conn) {
                        Toast.makeText(this, R.string.osa_no_network_error, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (resultType == SCORE_RESULT_FOR_OPEN) {
            if (code == 0) {
                if (mIsDialogShowing) {
                    updateDialogStatus(5, ad, 100);
                } else {
                    Toast.makeText(this, R.string.osad_opened_tips, Toast.LENGTH_LONG).show();
                }
            } else {
                if (mIsDialogShowing) {
                    updateDialogErrorMessage(6, ad, error);
                } else {
                    boolean conn = NetworkUtil.isNetworkAvailable(this);
                    if (!conn) {
                        Toast.makeText(this, R.string.osa_no_network_error, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the dialog view exists and the dialog is showing, so progress and
     * results that arrive while it is hidden are dropped.
     */
    private void updateDialogStatus(int status, AdItem item, int progress) {
        if (mDialogView != null && mIsDialogShowing) {
            mDialogView.updateStatus(status, item, progress);
        }
    }

    /**
     * The status argument is not passed on; only the item and the error text reach the dialog
     * view.
     */
    private void updateDialogErrorMessage(int status, AdItem item, String error) {
        if (mDialogView != null && mIsDialogShowing) {
            mDialogView.showErrorMessage(item, error);
        }
    }

    public void showDialog() {
        Dialog dialog = ensureDialog();
        if (dialog != null) {
            // The flag is set before show() so that results arriving right away are routed to the
            // dialog.
            mIsDialogShowing = true;
            dialog.show();
        }
    }

    public void hideDialog() {
        mIsDialogShowing = false;
        if (mDialog != null) {
            // hide() keeps the dialog so that ensureDialog can reuse it; the dismiss listener does
            // not run here.
            mDialog.hide();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged(); // refresh list item states
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.release();
        }

        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Created lazily so that every resumed download shares one callback object.
     */
    public IDownloadCallback getDownloadCallBack() {
        if (mDownloadCallBack == null) {
            mDownloadCallBack = new OrionScoreAppsDownloadCallBack();
        }
        return mDownloadCallBack;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports code 0 on resume and an event named after onCreate; onPause reports code 1.
        AdEnvironment.doOtherReport(this, 0, null, null);
        AdEnvironment.doOtherReport(this, 2, "OrionScoreAppsActivity_onCreate", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdEnvironment.doOtherReport(this, 1, null, null);
    }

    /**
     * Turns download states into dialog statuses: downloading becomes 1, paused 2, finished 3 (and
     * the download is recorded), installed 4, and failed becomes 6 when offline or 2 otherwise.
     */
    public class OrionScoreAppsDownloadCallBack implements IDownloadCallback {

        @Override
        public void success(String sPkgname, String sApkPath) {
            Log.d("OrionScore", "success: pkgName = " + sPkgname + "; filePath = " + sApkPath);
        }

        @Override
        public boolean ctrlDownloadPause(String sPkgname) {
            // Always returns false, whatever the package.
            return false;
        }

        @Override
        public void onDownloadProgress(String sPkgname, int progress, int status) {
            Log.d("OrionScore", "onDownloadProgress: pkgName = " + sPkgname
                    + "; status = " + status + "; progress = " + progress);
            // This is null when the package is not in mAdList, and that null item is passed on to
            // the dialog view.
            AdItem adItem = getAd(sPkgname);
            if (status == DownloadTask.STATUS_DOWNLOADING) {
                updateDialogStatus(1, adItem, progress);
            } else if (status == DownloadTask.STATUS_PAUSED) {
                updateDialogStatus(2, adItem, progress);
            } else if (status == DownloadTask.STATUS_FINISHED) {
                updateDialogStatus(3, adItem, 100);
                OrionScoreUtil.onAdDownloaded(adItem);
            } else if (status == DownloadTask.STATUS_INSTALLED) {
                updateDialogStatus(4, adItem, 100);
            } else if (status == DownloadTask.STATUS_FAILED) {
                boolean conn = NetworkUtil.isNetworkAvailable(OrionScoreAppsActivity.this);
                if (!conn) {
                    updateDialogStatus(6, adItem, progress);
                } else {
                    updateDialogStatus(2, adItem, progress);
                }
            }
        }


        /**
         * Searches mAdList in order and returns the first ad whose package matches. It returns
         * null for an empty name, an empty list or no match, and holds the class-wide lock that
         * updateList also uses.
         */
        private AdItem getAd(String pkgName) {
            if (TextUtils.isEmpty(pkgName)) {
                return null;

            }
            synchronized (OrionScoreAppsActivity.class) {
                if (mAdList == null || mAdList.isEmpty()) {
                    return null;
                }
                for (AdItem item : mAdList) {
                    if (pkgName.equals(item.getPkg())) {
                        return item;
                    }
                }
                return null;
            }

        }
    }

}

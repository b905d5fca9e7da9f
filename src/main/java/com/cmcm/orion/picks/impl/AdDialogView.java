/*
 * Shows one reward app's state in a dialog and routes its two buttons. bindAd fills the texts and
 * takes the starting status from the device: installed, a downloaded file, or the download task's
 * state. updateStatus and showErrorMessage later accept events only for the bound app's package.
 * show stores the status that onAction reads, so the action button always acts on the last status
 * shown.
 */
package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.api.AdDownHelper;
import com.cmcm.orion.picks.api.OrionNativeAd;
import com.cmcm.orion.picks.down.DownloadController;
import com.cmcm.orion.picks.internal.DownloadTask;
import com.cmcm.orion.picks.internal.loader.AdItem;
import com.cmcm.orion.utils.PackageUtils;

/**
 * The points wall's dialog for one reward app. Its status says what the action button does: 0
 * download, 1 downloading (with the progress), 2 resume the download, 3 install, 4 open (the install
 * was scored), 5 opened (the open was scored), 6 a network error. A download is started through the
 * ad's own click; every other action goes to the listener's onActionClicked with the status, and
 * the close button to its onCloseBtn.
 */
public class AdDialogView extends FrameLayout {
    private final int mRankInstall;
    private final int mRankOpen;
    private AdRequestCallback mListener;
    private OrionNativeAd mAd;
    /**
     * The status last passed to show, one of 0 to 6; onAction decides what the button does from
     * it.
     */
    private int mStatus;
    private final TextView mStatusText;
    private final ProgressBar mProgress;
    private final Button mAction;

    public AdDialogView(Context context, int rankInstall, int rankOpen) {
        super(context);
        mRankInstall = rankInstall;
        mRankOpen = rankOpen;
        LayoutInflater.from(context).inflate(R.layout.osad_dialog, this);
        mStatusText = (TextView) findViewById(R.id.osad_status);
        mProgress = (ProgressBar) findViewById(R.id.osad_progress);
        mAction = (Button) findViewById(R.id.osad_action);
        mAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        findViewById(R.id.osad_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseBtn();
                }
            }
        });
    }

    public void setListener(AdRequestCallback listener) {
        mListener = listener;
    }

    public void bindAd(OrionNativeAd ad) {
        mAd = ad;
        ((TagImageView) findViewById(R.id.osad_icon)).setImageUrl(ad.getIconUrl());
        ((TextView) findViewById(R.id.osad_title)).setText(ad.getTitle());
        ((TextView) findViewById(R.id.osad_desc)).setText(ad.getAdBody());
        ((TextView) findViewById(R.id.osad_reward)).setText(getContext().getString(R.string.osad_reward, mRankInstall, mRankOpen));
        // The progress goes to show with the status; show displays the bar only for statuses 1 and
        // 2.
        show(currentStatus(), AdDownHelper.getProgress(ad.getRawAd()));
    }

    /** The bound app's state: installed, downloaded, or its download's. */
    private int currentStatus() {
        AdItem item = mAd.getRawAd();
        // The checks run in this order: an installed app wins over a downloaded file, and a
        // downloaded file wins over the task's state, so an app installed from an earlier download
        // shows 4, not 3.
        if (PackageUtils.isInstalled(getContext(), item.getPkg())) {
            return 4;
        }
        if (DownloadController.getInstance(getContext()).getDownloadedFile(item, item.getPosid()) != null) {
            return 3;
        }
        switch (AdDownHelper.getStatus(item)) {
            case DownloadTask.STATUS_DOWNLOADING:
                return 1;
            case DownloadTask.STATUS_PAUSED:
            // A paused and a failed download both offer resume; any other task state, including no
            // task, offers a fresh download.
            case DownloadTask.STATUS_FAILED:
                return 2;
            default:
                return 0;
        }
    }

    private void onAction() {
        if (mAd == null) {
            return;
        }
        // After a network error the status is worked out again from the device, so a retry acts as
        // the real state would: a paused download goes to the listener as 2 instead of starting
        // over.
        if (mStatus == 6) {
            mStatus = currentStatus();
        }
        if (mStatus == 0) {
            // The ad's own click starts the download, and the button switches to downloading at 0%
            // at once, before any progress event arrives.
            mAd.handleClick();
            show(1, 0);
        } else if (mListener != null) {
            // Statuses 1 to 6 go to the listener, 6 only when the recomputed state is not 0; with
            // no listener set, the tap does nothing.
            mListener.onActionClicked(mAd, mStatus);
        }
    }

    /** A status for the bound app; another app's is left alone. */
    public void updateStatus(int status, AdItem item, int progress) {
        // Matched by package name; nothing happens when no ad is bound or the item is null.
        if (mAd != null && item != null && item.getPkg().equals(mAd.getPkg())) {
            show(status, progress);
        }
    }

    public void showErrorMessage(AdItem item, String error) {
        if (mAd != null && item != null && item.getPkg().equals(mAd.getPkg())) {
            mStatusText.setText(error);
        }
    }

    /** The points for opening the app, which the install's tip names. */
    public int getRank(AdItem item) {
        // Ignores the item and returns the open points that the dialog was built with.
        return mRankOpen;
    }

    private void show(int status, int progress) {
        mStatus = status;
        // The bar shows while a download runs or waits to resume, so a paused download keeps its
        // progress visible.
        mProgress.setVisibility(status == 1 || status == 2 ? VISIBLE : GONE);
        mProgress.setProgress(progress);
        Context c = getContext();
        // Tips start empty, so statuses other than 4, 5 and 6 clear any earlier text, including an
        // error that showErrorMessage set.
        String tips = "";
        if (status == 1) {
            mAction.setText(c.getString(R.string.osad_downloading, progress));
        } else if (status == 2) {
            mAction.setText(R.string.osad_resume);
        } else if (status == 3) {
            mAction.setText(R.string.osad_install);
        } else if (status == 4 || status == 5) {
            mAction.setText(R.string.osad_open);
            // The open points fill the tip's format; with rankOpen 10, the tip names 10.
            tips = status == 4 ? String.format(c.getString(R.string.osad_open_tips), getRank(mAd.getRawAd()))
                    : c.getString(R.string.osad_opened_tips);
        } else if (status == 6) {
            mAction.setText(R.string.osa_retry);
            tips = c.getString(R.string.osa_no_network_error);
        } else {
            // Status 0 and any value outside 1 to 6 show the download action.
            mAction.setText(R.string.osad_download);
        }
        mStatusText.setText(tips);
    }
}

/*
 * A base activity for reward screens that sends coin requests to the reward host and can show a
 * loading dialog while they run. Both request methods build a parameter map with device_id and
 * imei, wrap the caller's LoadCallback in a DismissingCallback tied to the current loadingDialog,
 * and pass it to RewardSdk.getNetworking().makeRequest. The wrapper forwards the result and then
 * dismisses that dialog, and onDestroy dismisses whatever dialog is still showing.
 */
package panda.keyboard.emoji.commercial;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.cmcm.orion.picks.api.ScoreUserData;
import panda.keyboard.emoji.commercial.earncoin.widget.RequestLoadingDialog;
import panda.keyboard.emoji.commercial.utils.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RewardsBaseActivity extends AppCompatActivity {
    /**
     * Only the latest dialog is kept; showDialog dismisses and replaces any earlier one.
     */
    private RequestLoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void requestLotteryInfo(int type, LoadCallback callback) {
        // This overload never shows a dialog.
        requestLotteryInfo(type, callback, false);
    }


    protected void requestLotteryInfo(int type, LoadCallback callback, boolean showDialog) {
        if (showDialog) {
            // Passing false here clears the background of the lottery dialog.
            showDialog(false);
        }
        String imei = DeviceUtils.getIMEI();
        String httpHost =  RewardSdk.getRewardSDKEnv().getHost();
        String deviceId = ScoreUserData.getInstance().getDeviceId();
        String url = "/coin/lottery_info";
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", deviceId);
        map.put("imei", imei);
        // When showDialog is false, the wrapper still gets whatever dialog the field last held. If
        // that is null, nothing is dismissed on completion.
        DismissingCallback dialogHolder =  new DismissingCallback(callback);
        dialogHolder.setDialog(loadingDialog);
        RewardSdk.getNetworking().makeRequest(httpHost, url, map, dialogHolder);
    }

    protected void requestBox(int type, int level, LoadCallback callback, boolean showDialog) {
        if (showDialog) {
            showDialog(true);
        }
        String httpHost =  RewardSdk.getRewardSDKEnv().getHost();
        String deviceId = ScoreUserData.getInstance().getDeviceId();
        String imei = DeviceUtils.getIMEI();
        String url = "/coin/box";
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", deviceId);
        map.put("imei", imei);
        // The level is sent as a decimal string; for example, level 3 becomes "3".
        map.put("level", ""+level);
        DismissingCallback dialogHolder =  new DismissingCallback(callback);
        dialogHolder.setDialog(loadingDialog);
        RewardSdk.getNetworking().makeRequest(httpHost, url, map, dialogHolder);
    }

    /**
     * With ignoreBackground true the dialog keeps its default background; with false the
     * background is set to null.
     */
    private void showDialog(boolean ignoreBackground) {
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        loadingDialog = new RequestLoadingDialog(this);
        // set null background
        if (!ignoreBackground) {
            loadingDialog.setBackground(null);
        }
        loadingDialog.show();
    }

    private void dismissDialog() {
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the activity.
        dismissDialog();
        super.onDestroy();
    }

    /**
     * Wraps a LoadCallback so the loading dialog is dismissed after the caller's handler has run,
     * on success and on error alike.
     */
    private class DismissingCallback implements LoadCallback {
        private LoadCallback callback;
        /**
         * The reference is weak, so a pending request does not stop the dialog, and through it the
         * activity, from being collected.
         */
        private WeakReference<DialogInterface> dialogRef;

        public DismissingCallback(LoadCallback callback) {
            this.callback = callback;
        }

        public void setDialog(DialogInterface dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onLoadSuccess(String data) {
            // The caller gets the data first; the dialog is dismissed only after that call
            // returns.
            if (null != callback) {
                callback.onLoadSuccess(data);
            }
            if (null != dialogRef) {
                DialogInterface dialogInterface = dialogRef.get();
                if (null != dialogInterface) {
                    dialogInterface.dismiss();
                }
            }
        }

        @Override
        public void onLoadError(int errorCode) {
            // The error path mirrors onLoadSuccess: forward the code, then dismiss the dialog if
            // it is still reachable.
            if (null != callback) {
                callback.onLoadError(errorCode);
            }
            if (null != dialogRef) {
                DialogInterface dialogInterface = dialogRef.get();
                if (null != dialogInterface) {
                    dialogInterface.dismiss();
                }
            }
        }
    }
}

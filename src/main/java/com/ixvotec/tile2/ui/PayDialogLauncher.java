/*
 * Shows a non-cancelable confirmation dialog on the engine activity and routes the player's
 * choice. OK starts a third-party payment, and Cancel reports a cancel to the same callback.
 */
package com.ixvotec.tile2.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvotec.pay.IProduct;
import com.ixvotec.pay.PayAgentHolder;
import com.ixvotec.pay.PayCallback;

/** Asks the player to confirm a small purchase before the third-party agent bills it. */
public class PayDialogLauncher {

    public static void startPayConfirmDialog(final String id, String title, String priceInfo, final PayCallback callback) {
        // Needs the engine activity to be alive, since the dialog is built on getActivityRef; with
        // setCancelable(false) only the two buttons close it.
        new AlertDialog.Builder(AppActivity.getActivityRef())
                .setTitle(title)
                .setMessage(priceInfo)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Bills one unit of the product id, handing the callback to the
                        // third-party agent.
                        PayAgentHolder.createInstance().getThirdPartyPay().pay(id, 1, callback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel carries a product object that knows only its id.
                        callback.onPayCancel(new IProduct() {
                            @Override
                            public String getProductId() {
                                return id;
                            }
                        }, 0);
                    }
                })
                .show();
    }
}

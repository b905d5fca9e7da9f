/*
 * Adapts the mobile billing flow to the PayAgent interface; only onCreate, getByProductId and pay
 * do work, and the lifecycle hooks are empty. pay keeps the caller's PayCallback in a static
 * field, looks up the raw id and forwards both ids to CmgameSDKUtil. Later, payFail, payCancel and
 * sendOrder report back through that stored callback, tagged with platform id 9. Each pay call
 * replaces the stored callback.
 */
package com.ixvotec.pay.YdPay.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ixvotec.pay.IProduct;
import com.ixvotec.pay.PayAgent;
import com.ixvotec.pay.PayCallback;
import com.ixvotec.pay.ProductInfo;
import com.ixvotec.pay.YdPay.cmgamesdk.CmgameSDKUtil;

public class MobPayAgentHolder {

    /**
     * Platform id sent with every failure, cancel and order report.
     */
    public static final int PLATFORM_ID_CMBILLING = 9;
    /**
     * Null until the first pay call, so reports made earlier are dropped; each pay overwrites it,
     * so late results go to the newest callback.
     */
    public static PayCallback sPayCallback;
    /**
     * Fail and cancel reports return this as their product id string, for example "-1" while it
     * keeps its initial value.
     */
    private static int sCurrentPackageId = -1;

    private MobPayAgentHolder() {
    }

    public static PayAgent get() {
        return sPayAgent;
    }

    private static PayAgent sPayAgent = new PayAgent() {

        @Override
        public void onStart(Activity activity) {

        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public void onRestart(Activity activity) {
        }

        @Override
        public void onPause(Activity activity) {

        }

        @Override
        public void onStop(Activity activity) {
        }

        @Override
        public void onDestroy(Activity activity) {

        }

        @Override
        public void onNewIntent(Intent intent) {

        }

        @Override
        public void onCreate(Activity activity) {
            CmgameSDKUtil.onCreate(activity);
        }

        @Override
        public String[] getSyncReqArgs() {
            return null;
        }

        @Override
        public ProductInfo getByProductId(String productId) {
            return MobProductInfoGenerator.getProductInfo(productId);
        }

        @Override
        public void pay(String encodedUniqueProductId, int packageId, PayCallback callback) {
            sPayCallback = callback;
            String rawproductid = MobProductInfoGenerator.getRawProductId(encodedUniqueProductId);
            if (!TextUtils.isEmpty(encodedUniqueProductId)) {
                CmgameSDKUtil.pay(encodedUniqueProductId,rawproductid);
            }
        }

        @Override
        public void exitGame(Activity activity) {
            super.exitGame(activity);
        }
    };

    /**
     * Extra args go to the callback unchanged; does nothing if no callback is stored.
     */
    public static void payFail(String... args) {
        if (sPayCallback != null) {
            sPayCallback.onPayFailed(new IProduct() {
                @Override
                public String getProductId() {
                    return ""+sCurrentPackageId;
                }
            }, PLATFORM_ID_CMBILLING, args);
        }
    }

    public static void payCancel(String... args) {
        if (sPayCallback != null) {
            sPayCallback.onPayCancel(new IProduct() {
                @Override
                public String getProductId() {
                    return ""+sCurrentPackageId;
                }
            }, PLATFORM_ID_CMBILLING, args);
        }
    }

    /**
     * The reported IProduct returns the order id, not a product id, from getProductId.
     */
    public static void sendOrder(String mCpOrderId) {
        if (sPayCallback != null) {
            final String info = mCpOrderId;
            sPayCallback.onSendOrderInfo(new IProduct() {
                @Override
                public String getProductId() {
                    return info;
                }
            }, PLATFORM_ID_CMBILLING);
        }
    }

}

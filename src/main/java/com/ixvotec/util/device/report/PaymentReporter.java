package com.ixvotec.util.device.report;

import android.util.Log;

/** Reports a payment event: the action (0: an order was paid), the product id and where the purchase came from. */
public class PaymentReporter {
    private static final String TAG = "PaymentReporter";

    public void report(int action, String productId, int source) {
        Log.i(TAG, "payment action=" + action + " product=" + productId + " source=" + source);
    }
}

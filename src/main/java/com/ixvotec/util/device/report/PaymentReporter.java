package com.ixvotec.util.device.report;

import com.ixvotec.tile2.GameApp;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/** Reports a payment to the analytics: the action (0: an order was paid), the product id and the purchase's source. */
public class PaymentReporter {

    public void report(int action, String productId, int source) {
        Map<String, String> event = new HashMap<String, String>();
        event.put("action", String.valueOf(action));
        event.put("product", productId);
        event.put("source", String.valueOf(source));
        MobclickAgent.onEvent(GameApp.mContext, "payment", event);
    }
}

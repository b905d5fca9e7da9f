package com.ixvotec.pay;

/** The result of a pay agent's purchase; platformId names the agent. */
public interface PayCallback {
    void onPaySuccess(IProduct product, int platformId, String... args);

    void onPayFailed(IProduct product, int platformId, String... args);

    void onPayCancel(IProduct product, int platformId, String... args);

    /** The purchase is paid; the product carries the order id for the game to verify. */
    void onSendOrderInfo(IProduct product, int platformId);
}

package com.ixvotec.pay;

import android.app.Activity;

import com.ixvotec.pay.DxPay.pay.DianXinPay;
import com.ixvotec.pay.YdPay.pay.MobPayAgentHolder;
import com.ixvotec.pay.YdPay.pay.MobProductInfoGenerator;
import com.ixvotec.pay.YdPay.util.GameExitHelper;

/** This build's agents: the telecom SMS pay and the mobile billing as the third-party pay. */
public class PayAgentHolder extends AbsPayAgentHolder {
    private static PayAgentHolder sInstance;

    private PayAgentHolder() {
    }

    public static synchronized AbsPayAgentHolder createInstance() {
        if (sInstance == null) {
            sInstance = new PayAgentHolder();
        }
        return sInstance;
    }

    public static boolean isSupportMobilePay() {
        return createInstance().getSMSPay() != null;
    }

    public static boolean isSupportThirdPartyPay() {
        return createInstance().getThirdPartyPay() != null;
    }

    @Override
    public PayAgent getSMSPay() {
        return DianXinPay.getInstance();
    }

    @Override
    public PayAgent getThirdPartyPay() {
        return MobPayAgentHolder.get();
    }

    @Override
    public void generateProductInfo() {
        MobProductInfoGenerator.generateProductInfo();
    }

    /** The mobile billing SDK asks the player to confirm the exit. */
    @Override
    public void exitGame(Activity activity) {
        super.exitGame(activity);
        GameExitHelper.GameExit();
    }
}

package com.ixvotec.pay;

import android.app.Activity;

/** The pay agents a build has: an SMS agent, a third-party agent and a WeChat agent, each null when absent. */
public abstract class AbsPayAgentHolder {

    public abstract PayAgent getSMSPay();

    public abstract PayAgent getThirdPartyPay();

    public PayAgent getXMWechatPay() {
        return null;
    }

    /** Sends the price list to the native game. */
    public abstract void generateProductInfo();

    /** Starts each agent with the game's activity. */
    public void onCreate(Activity activity) {
        PayAgent[] agents = {getSMSPay(), getThirdPartyPay(), getXMWechatPay()};
        for (PayAgent agent : agents) {
            if (agent != null) {
                agent.onCreate(activity);
            }
        }
    }

    /** Whether a game is being played; no agent of this build waits on it. */
    public void onPlayState(boolean isGaming) {
    }

    public void exitGame(Activity activity) {
        if (getThirdPartyPay() != null) {
            getThirdPartyPay().exitGame(activity);
        }
    }

    /** The Baidu channel's exit; this build has no Baidu agent. */
    public void exitBaidu(Activity activity) {
    }
}

package com.cmcm.orion.adsdk;

/** Names of the host's "other" report events (AdEnvironment.doOtherReport). */
public class OtherReport {
    public enum Event {
        LotteryActivity_onCreate,
        Reward_Withraw_Click,
        Reward_Withraw_Fail,
        WithDrawActivity_onCreate,
        WithDrawRecordActivity_onClose,
        WithDrawRecordActivity_onCreate
    }
}

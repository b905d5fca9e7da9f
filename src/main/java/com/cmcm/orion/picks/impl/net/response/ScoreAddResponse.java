package com.cmcm.orion.picks.impl.net.response;

import org.json.JSONObject;

/** A score added: the points it gave and the user's coins and money after it. */
public class ScoreAddResponse extends BaseResponse {
    private final ScoreRewardInfo mRewardInfo = new ScoreRewardInfo();

    public static class ScoreRewardInfo {
        public String increase;
        public String coin;
        public String money;
    }

    public ScoreRewardInfo getRewardInfo() {
        return mRewardInfo;
    }

    @Override
    protected void parseData(JSONObject data) {
        mRewardInfo.increase = data.optString("increase");
        mRewardInfo.coin = data.optString("coin");
        mRewardInfo.money = data.optString("money");
    }
}

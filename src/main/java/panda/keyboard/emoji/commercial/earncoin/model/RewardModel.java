package panda.keyboard.emoji.commercial.earncoin.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The lucky wheel's stage info (/coin/lottery_info): spins done today, the stage ladder and the
 * seconds until it clears.
 */
public class RewardModel {
    @SerializedName("status")
    public int ret;

    @SerializedName("data")
    public DataModel data;

    public static RewardModel fromString(String json) {
        return new Gson().fromJson(json, RewardModel.class);
    }

    public static class DataModel {
        public int completedNum;
        public String maximum_money;
        /** 1 when the wheel's ad is a video first. */
        public int isVideoFirst;
        /** Seconds until the ladder clears. */
        public long clearTime;
        public List<LaddersInfoModel> laddersInfo;

        public int getCompletedNum() {
            return completedNum;
        }

        public static class LaddersInfoModel {
            /** The spins that reach this stage. */
            public int step;
            public int coins;
            /** The coins' money. */
            public String country;
            public boolean canGetReward;
            public boolean alreadyGetReward;
        }
    }
}

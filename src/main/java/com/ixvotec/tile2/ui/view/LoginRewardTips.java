package com.ixvotec.tile2.ui.view;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tiles2.R;

/** The tip that shows the coins a first sign-in gave. */
public class LoginRewardTips {
    private static final int SHOW_TIME = 3000;

    public static void showLoginReward(int coin) {
        TipsToast.showMessageToast(GameApp.mContext.getString(R.string.login_reward_tips, coin), SHOW_TIME,
                R.drawable.message_tag_success, TipsToast.TIPS_LAYOUT_CENTER);
    }
}

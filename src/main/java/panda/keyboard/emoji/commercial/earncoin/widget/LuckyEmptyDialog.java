package panda.keyboard.emoji.commercial.earncoin.widget;

import android.content.Context;

import panda.keybaord.emoji.commercial.R;

/**
 * Tells the user no spins of the wheel are left today; OK closes it.
 */
public class LuckyEmptyDialog extends LotteryResultDialog {

    public LuckyEmptyDialog(Context context) {
        super(context, R.string.lottery_empty);
    }
}

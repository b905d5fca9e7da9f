package panda.keyboard.emoji.commercial.earncoin.widget;

import android.app.Dialog;
import android.content.Context;

import panda.keybaord.emoji.commercial.R;

/**
 * Tells the user a spin of the wheel won nothing this time; OK closes it.
 */
public class LotteryResultDialog extends Dialog {

    public LotteryResultDialog(Context context) {
        this(context, R.string.lottery_result_thanks);
    }

    LotteryResultDialog(Context context, int message) {
        super(context);
        CoinsDialog.setMessageContent(this, 16, null).setText(message);
    }
}

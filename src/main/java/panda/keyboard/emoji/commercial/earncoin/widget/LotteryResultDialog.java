package panda.keyboard.emoji.commercial.earncoin.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;

/**
 * Tells the user a spin of the wheel won nothing this time; OK closes it.
 */
public class LotteryResultDialog extends Dialog {

    public LotteryResultDialog(Context context) {
        this(context, R.string.lottery_result_thanks);
    }

    LotteryResultDialog(Context context, int message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = RewardSdk.getRewardSDKEnv().dp2px(16);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setTextSize(16);
        text.setText(message);
        layout.addView(text);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}

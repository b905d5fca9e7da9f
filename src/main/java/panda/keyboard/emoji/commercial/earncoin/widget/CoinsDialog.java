package panda.keyboard.emoji.commercial.earncoin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;

/**
 * Tells the coins a task earned, and their money; OK closes it. Given a window token, it is
 * attached to that window (see ProgressDialog).
 */
public class CoinsDialog extends Dialog {
    private final TextView coinsText;

    public CoinsDialog(Context context, IBinder windowToken) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = RewardSdk.getRewardSDKEnv().dp2px(16);
        layout.setPadding(padding, padding, padding, padding);
        coinsText = new TextView(context);
        coinsText.setTextSize(18);
        coinsText.setText(context.getString(R.string.coins_earned, 0));
        layout.addView(coinsText);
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
        ProgressDialog.attachToToken(this, windowToken);
    }

    public void setCoins(int coins, String money) {
        String text = getContext().getString(R.string.coins_earned, coins);
        if (money != null && !money.isEmpty()) {
            text += "\n" + getContext().getString(R.string.coins_money, money);
        }
        coinsText.setText(text);
    }
}

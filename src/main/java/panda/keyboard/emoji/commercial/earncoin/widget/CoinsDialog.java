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
        coinsText = setMessageContent(this, 18, null);
        coinsText.setText(context.getString(R.string.coins_earned, 0));
        ProgressDialog.attachToToken(this, windowToken);
    }

    /**
     * The layout of the module's dialogs built in code: a message above an OK button, which closes
     * the dialog and then tells onOk, if given. Returns the message's view.
     */
    public static TextView setMessageContent(final Dialog dialog, float textSize, final View.OnClickListener onOk) {
        Context context = dialog.getContext();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = RewardSdk.getRewardSDKEnv().dp2px(16);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setTextSize(textSize);
        layout.addView(message);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onOk != null) {
                    onOk.onClick(v);
                }
            }
        });
        layout.addView(ok);
        dialog.setContentView(layout);
        return message;
    }

    public void setCoins(int coins, String money) {
        String text = getContext().getString(R.string.coins_earned, coins);
        if (money != null && !money.isEmpty()) {
            text += "\n" + getContext().getString(R.string.coins_money, money);
        }
        coinsText.setText(text);
    }
}

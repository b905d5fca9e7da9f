package panda.keyboard.emoji.commercial.earncoin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.earncoin.server.AdCallback;

/**
 * Tells the coins a watched video earned. When it closes, the listener hears onAdClosed.
 */
public class WinCoinDialog extends Dialog {
    private final TextView coinsText;
    private AdCallback listener;

    public WinCoinDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = RewardSdk.getRewardSDKEnv().dp2px(16);
        layout.setPadding(padding, padding, padding, padding);
        coinsText = new TextView(activity);
        coinsText.setTextSize(18);
        layout.addView(coinsText);
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
        setWinCoinCount(0);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    public void setWinCoinCount(int coins) {
        coinsText.setText(getContext().getString(R.string.coins_earned, coins));
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }
}

/*
 * Uses CoinsDialog's message-and-OK layout to show the coins earned. Every dismissal, whether from
 * the OK button or otherwise, passes through the dismiss listener and is reported as onAdClosed.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.earncoin.server.AdCallback;

/**
 * Tells the coins a watched video earned. When it closes, the listener hears onAdClosed.
 */
public class WinCoinDialog extends Dialog {
    private final TextView coinsText;
    private AdCallback listener;

    public WinCoinDialog(Activity activity) {
        super(activity);
        coinsText = CoinsDialog.setMessageContent(this, 18, null);
        // Shows 0 coins until setWinCoinCount supplies the real number.
        setWinCoinCount(0);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener is set after construction and may still be null when the dialog
                // closes; then nothing is told.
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

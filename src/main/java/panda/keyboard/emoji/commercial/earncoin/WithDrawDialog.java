package panda.keyboard.emoji.commercial.earncoin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.earncoin.widget.CoinsDialog;

/**
 * The result of a withdrawal: 1 not enough coins, 2 sent, 3 refused with the server's message,
 * 4 another error, 5 WeChat missing or its sign-in failed, 6 the sign-in expired. OK closes it and
 * tells the listener, if there is one.
 */
public class WithDrawDialog extends Dialog {
    public WithDrawDialog(Context context, int resultType, final View.OnClickListener listener, String msg) {
        super(context);
        TextView messageView = CoinsDialog.setMessageContent(this, 16, listener);
        String[] results = context.getResources().getStringArray(R.array.withdraw_results);
        messageView.setText(msg != null ? msg : results[resultType - 1]);
    }
}

package panda.keyboard.emoji.commercial.earncoin;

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
 * The result of a withdrawal: 1 not enough coins, 2 sent, 3 refused with the server's message,
 * 4 another error, 5 WeChat missing or its sign-in failed, 6 the sign-in expired. OK closes it and
 * tells the listener, if there is one.
 */
public class WithDrawDialog extends Dialog {
    public WithDrawDialog(Context context, int resultType, final View.OnClickListener listener, String msg) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = RewardSdk.getRewardSDKEnv().dp2px(16);
        layout.setPadding(padding, padding, padding, padding);
        TextView messageView = new TextView(context);
        messageView.setTextSize(16);
        String[] results = context.getResources().getStringArray(R.array.withdraw_results);
        messageView.setText(msg != null ? msg : results[resultType - 1]);
        layout.addView(messageView);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}

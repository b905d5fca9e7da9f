/*
 * A title-less dialog whose only content is a large, centred, orange TextView. show is overridden
 * to play an 800 ms animation that scales the text from half size to full size on both axes. When
 * the animation ends, the dialog dismisses itself and then passes onAnimationEnd to the listener
 * set through setListener. Set the listener before show so it hears that end.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;

/**
 * Announces the wheel's bonus round: the text grows in, then the dialog closes and the listener
 * hears the animation's end. Each show plays it again.
 */
public class LuckyRewardDialog extends Dialog {
    private final TextView text;
    /**
     * Only onAnimationEnd is forwarded; the adapter's other callbacks never reach it.
     */
    private AnimatorListenerAdapter listener;

    public LuckyRewardDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        text = new TextView(context);
        int padding = RewardSdk.getRewardSDKEnv().dp2px(24);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(24);
        text.setTextColor(0xFFFF8001);
        text.setText(R.string.lottery_reward_bonus);
        setContentView(text);
    }

    public void setListener(AnimatorListenerAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // A new animator on each show, so showing again replays the animation from half size.
        ObjectAnimator grow = ObjectAnimator.ofPropertyValuesHolder(text,
                PropertyValuesHolder.ofFloat("scaleX", .5f, 1f), PropertyValuesHolder.ofFloat("scaleY", .5f, 1f));
        grow.setDuration(800);
        grow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The dialog is dismissed first, so the listener already sees it closed and may
                // show something else.
                dismiss();
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        grow.start();
    }
}

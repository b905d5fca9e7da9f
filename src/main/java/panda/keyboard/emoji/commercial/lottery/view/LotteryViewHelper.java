/*
 * Scales a view about its own centre to 110% and back, without end, until stopWith clears the
 * view's animation.
 */
package panda.keyboard.emoji.commercial.lottery.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * A pulse that draws the eye to a button, until stopped.
 */
public class LotteryViewHelper {

    public static void startWith(View view) {
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        pulse.setDuration(600);
        pulse.setRepeatCount(Animation.INFINITE);
        // REVERSE makes every other 600 ms repeat shrink back to full size, so one grow-and-shrink
        // cycle takes 1.2 s.
        pulse.setRepeatMode(Animation.REVERSE);
        view.startAnimation(pulse);
    }

    public static void stopWith(View view) {
        view.clearAnimation();
    }
}

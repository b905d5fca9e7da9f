/*
 * Parses both texts as US-grouped numbers and animates an int between them over one second,
 * writing each value into the TextView. Every running animator is kept in a shared list until it
 * ends, so cancelAll can stop them all at once.
 */
package panda.keyboard.emoji.commercial.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rolls a number shown in a TextView from its old value to a new one.
 */
public class TextAnimUtil {
    private static final List<ValueAnimator> sRunning = new ArrayList<>();

    public static void startAnimation(final TextView textView, CharSequence from, String to) {
        // Text that doesn't parse counts as 0, so from "" to "1,200" rolls 0 up to 1200; the
        // values shown carry no grouping commas.
        int start = CoinFormatter.formatCharSequence2Number(String.valueOf(from)).intValue();
        int end = CoinFormatter.formatCharSequence2Number(to).intValue();
        final ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sRunning.remove(animator);
            }
        });
        sRunning.add(animator);
        animator.start();
    }

    public static void cancelAll() {
        // Cancelling a started animator fires onAnimationEnd, which removes it from sRunning, so
        // the loop walks a copy of the list.
        for (ValueAnimator animator : new ArrayList<>(sRunning)) {
            animator.cancel();
        }
        sRunning.clear();
    }
}

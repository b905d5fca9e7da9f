/*
 * Pulses a view's bottom margin up by as much as 20 pixels and back, in an endlessly restarting
 * ValueAnimator. The constructor only stores timing. initIfNecessary builds and starts the
 * animator once, with this object as its update listener, and each frame onAnimationUpdate adds
 * the animated value to the margin captured on the first frame. The inner interpolator squeezes
 * each pulse into the first part of a cycle so the view rests between pulses.
 */
package com.ixvotec.util;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

/**
 * 抖动动画
 */
@TargetApi(11)
public class MarginPulseAnimator implements AnimatorUpdateListener {

    private class CosineInterpolator implements TimeInterpolator {

        private float range;

        public CosineInterpolator(float range) {
            this.range = Math.abs(range);
        }

        @Override
        public float getInterpolation(float input) {
            // Inside the first range fraction the curve rises smoothly from 0 to 1: with range
            // 0.4, input 0 gives cos(π)/2+0.5 = 0, input 0.2 gives 0.5 and input 0.4 gives 1;
            // later inputs stay at 1, holding the animation's end value 0.
            if (input <= range) {
                return (float) (Math.cos((1 + input / range) * Math.PI) / 2.0f) + 0.5f;
            }
            return 1;
        }
    }

    private View targetView;
    private int startDelay;
    /**
     * -1 marks the base as not yet read, so the first frame records the real margin and every
     * later frame offsets from it instead of adding up.
     */
    private int baseBottomMargin = -1;
    private int amplitude;
    private ValueAnimator animator;
    private float interpolatorFactor;
    private int duration;

    public MarginPulseAnimator(View targetView, int singlePulseTime, int pulseDelay, int delayFactor, float interpolatorFactor) {
        this.targetView = targetView;
        // Product of both arguments, e.g. delayFactor 3 and pulseDelay 100 give 300 ms;
        // ValueAnimator applies it only before the first cycle, not between repeats.
        this.startDelay = delayFactor * pulseDelay;
        this.duration = singlePulseTime;
        this.interpolatorFactor = interpolatorFactor;
    }

    public void initIfNecessary() {
        if (animator == null) {
            amplitude = 20;
            animator = ValueAnimator.ofInt(0, amplitude, 0);
            animator.setDuration(duration).setStartDelay(startDelay);
            animator.setInterpolator(new CosineInterpolator(interpolatorFactor));
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int val = (Integer) animation.getAnimatedValue();
        MarginLayoutParams layoutParams = (MarginLayoutParams) targetView.getLayoutParams();
        if (-1 == baseBottomMargin) {
            baseBottomMargin = layoutParams.bottomMargin;
        }
        layoutParams.bottomMargin = baseBottomMargin + val;
        targetView.setLayoutParams(layoutParams);
    }

    public void teardown() {
        // The animator field is kept, so a later initIfNecessary call neither rebuilds nor
        // restarts it.
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
        }
    }
}

/*
 * Spins the image without end while it is attached to a window, if rotation was enabled with
 * canDoAnimator. One ObjectAnimator, built in every constructor, turns the view's rotation from 0
 * to 360 degrees each second at a steady speed, restarting at 0 each turn; attaching starts it and
 * detaching cancels it. canDoAnimator(true) has to be called before the view is attached for the
 * spin to start.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class RotateImageView extends AppCompatImageView {
    private ObjectAnimator rotateAnimator;
    private boolean animationEnabled;
    public RotateImageView(Context context) {
        super(context);
        initAnimator();
    }

    public RotateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    public RotateImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    public void canDoAnimator(boolean can) {
        this.animationEnabled = can;
    }

    private void initAnimator() {
        rotateAnimator = ObjectAnimator.ofFloat(this, "rotation",0f, 360f)
                .setDuration(1000);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    private void startRotation() {
        // Skipping start while it is already started keeps a repeated attach from resetting the
        // spin to 0 degrees.
        if (!rotateAnimator.isStarted() && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    private void stopRotation() {
        rotateAnimator.cancel();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationEnabled) {
            stopRotation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animationEnabled) {
            startRotation();
        }
    }
}

/*
 * Draws eight wheel sectors in two alternating colours, each with its prize bitmap, plus sixteen
 * rim lights. The spin is done by rotating the whole view with setRotation. luckyStart and
 * setLuckyPos share spinAnimator, stopped and listener, and setLuckyPos works only after
 * luckyStart has created the endless animator. A separate posted runnable flips blinkOn to swap
 * the colours of the lights.
 */
package panda.keyboard.emoji.commercial.lottery.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * The lucky wheel: eight slots, numbered 1 to 8 clockwise from the top, each with its prize
 * picture. luckyStart turns it without end; setLuckyPos then brings the given slot under the
 * pointer at the top within the given time, and the listener hears the result.
 */
public class LuckySpinView extends View {
    private static final int SLOTS = 8;
    /**
     * Even slots use the first colour and odd slots the second.
     */
    private static final int[] SLOT_COLORS = {0xFFFFF3E0, 0xFFFFE0B2};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final RectF prizeBounds = new RectF();
    /**
     * Index i holds the picture for slot i + 1. Missing or null entries draw a sector with no
     * picture.
     */
    private Bitmap[] prizes = new Bitmap[0];
    private ValueAnimator spinAnimator;
    private GiftBox.LuckySpinListener listener;
    /**
     * True while the wheel is idle; luckyStart is ignored whenever it is false.
     */
    private boolean stopped = true;
    private boolean blinkOn;

    public LuckySpinView(Context context) {
        super(context);
    }

    public LuckySpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupPrizes(Bitmap[] prizes) {
        this.prizes = prizes;
        invalidate();
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Turns the wheel until setLuckyPos names where it stops. */
    public void luckyStart(GiftBox.LuckySpinListener listener) {
        // A second call while spinning is ignored, and the first listener is kept.
        if (!stopped) {
            return;
        }
        stopped = false;
        this.listener = listener;
        listener.onLuckyStart();
        // The turn starts from the current angle, so the wheel does not jump.
        final float base = getRotation();
        spinAnimator = ValueAnimator.ofFloat(0, 360);
        spinAnimator.setDuration(500);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The modulo keeps the angle within 0 to 360 while repeating. For example, base
                // 300 plus animated value 100 gives 40.
                setRotation((base + (float) animation.getAnimatedValue()) % 360);
            }
        });
        spinAnimator.start();
    }

    /** Slows down over durationMs, three more turns, to stop with slot (1 to 8) at the top. */
    public void setLuckyPos(long durationMs, int slot, final int result) {
        // Without an earlier luckyStart, nothing happens and the listener never hears a result.
        if (spinAnimator == null) {
            return;
        }
        // The endless animator has no end listener, so cancelling it triggers nothing else.
        spinAnimator.cancel();
        // Turning clockwise by 360 minus the slot's offset brings that slot to the top. Slot 1
        // gives 0, so the target is 1080. Slot 3, offset 90, gives 270, so the target is 1350.
        final float target = 3 * 360 + (360 - (slot - 1) * (360f / SLOTS)) % 360;
        // The current angle is below 360 and the target is at least 1080, so the wheel turns
        // between 720 and 1440 more degrees.
        spinAnimator = ValueAnimator.ofFloat(getRotation(), target);
        spinAnimator.setDuration(durationMs);
        spinAnimator.setInterpolator(new DecelerateInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRotation((float) animation.getAnimatedValue());
            }
        });
        spinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Folds the angle back into 0 to 360, for example 1350 to 270, so the next
                // luckyStart starts from a small base.
                setRotation(target % 360);
                // Cleared so that another setLuckyPos without a new luckyStart is ignored.
                spinAnimator = null;
                stopped = true;
                // stopped is already true here, so the listener may start a new spin straight
                // away.
                listener.onLuckyEnd(result);
            }
        });
        spinAnimator.start();
    }

    /** The lights on the rim blink in turn, twice a second, while the view is attached. */
    public void startBlink() {
        // Removes the runnable first, so repeated calls do not double the blink rate.
        removeCallbacks(blink);
        post(blink);
    }

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            blinkOn = !blinkOn;
            invalidate();
            // Reschedules itself every 500 ms until onDetachedFromWindow removes it.
            postDelayed(this, 500);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the blink loop once the view is detached.
        removeCallbacks(blink);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The wheel is a circle on the shorter side, centred in the view.
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = size / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / SLOTS;
        for (int i = 0; i < SLOTS; i++) {
            // Slot i + 1 is centred at i * sweep clockwise from the top (-90 degrees on the canvas).
            paint.setColor(SLOT_COLORS[i % 2]);
            // The sector starts half a sweep before its centre. With a sweep of 45, slot 1 runs
            // from -112.5 to -67.5 degrees.
            canvas.drawArc(bounds, -90 + i * sweep - sweep / 2, sweep, true, paint);
            if (i < prizes.length && prizes[i] != null) {
                double angle = Math.toRadians(-90 + i * sweep);
                // The prize is centred at 62% of the radius, and its square box is 36% of the
                // radius wide.
                float px = cx + (float) Math.cos(angle) * radius * .62f;
                float py = cy + (float) Math.sin(angle) * radius * .62f;
                prizeBounds.set(px - radius * .18f, py - radius * .18f, px + radius * .18f, py + radius * .18f);
                canvas.drawBitmap(prizes[i], null, prizeBounds, null);
            }
        }
        // Sixteen lights, 22.5 degrees apart at 94% of the radius. Neighbouring lights swap yellow
        // and red each time blinkOn flips.
        for (int i = 0; i < SLOTS * 2; i++) {
            double angle = Math.toRadians(i * sweep / 2);
            paint.setColor(i % 2 == (blinkOn ? 0 : 1) ? 0xFFFFEB3B : 0xFFE53935);
            canvas.drawCircle(cx + (float) Math.cos(angle) * radius * .94f,
                    cy + (float) Math.sin(angle) * radius * .94f, radius * .03f, paint);
        }
    }
}

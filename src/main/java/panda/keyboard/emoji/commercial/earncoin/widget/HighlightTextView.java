/*
 * Text view that, when enabled, sweeps a highlight bitmap across a reward background shape in a
 * repeating loop. An infinite ValueAnimator drives updateListener, which renders the highlight
 * into an offscreen layer, masks it onto a copy of the background with SRC_IN, and sets the fade
 * alpha. onDraw then paints that result over the text. canDoAnimator must be called before the
 * view is attached, because attach and detach only start or stop the loop when it is already
 * enabled.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import panda.keybaord.emoji.commercial.R;

public class HighlightTextView extends AppCompatTextView {


    private Paint bitmapPaint;
    private Paint maskPaint;
    private PorterDuffXfermode xfermode;

    private Drawable background;
    private Bitmap highlightBitmap;
    private Bitmap backgroundLayer;
    private Bitmap highlightLayer;
    private ValueAnimator animator;

    private boolean animationEnabled;

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        maskPaint = new Paint();
        bitmapPaint = new Paint();
        background = getResources().getDrawable(R.drawable.reward_crop_bg);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        BitmapDrawable highlightDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.button_high_light);
        highlightBitmap = highlightDrawable.getBitmap();
        // Values run past 1.0, so the last part of each 2100 ms cycle draws nothing and leaves a
        // pause before the next sweep; only the first cycle waits the extra 1000 ms.
        animator = ValueAnimator.ofFloat(0.0f, 1.5f);
        animator.setDuration(2100);
        animator.setStartDelay(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        private Canvas layerCanvas, maskCanvas;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            if (value > 1.0f) {
                return;
            }
            int width = getWidth();
            int height = getHeight();
            if (width == 0 || height == 0) {
                return;
            }
            // Maps value 0..1 to an x from minus the highlight width (just off the left edge) to
            // width plus the highlight width (off the right). Example: with width 300 and
            // highlight 50, value 0.5 gives 0.5 * 400 - 50 = 150.
            int backgroundLeft = (int) (value * (width + highlightBitmap.getWidth() * 2) - highlightBitmap.getWidth());

            // Both layers and their canvases are created on the first update that has a nonzero
            // size, then reused for every later frame.
            if (highlightLayer == null) {
                highlightLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            if (backgroundLayer == null) {
                backgroundLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            if (maskCanvas == null) {
                maskCanvas = new Canvas(backgroundLayer);
            }

            background.setBounds(0, 0, width, height);
            // The background is drawn into backgroundLayer first, so the SRC_IN draw below keeps
            // highlight pixels only where the background has coverage.
            background.draw(maskCanvas);

            // Full alpha while the highlight is copied into its layer; the alpha set after that
            // copy is the one onDraw uses.
            bitmapPaint.setAlpha(255);

            if (layerCanvas == null) {
                layerCanvas = new Canvas(highlightLayer);
            }

            layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            layerCanvas.save();
            layerCanvas.translate(backgroundLeft, 0);
            layerCanvas.drawBitmap(highlightBitmap, 0f, 0f, bitmapPaint);
            layerCanvas.restore();
            if (value < 0.5f) {
                bitmapPaint.setAlpha(255);
            } else if (value >= 0.5f && value <= 0.8f) {
                // Fades linearly from 229 at value 0.5 to 0 at 0.8: (0.5 - 0.8) * -3 * 255 =
                // 229.5, truncated to 229.
                bitmapPaint.setAlpha((int) ((value - 0.8f) * -3f * 255));
            } else {
                bitmapPaint.setAlpha(0);
            }

            maskPaint.setXfermode(xfermode);
            maskCanvas.drawBitmap(highlightLayer, 0f, 0f, maskPaint);

            invalidate();
        }
    };

    public void canDoAnimator(boolean cando) {
        animationEnabled = cando;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animationEnabled && backgroundLayer != null && !backgroundLayer.isRecycled()) {
            canvas.drawBitmap(backgroundLayer, 0, 0, bitmapPaint);
        }
    }

    private void stopAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }
    }

    /**
     * The update listener is added on each start; stopAnimator removes all listeners when it
     * cancels a running loop, so reattaching does not stack them.
     */
    private void startAnimator() {
        if (animator != null && !animator.isRunning()) {
            animator.start();
            animator.addUpdateListener(updateListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animationEnabled) {
            startAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationEnabled) {
            stopAnimator();
        }
    }
}

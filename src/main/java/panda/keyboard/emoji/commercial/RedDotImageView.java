/*
 * An image view that can paint a filled red dot near its top-right corner, over the normal image.
 * showRedDot stores the flag and invalidates the view, so onDraw repaints with or without the dot.
 * On API 17 and up, init forces the layout direction to left-to-right.
 */
package panda.keyboard.emoji.commercial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RedDotImageView extends AppCompatImageView {
    /**
     * Shared by all draws; init sets it once to red with anti-aliasing.
     */
    Paint paint;
    boolean redDotShown;

    public RedDotImageView(Context context) {
        super(context);
        init();
    }

    public RedDotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RedDotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        }
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
    }

    /**
     * The change takes effect on the next draw, which invalidate schedules.
     */
    public void showRedDot(boolean shown) {
        redDotShown = shown;
        invalidate();
    }

    public boolean isRedDotShow() {
        return redDotShown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (redDotShown) {
            // The dot is drawn with the canvas origin moved to its centre. With a width of 100,
            // paddingLeft of 8 and dp2px giving 20, x is 92, the centre lands at (82, paddingTop +
            // 10) and the radius is 10.
            int dotDiameter = RewardSdk.getRewardSDKEnv().dp2px(10.0f);
            int x = getWidth() - getPaddingLeft();
            paint.setStrokeWidth(dotDiameter / 2.0f);
            // save and restore keep the translate from affecting any later drawing on this canvas.
            canvas.save();
            canvas.translate(x - dotDiameter / 2.0f, getPaddingTop() + dotDiameter / 2.0f);
            canvas.drawCircle(0, 0, dotDiameter * 1.0f / 2, paint);
            canvas.restore();

        }
    }
}

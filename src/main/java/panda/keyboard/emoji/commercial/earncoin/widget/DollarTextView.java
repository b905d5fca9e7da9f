/*
 * Text view in Montserrat Regular; when the number_animate attribute is true, it counts the first
 * run of digits in its text up from 0 once the text first holds digits. The pre-draw listener
 * finds those digits and hands them to animateToNumber. That method keeps the rest of the text as
 * a format and rewrites the number on each animator frame via CoinFormatter. Detaching cancels the
 * count.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.utils.CoinFormatter;

public class DollarTextView extends AppCompatTextView {

    /**
     * A lazy prefix followed by greedy digits captures the first run of digits: "Earn 25 coins"
     * yields "25".
     */
    private final String numberPattern = "^.*?(\\d+).*?$";
    private ValueAnimator animator;

    private boolean animateNumber = false;

    public DollarTextView(Context context) {
        this(context, null);
    }

    public DollarTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DollarTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Montserrat-Regular.otf"));
        // Views created in code pass null attrs, so animateNumber stays false and they never
        // animate.
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DollarTextView);
            if (typedArray != null) {
                animateNumber = typedArray.getBoolean(R.styleable.DollarTextView_number_animate, false);
                typedArray.recycle();
            }
        }
        if (animateNumber) {
            // Only the draw where the text first contains a digit is skipped. The listener then
            // removes itself, so the count-up runs only once per view.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    final CharSequence text = getText();
                    // While the text is empty or has no digit, the draw goes ahead and the
                    // listener stays registered for the next frame.
                    if (!TextUtils.isEmpty(text)) {
                        final Pattern pattern = Pattern.compile(numberPattern);
                        final Matcher matcher = pattern.matcher(text);
                        if (matcher.find()) {
                            getViewTreeObserver().removeOnPreDrawListener(this);
                            animateToNumber(matcher.group(1));
                            return false;
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Example: text "$25" with target "25" gives the format "$%s", and each frame's value,
     * formatted by CoinFormatter.formatNumber2US, fills the %s. The count waits 1000 ms, then runs
     * for 2000 ms with ease-in-out; a running count is cancelled before a new one starts.
     */
    private void animateToNumber(String targetNumber) {
        int number = CoinFormatter.formatCharSequence2Number(targetNumber).intValue();
        if (animator != null) {
            animator.cancel();
        }
        // the first number in the current text is replaced by the animated value
        final String format = getText().toString().replaceFirst(targetNumber, "%s");
        animator = ValueAnimator.ofInt(0, number);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animateNumber = (int) animation.getAnimatedValue();
                String text = CoinFormatter.formatNumber2US(animateNumber);
                String formatText = String.format(format, text);
                setText(formatText);
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(2000);
        animator.setStartDelay(1000);
        animator.start();
    }

    /**
     * Cancelling leaves whatever value the last frame set as the text.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }
}

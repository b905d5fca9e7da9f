/*
 * Shrinks the text one density step at a time while measuring. It stops when the text, measured as
 * a single line, fits the width spec size, or when the size reaches a floor of 16 times the
 * display density.
 */
package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.cmcm.orion.picks.down.DownloadHelper;

/**
 * Text view that shrinks its text size until the text fits the measured width
 */
public class AutoResizeTextView extends TextView {

    private static final String TAG = "AutoResizeTextView";

    /**
     * Scaled by display density in getMinTextSize, so at density 2 the floor is 32 px.
     */
    private float mMinTextSizeFactor = 16;

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    private float getMinTextSize() {
        final float minTextSize = DownloadHelper.getDensity(getContext()) * mMinTextSizeFactor;
        Log.d(TAG, "getMinTextSize: minTextSize = " + minTextSize);
        return minTextSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final CharSequence text = getText();
        // Read from the same paint the loop shrinks, so a smaller size from an earlier pass
        // carries into the next one.
        float targetTextSize = getTextSize();
        Log.d(TAG, "onMeasure: textSize = " + targetTextSize);
        while (targetTextSize > getMinTextSize()) {
            TextPaint textPaint = getPaint();
            final float textLength = textPaint.measureText(text, 0, text.length());
            Log.d(TAG, "onMeasure: textLength = " + textLength);
            Log.d(TAG, "onMeasure: textViewWidth = " + MeasureSpec.getSize(widthMeasureSpec));
            if (textLength <= MeasureSpec.getSize(widthMeasureSpec)) {
                Log.d(TAG, "onMeasure: targetTextSize = " + targetTextSize);
                break;
            }
            // Steps of one density unit can end just under the floor: at density 2, a size of 33
            // px drops to 31 px and the loop stops.
            targetTextSize -= DownloadHelper.getDensity(getContext());
            Log.d(TAG, "onMeasure: targetTextSize = " + targetTextSize);
            // Only the paint changes here, so super.onMeasure below lays the text out at the
            // reduced size.
            textPaint.setTextSize(targetTextSize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

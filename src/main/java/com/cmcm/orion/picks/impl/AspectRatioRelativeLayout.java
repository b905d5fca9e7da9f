/*
 * Keeps a relative layout at a fixed width-to-height ratio. It measures once as usual, and if the
 * measured shape is off by more than 1%, it corrects one side according to the spec modes. It then
 * measures again with both sides exact.
 */
package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 等比例布局
 *
 */
public class AspectRatioRelativeLayout extends RelativeLayout {
    /**
     * Width divided by height; 0 turns the correction off, since onMeasure then returns after the
     * first pass.
     */
    private float aspectRatio = 16f / 9; // 宽高比(width/height)

    public AspectRatioRelativeLayout(Context context) {
        super(context);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置宽高比, 默认为16:9(1.7778)
     * @param ratio 宽/高
     */
    public void setAspectRatio(float ratio) {
        if (aspectRatio != ratio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (aspectRatio == 0) return;

        int targetWidth = getMeasuredWidth();
        int targetHeight = getMeasuredHeight();
        // Ratio of the wanted shape to the measured shape: at 16:9 a 900x900 measure gives 1.778 /
        // 1 = 1.778, which is over 1, so the box is too tall.
        float ratio = aspectRatio / ((float)targetWidth / targetHeight);
        if (Math.abs(ratio - 1) <= 0.01f) return;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if ((widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST)
                || (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)) {
            // Both sides are constrained alike, so whichever side is too long is shrunk: 900x900
            // becomes 900x506.
            if (ratio > 1) targetHeight = (int)(targetWidth / aspectRatio);
            else targetWidth = (int)(aspectRatio * targetHeight);
        } else if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.UNSPECIFIED) {
            targetHeight = (int) (targetWidth / aspectRatio);
        } else if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST && widthMode == MeasureSpec.UNSPECIFIED) {
            targetWidth = (int) (aspectRatio * targetHeight);
        } else {
            // Only reached when both specs are UNSPECIFIED, which leaves the first measure as it
            // is.
            return;
        }

        // Remeasures so children are laid out in the corrected size.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY)
        );
    }
}

/*
 * Screen size in pixels, and dp-to-pixel conversion, from the context's display metrics.
 */
package com.ixvotec.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, int dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rounds half up for positive values: 10 dp at density 2.75 gives 27.5, plus 0.5,
        // truncated to 28.
        return (int) (dp * metrics.density + 0.5f);
    }
}

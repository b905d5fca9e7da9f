/*
 * Builds the formatted string, finds where the argument first occurs in it, and puts a size span
 * and a colour span over exactly that range.
 */
package panda.keyboard.emoji.commercial.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

/**
 * A string resource formatted with one argument, the argument drawn in its own size and colour.
 */
public class SpannableUtil {

    public static Spannable getSpannable(Context context, int strRes, String arg, float relSize, int color) {
        String text = context.getString(strRes, arg);
        SpannableString spannable = new SpannableString(text);
        // If the argument's text also appears earlier in the resource's own words, that earlier
        // place is the one styled; if it is not found, the text comes back unstyled.
        int start = text.indexOf(arg);
        if (start >= 0) {
            int end = start + arg.length();
            spannable.setSpan(new RelativeSizeSpan(relSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}

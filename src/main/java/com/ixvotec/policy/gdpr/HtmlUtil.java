/*
 * Turns an HTML string into styled text, using the Html.fromHtml overload that takes flags from
 * API 24 on and the older one-argument form below that.
 */
package com.ixvotec.policy.gdpr;

import android.os.Build;
import android.text.Html;

public class HtmlUtil {

    public static CharSequence fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}

/*
 * Makes a run of policy text open its address in a browser when tapped, drawn underlined in the
 * dialog's link color.
 */
package com.ixvotec.policy.gdpr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixvotec.commondialog.R;

/**
 * A link in the policy text: opens its address in the browser.
 */
public class UrlClickSpan extends ClickableSpan {

    private final Context context;

    private final String url;

    public UrlClickSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the browser start from a context that is not an Activity, where
        // startActivity without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app can open the address, startActivity throws; the exception is caught and
        // printed, so the tap does nothing instead of crashing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(context.getResources().getColor(R.color.gdpr_dialog_click_text));
        ds.setUnderlineText(true);
    }
}

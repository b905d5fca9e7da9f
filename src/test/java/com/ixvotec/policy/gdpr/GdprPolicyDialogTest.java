/*
 * Shows the consent dialog over a started game activity under two locales and checks its layout
 * and what agreeing stores. show builds the dialog with a listener that sets a flag on
 * onPositiveClick, then idles the main looper so that work posted while showing has run. consent
 * reads the stored agreement from GdprUtils' preferences. The German locale gives two pages with
 * dots that turn on a timer. The Chinese locale gives one page with a link in its bottom text and
 * a different agree button.
 */
package com.ixvotec.policy.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.ixvotec.commondialog.R;
import com.ixvotec.tile2.ui.AppActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The consent dialog shown over the game, as a game shows it. */
@RunWith(RobolectricTestRunner.class)
public class GdprPolicyDialogTest {

    /**
     * agreed is a one-element array so the anonymous listener can hand a result back to the test.
     */
    private GdprPolicyDialog show(AppActivity activity, final boolean[] agreed) {
        GdprPolicyDialog dialog = new GdprPolicyDialog(activity, 0);
        dialog.setDialogListener(new GdprDialogListener() {
            @Override
            public void onPositiveClick() {
                agreed[0] = true;
            }

            @Override
            public void onNegativeClick() {
            }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static boolean consent(Context context) {
        // Defaults to false, so a preference that was never written counts as no consent.
        return context.getSharedPreferences(GdprUtils.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(GdprUtils.KEY_AGREED, false);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void inTheEuThePagesTurnAndNextRecordsConsent() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        boolean[] agreed = {false};
        GdprPolicyDialog dialog = show(activity, agreed);
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.main_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((android.view.ViewGroup) dialog.findViewById(R.id.dot_layout)).getChildCount());
        // Views 100001 to 100003 are found by plain ids rather than R ids; in this layout 100003
        // is hidden and 100001 is the button clicked below.
        assertEquals(View.GONE, dialog.findViewById(100003).getVisibility());

        // Three seconds of looper time let the timer turn to the second page, and turning pages
        // alone must not record consent.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(consent(activity));

        // Clicking 100001 must call the listener, close the dialog, store consent and log the
        // gdpr_dialog event with action 1 and type 1.
        dialog.findViewById(100001).performClick();
        assertTrue(agreed[0]);
        assertFalse(dialog.isShowing());
        assertTrue(consent(activity));
        assertTrue(MobclickAgent.events.contains("gdpr_dialog {action=1, type=1}"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChinaOnePageWithItsLinksAndAgree() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        boolean[] agreed = {false};
        GdprPolicyDialog dialog = show(activity, agreed);
        assertEquals(1, ((ViewPager) dialog.findViewById(R.id.main_pager)).getAdapter().getCount());
        assertEquals(View.GONE, dialog.findViewById(R.id.dot_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(100001).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(100002).getVisibility());
        TextView desc = (TextView) dialog.findViewById(R.id.bottom_desc);
        Spanned text = (Spanned) desc.getText();
        // The bottom description must carry exactly one UrlClickSpan over its whole length.
        assertEquals(1, text.getSpans(0, text.length(), UrlClickSpan.class).length);

        // Here 100003, the view hidden in the German layout, is the agree button.
        dialog.findViewById(100003).performClick();
        assertTrue(agreed[0]);
        assertTrue(consent(activity));
    }
}

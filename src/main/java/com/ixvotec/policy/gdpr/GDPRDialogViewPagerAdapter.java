/*
 * Supplies the pages of the consent dialog's ViewPager. The page count and each page's title and
 * HTML text are chosen from the locale's country through GdprUtils. Pages are inflated on demand
 * in instantiateItem, added to the container and removed again in destroyItem, and the page view
 * itself is the key object the pager keeps. Scrolling in a page is passed on to the one listener
 * the dialog sets.
 */
package com.ixvotec.policy.gdpr;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvotec.commondialog.R;

/**
 * The pages of the consent dialog: in the GDPR countries the policy and the choices page, elsewhere
 * the one policy page for that region.
 */
public class GDPRDialogViewPagerAdapter extends PagerAdapter {

    public interface OnScrollChangeListener {
        void onScrollChange();
    }

    /**
     * The activity serves as the inflater context, the source of the strings and the source of the
     * locale country.
     */
    private final Activity activity;

    /**
     * Read on every scroll, not captured when a page is made, so a listener set or replaced after
     * pages exist still gets the calls; while it is null, scrolls are ignored.
     */
    private OnScrollChangeListener listener;

    public GDPRDialogViewPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Evaluated on every call, so the count follows the current locale country rather than a
        // value fixed when the adapter was made.
        return GdprUtils.checkIsGDPREnforcedCountry(activity) ? GdprPolicyDialog.PAGE_NUM : GdprPolicyDialog.PAGE_NUM_NOT_EU;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so comparing identities is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.sdkds_pager_gdpr_dialog_layout, container, false);
        TextView title = (TextView) page.findViewById(R.id.pager_title);
        TextView content = (TextView) page.findViewById(R.id.pager_content);
        // CN must be tested first: CN is not in the GDPR set, so otherwise China would get the
        // general non-EU text. In the CN and non-EU branches the position is ignored, and every
        // page shows the same text.
        if (GdprUtils.checkIsCN(activity)) {
            title.setText(R.string.cn_gdpr_policy_title);
            content.setText(HtmlUtil.fromHtml(activity.getString(R.string.cn_gdpr_policy_content_detail)));
        } else if (!GdprUtils.checkIsGDPREnforcedCountry(activity)) {
            title.setText(R.string.gdpr_policy_title);
            content.setText(HtmlUtil.fromHtml(activity.getString(R.string.not_eu_gdpr_policy_content)));
        } else if (position == 0) {
            title.setText(R.string.gdpr_policy_title);
            content.setText(HtmlUtil.fromHtml(activity.getString(R.string.gdpr_policy_content)));
        } else {
            title.setText(R.string.gdpr_custom_title);
            content.setText(HtmlUtil.fromHtml(activity.getString(R.string.gdpr_custom_content)));
        }
        // Without a LinkMovementMethod the links in the HTML text would show but not react to
        // taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        ScrollView scrollView = (ScrollView) page.findViewById(R.id.pager_scrollview);
        // The callback sits on the view tree's observer rather than on the ScrollView itself, so
        // it fires for scroll changes anywhere in the tree the page is attached to.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (listener != null) {
                    listener.onScrollChange();
                }
            }
        });
        // PagerAdapter expects instantiateItem to add the page to the container itself;
        // destroyItem takes it out again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

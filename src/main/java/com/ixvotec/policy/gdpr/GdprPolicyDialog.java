/*
 * Builds and shows a consent dialog that cannot be cancelled, holding a ViewPager fed by
 * GDPRDialogViewPagerAdapter, a dot indicator and region-dependent buttons. The constructor does
 * all setup through initView. After the root's first layout pass, it schedules a single automatic
 * page advance three seconds later. Page count is PAGE_NUM in GDPR-enforced countries and
 * PAGE_NUM_NOT_EU elsewhere, and both initDots and pageRotateTask read it. Agreeing records
 * consent through GdprUtils and reports an event; declining exits the process.
 */
package com.ixvotec.policy.gdpr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.commondialog.R;
import com.ixvotec.util.ScreenUtils;
import com.ixvotec.util.device.DeviceUtils;

/**
 * 欧盟GDPR更新政策dialog
 */
public class GdprPolicyDialog extends Dialog implements View.OnClickListener {


    /**
     * Page counts read by initDots and pageRotateTask: two when GdprUtils reports an enforced
     * country, otherwise one.
     */
    public static int PAGE_NUM = 2;
    public static int PAGE_NUM_NOT_EU = 1;

    private View rootView;

    private View nextButton;

    private View cancelButton;

    private View agreeButton;

    private Activity activity;

    private LinearLayout dotLayout;

    private ViewPager mainPager;

    private GDPRDialogViewPagerAdapter pagerAdapter;

    /**
     * Set and cleared by the window attach and detach callbacks, so dismiss calls super only while
     * the dialog is on a window.
     */
    private boolean attached = false;

    private int policyMode = 100;

    private GdprDialogListener listener;

    private boolean secondPageSeen = false;

    private boolean scrolled = false;

    /**
     * Index the rotation task advances from; it is resynced to the pager whenever scrolling goes
     * idle.
     */
    private int currentPage = 0;

    private TextView bottomDesc;

    /**
     * Created on the thread that builds the dialog, so that thread needs a Looper; it only carries
     * the delayed page rotation.
     */
    private Handler handler = new Handler();

    /**
     * Advances one page with wraparound: with 2 pages, 0 goes to (0+1)%2=1 and 1 goes back to 0;
     * with 1 page it stays at 0. It does not repost itself, so each posting moves the pager once.
     */
    private Runnable pageRotateTask = new Runnable() {
        @Override
        public void run() {
            int page_num = 1;
            if (GdprUtils.checkIsGDPREnforcedCountry(activity)) {
                page_num = PAGE_NUM;
            } else {
                page_num = PAGE_NUM_NOT_EU;
            }
            currentPage = (currentPage + 1) % page_num;
            mainPager.setCurrentItem(currentPage, true);
        }

    };

    /**
     * The style argument is kept as policyMode; every view is built here, so the dialog is ready
     * to show once constructed.
     */
    public GdprPolicyDialog(@NonNull Activity activity, int style) {
        super(activity);
        this.activity = activity;
        this.policyMode = style;
        initView();
    }

    private void initView() {
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sdkds_dialog_gdpr_policy_main_layout);
        this.setCanceledOnTouchOutside(false);

        final Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Clears the default dialog window background so only the layout's own content is
            // drawn.
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
        }

        rootView = findViewById(R.id.root);
        nextButton = findViewById(R.id.next_btn);
        // Each button gets a fixed id that onClick switches on; after this, lookups by the
        // original R ids no longer find these views.
        nextButton.setId(100001);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setId(100002);
        agreeButton = findViewById(R.id.agree);
        agreeButton.setId(100003);
        mainPager = (ViewPager) findViewById(R.id.main_pager);

        // Chinese-region path: shows the HTML policy text and sizes the pager by orientation,
        // 450dp in portrait and 220dp otherwise. The cast requires the pager's parent to be a
        // RelativeLayout.
        if (GdprUtils.checkIsCN(activity)) {
            bottomDesc = (TextView) findViewById(R.id.bottom_desc);
            bottomDesc.setVisibility(View.VISIBLE);
            setHtmlText(bottomDesc, activity.getString(R.string.cn_gdpr_policy_content), activity);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainPager.getLayoutParams();
            // 1 表示竖屏
            if (DeviceUtils.getOrientation(activity) == 1) {
                layoutParams.height = ScreenUtils.dp2px(activity, 450);
            } else {
                layoutParams.height = ScreenUtils.dp2px(activity, 220);
            }
            mainPager.setLayoutParams(layoutParams);

        }

        pagerAdapter = new GDPRDialogViewPagerAdapter(activity);
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter.setListener(new GDPRDialogViewPagerAdapter.OnScrollChangeListener() {
            @Override
            public void onScrollChange() {
                if (!scrolled) {
                    scrolled = true;
                }
            }
        });
        mainPager.setAdapter(pagerAdapter);
        // This listener reads dotLayout, which is assigned a few lines below; that works because
        // page callbacks only arrive after initView has finished.
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the dot at the selected index and resets all others.
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    if (i == position) {
                        dotLayout.getChildAt(i).setBackgroundResource(R.drawable.ixvotec_bg_gdpr_dialog_circle_selected);
                    } else {
                        dotLayout.getChildAt(i).setBackgroundResource(R.drawable.ixvotec_bg_gdpr_dialog_circle_normal);
                    }
                }

                if (position == 1) {
                    secondPageSeen = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling settles, currentPage catches up with the pager, so the next
                // rotation continues from wherever the user swiped.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        currentPage = mainPager.getCurrentItem();
                        break;
                    default:
                        break;
                }
            }
        });

        dotLayout = (LinearLayout) findViewById(R.id.dot_layout);

        initDots();

        // Waits for the first layout pass and then removes itself, so the rotation is scheduled
        // only once per dialog.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older versions only offer
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Clearing the queue before posting leaves at most one pending rotation on this
                // handler.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(pageRotateTask, 3000);
            }
        });

        adjustRootWidth();

        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

        // The Chinese region shows cancel and agree. Elsewhere only next is shown, and onClick
        // treats it the same as agree.
        if (GdprUtils.checkIsCN(activity)) {
            nextButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            agreeButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            agreeButton.setVisibility(View.GONE);
        }

        // The dot row is shown only in enforced countries, where there is more than one page.
        if (GdprUtils.checkIsGDPREnforcedCountry(activity)) {
            dotLayout.setVisibility(View.VISIBLE);
        } else {
            dotLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the root width to the screen width minus dp2px(24); for example, if that margin is 72px
     * on a 1080px screen, the width becomes 1008px.
     */
    private void adjustRootWidth() {
        int screenWidth = ScreenUtils.getScreenWidth(activity.getApplicationContext());
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.width = screenWidth - ScreenUtils.dp2px(activity.getApplicationContext(), 24);

        rootView.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds one 6dp dot per page and marks the first as selected. removeAllViews keeps repeated
     * calls from stacking dots, and getChildAt(0) needs a page count of at least one.
     */
    private void initDots() {
        int width = ScreenUtils.dp2px(activity, 6);
        int margin = ScreenUtils.dp2px(activity, 6);
        dotLayout.removeAllViews();

        int page_num = 1;
        if (GdprUtils.checkIsGDPREnforcedCountry(activity)) {
            page_num = PAGE_NUM;
        } else {
            page_num = PAGE_NUM_NOT_EU;
        }

        for (int i = 0; i < page_num; ++i) {
            View view = new View(activity);
            view.setBackgroundResource(R.drawable.ixvotec_bg_gdpr_dialog_circle_normal);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
            // Half of the 6dp margin on every side leaves 6dp between neighbouring dots.
            lp.leftMargin = margin / 2;
            lp.rightMargin = margin / 2;
            lp.topMargin = margin / 2;
            lp.bottomMargin = margin / 2;
            dotLayout.addView(view, lp);
        }
        dotLayout.getChildAt(0).setBackgroundResource(R.drawable.ixvotec_bg_gdpr_dialog_circle_selected);
    }

    public void setDialogListener(GdprDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Switches on the fixed ids assigned in initView.
        switch (v.getId()) {
            case 100001:
            case 100003:
                // Dismisses first and then notifies the listener, before setGDPRAgreed stores
                // consent, so the listener cannot yet see the stored flag. Event (1, 1) is
                // reported last.
                dismiss();
                if (listener != null) {
                    listener.onPositiveClick();
                }
                GdprUtils.setGDPRAgreed(activity);
                GdprReporter gdprReporter = new GdprReporter();
                gdprReporter.report(activity, 1, 1);
                break;
            case 100002:
                // 拒绝使用政策，点击退出App
                System.exit(0);
                break;
            default:
                break;
        }

    }

    /**
     * With setCanceledOnTouchOutside(false), this leaves the buttons as the only way to close the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽back键，无法消除弹窗
    }

    @Override
    public void show() {
        // Skips showing for a finishing activity, and event (1, 10) is reported only when
        // super.show() runs.
        if (activity == null || !activity.isFinishing()) {
            super.show();
            // 上报
            GdprReporter gdprReporter = new GdprReporter();
            gdprReporter.report(activity, 1, 10);
        }
    }

    @Override
    public void dismiss() {
        // Calling dismiss before show or after detach skips super.dismiss, but it still cancels
        // any pending rotation.
        if (attached) {
            super.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Renders HTML through HtmlUtil and swaps each URLSpan for an UrlClickSpan over the same
     * range, so link taps go to that span.
     */
    private void setHtmlText(TextView label, String text, Context context) {
        if (label == null) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            label.setVisibility(View.GONE);
        }

        label.setText(HtmlUtil.fromHtml(text));
        label.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence labelText = label.getText();
        int end = labelText.length();
        // Setting a movement method makes the TextView store its text as a Spannable, which this
        // cast relies on.
        Spannable sp = (Spannable) label.getText();
        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(labelText);

        // 用自定义点击span替换默认的URLSpan
        for (URLSpan url : urls) {
            style.removeSpan(url);
            // Start and end come from sp, because the span has just been removed from style and
            // its position there is lost.
            style.setSpan(new UrlClickSpan(context, url.getURL()), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        label.setText(style);
    }

}

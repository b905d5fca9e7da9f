/*
 * Scrolls a looping list of account strings upward one row at a time, using two inflated rows
 * stacked in this FrameLayout. play() fills the rows from an AccountAdapter and posts
 * scrollRunnable, which after one second slides both rows up by ITEM_HEIGHT over SCROLL_DURATION.
 * When the first row's animation ends, the listener swaps the two row references, advances the
 * adapter and calls startAni again, so a cycle repeats about every 2.6 seconds until stop(). The
 * rows are only created in onFinishInflate, and setAdapter must come before play().
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;

public class RollingView extends FrameLayout {

    private static final float ITEM_HEIGHT = RewardSdk.getRewardSDKEnv().dp2px(40.0F);
    private static final int SCROLL_DURATION = 1600;
    private AccountAdapter adapter;
    private ConstraintLayout firstItem, secondItem;
    private LayoutInflater inflater;
    private AccelerateDecelerateInterpolator interpolator;
    private ObjectAnimator firstAnimator;
    private ObjectAnimator secondAnimator;

    private boolean playing;//动画正在播放
    private AnimationListener animatorListener;
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // stop() strips the listeners from the previous cycle's animators before ending them,
            // so ending them here cannot fire onAnimationEnd and start a second swap.
            stop();
            float height = ITEM_HEIGHT;
            //翻转动画：两个View同时向上移动实现滚动
            //start animator
            firstAnimator = createTranslationAnimator(firstItem, 0, -height, animatorListener);
            secondAnimator = createTranslationAnimator(secondItem, height, 0, null);

            if (firstAnimator != null) {
                firstAnimator.start();
            }
            if (secondAnimator != null) {
                secondAnimator.start();
            }

        }
    };

    public RollingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        animatorListener = new AnimationListener();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        firstItem = (ConstraintLayout) inflater.inflate(R.layout.broadcast_withdraw_item, null);
        secondItem = (ConstraintLayout) inflater.inflate(R.layout.broadcast_withdraw_item, null);
        addView(firstItem);
        addView(secondItem);
    }

    public void setAdapter(AccountAdapter adapter) {
        this.adapter = adapter;
    }

    public void play() {
        if (adapter != null) {
            if (!playing) {
                playing = true;
                secondItem.setVisibility(INVISIBLE);
                startAni();
            }
        }
    }

    /**
     * Puts the current account in the row at translation 0 and the next one in the row at
     * ITEM_HEIGHT, then schedules scrollRunnable one second later. It needs a non-null adapter;
     * play() checks for one before calling it.
     */
    public void startAni() {
        String itemNext = adapter.getCurrentAccount();
        String itemNextNext = adapter.getNextAccount();;
        String currentUsd = adapter.getCurrentUsd();
        String nextUsd = adapter.getNextUsd();
        if (itemNext != null) {
            TextView nameTextView = (TextView) firstItem.findViewById(R.id.withdraw_account);
            firstItem.findViewById(R.id.withdraw_title).setVisibility(GONE);
            TextView usdTextView = (TextView) firstItem.findViewById(R.id.withdraw_usb);
            firstItem.setTranslationY(0);
            nameTextView.setText(Html.fromHtml(itemNext));
            usdTextView.setText(currentUsd);
        }

        if (itemNextNext != null) {
            TextView nameTextView = (TextView) secondItem.findViewById(R.id.withdraw_account);
            secondItem.findViewById(R.id.withdraw_title).setVisibility(GONE);
            TextView usdTextView = (TextView) secondItem.findViewById(R.id.withdraw_usb);
            // After a swap this is the row that just scrolled up to -ITEM_HEIGHT; this moves it
            // back below the visible row so it can scroll in next.
            secondItem.setTranslationY(ITEM_HEIGHT);
            nameTextView.setText(Html.fromHtml(itemNextNext));
            usdTextView.setText(nextUsd);
        }

        postDelayed(scrollRunnable,1000);
    }

    /**
     * Runs when the first row finishes sliding out: the row now at 0 becomes firstItem, the row
     * that left becomes secondItem, and the adapter's next pair of strings is loaded.
     */
    private void swapItems() {
        ConstraintLayout temp = firstItem;
        firstItem = secondItem;
        secondItem = temp;
        if (adapter != null) {
            adapter.next();
        }
        startAni();
    }

    /**
     * end() leaves the rows at their final positions, and because the listeners are gone it cannot
     * trigger swapItems; removing the pending runnable halts the loop at whichever stage it is in.
     */
    public void stop() {
        if (firstAnimator != null) {
            firstAnimator.removeAllListeners();
            firstAnimator.end();
        }
        if (secondAnimator != null) {
            secondAnimator.removeAllListeners();
            secondAnimator.end();
        }
        playing = false;
        if (scrollRunnable != null) {
            this.removeCallbacks(scrollRunnable);
        }
    }

    private ObjectAnimator createTranslationAnimator(View view, float propertyBegin, float propertyEnd,
                                                     Animator.AnimatorListener listener) {
        if (view == null) {
            return null;
        }
        ObjectAnimator animator = new ObjectAnimator();
        animator = ObjectAnimator.ofFloat(view, "translationY", propertyBegin, propertyEnd);
        if (interpolator == null) {
            interpolator = new AccelerateDecelerateInterpolator();
        }

        animator.setDuration(SCROLL_DURATION);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.setInterpolator(interpolator);
        return animator;
    }

    /**
     * Hands out strings in a loop from its own list of the given entries, keeping the pair on
     * screen in currentAccount and nextAccount; a null or empty list gives empty strings rather
     * than null.
     */
    public static class AccountAdapter {
        private List<String> accounts = new ArrayList<>();
        private String currentAccount;
        private String nextAccount;
        private int index = 0;

        public AccountAdapter(List<String> accounts) {
            if (accounts == null || accounts.isEmpty()) {
                return;
            }
            this.accounts.addAll(accounts);
        }

        public String getCurrentAccount() {
            if (currentAccount == null) {
                currentAccount = nextItem();
            }
            return currentAccount;
        }

        public String getNextAccount() {
            if (nextAccount == null) {
                nextAccount = nextItem();
            }
            return nextAccount;
        }

        public String getCurrentUsd() {
            return "";
        }

        public String getNextUsd() {
            return "";
        }

        public void next() {
            currentAccount = nextAccount;
            nextAccount = nextItem();
        }

        /**
         * index is advanced before reading, so with A, B, C the first current is B (index 1), the
         * first next is C (index 2), and next() then makes C current and A next (index 0, after
         * the modulo wraps).
         */
        private String nextItem() {
            int size = accounts.size();
            String item = "";
            if (size > 0) {
                index++;
                index = index % size;
                item = accounts.get(index);
            }
            return item;
        }
    }

    private final class AnimationListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            playing = true;
            if (secondItem != null) {
                secondItem.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            playing = false;
            swapItems();

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            playing = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}

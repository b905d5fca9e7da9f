/*
 * Shows a row of lottery step items with a progress line behind them, all built from an adapter.
 * setAdapter registers a data observer. On each change, that observer rebuilds the children: each
 * item view goes into an inner track layout, which spaces the items and records where they land,
 * and each check view and info view is added directly to the outer view, tagged with its position.
 * Measuring and layout use those recorded positions to put check views on the items' top-right
 * corners and info views below the track, and drawing paints a background line and a highlight
 * line under the children. setProgress turns a value into a highlight length through the ranges
 * between consecutive steps, while notifyReward, setChecked and the click handler share an
 * animator kept in each item view's tag.
 */
package panda.keyboard.emoji.commercial.lottery.ui.widget;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import java.util.ArrayList;

import panda.keybaord.emoji.commercial.R;

public class LotteryStepView extends FrameLayout {
    private LotteryStepAdapter adapter;
    // Whether dataSetObserver is registered with the adapter; a detach unregisters it.
    private boolean observing;
    /**
     * Holds only the adapter's item views; check and info views sit directly on this view so they
     * can overlap the track.
     */
    private ProgressTrackLayout progressTrack;

    /**
     * The last check view the adapter returned; its measured size is used for every check view
     * when offsetting the track and sizing this view.
     */
    private View checkView;
    /**
     * One (previous step, step) pair per adapter position, with the first pair starting at 0;
     * steps 10 and 30 give (0,10) and (10,30). setProgress searches these pairs.
     */
    private ArrayList<Pair<Integer, Integer>> stepRanges = new ArrayList<>();

    private Paint overlayPaint;
    private Paint trackPaint;
    private Paint highlightPaint;

    /**
     * Length of the background line from the track's left: the left edge recorded for the last
     * item at the latest layout.
     */
    private int trackEndX;
    /**
     * Length of the highlight line from the track's left, set by setProgress.
     */
    private float progressWidth;
    /**
     * Check views in adapter order, rebuilt on attach. setChecked indexes this list by position,
     * so list index and position only line up when every position produced a check view.
     */
    private ArrayList<View> checkViews = new ArrayList<>();

    private OnStepListener stepListener;

    /**
     * Each data change drops every child of this view, including the track, and every item in the
     * track, then rebuilds everything from the adapter.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            LotteryStepView.this.removeAllViews();
            if (progressTrack != null) {
                progressTrack.removeAllViews();
            }
            LotteryStepView.this.refreshItems();
        }
    };


    public LotteryStepView(@NonNull Context context) {
        this(context, null);
    }

    public LotteryStepView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryStepView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Creates the paints for the background and highlight lines, colored from resources, and the
     * track for the item views; the track only joins the hierarchy in refreshItems.
     */
    private void initViews() {
        setWillNotDraw(false);

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(0xAAFF0000);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(getResources().getColor(R.color.lottery_stage_progress_bg));

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setStrokeCap(Paint.Cap.ROUND);
        highlightPaint.setColor(getResources().getColor(R.color.lottery_stage_progress_highlight));

        progressTrack = new ProgressTrackLayout(getContext());
    }

    /**
     * Get adapter for this view.
     */
    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Set adapter for this view.
     */
    public void setAdapter(LotteryStepAdapter adapter) {
        // The notify call at the end reaches dataSetObserver, which rebuilds the children from the
        // new adapter.
        removeAllViews();

        // The old adapter is unregistered only if it is still registered, since a detach has
        // already unregistered it.
        if (this.adapter != null && observing) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // A null adapter leaves the view empty and unobserved.
        observing = adapter != null;

        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public void setOnStepListener(OnStepListener onStepListener) {
        this.stepListener = onStepListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after a detach: data changes rebuild the items again, and setChecked
        // finds the check views still shown.
        if (adapter != null && !observing) {
            adapter.registerDataSetObserver(dataSetObserver);
            observing = true;
        }
        // The list is rebuilt only when empty, which a detach ensures; children are scanned in
        // order, so the list keeps the order in which the check views were added.
        if (checkViews.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getTag(R.id.lottery_stage_item_check) != null) {
                    checkViews.add(getChildAt(i));
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // While detached, data changes no longer rebuild the items.
        checkViews.clear();
        if (adapter != null && observing) {
            adapter.unregisterDataSetObserver(dataSetObserver);
            observing = false;
        }
    }

    private void refreshItems() {
        // Walks positions in order, building the step ranges and adding up to three views per
        // position: the item view into the track, and the check and info views onto this view. The
        // check and info views are tagged with the position that layout uses to place them.
        if (adapter != null) {
            int preStep = 0;
            stepRanges.clear();
            checkViews.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                int step = adapter.getStep(i);

                stepRanges.add(new Pair<>(preStep, step));

                // removeAllViews in the observer detached the track, so the first position adds it
                // back; with zero positions it stays out.
                if (progressTrack.getParent() == null) {
                    addView(progressTrack);
                }

                View view = adapter.getItemView(i, this);
                if (view != null) {
                    // index is the adapter position; the track's child indexes only match it if
                    // every earlier position returned an item view.
                    final int index = i;
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A stored reward animator sends the click to onReward after ending
                            // the animator. The tag stays, so later clicks keep going to onReward
                            // until setChecked(index, true) clears it. With no listener set, such
                            // a click does nothing.
                            Object animObj = v.getTag(R.id.lottery_stage_item_reward);
                            if (animObj != null) {
                                if (stepListener != null) {
                                    ObjectAnimator animator = (ObjectAnimator) animObj;
                                    animator.end();
                                    stepListener.onReward(v, index);
                                }
                                return;
                            }
                            if (stepListener != null) {
                                stepListener.onItemClick(v, index);
                            }
                        }
                    });
                    progressTrack.addView(view);
                }

                View checkView = adapter.getItemCheckView(i, LotteryStepView.this);
                if (checkView != null) {
                    // Overwritten for each position, so the last check view returned wins.
                    this.checkView = checkView;
                    checkView.setTag(R.id.lottery_stage_item_check, i);
                    addView(checkView);
                    checkViews.add(checkView);
                }

                View infoView = adapter.getItemInfoView(i, LotteryStepView.this);
                if (infoView != null) {
                    infoView.setTag(R.id.lottery_stage_item_info, i);
                    addView(infoView);
                }

                preStep = step;
            }
        }
    }

    /**
     * Measures every child except the track first, so the check view's width is known, then
     * measures the track. Height adds the deepest info view bottom (top margin, height and bottom
     * margin), the track's height and half a check view; for example 40 + 60 + 24 / 2 = 112. Under
     * an EXACTLY spec, the larger of that sum and the spec size is used.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int infoViewBottom = 0;

        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            if (child == progressTrack) {
                continue;
            }

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();

            if (child.getTag(R.id.lottery_stage_item_info) != null) {
                int top = layoutParams.topMargin + child.getMeasuredHeight();
                top = top + layoutParams.bottomMargin;
                infoViewBottom = Math.max(infoViewBottom, top);
            }
        }

        if (progressTrack != null) {
            // The track gets an exact width: the spec width minus half a check view and this
            // view's left and right margins. This view's layout params must be MarginLayoutParams,
            // or the cast throws.
            ViewGroup.MarginLayoutParams thisLayoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
            int checkXOffset = checkView == null ? 0 : checkView.getMeasuredWidth() / 2;
            progressTrack.measure(MeasureSpec.makeMeasureSpec(widthSpecSize - checkXOffset
                    - thisLayoutParams.leftMargin - thisLayoutParams.rightMargin, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        int allViewMaxHeight = infoViewBottom + progressTrack.getMeasuredHeight() + (checkView == null ? 0
                : checkView.getMeasuredHeight() / 2);

        switch (heightSpecMode) {
            case MeasureSpec.EXACTLY:
                allViewMaxHeight = Math.max(allViewMaxHeight, heightSpecSize);
                break;
        }
        this.setMeasuredDimension(widthSpecSize, allViewMaxHeight);
    }

    /**
     * Places the track half a check view below the top padding, so check views centered on the
     * items' top edges fit above it. progressTrack.layout records the item locations that the loop
     * below uses to place each info view and check view.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int trackHeight = progressTrack.getMeasuredHeight();

        int trackTop;
        trackTop = getPaddingTop()
                + (checkView == null ? 0 : checkView.getMeasuredHeight() / 2);

        int trackBottom = trackTop + trackHeight;

        ViewGroup.MarginLayoutParams thisLayoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();

        int checkXOffset = checkView == null ? 0 : checkView.getMeasuredHeight() / 2;
        progressTrack.layout(left, trackTop, right - checkXOffset, trackBottom);

        int childCount = this.getChildCount();

        // Empty before the track has items; in that case info and check views get no position and
        // trackEndX keeps its old value.
        ArrayList<ItemLocation> items = progressTrack.getItemLocations();

        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < childCount; i++) {
                View child = this.getChildAt(i);

                if (child.getTag(R.id.lottery_stage_item_info) != null) {
                    layoutInfoView(items, child, trackBottom);
                }

                if (child.getTag(R.id.lottery_stage_item_check) != null) {

                    layoutCheckView(items, child);
                }

                if (child.getTag(R.id.lottery_stage_item_animate) != null) {

                }
            }

            trackEndX = items.get(items.size() - 1).left;
        }

        // Line thickness follows the track's progress height, which the track layout call above
        // recomputes.
        updateStrokeWidth();
    }

    private void updateStrokeWidth() {
        highlightPaint.setStrokeWidth(progressTrack.getProgressHeight());
        trackPaint.setStrokeWidth(progressTrack.getProgressHeight());
    }

    private void layoutCheckView(ArrayList<ItemLocation> items, View child) {
        // The tag is the adapter position and is used directly as an index into the track's
        // locations. centerY holds the item's top shifted by the track's top, so the check view is
        // centered on the item's top-right corner: a 24x24 view with right 185 and that value 30
        // spans 173..197 across and 18..42 down.
        int index = (int) child.getTag(R.id.lottery_stage_item_check);
        ItemLocation itemLocation = items.get(index);

        ViewGroup.MarginLayoutParams thisLayoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();

        int halfW = child.getMeasuredWidth() / 2;
        int halfH = child.getMeasuredHeight() / 2;
        int x = itemLocation.right;
        int y = itemLocation.centerY;

        child.layout(x - halfW, y - halfH, x
                + halfW, y + halfH);
    }

    private void layoutInfoView(ArrayList<ItemLocation> items, View child, int bottom) {
        // Centers the info view on its item and sets it below the given bottom by its top margin:
        // centerX 135, width 60, bottom 80 and margin 4 give 105..165 across, starting at 84.
        int index = (int) child.getTag(R.id.lottery_stage_item_info);
        ItemLocation itemLocation = items.get(index);
        int centerX = itemLocation.centerX;

        ViewGroup.MarginLayoutParams thisLayoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();

        FrameLayout.LayoutParams infoLayoutParams = (LayoutParams) child.getLayoutParams();
        child.layout(centerX - child.getMeasuredWidth() / 2, bottom
                        + infoLayoutParams.topMargin,
                centerX + child.getMeasuredWidth() / 2, bottom
                        + infoLayoutParams.topMargin
                        + child.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lines are drawn before the children, so the item views paint over them.
        drawProgress(canvas);
        super.dispatchDraw(canvas);
    }

    private void drawProgress(Canvas canvas) {
        // Both lines run at the track's progress y and start at the track's left, the background
        // one for trackEndX pixels and the highlight for progressWidth. The stroke width is the
        // progress height and the caps are round.
        int left = progressTrack.getProgressY();
        int top = progressTrack.getLeft();

        canvas.drawLine(top, left, top
                + trackEndX, left, trackPaint);

        canvas.drawLine(top, left, top
                + progressWidth, left, highlightPaint);
    }

    /**
     * @return index of range contains the step
     */
    public int setProgress(int value) {
        // Returns -1 when there are no locations or ranges yet, when value passes the last step,
        // or when no range holds the value, such as 0 or below; the last case leaves the highlight
        // unchanged.
        ArrayList<ItemLocation> locations = progressTrack.getItemLocations();

        if (progressTrack == null || locations.isEmpty() || stepRanges.isEmpty()) {
            return -1;
        }

        if (value > stepRanges.get(stepRanges.size() - 1).second) {
            return -1;
        }

        int index = -1;
        float percent = 0f;
        for (int i = 0; i < stepRanges.size(); i++) {
            Pair<Integer, Integer> range = stepRanges.get(i);
            // Each range excludes its start and includes its end, so a value equal to a step
            // belongs to the range ending there. A range whose ends are equal never matches, so
            // the division never divides by zero.
            if (value > range.first && value <= range.second) {
                percent = (float) (value - range.first) / (range.second - range.first);
                index = i;

                if (value == range.second - 1) {
                }
                break;
            }
        }

        if (index >= 0 && index < locations.size()) {
            ItemLocation nextLocation = locations.get(index);

            // For the first range the highlight starts at the track's left.
            int startX = 0;
            int preIndex = index - 1;
            if (preIndex >= 0) {
                startX = locations.get(preIndex).right;
            }

            // A partial range fills at most 90% of the gap, so the highlight only reaches the next
            // item once value equals its step. Example: previous right 185, next left 355, range
            // (10,30) and value 20 give percent 0.5, scaled to 0.45, and progressWidth = 185 + 170
            // * 0.45 = 261.5.
            if (percent > 0 && percent < 1) {
                percent = percent * 0.9f;
            }

            int distance = nextLocation.left - startX;
            progressWidth = startX + distance * percent;

            invalidate();
        }

        return index;
    }

    public void notifyReward(int index) {
        if (progressTrack == null) {
            return;
        }

        // index is a child index of the track; if it has no child there, getChildAt returns null
        // and the tag read throws.
        View itemContentView = progressTrack.getChildAt(index);
        if (itemContentView.getTag(R.id.lottery_stage_item_reward) != null) {
            ObjectAnimator oldAnimator = (ObjectAnimator) itemContentView.getTag(R.id.lottery_stage_item_reward);
            if (oldAnimator != null) {
                // The previous animator is cancelled first, so only the new one drives the view's
                // rotation; the new one repeats endlessly and is stored in the tag read by the
                // click listener and setChecked.
                oldAnimator.cancel();
            }
        }

        ObjectAnimator animator = createRewardAnimator(itemContentView, 3);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();

        itemContentView.setTag(R.id.lottery_stage_item_reward, animator);
    }

    private ObjectAnimator createRewardAnimator(View view, float factory) {
        // Swings the rotation between -3 and +3 times factory degrees at tenths of a one-second
        // cycle, starting and ending at 0 so repeats join without a jump; notifyReward's factor 3
        // gives ±9 degrees.
        PropertyValuesHolder rotate = PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                Keyframe.ofFloat(0, 0),
                Keyframe.ofFloat(.1f, -3 * factory),
                Keyframe.ofFloat(.2f, -3 * factory),
                Keyframe.ofFloat(.3f, 3 * factory),
                Keyframe.ofFloat(.4f, -3 * factory),
                Keyframe.ofFloat(.5f, 3 * factory),
                Keyframe.ofFloat(.6f, -3 * factory),
                Keyframe.ofFloat(.7f, 3 * factory),
                Keyframe.ofFloat(.8f, -3 * factory),
                Keyframe.ofFloat(.9f, 3 * factory),
                Keyframe.ofFloat(1, 0));
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, rotate);
        objectAnimator.setDuration(1000);
        return objectAnimator;
    }

    public void setChecked(int index, boolean checked) {
        // Checking shows that position's check view (none if the list is empty) and drops the
        // item's reward animator. Unchecking hides nothing and only restarts an animator still in
        // the tag, so after a check there is none to restart. index must name an existing track
        // child.
        View itemContentView = progressTrack.getChildAt(index);

        if (checked) {
            if (!checkViews.isEmpty()) {
                View checkView = checkViews.get(index);
                if (checkView != null) {
                    checkView.setVisibility(VISIBLE);
                }
            }

            // Clearing the tag sends later clicks back to onItemClick; the wobble it held ends.
            if (itemContentView.getTag(R.id.lottery_stage_item_reward) != null) {
                ((ObjectAnimator) itemContentView.getTag(R.id.lottery_stage_item_reward)).end();
            }
            itemContentView.setTag(R.id.lottery_stage_item_reward, null);
        } else {
            Object animObj = itemContentView.getTag(R.id.lottery_stage_item_reward);
            if (animObj != null) {
                ObjectAnimator animator = (ObjectAnimator) animObj;
                animator.start();
            }
        }
    }

    /**
     * One item's position as the track records it. centerY stores whatever vertical value the
     * caller passes; the track passes the item's top plus the track's own top. Left 85 and width
     * 100 give centerX 135 and right 185.
     */
    static class ItemLocation {
        int left, right;
        int centerX;
        int centerY;

        int width, height;

        public ItemLocation(int left, int centerY, int width, int height) {
            this.left = left;
            this.centerY = centerY;
            this.width = width;
            this.height = height;

            this.centerX = this.width / 2 + left;
            this.right = this.left + this.width;
        }


        public boolean isInRegion(int x) {
            // Both edges are excluded: with left 85 and right 185, x from 86 to 184 is inside, and
            // 85 and 185 are not.
            return x > left && x < right;
        }
    }

    /**
     * Lays its item views out in one row with equal gaps and records where each item lands. The
     * outer view reads those records to place check and info views and to size its lines.
     */
    private static class ProgressTrackLayout extends FrameLayout {
        private ArrayList<ItemLocation> itemLocations = new ArrayList<>();

        private int itemSpacing;
        private int progressY;

        private int progressHeight;
        private int progressX;

        public ProgressTrackLayout(@NonNull Context context) {
            super(context);

            setWillNotDraw(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int childCount = this.getChildCount();

            // With n children there are 2n - 1 gap units: one before the first item and two
            // between each pair. Width 1000, no padding and four 100-wide items give (1000 - 400)
            // / 7 = 85. With no children the divisor is -1, not zero.
            int itemAllCount = childCount * 2 - 1;

            int itemVisibleWidthSum = 0;
            for (int i = 0; i < childCount; i++) {
                itemVisibleWidthSum += getChildAt(i).getMeasuredWidth();
            }

            itemSpacing = (this.getMeasuredWidth() - this.getPaddingLeft() - this
                    .getPaddingRight() - itemVisibleWidthSum - this.getPaddingLeft())
                    / (itemAllCount);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // FrameLayout's layout sets each child's vertical position; the loop below only
            // replaces the horizontal one.
            super.onLayout(changed, left, top, right, bottom);

            itemLocations.clear();

            int childCount = this.getChildCount();

            // Items start one gap in, offset by this track's left within its parent, and each next
            // item starts two gaps past the previous right; left 0 and gap 85 put 100-wide items
            // at 85, 355, 625 and 895.
            int itemLeft = itemSpacing + left;

            progressX = left;

            for (int i = 0; i < childCount; i++) {
                View child = this.getChildAt(i);
                child.layout(itemLeft, child.getTop(), itemLeft
                                + child.getMeasuredWidth(), child.getBottom()
                );

                itemLeft = child.getRight() + itemSpacing * 2;

                if (i == 0) {
                    // The line thickness is a sixth of the first item's height, and progressY is
                    // that item's middle minus half the thickness; a 60-high item at top 0 with
                    // track top 12 gives 10 and 12 + 0 + 30 - 5 = 37.
                    progressHeight = (int) (child.getMeasuredHeight() * 0.16666667f);
                    this.progressY = top + child.getTop()
                            + child.getMeasuredHeight() / 2 - progressHeight / 2;
                }

                int parentOffset = 0;

                // The parent's left margin is added to every recorded left, so the parent's layout
                // params must be MarginLayoutParams.
                if (getParent() != null) {
                    parentOffset = ((ViewGroup.MarginLayoutParams)
                            ((View) this.getParent()).getLayoutParams()).leftMargin;
                }

                itemLocations.add(new ItemLocation(parentOffset + child.getLeft(), child
                        .getTop() + top, child.getMeasuredWidth(), child.getMeasuredHeight()));
            }
        }

        public ArrayList<ItemLocation> getItemLocations() {
            return itemLocations;
        }

        public int getProgressHeight() {
            return progressHeight;
        }

        public int getProgressY() {
            return progressY;
        }

        public int getProgressX() {
            return progressX;
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Cancelling also removes listeners; the animators stay in the items' tags, where
            // setChecked(index, false) or startRewardAnimator can run them again.
            cancelRewardAnimator();
        }

        public void startRewardAnimator() {
            for (int i = 0; i < this.getChildCount(); i++) {
                Object animObj = getChildAt(i).getTag(R.id.lottery_stage_item_reward);
                if (animObj != null) {
                    ObjectAnimator animator = (ObjectAnimator) animObj;
                    // Cancelling first makes an animator that is already running start over from
                    // the beginning.
                    animator.cancel();
                    animator.start();
                }
            }
        }

        public void cancelRewardAnimator() {
            for (int i = 0; i < this.getChildCount(); i++) {
                Object animObj = getChildAt(i).getTag(R.id.lottery_stage_item_reward);
                if (animObj != null) {
                    ObjectAnimator animator = (ObjectAnimator) animObj;
                    animator.removeAllListeners();
                    animator.cancel();
                }
            }
        }
    }

    /**
     * onItemClick receives plain clicks and onReward receives clicks on items that carry a reward
     * animator; both get the adapter position.
     */
    public interface OnStepListener {
        void onItemClick(View view, int index);

        void onReward(View view, int index);

        void onTickEnd();
    }
}

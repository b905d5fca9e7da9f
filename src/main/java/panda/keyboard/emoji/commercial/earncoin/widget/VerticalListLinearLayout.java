/*
 * Lays out one child per adapter item in a vertical LinearLayout, with no scrolling or view reuse.
 * setAdapter registers dataObserver and calls notifyDataSetChanged, whose onChanged removes every
 * child and asks the adapter for each view again; the attach and detach hooks keep that
 * registration in step with the window. setTouchable(false) makes the layout intercept every touch
 * so its children receive none.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class VerticalListLinearLayout extends LinearLayout {

    private BaseAdapter adapter;
    // Whether dataObserver is registered with the adapter; a detach unregisters it.
    private boolean observing;
    private boolean touchable = true;

    public VerticalListLinearLayout(Context context) {
       this(context,null);
    }

    public VerticalListLinearLayout(Context context, @Nullable AttributeSet attrs) {
       this(context,attrs, 0);
    }

    public VerticalListLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not touchable, returning true keeps all touch events from the children and sends
        // them to this layout's own onTouchEvent.
        return touchable?super.onInterceptTouchEvent(ev):true;
    }

    public void setAdapter(BaseAdapter adapter) {
        // Old children are dropped at once, so passing null leaves the layout empty with no
        // observer registered.
        removeAllViews();
        if( this.adapter != null && observing) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        if( adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        observing = adapter != null;
        this.adapter = adapter;
        if (this.adapter != null) {
            // Triggers dataObserver.onChanged, which builds the children for the new adapter.
            this.adapter.notifyDataSetChanged();
        }
    }

    public BaseAdapter getAdapter(){
        return this.adapter;
    }


    DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            removeAllViews();
            addItemViews();
        }
    };


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after a detach: data changes rebuild the children again.
        if (adapter != null && !observing) {
            adapter.registerDataSetObserver(dataObserver);
            observing = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // While detached, data changes no longer rebuild the children.
        if (adapter != null && observing) {
            adapter.unregisterDataSetObserver(dataObserver);
            observing = false;
        }
    }

    private void addItemViews() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Passes null as convertView, so on a rebuild the adapter gets no old view to
                // reuse; a null view is skipped, leaving fewer children than getCount().
                View view = adapter.getView(i, null, this);
                if(view != null ) {
                    addView(view);
                }
            }
        }

    }
}

/*
 * Stand-in: BaseQuickAdapter of the BaseRecyclerViewAdapterHelper library, whose support-library line
 * no registry serves. A RecyclerView adapter that shows a list through one item layout, shows an
 * empty view alone while the list is empty, a footer after the rows, and tells a listener of a row's
 * click. Only the members the rewards module calls.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_FOOTER = 2;

    private final int layoutResId;
    private List<T> data;
    private View emptyView;
    private LinearLayout footerLayout;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    /** Shows an item in a row made from the item layout. */
    protected abstract void convert(View itemView, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /** The view shown, alone, while the list is empty. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    /** The footer, after the rows, holds this view in place of the one before. */
    public void setFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = new LinearLayout(footer.getContext());
            footerLayout.setOrientation(LinearLayout.VERTICAL);
        }
        footerLayout.removeAllViews();
        footerLayout.addView(footer);
        notifyDataSetChanged();
    }

    /** The footer's layout; null until a footer is set. */
    public LinearLayout getFooterLayout() {
        return footerLayout;
    }

    @Override
    public int getItemCount() {
        if (data.isEmpty() && emptyView != null) {
            return 1;
        }
        return data.size() + (footerLayout == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < data.size()) {
            return TYPE_ITEM;
        }
        return data.isEmpty() && emptyView != null ? TYPE_EMPTY : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        } else {
            // The empty view and the footer are moved into the row that shows them.
            view = new FrameLayout(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_EMPTY) {
            moveInto((ViewGroup) holder.itemView, emptyView);
        } else if (type == TYPE_FOOTER) {
            moveInto((ViewGroup) holder.itemView, footerLayout);
        } else {
            convert(holder.itemView, data.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int at = holder.getLayoutPosition();
                    if (onItemClickListener != null && at != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, at);
                    }
                }
            });
        }
    }

    private static void moveInto(ViewGroup row, View view) {
        if (view.getParent() == row) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        row.removeAllViews();
        row.addView(view);
    }
}

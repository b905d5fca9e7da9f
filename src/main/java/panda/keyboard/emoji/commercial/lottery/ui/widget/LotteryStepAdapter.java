package panda.keyboard.emoji.commercial.lottery.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The steps of a LotteryStepView: for each position the value that reaches it, and its item,
 * check and info views (a null view is left out).
 */
public abstract class LotteryStepAdapter extends BaseAdapter {

    public abstract int getStep(int position);

    public abstract View getItemView(int position, ViewGroup parent);

    public abstract View getItemCheckView(int position, ViewGroup parent);

    public abstract View getItemInfoView(int position, ViewGroup parent);

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, parent);
    }
}

/*
 * Feeds the wheel's stage views from a list of ladder models. setData copies the list and notifies
 * observers. For each position, three separate layouts are inflated: the coins text, a check mark
 * that is visible only once alreadyGetReward is set, and an info line giving the step count.
 * getStep reads the model's step, which the info line also uses.
 */
package panda.keyboard.emoji.commercial.lottery.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;
import panda.keyboard.emoji.commercial.lottery.ui.widget.LotteryStepAdapter;

/**
 * The wheel's stage boxes: each box shows its coins, is checked once claimed, and tells the spins
 * that reach it.
 */
public class StepRewardAdapter extends LotteryStepAdapter {
    private final Context context;
    /**
     * Holds its own copy, so changes to the caller's list only appear after another setData call.
     */
    private final List<RewardModel.DataModel.LaddersInfoModel> ladders = new ArrayList<>();

    public StepRewardAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RewardModel.DataModel.LaddersInfoModel> data) {
        ladders.clear();
        // null empties the list, so the view shows no boxes.
        if (data != null) {
            ladders.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ladders.size();
    }

    @Override
    public RewardModel.DataModel.LaddersInfoModel getItem(int position) {
        return ladders.get(position);
    }

    @Override
    public int getStep(int position) {
        return getItem(position).step;
    }

    @Override
    public View getItemView(int position, ViewGroup parent) {
        TextView view = inflate(R.layout.lottery_step_item, parent);
        view.setText(String.valueOf(getItem(position).coins));
        return view;
    }

    @Override
    public View getItemCheckView(int position, ViewGroup parent) {
        View view = inflate(R.layout.lottery_step_check, parent);
        // INVISIBLE rather than GONE, so an unchecked box still keeps the check's space in the
        // layout.
        view.setVisibility(getItem(position).alreadyGetReward ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @Override
    public View getItemInfoView(int position, ViewGroup parent) {
        TextView view = inflate(R.layout.lottery_step_info, parent);
        view.setText(context.getString(R.string.lottery_step_spins, getStep(position)));
        return view;
    }

    private <T extends View> T inflate(int layout, ViewGroup parent) {
        // Unchecked cast: the item and info layouts must have a TextView as their root, or the
        // callers fail with ClassCastException.
        return (T) LayoutInflater.from(context).inflate(layout, parent, false);
    }
}

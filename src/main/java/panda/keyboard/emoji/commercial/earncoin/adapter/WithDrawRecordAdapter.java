/*
 * Shows a paged list of withdraw records in a RecyclerView, one item_withdraw_record row per
 * record. The adapter copies the first page into its own list, and addData appends later pages.
 * addData tells the view only about the inserted range, so existing rows keep their place.
 * onCreateViewHolder caches the four row views in a Holder, and onBindViewHolder fills them from
 * the record at that position.
 */
package panda.keyboard.emoji.commercial.earncoin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.earncoin.server.WithDrawRecord;
import panda.keyboard.emoji.commercial.utils.CoinFormatter;

/**
 * The past withdrawals, one row each: when, the money, its coins and its state. Pages are added
 * at the end.
 */
public class WithDrawRecordAdapter extends RecyclerView.Adapter<WithDrawRecordAdapter.Holder> {
    private final Context context;
    /**
     * Owned by the adapter: the constructor and addData add the elements to this list, so later
     * changes to the caller's lists don't reach it.
     */
    private final List<WithDrawRecord> records = new ArrayList<>();

    public WithDrawRecordAdapter(Context context, List<WithDrawRecord> records) {
        this.context = context;
        // A null first page gives an empty list rather than a crash.
        if (records != null) {
            this.records.addAll(records);
        }
    }

    public void addData(List<WithDrawRecord> more) {
        // Nothing to insert, and returning early also avoids announcing an empty range.
        if (more == null || more.isEmpty()) {
            return;
        }
        // Read before addAll so it is the first new index; for example, with 20 rows and 10 new
        // ones, rows 20 to 29 are announced as inserted.
        int start = records.size();
        records.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_withdraw_record, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        WithDrawRecord record = records.get(position);
        holder.time.setText(record.time);
        holder.money.setText(context.getString(R.string.withdraw_income, record.money));
        holder.coins.setText(context.getString(R.string.withdraw_coins, CoinFormatter.formatNumber2US(record.coins)));
        // Only status 1 counts as paid; any other value, including unknown ones, shows as pending.
        holder.status.setText(record.status == 1 ? R.string.withdraw_record_paid : R.string.withdraw_record_pending);
    }

    /**
     * Looks each row view up once per row instead of on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView money;
        final TextView coins;
        final TextView status;

        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.withdraw_record_time);
            money = view.findViewById(R.id.withdraw_record_money);
            coins = view.findViewById(R.id.withdraw_record_coins);
            status = view.findViewById(R.id.withdraw_record_status);
        }
    }
}

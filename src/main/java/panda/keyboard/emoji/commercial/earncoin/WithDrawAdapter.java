/*
 * Binds each withdraw option to one item_withdraw_option row through BaseQuickAdapter, which calls
 * convert for every row it shows. Each row reads the option's income, getPayment(), the raw
 * payment field and the checked flag. The adapter adds no state of its own, so changing the chosen
 * option means setting checked on the items and refreshing the rows.
 */
package panda.keyboard.emoji.commercial.earncoin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.earncoin.model.WithDrawModel;
import panda.keyboard.emoji.commercial.utils.CoinFormatter;

/**
 * The withdraw options: the money, the coins it costs after the discount, the coins before a
 * discount, and the checkbox of the chosen option.
 */
public class WithDrawAdapter extends BaseQuickAdapter<WithDrawModel.DataModel.ConfigModel> {

    public WithDrawAdapter(List<WithDrawModel.DataModel.ConfigModel> data) {
        // The layout must hold every id that convert looks up, or findViewById returns null and
        // the cast or setText fails.
        super(R.layout.item_withdraw_option, data);
    }

    @Override
    protected void convert(View itemView, WithDrawModel.DataModel.ConfigModel item) {
        ((TextView) itemView.findViewById(R.id.withdraw_income)).setText(
                itemView.getContext().getString(R.string.withdraw_income, item.income));
        ((TextView) itemView.findViewById(R.id.withdraw_payment)).setText(
                itemView.getContext().getString(R.string.withdraw_coins, CoinFormatter.formatNumber2US(item.getPayment())));
        TextView discount = itemView.findViewById(R.id.withdraw_discount);
        // GONE rather than INVISIBLE frees the line when there is no discount. The text below is
        // still set on every bind, so a recycled row never keeps another option's number.
        discount.setVisibility(item.isDiscount() ? View.VISIBLE : View.GONE);
        discount.setText(itemView.getContext().getString(R.string.withdraw_before_discount,
                CoinFormatter.formatNumber2US(item.payment)));
        ((ImageView) itemView.findViewById(R.id.withdraw_checkbox)).setImageResource(
                item.checked ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
    }
}

/*
 * Shows the withdrawal options fetched from the server as a checkable list, tracks the chosen
 * option and the user's coin balance, and submits a withdrawal. loadWithDrawConfig fills the list,
 * pre-checks the first option and puts its cost and the balance into the tags of costValue and
 * balanceValue. onItemClick moves the check and rewrites the cost tag, and onClick reads both tags
 * and the selected row's position to submit the request through receiveRedPacket. Each outcome is
 * shown through showResultDialog, and a success reloads the config. selectedView is the shared
 * selection state, reset on every successful load and on destroy.
 */
package panda.keyboard.emoji.commercial.earncoin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.picks.api.OrionScoreUtil;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.ClickEvents;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnManagerClient;
import panda.keyboard.emoji.commercial.earncoin.aidl.UserInfo;
import panda.keyboard.emoji.commercial.earncoin.model.WithDrawModel;
import panda.keyboard.emoji.commercial.earncoin.server.EarnServerClient;
import panda.keyboard.emoji.commercial.earncoin.server.LoadCallback;
import panda.keyboard.emoji.commercial.utils.CoinFormatter;
import panda.keyboard.emoji.commercial.utils.RightsChecker;

/**
 * 提现界面
 */
public class WithDrawActivity extends AppCompatActivity implements
        DialogInterface.OnDismissListener, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    ImageView backButton;
    TextView costValue;
    TextView balanceValue;
    View recordButton;
    WithDrawAdapter adapter;
    RecyclerView recyclerView;
    View loadingView;
    View retryView;
    TextView tipsView;

    // 提现按钮
    TextView withDrawButton;

    //底部容易
    View bottomContainer;

    //dialog
    WithDrawDialog dialog;

    /**
     * Row view last tapped; its tag holds that row's adapter position, which onClick uses as the
     * option index. Null means no tap since the last load, and then index 0, the pre-checked
     * option, is used.
     */
    AtomicReference<View> selectedView;

    //用户信息
    UserInfo userInfo;

    /**
     * Copied from the server's isauth field on each successful load and sent with the withdrawal
     * request as a boolean that is true only when it equals 1.
     */
    int authStatus;

    /**
     * Last config that loaded with status 200 and data; onItemClick reads and updates the checked
     * flags of its option list.
     */
    WithDrawModel withDrawModel;

    public WithDrawActivity() {
        selectedView = new AtomicReference<>(null);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_layout);
        // May be absent; the balance then shows 0 and its tag becomes the String "0" instead of an
        // Integer.
        userInfo = getIntent().getParcelableExtra("userinfo");
        backButton = getDelegate().findViewById(R.id.withdraw_back);
        recordButton = getDelegate().findViewById(R.id.withdraw_record_bt);

        backButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

        costValue = getDelegate().findViewById(R.id.text_cost_value);
        // The cost reads 0 until a load pre-checks an option or the user taps one.
        costValue.setText(String.valueOf(0));
        balanceValue = getDelegate().findViewById(R.id.text_balance_value);
        withDrawButton = getDelegate().findViewById(R.id.with_draw_btn);
        RewardSdk.getRewardSDKEnv().setBackgroundCompat(withDrawButton, ContextCompat.getDrawable(this, R.drawable.withdraw_btn_bg));
        bottomContainer = getDelegate().findViewById(R.id.bottom_container);
        withDrawButton.setOnClickListener(this);
        recyclerView = getDelegate().findViewById(R.id.withdraw_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Gives every row 10dp of space above and on both sides, converted to pixels by the SDK
        // environment.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = RewardSdk.getRewardSDKEnv().dp2px(10.0F);
                outRect.left = outRect.right = RewardSdk.getRewardSDKEnv().dp2px(10.0F);
            }
        });
        // Starts with no data; the loading or retry view fills the list as the adapter's empty
        // view until a load succeeds.
        adapter = new WithDrawAdapter(null);
        adapter.setOnItemClickListener(this);
        // Both state views are inflated once and swapped in as the empty view as needed; tapping
        // the retry view just repeats the load.
        loadingView = getLayoutInflater().inflate(R.layout.layout_loading, (ViewGroup) recyclerView.getParent(), false);
        retryView = getLayoutInflater().inflate(R.layout.layout_retry, (ViewGroup) recyclerView.getParent(), false);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWithDrawConfig();
            }
        });

        recyclerView.setAdapter(adapter);
        loadWithDrawConfig();
    }

    /**
     * Without a network the retry view shows at once and no request is made; otherwise the loading
     * view shows and the callback treats anything but status 200 with data as a failure.
     */
    private void loadWithDrawConfig() {
        if (!RewardSdk.getRewardSDKEnv().isNetworkAvailable()) {
            showRetryView();
        } else {
            showLoadingView();
            EarnServerClient.Instance().getWithDrawConfig(getApplicationContext(), new LoadCallback<WithDrawModel>() {
                @Override
                public void onLoadSuccess(WithDrawModel result) {
                    if (result.status == 200 && result.data != null) {
                        withDrawModel = result;
                        authStatus = withDrawModel.data.isauth;
                        bottomContainer.setVisibility(View.VISIBLE);
                        costValue.setText(String.valueOf(0));
                        // The tags carry the raw numbers that onClick compares, while the text
                        // carries the formatted form.
                        costValue.setTag(0);
                        if(userInfo != null) {
                            balanceValue.setText(CoinFormatter.formatNumber2US(userInfo.coin));
                            balanceValue.setTag(userInfo.coin);
                        } else {
                            balanceValue.setText("0");
                            // A String tag here makes the Integer cast in onClick fail, and that
                            // path shows result dialog 1 without sending a request.
                            balanceValue.setTag("0");
                        }

                        // Pre-checks the first option so there is a selection before any tap;
                        // onClick falls back to index 0 to match it, as a row tapped before the
                        // reload is no longer the selection.
                        selectedView.set(null);
                        if(withDrawModel.data.config.size()> 0) {
                            withDrawModel.data.config.get(0).checked =true;
                            // Example: if the first option's payment is 5000, the cost tag becomes
                            // the number 5000 and the text shows it formatted by CoinFormatter.
                            costValue.setTag(withDrawModel.data.config.get(0).getPayment());
                            costValue.setText(CoinFormatter.formatNumber2US(withDrawModel.data.config.get(0).getPayment()));
                        }
                        adapter.setNewData(withDrawModel.data.config);
                        if (withDrawModel.data.tips != null && !withDrawModel.data.tips.isEmpty()) {
                            // The tips footer is built only when the server sends non-empty tips,
                            // and the text is rendered as HTML.
                            tipsView = (TextView) getLayoutInflater().inflate(R.layout.layout_withdraw_tips, (ViewGroup) recyclerView.getParent(), false);
                            tipsView.setText(Html.fromHtml(withDrawModel.data.tips));
                            adapter.setFooterView(tipsView);
                        }
                        if (selectedView.get() == null) {
                            if (result.data.config != null && result.data.config.size() > 0) {
                                for (WithDrawModel.DataModel.ConfigModel item : result.data.config) {
                                }
                            }
                        }
                    } else {
                        showRetryView();
                    }
                }

                @Override
                public void onLoadError(int code) {
                    showRetryView();
                }

            });
        }
    }

    /**
     * The spinner animation is cleared and started again on each call, so it always begins from
     * its start.
     */
    private void showLoadingView() {
        adapter.setEmptyView(loadingView);
        ImageView progressView = loadingView.findViewById(R.id.sdk_reward_iv_loading_earn_coin);
        progressView.clearAnimation();
        progressView.startAnimation(RewardSdk.getRewardSDKEnv().getProgressAnimation());
    }

    private void showRetryView() {
        // The show event, with value and coins both "0", is reported only when no row has been
        // tapped.
        if (selectedView.get() == null) {
            RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_WITHDRAW_SHOW, "value", "0", "coins", "0");
        }
        adapter.setEmptyView(retryView);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the row that is already selected does nothing; the check compares the tapped
        // position with the position stored in the selected view's tag.
        if (selectedView.get() != null && selectedView.get().getTag() instanceof Integer
                && (Integer) selectedView.get().getTag() == position) {
            return;
        }
        WithDrawModel.DataModel.ConfigModel configModel = withDrawModel.data.
                config.get(position);
        withDrawModel.data.config.get(position).checked = true;
        withDrawButton.setEnabled(true);

        // The cost tag follows the tapped option, so onClick compares the balance with this
        // payment.
        costValue.setTag(withDrawModel.data.config.get(position).getPayment());
        costValue.setText(CoinFormatter.formatNumber2US(withDrawModel.data.config.get(position).getPayment()));
        if (selectedView.get() != null) {
            ((ImageView) selectedView.get().findViewById(R.id.withdraw_checkbox)).setImageResource(R.drawable.ic_checkbox_unchecked);
            configModel.checked = true;
        }
        // The position is stored on the view so onClick and the next tap can tell which option is
        // chosen.
        view.setTag(position);
        selectedView.set(view);
        ((ImageView) view.findViewById(R.id.withdraw_checkbox)).setImageResource(R.drawable.ic_checkbox_checked);
        withDrawButton.setEnabled(true);

        // The footer is taken off the adapter's count so the loop covers only option rows; e.g. 3
        // options plus a tips footer give 4 items and a loop over positions 0 to 2.
        int headViewCount =  (adapter.getFooterLayout() == null ? 0 : 1);
        int totalItem = adapter.getItemCount()- headViewCount;
        // Every option except the tapped one is unchecked, then the whole list is rebound from the
        // model.
        for(int i = 0; i < totalItem; i++) {
            if(i == position) continue;
            withDrawModel.data.config.get(i).checked = false;
        }
        adapter.setNewData(withDrawModel.data.config);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        // Back always closes the screen; the record and withdraw buttons act only when
        // RightsChecker.isRight() returns true.
        if (v.getId() == R.id.withdraw_back) {
            finish();
        } else if (RightsChecker.isRight()) {
            if (v.getId() == R.id.withdraw_record_bt) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), WithDrawRecordActivity.class);
                startActivity(intent);
                RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_WITHDRAW_RECORD, "source", "2");
            } else if (v.getId() == R.id.with_draw_btn) {
                // Cost and balance come from the view tags set during the load and on option taps,
                // not from the displayed text.
                int curCost = (int) costValue.getTag();
                int balance = 0;
                try {
                    // A balance tag that is not an Integer, such as the String "0" stored when no
                    // user info came in, lands in the catch and shows result dialog 1.
                    balance = (int) balanceValue.getTag();
                } catch (Exception e) {
                    showResultDialog(1, null);
                    return;
                }
                // With no tapped row the index stays 0, the option the load pre-checked.
                int index = 0;
                View chosenView = selectedView.get();
                if (chosenView != null && chosenView.getTag() instanceof Integer) {
                    index = (int) chosenView.getTag();
                }
                // Example: cost 5000 against balance 3000 skips the request and shows dialog 1,
                // the same dialog as an unreadable balance.
                if (curCost <= balance) {
                    if (adapter != null) {
                        WithDrawModel.DataModel.ConfigModel model = adapter.getItem(index);
                        if (model != null) {
                            // The request gets the auth flag, the option's 1-based number (index 0
                            // is sent as 1), its income and a discount flag of "1" or "0".
                            OrionScoreUtil.receiveRedPacket(this, authStatus == 1, index + 1, model.income, model.isDiscount() ? "1" : "0", new OrionScoreUtil.ScoreCallback() {
                                @Override
                                public void onFinished(int code, HashMap<String, String> result) {
                                    // Code 200 takes the cost off the local balance, reloads the
                                    // options, asks the earn manager to refresh user info and
                                    // shows dialog 2; 402 shows dialog 3 with the server's message
                                    // if one came; 403, -2 and 410 map to dialogs 1, 5 and 6; any
                                    // other code shows dialog 4.
                                    if (code == 200) {
                                        try {
                                            // The deduction is wrapped so that a missing userInfo
                                            // does not stop the reload and the success dialog.
                                            userInfo.coin = userInfo.coin - curCost;
                                        } catch (Exception e) {
                                        }
                                        loadWithDrawConfig();
                                        EarnManagerClient.getInstance().notifyUpdateUserInfo(null);
                                        showResultDialog(2, null);
                                    } else if (code == 402) {
                                        String message = null;
                                        if (result != null) {
                                            message = result.get("message");
                                        }
                                        showResultDialog(3, message);
                                    } else if (code == 403) {
                                        showResultDialog(1, null);
                                    } else if (code == -2) {
                                        showResultDialog(5, null);
                                    } else if (code == 410) {
                                        showResultDialog(6, null);
                                    } else {
                                        showResultDialog(4, null);
                                    }
                                    // 遇到错误打点
                                    if (code != 200) {
                                        // Every non-200 code is also reported as a failure event
                                        // carrying the code as a string.
                                        HashMap<String, String> values = new HashMap<>();
                                        values.put("code", "" + code);
                                        AdEnvironment.doOtherReport(WithDrawActivity.this, 2,
                                                com.cmcm.orion.adsdk.OtherReport.Event.Reward_Withraw_Fail.name(), values);
                                    }
                                }
                            });
                            // 点击打点
                            AdEnvironment.doOtherReport(WithDrawActivity.this, 2, com.cmcm.orion.adsdk.OtherReport.Event.Reward_Withraw_Click.name(), null);
                        }
                    }

                } else {
                    showResultDialog(1, null);
                }
            }
        }
    }

    private void showResultDialog(int result, String msg) {
        // A result that arrives after the screen was left shows no dialog.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // A new dialog is built for every result, after the one still showing is closed; the field
        // keeps only the latest one so onDestroy can close it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog gets the result kind and the optional server message; its dismiss listener is
        // this activity, whose onDismiss does nothing.
        dialog = new WithDrawDialog(this, result, null, msg);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    protected void onDestroy() {
        // The dismiss listener is detached first so closing the dialog during teardown does not
        // call back into this activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
        // Clearing the selection drops the reference to a row view of the destroyed list.
        selectedView.set(null);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause reports kind 1, matching the kind 0 report and the named kind 2 event sent on
        // resume.
        AdEnvironment.doOtherReport(this, 1, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEnvironment.doOtherReport(this, 2,
                com.cmcm.orion.adsdk.OtherReport.Event.WithDrawActivity_onCreate.name(), null);
        AdEnvironment.doOtherReport(this, 0, null, null);
    }

}

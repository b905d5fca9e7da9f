/*
 * Shows the user's coins and money, the notices and the earn tasks from EarnManagerClient, and
 * turns a tap on a task into the screen or video of its category. onCreate initialises the client
 * with this activity and then asks for user info, notices and tasks; each fills its own view on
 * success. Errors are ignored and leave the views as they were. Later refreshes come through the
 * ACTION_CHANGE_TASK broadcast, which redraws the balance and reloads the tasks. onResume triggers
 * that update when the client marks the user info dirty.
 */
package panda.keyboard.emoji.commercial.earncoin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnManagerClient;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnTask;
import panda.keyboard.emoji.commercial.earncoin.aidl.UserInfo;
import panda.keyboard.emoji.commercial.earncoin.server.OrionVideoDelegate;
import panda.keyboard.emoji.commercial.utils.CoinFormatter;

/**
 * The main earn-coins screen: the user's coins, the notices and the earn tasks, which it reads
 * through the earn service (it binds the service). Each task opens what its category names: the
 * lucky wheel, the H5 game, the new-user bonus or the reward video.
 */
public class AdEarnCoinMainActivity extends AppCompatActivity {
    /** Sent when the user's balance changed (EarnManagerClient.notifyUpdateUserInfo). */
    static final String ACTION_CHANGE_TASK = "panda.keyboard.emoji.commercial.chang_task";

    /**
     * Views found once in onCreate; every later method assumes they are set.
     */
    private TextView balanceView;
    private TextView moneyView;
    private TextView noticeView;
    private ViewGroup taskContainer;

    /**
     * Registered from onCreate to onDestroy. A change broadcast while the screen exists redraws
     * the balance from the client's cached user info and fetches the task list again.
     */
    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showUserInfo();
            loadTasks();
        }
    };

    /**
     * Opens the screen. from tells the entry; a first click on a score ad (status 1) also brings
     * the ad's open-tracking address, which is called once.
     */
    public static void start(Context context, String from, String trackingUrl, int status) {
        Intent intent = new Intent(context, AdEarnCoinMainActivity.class);
        intent.putExtra("from", from);
        // Starting an activity from a non-activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (status == 1 && !TextUtils.isEmpty(trackingUrl)) {
            // The tracking address is used as the host with no path, parameters or callback, so
            // its reply is ignored. It runs after startActivity, once per start call.
            RewardSdk.getNetworking().makeRequest(trackingUrl, "", null, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_coin_main);
        balanceView = findViewById(R.id.earn_coin_balance);
        moneyView = findViewById(R.id.earn_coin_money);
        noticeView = findViewById(R.id.earn_coin_notice);
        taskContainer = findViewById(R.id.earn_task_container);
        // TIRAMISU is API 33, where the export-flag argument first exists; not exported limits the
        // receiver to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(changeReceiver, new IntentFilter(ACTION_CHANGE_TASK), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(changeReceiver, new IntentFilter(ACTION_CHANGE_TASK));
        }

        EarnManagerClient client = EarnManagerClient.getInstance();
        // init comes before the three loads, which read from this client.
        client.init(this);
        client.loadUserInfo(new EarnManagerClient.ICallBackAdapter() {
            @Override
            public void success() {
                showUserInfo();
            }

            @Override
            public void error(int errcode) {
            }
        });
        client.loadNotice(new EarnManagerClient.ICallBackAdapter() {
            @Override
            public void success() {
                List<String> notices = EarnManagerClient.getInstance().getNotices();
                // Notices go one per line; a null list clears the text.
                noticeView.setText(notices == null ? "" : TextUtils.join("\n", notices));
            }

            @Override
            public void error(int errcode) {
            }
        });
        loadTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen that changed the balance (the lucky wheel, on close) marked it dirty.
        if (EarnManagerClient.getInstance().isUserInfoDirty()) {
            // The result reaches this screen as the ACTION_CHANGE_TASK broadcast, so no callback
            // is passed.
            EarnManagerClient.getInstance().notifyUpdateUserInfo(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(changeReceiver);
        super.onDestroy();
    }

    /**
     * Called from onCreate and on every change broadcast; a failed load keeps the rows already
     * shown.
     */
    private void loadTasks() {
        EarnManagerClient.getInstance().loadEarnTasks(new EarnManagerClient.ICallBackAdapter() {
            @Override
            public void success() {
                showTasks(EarnManagerClient.getInstance().getEarnTasks());
            }

            @Override
            public void error(int errcode) {
            }
        });
    }

    private void showUserInfo() {
        // With no user info cached yet, both views keep their current text.
        UserInfo userInfo = EarnManagerClient.getInstance().getUserInfo();
        if (userInfo != null) {
            balanceView.setText(CoinFormatter.formatNumber2US(userInfo.coin));
            moneyView.setText(getString(R.string.coins_money, String.valueOf(userInfo.money)));
        }
    }

    /** The valid tasks, highest priority (lowest number) first. */
    private void showTasks(List<EarnTask> tasks) {
        // Old rows are removed first, so a reload replaces the list instead of adding to it; a
        // null list leaves it empty.
        taskContainer.removeAllViews();
        if (tasks == null) {
            return;
        }
        List<EarnTask> shown = new ArrayList<>();
        for (EarnTask task : tasks) {
            // Tasks whose isValidTask is false for this context are skipped.
            if (task.isValidTask(this)) {
                shown.add(task);
            }
        }
        // Collections.sort is stable, so equal priorities keep the client's order; priorities 3,
        // 1, 2 become 1, 2, 3.
        Collections.sort(shown, new Comparator<EarnTask>() {
            @Override
            public int compare(EarnTask a, EarnTask b) {
                return Integer.compare(a.getPriority(), b.getPriority());
            }
        });
        for (final EarnTask task : shown) {
            View item = getLayoutInflater().inflate(R.layout.item_earn_task, taskContainer, false);
            ImageView icon = item.findViewById(R.id.earn_task_icon);
            // A zero resource id means none, so the layout's default icon stays; the title falls
            // back to the task's own text the same way.
            if (task.getIconRes() != 0) {
                icon.setImageResource(task.getIconRes());
            }
            ((TextView) item.findViewById(R.id.earn_task_title)).setText(task.getTitleRes() != 0 ? getString(task.getTitleRes()) : task.title);
            TextView desc = item.findViewById(R.id.earn_task_desc);
            // A zero description leaves the layout's text in the row.
            if (task.getDescribeText(this) != 0) {
                desc.setText(task.getDescribeText(this));
            }
            ((TextView) item.findViewById(R.id.earn_task_coins)).setText(getString(R.string.coins_earned, task.coins));
            TextView go = item.findViewById(R.id.earn_task_go);
            // A task that can't be done shows as done and ignores taps, since a disabled view gets
            // no clicks.
            go.setEnabled(task.canDo);
            go.setText(task.canDo ? R.string.earn_task_go : R.string.earn_task_done);
            go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTask(task);
                }
            });
            taskContainer.addView(item);
        }
    }

    /**
     * Opens the screen of a task's category, with the extras that screen reads. Each is in the
     * module's later parts; they are named here so that this screen builds without them.
     */
    void openTask(EarnTask task) {
        Intent intent = new Intent();
        // Each case fills the intent for the startActivity at the end, except video, which returns
        // after handing off to the ad.
        switch (task.category) {
            case EarnTask.CATEGORY_WHEEL:
                // From 0: closing the wheel comes back here.
                intent.setClassName(this, "panda.keyboard.emoji.commercial.lottery.ui.LotteryActivity");
                intent.putExtra("key_from", 0);
                intent.putExtra("task", task);
                break;
            case EarnTask.CATEGORY_VIDEO:
                // The reward video plays in the ad library's screens; the task is sent when it ends.
                EarnManagerClient.getInstance().showOrionVideoAd(this, RewardSdk.getRewardSDKEnv().getGamePosID(),
                        new OrionVideoDelegate(), task.category, true, null);
                return;
            case EarnTask.CATEGORY_GAME:
                // The game screen gets the task id, its address and from 0.
                intent.setClassName(this, "panda.keyboard.emoji.commercial.game.H5GameActivity");
                intent.putExtra("tid", task.tid);
                intent.putExtra("url", task.gameUrl);
                intent.putExtra("from", 0);
                break;
            case EarnTask.CATEGORY_GIFTBAG:
                // The bonus screen gets the task's coins and money, with the cash option on.
                intent.setClassName(this, "panda.keyboard.emoji.commercial.earncoin.BonusGetActivity");
                intent.putExtra("coins", task.coins);
                intent.putExtra("money", task.money);
                intent.putExtra("show_get_cash", true);
                break;
            default:
                // An unknown category opens nothing.
                return;
        }
        startActivity(intent);
    }
}

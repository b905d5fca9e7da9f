/*
 * Checks the withdraw screen against two stub servers: the rewards server supplies the withdrawal
 * options, and the score server takes the red-packet requests that pay them. setUp points the
 * login delegate at loginCode and registers a new score user, and tearDown closes the rights gate
 * so a gate opened in one test is closed before the next. Red packets are counted in the stub
 * server's request log, which lets tests show that a blocked or empty withdrawal sent nothing.
 * Some tests edit the rewards server's static data through reflection and restore it in finally
 * blocks, since every later request is answered from it.
 */
package panda.keyboard.emoji.commercial.earncoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.orion.picks.api.OrionScoreUtil;
import com.cmcm.orion.picks.api.OrionScoreUtilTest;
import com.cmcm.orion.picks.api.ScoreUserData;
import com.cmcm.orion.picks.api.WXLoginConnector;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.RewardsExample;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnTaskManager;
import panda.keyboard.emoji.commercial.earncoin.aidl.UserInfo;
import panda.keyboard.emoji.commercial.earncoin.server.LoadCallback;
import panda.keyboard.emoji.commercial.utils.RightsChecker;
import stubserver.RewardsServer;
import stubserver.ScoreServer;
import stubserver.StubServer;

/** The withdraw screen: options from the rewards server, red packets from the score server. */
@RunWith(RobolectricTestRunner.class)
public class WithDrawActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The code handed back on each login; a test changes it between withdrawals to vary the login
     * answer.
     */
    private String loginCode = "wx_ok";
    private WithDrawActivity activity;
    private RecyclerView rows;

    @Before
    public void setUp() throws Exception {
        RewardsServer.install();
        ScoreServer.install();
        RewardSdk.init(new RewardsExample.HostEnv(app));
        // The delegate answers at once with whatever loginCode holds at the moment of the call,
        // not the value it had in setUp.
        WXLoginConnector.setWXLoginDelegate(() -> WXLoginConnector.notifyLoginResult(loginCode));
        newScoreUser();
    }

    @After
    public void tearDown() throws Exception {
        setRight(false);
    }

    /** Only a test's own call opens the rights gate. */
    private static void setRight(boolean right) throws Exception {
        // setRight is private, so it is reached by reflection; invoking it with a null target
        // works because it is static.
        Method set = RightsChecker.class.getDeclaredMethod("setRight", boolean.class);
        set.setAccessible(true);
        set.invoke(null, right);
    }

    /** A new user of the score server for this device, whose rewards account (6200 coins) pays the red packets. */
    private void newScoreUser() throws Exception {
        ScoreUserData user = ScoreUserData.getInstance();
        // Clearing the stored device id before the request, then waiting until id, user id and
        // token form a valid user, yields a fresh score user on each call.
        user.setDeviceId("");
        OrionScoreUtil.requestUserIdForScoreAd(app);
        RewardsExample.waitFor(() -> ScoreUserData.isValidUser(user.getDeviceId(), user.getUserId(), user.getToken()));
        OrionScoreUtilTest.claimRewardsGift(user.getDeviceId());
    }

    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Without this package, a withdrawal answers result 5, as
        // eachRedPacketAnswerShowsItsResult shows before it installs the package.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void open(int coins) throws Exception {
        UserInfo user = new UserInfo();
        user.coin = coins;
        // The balance shown comes from the coin field of this extra; the four rows awaited below
        // are three options and a footer row.
        activity = Robolectric.buildActivity(WithDrawActivity.class, new Intent().putExtra("userinfo", user)).setup().get();
        rows = activity.findViewById(R.id.withdraw_recycler_view);
        RewardsExample.waitFor(() -> rows.getChildCount() == 4);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps withdraw and answers the text of the result dialog it shows. */
    private String withdraw() throws Exception {
        // The last dialog is kept so the wait can tell a new result dialog from one left over from
        // an earlier withdrawal.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.with_draw_btn).performClick();
        RewardsExample.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The result text is the first child of the dialog's first content view, so a change in
        // the dialog's layout breaks this lookup.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private String result(int type) {
        // Result types count from 1 and the string array from 0, so type 2 reads entry 1.
        return app.getResources().getStringArray(R.array.withdraw_results)[type - 1];
    }

    private int redPackets() {
        int n = 0;
        // Tests compare this count before and after an action rather than expecting a fixed
        // number, since newScoreUser and earlier steps also log requests.
        for (String request : StubServer.start().requests) {
            n += request.contains("/api/red_packet") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void showsTheOptionsAndWithdrawsTheChosenOneOnlyOnceTheRightsGateOpens() throws Exception {
        installWeChat();
        open(60000);
        // The first option is checked when the screen opens, which is why its 3,000-coin cost
        // fills the cost field below.
        assertEquals("$0.3", text(rows.getChildAt(0), R.id.withdraw_income));
        assertEquals("40,000 coins", text(rows.getChildAt(2), R.id.withdraw_payment));
        assertEquals("was 50,000 coins", text(rows.getChildAt(2), R.id.withdraw_discount));
        assertEquals("Money arrives within three days.", ((TextView) ((ViewGroup) ((ViewGroup) rows.getChildAt(3))
                .getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals("3,000", text(activity.getWindow().getDecorView(), R.id.text_cost_value));
        assertEquals("60,000", text(activity.getWindow().getDecorView(), R.id.text_balance_value));

        int sent = redPackets();
        // With the rights gate still closed, neither button does anything: no dialog, no started
        // screen and no red-packet request.
        activity.findViewById(R.id.with_draw_btn).performClick();
        activity.findViewById(R.id.withdraw_record_bt).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(sent, redPackets());

        // With the gate open the same tap succeeds with result 2, and the 60,000 balance less the
        // 3,000 cost gives the 57,000 awaited next.
        setRight(true);
        assertEquals(result(2), withdraw());
        RewardsExample.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.text_balance_value).equals("57,000"));
        int[] coins = new int[1];
        // Reloading from the rewards server shows the account behind the score user was charged:
        // 6200 less 3,000 leaves 3,200.
        EarnTaskManager.getInstance().loadUserInfo(app, new LoadCallback<UserInfo>() {
            public void onLoadSuccess(UserInfo info) { coins[0] = info.coin; }
            public void onLoadError(int code) { }
        });
        RewardsExample.waitFor(() -> coins[0] == 3200);
        activity.findViewById(R.id.withdraw_record_bt).performClick();
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(WithDrawRecordActivity.class.getName(), records.getComponent().getClassName());
        // The record screen is built from the captured intent; its first row shows the 3,000 coins
        // as pending.
        RecyclerView list = Robolectric.buildActivity(WithDrawRecordActivity.class, records).setup().get().findViewById(R.id.withdraw_record_list);
        RewardsExample.waitFor(() -> list.getChildCount() > 0);
        assertEquals(app.getString(R.string.withdraw_coins, "3,000"), text(list.getChildAt(0), R.id.withdraw_record_coins));
        assertEquals(app.getString(R.string.withdraw_record_pending), text(list.getChildAt(0), R.id.withdraw_record_status));
    }

    @Test
    public void eachRedPacketAnswerShowsItsResult() throws Exception {
        setRight(true);
        // 13,000 coins leaves 10,000 after one 3,000 withdrawal, exactly the cost of the second
        // option tried later.
        open(13000);
        // With the gate open but the package not yet installed, the answer is result 5.
        assertEquals(result(5), withdraw());
        installWeChat();
        // Once the package is installed, a login with this other code yields result 6, and
        // switching back gives result 2.
        loginCode = "wx_expired";
        assertEquals(result(6), withdraw());
        loginCode = "wx_ok";
        assertEquals(result(2), withdraw());
        RewardsExample.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.text_balance_value).equals("10,000"));
        // A second red packet for the same score user is refused with this daily-limit text,
        // compared literally rather than through result.
        assertEquals("One red packet a day: come back tomorrow.", withdraw());

        // A fresh score user lifts the daily limit before the next options are tried.
        newScoreUser();
        rows.getChildAt(1).performClick();
        assertEquals(result(1), withdraw());
        // Both options answer result 1; the unchanged count shows that the third row's answer
        // comes without any red-packet request.
        int sent = redPackets();
        rows.getChildAt(2).performClick();
        assertEquals(result(1), withdraw());
        assertEquals(sent, redPackets());

        // Clearing the active network makes the next withdrawal answer result 4.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rows.getChildAt(1).performClick();
        assertEquals(result(4), withdraw());
    }

    /** The rewards stand-in's data file, as loaded. */
    private static JsonObject serverData() throws Exception {
        // sData is a private static field, so it is read with a null target; edits to the object
        // returned change later answers until they are restored.
        Field data = RewardsServer.class.getDeclaredField("sData");
        data.setAccessible(true);
        return (JsonObject) data.get(null);
    }

    /** After a withdrawal of the second option the reloaded list checks the first: the next withdrawal is the first. */
    @Test
    public void theOptionCheckedAfterAReloadIsTheOneWithdrawn() throws Exception {
        // The coin value is replaced with 20000 only while newScoreUser runs, and the finally
        // block puts the original back even if registration fails.
        JsonElement coin = serverData().remove("coin");
        serverData().addProperty("coin", 20000);
        try {
            newScoreUser();
        } finally {
            serverData().add("coin", coin);
        }
        setRight(true);
        installWeChat();
        open(60000);
        // Withdrawing the second option costs 10,000, so 60,000 becomes 50,000; the reloaded list
        // checks the first option again, hence the 3,000 cost.
        rows.getChildAt(1).performClick();
        assertEquals(result(2), withdraw());
        RewardsExample.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.text_balance_value).equals("50,000"));
        assertEquals("3,000", text(activity.getWindow().getDecorView(), R.id.text_cost_value));
        // A fresh score user lifts the daily limit, so the next withdrawal, with the first option,
        // can succeed.
        newScoreUser();
        assertEquals(result(2), withdraw());
    }

    @Test
    public void aResultArrivingAfterTheScreenWasLeftShowsNoDialog() throws Exception {
        setRight(true);
        installWeChat();
        open(60000);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count is always one
        // more than the number of getBalanceInfo requests, and only its growth is compared.
        int loads = StubServer.start().requests.toString().split("getBalanceInfo", -1).length;
        activity.findViewById(R.id.with_draw_btn).performClick();
        // Finishing straight after the tap makes the answer arrive for a screen already being
        // finished.
        activity.finish();
        // The paid answer loads the options again: the callback has run.
        RewardsExample.waitFor(() -> StubServer.start().requests.toString().split("getBalanceInfo", -1).length > loads);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNoOptionsWithdrawSendsNothing() throws Exception {
        // The option list is replaced with an empty array, and the finally block restores it so
        // later tests see the options again.
        JsonObject withdraw = serverData().getAsJsonObject("withdraw");
        JsonElement list = withdraw.remove("list");
        withdraw.add("list", new JsonArray());
        try {
            setRight(true);
            activity = Robolectric.buildActivity(WithDrawActivity.class, new Intent().putExtra("userinfo", new UserInfo())).setup().get();
            // With no rows to wait for, the bottom bar turning visible marks that loading has
            // finished.
            RewardsExample.waitFor(() -> activity.findViewById(R.id.bottom_container).getVisibility() == View.VISIBLE);
            int sent = redPackets();
            activity.findViewById(R.id.with_draw_btn).performClick();
            assertEquals(sent, redPackets());
        } finally {
            withdraw.add("list", list);
        }
    }

    private int checkbox(int row) {
        // The checkbox's state is read as the resource id its drawable was created from.
        return shadowOf(((ImageView) rows.getChildAt(row).findViewById(R.id.withdraw_checkbox)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void choosingAnotherOptionMovesTheCheckAndTheCost() throws Exception {
        open(60000);
        assertEquals(R.drawable.ic_checkbox_checked, checkbox(0));
        rows.getChildAt(2).performClick();
        // The first row loses its check only after the list is drawn again, so that is awaited;
        // the cost follows the newly chosen option.
        RewardsExample.waitFor(() -> checkbox(0) == R.drawable.ic_checkbox_unchecked);
        assertEquals("40,000", text(activity.getWindow().getDecorView(), R.id.text_cost_value));
        rows.getChildAt(1).performClick();
        // At once, before the list is drawn again: the option left loses its check.
        assertEquals(R.drawable.ic_checkbox_unchecked, checkbox(2));
        assertEquals(R.drawable.ic_checkbox_checked, checkbox(1));
        assertEquals("10,000", text(activity.getWindow().getDecorView(), R.id.text_cost_value));
    }
}

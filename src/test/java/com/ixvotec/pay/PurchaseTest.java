package com.ixvotec.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.ijinshan.cloudconfig.prefs.CloudConfigPrefs;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PlatformBridge;

import nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.List;

import stubserver.OrderServer;
import stubserver.StubServer;

/** Purchases as the native game asks for them through the bridge, down to the order server and the billing SDKs. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private AppActivity activity;
    private PlatformBridge bridge;

    @Before
    public void startGame() {
        OrderServer.install();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        NativeGame.reset();
        bridge = NativeUtil.getPlatformBridge();
        bridge.setGameUserUUID("u42", "openid42");
    }

    /** The last engine callback of that name, once the agents' threads and the GL thread have given it. */
    private static String await(String name) throws InterruptedException {
        for (int i = 0; i < 500 && NativeGame.last(name) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return NativeGame.last(name);
    }

    private static String lastOrderRequest() {
        List<String> requests = StubServer.start().requests;
        return requests.isEmpty() ? "" : requests.get(requests.size() - 1);
    }

    private static void answerConfirmDialog(int button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("¥ 6.00", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
    }

    @Test
    public void priceListReachesTheGame() throws Exception {
        bridge.doAction(0, "");
        String prices = await("getPriceCallback");
        assertTrue(prices, prices.contains("{\"productId\":\"diamond_005\",\"price\":\"¥ 6.00\",\"title\":\"34钻石\""));
    }

    @Test
    public void smsPurchaseIsUnpaidUntilTheBillingSaysPaidThenVerified() throws Exception {
        bridge.doAction(5, "diamond_004");
        assertEquals("payCallback(0, 11)", await("payCallback"));
        assertTrue(lastOrderRequest(), lastOrderRequest().startsWith(
                "POST pay.example/dx/pay/getOrderId?socialId=openid42&platformType=0&productCode=dx.diamond04&fee=2&isFirst=1&sign="));
        assertEquals("", bridge.getOrderId());

        NativeGame.reset();
        EgamePay.setNextAnswer(EgamePay.ANSWER_PAID);
        bridge.doAction(5, "diamond_004");
        assertEquals("sendOrderInfo(diamond_004, , 11)", await("sendOrderInfo"));
        assertTrue(bridge.getOrderId(), bridge.getOrderId().startsWith("DX"));
        assertEquals(11, bridge.getPurchaseChannelType());
        bridge.notifyPurchaseVerifyResult(1);
        assertEquals("", bridge.getOrderId());

        bridge.doAction(5, "diamond_004");
        await("payCallback");
        assertTrue(lastOrderRequest(), lastOrderRequest().contains("&isFirst=0&"));
    }

    @Test
    public void smallThirdPartyPurchaseIsConfirmedFirst() throws Exception {
        bridge.doAction(3, "diamond_005");
        answerConfirmDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("payCallback(-1, 0)", await("payCallback"));

        NativeGame.reset();
        bridge.doAction(3, "diamond_005");
        answerConfirmDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("payCallback(0, 9)", await("payCallback"));
        assertEquals("POST 127.0.0.1/mno/pay/get_order", lastOrderRequest());
    }

    @Test
    public void thirdPartyPurchasePaidByTheMobileBilling() throws Exception {
        GameInterface.setNextResult(GameInterface.RESULT_PAID);
        bridge.doAction(6, "christmastree_package");
        assertEquals("sendOrderInfo(christmastree_package, , 9)", await("sendOrderInfo"));
        assertTrue(bridge.getOrderId(), bridge.getOrderId().startsWith("CM"));
    }

    @Test
    public void refusedPurchasesReachNoAgent() throws Exception {
        assertTrue(bridge.isSupportMobilePay());
        assertTrue(bridge.isSupportThirdPartyPay());
        assertFalse(bridge.isSupportWechatPay());
        int requests = StubServer.start().requests.size();

        bridge.doAction(6, "resurrection_box4");
        assertEquals("payCallback(0, 20)", await("payCallback"));

        NativeGame.reset();
        bridge.doAction(7, "diamond_005");
        assertEquals("payCallback(0, 0)", await("payCallback"));

        NativeGame.reset();
        CloudConfigPrefs.getInstanse().putString("local_document", "{\"version\":\"1\",\"sections\":[{\"func\":2,"
                + "\"section\":\"section_common\",\"items\":[{\"cloud_key_pay_open\":false}]}]}");
        bridge.doAction(5, "diamond_004");
        assertEquals("payCallback(0, 0)", await("payCallback"));
        bridge.doAction(0, "");
        assertEquals("onGetPriceCallback()", await("onGetPriceCallback"));
        assertEquals(requests, StubServer.start().requests.size());
    }

    @Test
    public void exitGoesThroughTheMobileBillingExit() {
        bridge.onGameExit();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

/*
 * Shows the billing SDK's exit dialog for the Activity kept by CmgameSDKUtil. Confirming notifies
 * SdkManager, then passes the exit to mYDListener if one is set or else kills the process;
 * cancelling does nothing.
 */
package com.ixvotec.pay.YdPay.util;

import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.ixvotec.SdkManager;
import com.ixvotec.pay.YdPay.cmgamesdk.CmgameSDKUtil;

/**
 * 退出游戏帮助类
 */
public class GameExitHelper {
    /**
     * Depends on CmgameSDKUtil.onCreate having stored an Activity; otherwise getActivity gives
     * null.
     */
    public static void GameExit() {
        GameInterface.exit(CmgameSDKUtil.getActivity(),
                new GameInterface.GameExitCallback() {
                    public void onConfirmExit() {
                        SdkManager sdkmgr = SdkManager.getInst();
                        if (sdkmgr != null) {
                            sdkmgr.onGameExit();
                            // With a listener set, the listener finishes the exit and the process
                            // is not killed.
                            if (sdkmgr.mYDListener != null) {
                                Log.d("dev", "yd onThirdExit");
                                sdkmgr.mYDListener.onYDExit();
                                return;
                            }
                        }
                        Log.d("dev", "GameExitHelper onConfirmExit");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    public void onCancelExit() {
                    }
                });
    }
}

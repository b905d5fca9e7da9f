/*
 * Receives WeChat callbacks for this channel's package. onCreate looks up the app id for the
 * running package name, creates and registers an IWXAPI with it and passes it the launching
 * intent. onNewIntent repeats the hand-off for later intents. onReq only logs. onResp passes each
 * share or login result to the shared WechatHelper and then finishes the activity.
 */
package com.ixvotec.tiles2_cn.baidu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixvotec.sharebase.AppConfig;
import com.ixvotec.tiles2_cn.wxapi.WechatHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI	api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is keyed by the running package name, so the same class body works for whichever
        // channel build hosts it.
        String appKey = AppConfig.getAppId(getPackageName());
        api = WXAPIFactory.createWXAPI(this, appKey, false);
        api.registerApp(appKey);
        api.handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent() in step with the latest delivery to an
        // existing instance.
        setIntent(intent);
        api.handleIntent(intent,this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("WXEntryActivity", "onReq ,content is " + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WXEntryActivity", "onResp ,result code is " + baseResp.errCode + ", err string is " + baseResp.errStr);
        // WechatHelper.onResp sends login responses to WechatAuth and all others to the share
        // callback.
        WechatHelper.getInstance().onResp(baseResp);
        finish();
    }
}

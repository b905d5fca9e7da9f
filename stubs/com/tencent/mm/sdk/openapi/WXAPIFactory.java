/*
 * Stand-in: the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package. The messenger is not
 * here: sendReq records the request and answers the way the messenger does, by starting the app's
 * <package>.wxapi.WXEntryActivity with the answer, which the activity reads back with handleIntent. A sign-in answer
 * carries a fresh code for the OAuth API (its stand-in is stubserver.ShareServer). The answer is "done" unless a test
 * sets answerErrCode (ERR_USER_CANCEL, ERR_AUTH_DENIED, ...).
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WXAPIFactory {
    /** Every request sent, in order. */
    public static final List<BaseReq> sent = new CopyOnWriteArrayList<>();
    /** The errCode of the next answers. */
    public static int answerErrCode = BaseResp.ErrCode.ERR_OK;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mAppId = appId;

            @Override
            public boolean registerApp(String id) {
                mAppId = id;
                return id != null;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_type")) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra("wx_type", 0) == SendAuth.TYPE) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    auth.state = intent.getStringExtra("wx_state");
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = intent.getIntExtra("wx_err", BaseResp.ErrCode.ERR_OK);
                resp.transaction = intent.getStringExtra("wx_transaction");
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (mAppId == null) {
                    return false;
                }
                sent.add(req);
                Intent answer = new Intent();
                answer.setComponent(new ComponentName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity"));
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra("wx_type", req.getType());
                answer.putExtra("wx_err", answerErrCode);
                answer.putExtra("wx_transaction", req.transaction);
                if (req instanceof SendAuth.Req && answerErrCode == BaseResp.ErrCode.ERR_OK) {
                    answer.putExtra("wx_code", UUID.randomUUID().toString().replace("-", ""));
                    answer.putExtra("wx_state", ((SendAuth.Req) req).state);
                }
                context.startActivity(answer);
                return true;
            }
        };
    }
}

/*
 * Runs the WeChat OAuth login. authLogin checks the stored token and then asks WeChat for a code,
 * refreshes an expired token or reports success. responseCode receives the code through
 * WechatHelper.onResp, and requestToken exchanges it for a token over HTTP. refreshToken renews a
 * stored token, and accessUserInfo fetches the profile and caches it as JSON. Tokens live in
 * WechatTokenStore, keyed by app key. Results go to the registry's AuthCallback or to the listener
 * passed in. Each network step runs on its own new thread through httpGet, so those callbacks run
 * off the caller's thread.
 */
package com.ixvotec.tiles2_cn.wxapi.auth;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.base.util.DebugLog;
import com.ixvotec.sharebase.auth.AuthCallback;
import com.ixvotec.sharebase.auth.AuthResultListener;
import com.ixvotec.sharebase.ShareAuthRegistry;
import com.ixvotec.sharebase.WechatTokenStore;
import com.ixvotec.wechat.R;
import com.tencent.mm.sdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatAuth {
    
    private static final String TAG = "WechatAuth";
    /**
     * Created and registered in the constructor and used only by requestCode to send the SendAuth
     * request.
     */
    private IWXAPI mApi = null;
    private Context mContext;
    /**
     * wechat 用code换取access token url
     */
    private final static String URL_REQUEST_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    /**
     * wechat 刷新access token url
     */
    private final static String URL_REFRESH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s";
    /**
     * wechat 获取用户信息 url
     */
    private final static String URL_ACCESS_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
    
    private String mAppKey;
    private String mAppSecret;

    /**
     * The app id is registered straight away, so requestCode can send without any further setup.
     */
    public WechatAuth(Context context, String appKey, String appSecret) {
        mContext = context;
        mApi = WXAPIFactory.createWXAPI(context, appKey, true);
        mApi.registerApp(appKey);
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    /**
     * 第一步请求授权码code
     */
    public void authLogin() {
        WechatTokenStore accountManager = WechatTokenStore.getInstance();
        WechatTokenStore.Token accessTokenData = accountManager.getToken(mContext, mAppKey);
        // With no stored token for this app key, the full code flow has to start.
        if (accessTokenData == null) {
            requestCode();
        } else {
            // 检测accesstoken是否过期
            if (accessTokenData.expiresAt < System.currentTimeMillis()) {
                // expiresAt is an absolute time in milliseconds. Once it has passed, a refresh
                // that reports its result runs on a background thread instead of asking the user
                // again.
                refreshToken();
            } else {
                // A token that has not expired counts as a finished login and is reported at once
                // on the calling thread.
                AuthCallback callback = ShareAuthRegistry.getInstance().getAuthCallback();
                if (callback != null) {
                    callback.onLoginResult(AuthCallback.ERR_OK);
                }
            }
            // This line is logged in both the refresh case and the still-valid case.
            DebugLog.d(TAG,"unionid="+accessTokenData.unionId);
        }
    }

    private void requestCode() {
        DebugLog.d("DL", " request code");
        AuthCallback callback = ShareAuthRegistry.getInstance().getAuthCallback();
        if (callback != null) {
            // Called before sendReq. Because requestCode is also reached from the refresh thread,
            // this callback can run off the main thread.
            callback.callAppAuth();
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns the state in resp.state, which responseCode only logs.
        req.state = "cmcm_piano_tiles2_for_gp";
        mApi.sendReq(req);
    }

    public void responseCode(SendAuth.Resp resp) {
        AuthCallback callback = ShareAuthRegistry.getInstance().getAuthCallback();
        // Error codes other than the three handled here produce no callback, so the caller is
        // never told.
        switch (resp.errCode) {
        case ErrCode.ERR_OK:
            DebugLog.d(TAG,String.format("response code result :country %s,lang %s, state %s,url %s,openId %s ", 
                    resp.country, resp.lang,resp.state, resp.url, resp.openId));
            // Only a successful response continues the flow, and the code exchange runs on a new
            // thread.
            requestToken(resp.code);
            break;
        case ErrCode.ERR_USER_CANCEL: // 用户取消
            if (callback != null) {
                callback.onLoginResult(AuthCallback.ERR_USER_CANCEL);
            }
            break;
        case ErrCode.ERR_AUTH_DENIED: // 认证失败
            if (callback != null) {
                callback.onLoginResult(AuthCallback.ERR_FAILED);
            }
            break;
        }
    }

    /**
     * 第二步请求accesstoken
     * 
     * @param code
     */
    public  void requestToken(final String code) {
        // Runs on a new thread because httpGet blocks on the network, so the AuthCallback is
        // called from this worker thread.
        new Thread() {
            @Override
            public void run() {
                    String url = String.format(URL_REQUEST_TOKEN, mAppKey, mAppSecret, code);
                    String result = httpGet(url);
                    // httpGet returns an empty string when the status is not 200 or 201 or when an
                    // exception occurs, and that case ends up here.
                    if(TextUtils.isEmpty(result)){
                        AuthCallback callback = ShareAuthRegistry.getInstance().getAuthCallback();
                        if (callback != null) {
                            callback.onLoginResult(AuthCallback.ERR_FAILED);
                        }
                    }else if(result.contains("errcode")){
                        // Any body containing the text errcode is treated as a failure, even
                        // though the HTTP status was successful.
                        AuthCallback callback = ShareAuthRegistry.getInstance().getAuthCallback();
                        if (callback != null) {
                            callback.onLoginResult(AuthCallback.ERR_FAILED);
                        }
                    }else{
                        // The old token is removed before the new body is saved, and cached user
                        // info is cleared afterwards, so an earlier profile is not served for the
                        // new token.
                        WechatTokenStore store = WechatTokenStore.getInstance();
                        //清除之前的旧数据
                        store.removeToken(mContext, mAppKey);
                        DebugLog.d(TAG,"result received");
                        // The raw response body is passed to the store, and the returned Token is
                        // used only for the log line below.
                        WechatTokenStore.Token tokenData = store.saveToken(mContext, mAppKey, result);
                        store.clearUserInfo(mContext, mAppKey);
                        AuthCallback callback = ShareAuthRegistry.getInstance().getAuthCallback();
                        if (callback != null) {
                            callback.onLoginResult(AuthCallback.ERR_OK);
                            DebugLog.d(TAG,"unionid="+tokenData.unionId);
                        }
                    }
            }
        }.start();
    }

    /**
     * This overload reports its outcome through the AuthCallback and is the path authLogin uses
     * for expired tokens.
     */
    public void refreshToken() {
        refreshToken(false);
    }

    /**
     * 刷新令牌
     * 
     * @param isJustRefreshToken 是否仅刷新，不回调结果
     */
    public void refreshToken(final boolean isJustRefreshToken) {
        // When no token is stored, nothing happens and no callback is made.
        new Thread() {
            @Override
            public void run() {
                    WechatTokenStore store = WechatTokenStore.getInstance();
                    WechatTokenStore.Token tokenData = store
                            .getToken(mContext, mAppKey);
                    if (tokenData != null) {
                        String refreshToken = tokenData.refreshToken;
                        String url = String.format(URL_REFRESH_TOKEN, mAppKey, refreshToken);
                        String result = httpGet(url);
                        AuthCallback callback = ShareAuthRegistry.getInstance().getAuthCallback();
                        if(TextUtils.isEmpty(result)){
                            if (callback != null && !isJustRefreshToken) {
                                callback.onLoginResult(AuthCallback.ERR_FAILED);
                            }
                        }else if(result.contains("errcode")){
                            // If reporting is wanted, an error body restarts the code flow so the
                            // user authorises again. A silent refresh just stops here.
                            if(!isJustRefreshToken){
                                requestCode();
                            }
                        }else{
                            JSONObject json;
                            try {
                                json = new JSONObject(result);
                                // The new values overwrite the stored Token object in place before
                                // it is saved back, and any missing key becomes null.
                                tokenData.accessToken = json.optString("access_token", null);
                                tokenData.refreshToken = json.optString("refresh_token", null);
                                tokenData.openId = json.optString("openid", null);
                                long curTime = System.currentTimeMillis();
                                // expires_in is multiplied by 1000 to turn it into milliseconds:
                                // expires_in 7200 at time T gives an expiresAt of T + 7,200,000.
                                tokenData.expiresAt = curTime
                                        + json.optInt("expires_in", 0) * 1000;
                                tokenData.issuedAt = System.currentTimeMillis();
                                store.saveToken(mContext, mAppKey, tokenData);
                                if (callback != null && !isJustRefreshToken) {
                                    callback.onLoginResult(AuthCallback.ERR_OK);
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON is reported as a failure unless
                                // the refresh is silent.
                                e.printStackTrace();
                                if (callback != null && !isJustRefreshToken) {
                                    callback.onLoginResult(AuthCallback.ERR_FAILED);
                                }
                            }
                        }
                    }
            }
        }.start();
    }

    /**
     * The token and openid come from the caller. resp may be null, in which case the result is
     * only cached.
     */
    public void accessUserInfo(final String token, final String openid, final AuthResultListener resp) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                WechatTokenStore store = WechatTokenStore.getInstance();
                long lastAccessTime = store
                        .getUserInfoTime(mContext);
                long currentTime = System.currentTimeMillis();

                String json = store.getUserInfo(mContext);
                // A fetch happens when the cached info is empty or the current time is later than
                // the saved time. When neither holds, resp is never called.
                if (TextUtils.isEmpty(json) || (currentTime - lastAccessTime) > 0) {
                    String url = String.format(URL_ACCESS_USER_INFO, token, openid);
                    String result = httpGet(url);
                    // An empty result means the request threw or returned a status other than 200
                    // or 201, so it is reported as a network error.
                    if(TextUtils.isEmpty(result)){
                        if(resp!=null){
                            resp.onResp(false,mContext.getString(R.string.network_error));
                        }
                    }else if(result.contains("errorcode")){
                        if (resp != null) {
                            resp.onResp(false,mContext.getString(R.string.data_error));
                        }
                    }else{
                        try {
                            JSONObject accessUserInfo = new JSONObject(result);
                            String name = accessUserInfo.optString("nickname", "");
                            // A missing or empty nickname counts as bad data and nothing is saved.
                            if(TextUtils.isEmpty(name)){
                                if (resp != null) {
                                    resp.onResp(false,mContext.getString(R.string.data_error));
                                }
                            }else{
                                String id = accessUserInfo.optString("unionid", "");
                                String headImgUrl = accessUserInfo.optString("headimgurl", "");
                                int length = headImgUrl.length();
                                // A final 0 is replaced with 96, e.g. a URL ending in /0 ends in
                                // /96 afterwards and one ending in 10 ends in 196. URLs ending in
                                // any other character are kept unchanged.
                                if(headImgUrl.endsWith("0")){
                                    headImgUrl = headImgUrl.substring(0,length-1)+96;//改为96*96像素头像
                                }
                                // The cached and returned payload has the shape
                                // {"data":{"id","name","url"}}, where id comes from unionid.
                                JSONObject root = new JSONObject();
                                JSONObject dataJson = new JSONObject();
                                dataJson.put("id", id);
                                dataJson.put("name", name);
                                dataJson.put("url", headImgUrl);
                                root.put("data", dataJson);
                                String userDataJson = root.toString();
                                store.saveUserInfo(mContext, userDataJson);
                                // The next call compares the current time against this saved time.
                                store.saveUserInfoTime(mContext, System.currentTimeMillis());
                                if(resp!=null) {
                                    resp.onResp(true,userDataJson);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (resp != null) {
                                resp.onResp(false,mContext.getString(R.string.parse_json_error));
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Blocking GET that returns the whole body as one string, or an empty string for any other
     * status or any exception. Line breaks are dropped because lines are joined with no separator.
     */
    public static String httpGet(String url) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // The read timeout is 5 s and the connect timeout 10 s. Hitting either one throws,
            // which makes the result empty.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200 || code == 201) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 2048);// 设置编码,否则中文乱码
                StringBuffer sb = new StringBuffer();
                String line = "";
                while (true) {
                    line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    } else {
                        break;
                    }
                }
                reader.close();
                result = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is released on every path, including after exceptions.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}

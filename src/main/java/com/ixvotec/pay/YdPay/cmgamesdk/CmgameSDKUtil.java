/*
 * Runs a mobile-billing purchase in two stages. pay needs a live Activity; a background thread
 * then posts signed user and product fields to an order server to get a CP order id. Only after a
 * good reply does the main thread pass that id to GameInterface.doBilling. onCreate must run
 * first, because it keeps the Activity, loads the product table and initializes the billing SDK.
 * The order id sits in a static field that PayCallback reads when the result arrives, so
 * overlapping purchases share it. Failure paths end in MobPayAgentHolder.payFail, and the callback
 * maps the SDK result codes to success, failure or cancel.
 */
package com.ixvotec.pay.YdPay.cmgamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.ixvotec.SdkManager;
import com.ixvotec.pay.YdPay.pay.MobPayAgentHolder;
import com.ixvotec.pay.YdPay.pay.MobProductInfoGenerator;
import com.ixvotec.sig.RequestSigner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CmgameSDKUtil {
    /**
     * Key passed to RequestSigner.makeSig along with the method, sURI and the four form fields to
     * build the sign parameter.
     */
    private static final String CMBILLING_KEY = "YOUR_CMBILLING_KEY";
    // 获取CP订单号的服务器地址
    private static final String sURL = "https://orders.example/mno/pay/get_order";
    // 请求URI
    private static final String sURI = "/mno/pay/get_order";
    // CP订单号
    private static String mCpOrderId;
    /**
     * Held weakly so this class does not keep the Activity alive; every reader must allow for null
     * after it is collected.
     */
    private static WeakReference<Activity> sActRef;

    /**
     * Returns null both when onCreate has never run and when the Activity has been collected.
     */
    public static Activity getActivity() {
        return sActRef == null ? null : (sActRef.get() == null ? null : sActRef.get());
    }

    /**
     * The reference is stored first, then the CSV is read with column 8 as the raw billing id,
     * then the billing SDK is initialized.
     */
    public static void onCreate(Activity activity) {
        sActRef = new WeakReference<Activity>(activity);
        // 读取安装包内购CSV文件信息，第8列为计费点
        MobProductInfoGenerator.setInfodataFromAsset(activity, 8);
        GameInterface.initializeApp(activity);
    }

    /**
     * With no live Activity this returns without calling payFail or any callback. From
     * MobPayAgentHolder, productid is the encoded product id and billingIndex is its raw id from
     * the CSV.
     */
    public static void pay(String productid, String billingIndex) {
        if (getActivity() != null) {
            requestOrderId(productid, billingIndex);
        }
    }
    private static void requestOrderId(final String productid, final String billingIndex) {
        // Bound to the main looper, so doBilling runs on the UI thread while the network call runs
        // on thread t.
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    SdkManager.PublicMethods publicMethod = SdkManager.getInst().getiPublicMethod();
                    if (publicMethod != null) {
                        // These empty strings are sent as they are when user data is missing or
                        // has too few fields.
                        String userId = "";
                        String platformId = "";
                        String firstpay = "";
                        String userData = publicMethod.getUserData();
                        if (!TextUtils.isEmpty(userData)) {
                            // User data is comma separated: index 2 is the user id, falling back
                            // to index 0 when empty; index 1 is the platform and index 3 the
                            // first-pay flag. For "a,b,,1" this gives userId "a", platformId "b",
                            // firstpay "1".
                            String[] paramsData = userData.split(",");
                            if (paramsData.length>2) {
                                userId = paramsData[2];
                                if(TextUtils.isEmpty(userId)){
                                    userId = paramsData[0];
                                }
                                platformId = paramsData[1];
                                firstpay = paramsData[3];
                            }
                        }
                        // Used only to compute the signature; the form below carries the same four
                        // values plus sign.
                        final HashMap<String,String> data = new HashMap<String,String>();
                        data.put("socialId", userId);
                        data.put("platformType", platformId);
                        data.put("productCode", productid);
                        data.put("isFirst", firstpay);

                        // 生成签名值
                        String sign = RequestSigner.makeSig("POST", sURI, data, CMBILLING_KEY);
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("socialId", userId));
                        params.add(new BasicNameValuePair("platformType", platformId));
                        params.add(new BasicNameValuePair("productCode", productid));
                        params.add(new BasicNameValuePair("isFirst", firstpay));
                        params.add(new BasicNameValuePair("sign", sign));

                        // the setting cmgame.order.url points the order server elsewhere (a stand-in on this machine)
                        HttpPost post = new HttpPost(System.getProperty("cmgame.order.url", sURL));
                        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                        DefaultHttpClient client = new DefaultHttpClient();
                        HttpResponse httpResponse = client.execute(post);
                        // The body is read before the status check, so it is logged even for
                        // non-200 replies.
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        Log.d("lx", "cmbilling-> result---" + result);
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            if (TextUtils.isEmpty(result)) {
                                MobPayAgentHolder.payFail();
                            } else {
                                JSONObject resJSON = new JSONObject(result);
                                // getInt throws when res_code is missing or not a number; the
                                // catch below then reports payFail.
                                int res_code = resJSON.getInt("res_code");
                                if (res_code == 0) {
                                    // optString yields an empty string for a missing orderId,
                                    // which counts as failure below.
                                    mCpOrderId = resJSON.optString("orderId");
                                    if (!TextUtils.isEmpty(mCpOrderId)) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Passes the raw billing index and the fresh order
                                                // id; the result comes back through PayCallback.
                                                GameInterface.doBilling(sActRef.get(), 2, billingIndex, mCpOrderId, 1, new PayCallback());
                                            }
                                        });
                                        // Returning here skips the payFail below, which is reached
                                        // only for a nonzero res_code or an empty orderId.
                                        return;
                                    }
                                }
                                MobPayAgentHolder.payFail();
                            }
                        } else {
                            MobPayAgentHolder.payFail();
                        }
                    } else {
                        MobPayAgentHolder.payFail();
                    }
                }catch (Exception e){
                    Log.e("lx","cmbilling-> getorderid exception.",e);
                    MobPayAgentHolder.payFail();
                }
            }
        };
        t.start();
    }

    static class PayCallback implements GameInterface.IPayCallback {
        /**
         * Code 1 saves the order id and reports it through sendOrder, code 2 reports failure, and
         * any other code is treated as a cancel.
         */
        public void onResult(int resultCode, String billingIndex, Object obj) {
            switch (resultCode) {
                case 1: // 支付成功
                    SdkManager.getInst().getiPublicMethod().saveOrderId(mCpOrderId);
                    MobPayAgentHolder.sendOrder(mCpOrderId);
                    break;
                case 2: // 支付失败
                    MobPayAgentHolder.payFail();
                    break;
                default:
                    MobPayAgentHolder.payCancel();
                    break;
            }
        }
    }
}

/*
 * Runs a two-stage purchase: pay looks up the product's price and raw code in
 * TeleProductInfoGenerator, then on a background thread asks a server for an order id with a
 * signed POST through httpPost. The reply reaches MyHandler as message 1, which parses the JSON
 * and, on res_code 0 with a non-empty orderId, starts the EgamePay SDK payment in eGamePay.
 * Results go to the PayCallback kept in mPayCallback, always with code 11. onCreate must run
 * before pay, since it initialises EgamePay, loads the product table and stores the Activity that
 * eGamePay hands to the SDK.
 */
package com.ixvotec.pay.DxPay.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.ixvotec.SdkManager;
import com.ixvotec.pay.IProduct;
import com.ixvotec.pay.PayAgent;
import com.ixvotec.pay.PayCallback;
import com.ixvotec.pay.ProductInfo;
import com.ixvotec.sig.OpensnsException;
import com.ixvotec.sig.RequestSigner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DianXinPay extends PayAgent {
	final static String TAG = "DianXinPay";
	/**
	 * Holds the callback of the latest pay call; a later call replaces it, so a reply to an
	 * earlier purchase is reported to the newer callback.
	 */
	private PayCallback mPayCallback = null;
	/**
	 * The no-argument Handler constructor binds to the looper of the current thread, here the
	 * thread that first calls getInstance, so handleMessage and eGamePay run on that thread.
	 */
	MyHandler mHandler = new MyHandler();

	private Activity mActivity;

	/**
	 * Holder idiom: the singleton is built only when getInstance first touches PayHolder, and JVM
	 * class initialisation runs that constructor once.
	 */
	static final class PayHolder {
		static final DianXinPay instance = new DianXinPay();
	}

	public static DianXinPay getInstance() {
		return PayHolder.instance;
	}

	@Override
	public void pay(String productId, final int count, final PayCallback cb) {
		Log.d(TAG, "pay");
		// Null when the id is in neither table; getProductInfo below then also returns null and
		// the failure branch runs.
		String rawProductId = TeleProductInfoGenerator.getRawProductId(productId);
		final String productCode = rawProductId;
		mPayCallback = cb;
		final HashMap<String, String> map = new HashMap<String, String>();

		final String fee;
		String url;
		String socialId = "";
		String platformType = "";
		boolean isFirst = false;

		SdkManager.PublicMethods publicMethods = SdkManager.getInst().getiPublicMethod();

		// userData is comma-separated: field 2 is the social id (field 0 when it is empty), field
		// 1 the platform type, and field 3 equal to "1" marks a first purchase. With fewer than
		// three fields all keep their empty or false defaults. Example: "u1,qq,,1" gives socialId
		// u1, platformType qq, isFirst true.
		if (publicMethods != null) {
			String userData = publicMethods.getUserData();
			if (!TextUtils.isEmpty(userData)) {
				String[] userDatas = userData.split(",");
				if (userDatas.length > 2) {
					socialId = userDatas[2];
					// fall back to the first field when the third one is empty
					if (TextUtils.isEmpty(socialId)) {
						socialId = userDatas[0];
					}
					platformType = userDatas[1];
					isFirst = userDatas.length > 3 && "1".equals(userDatas[3]);
				}
			}
		}

		// Wraps the caller's id, not the raw code, so failures before an order exists report the
		// product that was asked for.
		final IProduct product = new IProduct() {
			@Override
			public String getProductId() {
				return productId;
			}
		};
		ProductInfo productInfo = TeleProductInfoGenerator.getProductInfo(productId);
		if (productInfo != null) {
			Log.d(TAG,
					"pay" + (productInfo.getPriceAmount().equals("test") ? "1" : productInfo.getPriceAmount()));
			// A price of "test" is sent as fee 1; the fee must be an integer string, because the
			// worker thread parses it into msg.arg1.
			fee = productInfo.getPriceAmount().equals("test") ? "1" : productInfo.getPriceAmount();
			// The same values go into both the query string and map, which httpPost signs.
			map.put("fee", fee);
			map.put("socialId", socialId);
			map.put("platformType", platformType);
			map.put("productCode", productCode);
			map.put("isFirst", isFirst ? "1" : "0");
			url = "http://pay.example/dx/pay/getOrderId?socialId=" + socialId + "&platformType="
					+ platformType + "&productCode=" + productCode + "&fee=" + map.get("fee") + "&isFirst="
					+ (isFirst ? "1" : "0");
			// The request runs off the calling thread; its result, possibly empty, goes to
			// mHandler with what 1. The product is set on the handler just before sending, so
			// payFail can report it.
			new Thread() {
				public void run() {
					String result = httpPost(url, map);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					msg.arg1 = Integer.parseInt(map.get("fee"));
					mHandler.setProduct(product);
					mHandler.sendMessage(msg);
				}
			}.start();
		} else {
			// Unknown product: failure is reported at once and no request is made.
			if (cb != null)
				cb.onPayFailed(product, 11);
		}
	}

	/**
	 * Starts the SDK payment for a server order id, sent as cpParams with SMS priority; the order
	 * id is also the product id given to every callback.
	 */
	private void eGamePay(final String orderId, int fee) {
		HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("toolsPrice", String.valueOf(fee));
		payParams.put("priority", "sms");
		payParams.put("cpParams", orderId);

		final IProduct product = new IProduct() {
			@Override
			public String getProductId() {
				return orderId;
			}
		};
		EgamePay.pay(mActivity, payParams, new EgamePayListener() {

			@Override
			public void paySuccess(Map<String, String> params) {
				Log.d(TAG, "paySuccess");
				if(mPayCallback != null) {
					// The order id is saved through the shared public methods before
					// onSendOrderInfo is reported.
					SdkManager.getInst().getiPublicMethod().saveOrderId(orderId);
					mPayCallback.onSendOrderInfo(product, 11);
				}
			}

			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				Log.d(TAG, "payFailed");
				if(mPayCallback != null)
					mPayCallback.onPayFailed(product, 11);
			}

			@Override
			public void payCancel(Map<String, String> params) {
				Log.d(TAG, "payCancel");
				if(mPayCallback != null)
					mPayCallback.onPayCancel(product, 11);
			}
		});
	}

	@Override
	public void onCreate(Activity activity) {
		EgamePay.init(activity);
		// Column 5 of each CSV row becomes the product's raw id.
		TeleProductInfoGenerator.setInfodataFromAsset(activity, 5);
		mActivity = activity;
	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void exitGame(Activity activity) {
		if (activity == null) {
			return;
		}
		super.exitGame(activity);
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * Appends a sign parameter computed by RequestSigner over the method, the URL path and map,
	 * then sends a POST with no body and 10-second timeouts. Returns the body only for status 200
	 * or 201; any other status, an IO error or a signing error yields an empty string.
	 */
	private String httpPost(String dstUrl, HashMap<String, String> map) {
		String response = "";
		try {
			URL url = new URL(dstUrl);
			String encodedQuery = URLEncoder.encode(RequestSigner.makeSig("post",url.getPath(), map,
					"YOUR_APP_KEY&"));
			String query = url.getQuery();

			// The separator depends on whether the URL already has a query; URLs built by pay
			// always do, so & is used.
			if (query == null) {
				dstUrl = dstUrl + "?sign=" + encodedQuery;
			} else {
				dstUrl = dstUrl + "&sign=" + encodedQuery;
			}
			url = new URL(dstUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			con.setDoOutput(false);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setReadTimeout(10000);
			con.setConnectTimeout(10000);
			con.setRequestMethod("POST");

			con.connect();

			int code = con.getResponseCode();

			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
				StringBuffer buffer = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						con.getInputStream(), "UTF-8"), 10 * 1024);
				// Reading stops at the first empty line or at end of stream, so anything after a
				// blank line is left out; each kept line gets a trailing newline.
				for (String line; !TextUtils.isEmpty(line = reader.readLine());) {
					buffer.append(line).append("\n");
				}
				reader.close();
				con.disconnect();
				response = buffer.toString();
			} else {
				response = "";
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OpensnsException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "response is " + response);
		return response;
	}

	/**
	 * Keeps the product of the pending order request so payFail can report against it; each pay
	 * call overwrites it.
	 */
	class MyHandler extends Handler {
		private IProduct product;

		public void setProduct(IProduct product) {
			this.product = product;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						// A missing res_code counts as -1 and fails; only 0 together with a
						// non-empty orderId goes on to the SDK, with msg.arg1 carrying the fee.
						if (json.optInt("res_code", -1) == 0) {
							String orderId = json.optString("orderId", "");
							if (!TextUtils.isEmpty(orderId)) {
								eGamePay(orderId, msg.arg1);
							} else {
								payFail();
							}
						} else {
							payFail();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						payFail();
					}
				} else {
					payFail();
				}
			}
		}

		void payFail() {
			Log.d(TAG, "payFailed");
			if (mPayCallback != null)
				mPayCallback.onPayFailed(product, 11);
		}
	}
}

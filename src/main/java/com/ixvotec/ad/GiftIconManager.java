/*
 * Decides whether and how to place a floating gift icon on an Activity. ShowGiftIcon reads the
 * icon type from the cloud configuration: type 1 shows the icon at once through GifIconHelper on
 * the UI thread with the per-channel image and click URLs, and type 0 leads to a path that fetches
 * an image and redirect URL as JSON over HTTP in MaterialFetchTask when its other conditions hold.
 * The fetch and the show and hide calls share the singleton's activity reference and showing flag,
 * so clearing the flag stops a later fetch from showing the icon.
 */
package com.ixvotec.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ixvotec.cloud.CloudConfig;
import com.ixvotec.internalpush.GifIconHelper;
import com.ixvotec.util.NativeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftIconManager {

	private static GiftIconManager instance;
    private final String materialUrl = "http://2b.tandehao.com/adMaterialApi/getAdMaterial";
    private boolean logEnabled = false;
    /**
     * At most one fetch is kept; a new ShowGiftIcon on the fetch path stops the previous one's
     * connection before replacing it.
     */
    private MaterialFetchTask fetchTask = null;
    /**
     * Weak, so a pending fetch does not keep a finished Activity alive; the fetch shows nothing
     * once the reference is cleared.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set by ShowGiftIcon and cleared by hideGiftIcon; the fetch checks it before showing, so a
     * hide that comes first wins.
     */
    private boolean isShowingGiftIcon = false;
    
    /**
     * -1 means not yet measured; the width taken from the first Activity passed in is kept for
     * every later call.
     */
    private int screenWidth = -1;
    
    public static GiftIconManager getInstance() {
        if (instance == null) {
            synchronized (GiftIconManager.class) {
                if (instance == null) {
                    instance = new GiftIconManager();
                }
            }
        }
        return instance;
    }
    
    private String getIconUrl() {
		String resultUrl = "";
		// The channel key is the fixed literal "yyb", lowercased, so the first case group is the
		// one taken.
		switch ("yyb".toLowerCase()) {
		case "yyb":
		case "txphone":
		case "qqb":
			resultUrl = "http://engine.tuicoco.com/index/image?appKey=YOUR_APP_KEY&adslotId=196280";
			break;
		case "oppo":
			resultUrl = "http://engine.tuicoco.com/index/image?appKey=YOUR_APP_KEY&adslotId=200236";
			break;
		case "vivo":
			resultUrl = "http://engine.tuicoco.com/index/image?appKey=YOUR_APP_KEY&adslotId=200237";
			break;
		case "wandoujia":
		case "aliplay":
			resultUrl = "http://engine.tuicoco.com/index/image?appKey=YOUR_APP_KEY&adslotId=201526";
			break;
		case "huawei":
			resultUrl = "http://engine.tuicoco.com/index/image?appKey=YOUR_APP_KEY&adslotId=200238";
			break;
		case "baidu_duoku":
		case "baidu_zhushou":
		case "baidu_tieba":
		case "baidu_91":
			resultUrl = "http://engine.tuicoco.com/index/image?appKey=YOUR_APP_KEY&adslotId=201535";
			break;
		case "xiaomi":
			resultUrl = "http://engine.tuicoco.com/index/image?appKey=YOUR_APP_KEY&adslotId=200235";
			break;
		case "sisanjj":
			resultUrl = "http://engine.tuicoco.com/index/image?appKey=YOUR_APP_KEY&adslotId=201525";
			break;
		}
		// The device id is appended only when a channel matched, so an unmatched channel still
		// yields an empty string, which ShowGiftIcon treats as no icon.
		if (!TextUtils.isEmpty(resultUrl)) {
			resultUrl += "&deviceId=" +NativeUtil.getAndroidId();
		}
		logDebug("getIconUrl = " + resultUrl);
		return resultUrl;
	}

    private String getActivityUrl() {
    	
    	// Chosen from the same channel key as getIconUrl, but no device id is appended; empty when
    	// no channel matches.
    	String iconToUrl = "";
		switch ("yyb".toLowerCase()) {
		case "yyb":
		case "txphone":
		case "qqb":
			iconToUrl = "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=196280";
			break;
		case "oppo":
			iconToUrl = "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=200236";
			break;
		case "vivo":
			iconToUrl = "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=200237";
			break;
		case "wandoujia":
		case "aliplay":
			iconToUrl = "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=201526";
			break;
		case "huawei":
			iconToUrl = "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=200238";
			break;
		case "baidu_duoku":
		case "baidu_zhushou":
		case "baidu_tieba":
		case "baidu_91":
			iconToUrl = "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=201535";
			break;
		case "xiaomi":
			iconToUrl = "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=200235";
			break;
		case "sisanjj":
			iconToUrl = "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=201525";
			break;
		}
		logDebug("getIconToUrl = " + iconToUrl);
		return iconToUrl;
    
    }

    private String getAdPositionId() {
        // MaterialFetchTask URL-encodes this value into its query string.
        String adPositionId = "";
        logDebug("getIconToUrl = " + adPositionId);
        return adPositionId;
    }

    /**
     * Covers a smaller channel list than the icon methods; any other channel gets an empty string.
     */
    public String getInterstitialUrl() {
		String resultUrl = "";
		switch ("yyb".toLowerCase()) {
		case "yyb":
		case "txphone":
		case "qqb":
			resultUrl = "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=196261";
			break;
		case "wandoujia":
		case "aliplay":
			resultUrl = "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=201552";
			break;
		case "sisanjj":
			resultUrl = "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=201536";
			break;
		case "xiaomi":
			resultUrl = "http://engine.tuicoco.com/index/activity?appKey=YOUR_APP_KEY&adslotId=200239";
			break;
		}
		logDebug("getInterstitialUrl = " + resultUrl);
		return resultUrl;
	}

    public void ShowGiftIcon(final Activity act, int leftMargin, int bottomMargin, int width, int height) {
    	
    	Log.e("getIconUrl", "ShowGiftIcon ");
        // The flag and activity reference are set before any check, so they stay set even when a
        // guard below returns without showing anything.
        isShowingGiftIcon = true;
        activityRef = new WeakReference<Activity>(act);

        if (screenWidth == -1) {
			WindowManager windowManager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
		}
        // Scales a 150 px icon from a 1080 px reference width: 720 px gives 100, 1080 gives 150,
        // 1440 gives 200; the cast drops any fraction.
        final int iconSize = (int) (150 * (screenWidth / 1080f));//按1080宽度适配icon显示
        
		// 腾讯系渠道在icon类型为2时不显示icon
		if (("yyb".toLowerCase().equals("yyb")
						|| "yyb".toLowerCase().equals("qqb")
						|| "yyb".toLowerCase().equals("txphone"))
						&& getIconType() == 2) {
			// With the fixed channel key this guard reduces to icon type 2, which shows nothing.
			return;

		}
		// Each getIconType call reads the cloud configuration again; a type other than 0, 1 or 2
		// matches no branch and shows nothing.
		if (getIconType() == 1 && isGiftIconEnabled()
                && !TextUtils.isEmpty(getIconUrl())
                && !TextUtils.isEmpty(getActivityUrl())) {
            logDebug("showGifIcon");
            // The view work is posted to the UI thread whatever thread called ShowGiftIcon; the
            // icon is a square of iconSize and its horizontal argument is the screen width minus
            // half the icon, so a 1080 px screen gives 1005.
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    GifIconHelper.showGifIcon(act, screenWidth - iconSize / 2, bottomMargin,
                            iconSize, iconSize, getIconUrl(), getActivityUrl());
                }
            });
            return;
        }

        // This path requires icon type 0, isSpecialModel() true and a non-empty position id. As
        // shown, the last two fail, so it never runs.
        if (getIconType() == 0 && isSpecialModel()
                && !TextUtils.isEmpty(getAdPositionId())
        ) {
            // A previous fetch is cut off by disconnecting its connection before a new task takes
            // its place.
            if (fetchTask != null) {
                fetchTask.stopTask();
                fetchTask = null;
            }
            if (fetchTask == null) {
                fetchTask = new MaterialFetchTask(leftMargin, bottomMargin, width, height);
                fetchTask.run();
            }
            return;
        }

    }

	public void hideGiftIcon(Activity activity) {
        // Cleared before the hide is posted, so a fetch that completes afterwards sees the flag
        // false and does not show the icon again.
        isShowingGiftIcon = false;

        final Activity act = activity;
        act.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GifIconHelper.hideGifIcon(act);
            }
        });
    }

    /**
     * Fetches one image and redirect URL pair for the position id and shows it with the margins
     * and size fixed at construction.
     */
    class MaterialFetchTask extends Thread {

        private int marginLeft;
        private int marginBottom;
        private int width;
        private int height;

        HttpURLConnection connection;

		/**
		 * Arguments arrive in the order left margin, bottom margin, width, height.
		 */
		public MaterialFetchTask(int leftMargin, int bottomMargin, int iconWidth, int iconHeight) {
			super();
			marginLeft = leftMargin;
			marginBottom = bottomMargin;
			width = iconWidth;
			height = iconHeight;
		}

        /**
         * Disconnecting aborts a connect or read in progress, so run stops reading.
         */
        public void stopTask() {
            if (connection != null) {
                connection.disconnect();
                connection = null;
                logDebug("stopTask = ");
            }
        }

        @Override
        public void run() {
            super.run();

            try {
                // Encoding as UTF-8 keeps any reserved characters in the position id intact in the
                // query string.
                URL url = new URL(materialUrl + "?adPositionId=" + URLEncoder.encode(getAdPositionId(), "UTF-8"));
                logDebug("bxm, url = " + url.getPath());
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(20000);
                connection.setDoInput(true);
                connection.setRequestMethod("GET");
                connection.setUseCaches(true);
                // Connect and read each time out after 5000 ms; this call replaces the 20000 read
                // timeout set above.
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(5000);
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Any status but 200 skips parsing and falls through to the finally block, which
                // releases the connection.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                    StringBuilder response = new StringBuilder();

                    String tmp = null;
                    // readLine drops the line breaks, which the JSON parser does not need.
                    while ((tmp = rd.readLine()) != null) {
                        response.append(tmp);
                    }

                    JSONObject jobj = new JSONObject(response.toString());

                    if (jobj.has("returnValue")) {

                        // returnValue holds a string that is itself JSON, so it is parsed a second
                        // time; getString throws JSONException when imgUrl or redirectUrl is
                        // absent.
                        JSONObject returnValue = new JSONObject(jobj.getString("returnValue"));
                        final String imgUrl = returnValue.getString("imgUrl");
                        final String redirectUrl = returnValue.getString("redirectUrl");
                        logDebug("bxm, imgUrl=" + imgUrl + " redirectUrl=" + redirectUrl);
                        // The icon is shown only if both URLs are non-empty, no hide has come
                        // since ShowGiftIcon, and the Activity has not been collected.
                        if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(redirectUrl)
                                && isShowingGiftIcon
                                && activityRef.get() != null) {
                            activityRef.get().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    GifIconHelper.showGifIcon(activityRef.get(), marginLeft, marginBottom, width, height, imgUrl,
                                            redirectUrl);
                                }
                            });
                        }

                    }

                    return;
                }

            } catch (IOException e) {
                e.printStackTrace();
                Looper.prepare();
                Looper.loop();
            } catch (JSONException ex) {
                ex.printStackTrace();
                Looper.prepare();
                Looper.loop();
            } finally {
                // Runs on every exit, including the return after a successful parse, so the
                // connection is released each time.
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }

        }

    }

    /**
     * Always true, so only the icon type and the URLs decide the type 1 path.
     */
    private boolean isGiftIconEnabled() {
        return true;
    }

    private boolean isSpecialModel() {
        boolean isBianXianMaoModel = false;
        logDebug("isBianXianMaoModel = " + isBianXianMaoModel);
        return isBianXianMaoModel;
    }

    /**
     * Reads a cloud integer switch under section_ad_priority with default 0; only the value 1
     * counts as open.
     */
    public boolean isCloudOpen() {

        int isOpen =CloudConfig.getInstance().getIntValue(2,
                "section_ad_priority", "switch_taptap_sdk", 0);
        logDebug("isCloudOpen = " + (isOpen == 1));
        return isOpen == 1;
    }

    /**
     * The cloud's icon type: 1 shows the gift icon, 0 (unset) takes the material fetch path.
     */
    public int getIconType() {
        // Defaults to 0 when the key is unset; value 2 is the one the channel guard in
        // ShowGiftIcon checks to suppress the icon.
        int iconType =CloudConfig.getInstance().getIntValue(2,
                "section_ad_priority", "switch_interad_sdk", 0);
        logDebug("getIconType = " + iconType);
        return iconType;
    }
    
    /**
     * Writes nothing while logEnabled keeps its starting value of false.
     */
    private void logDebug(String text) {
        if (logEnabled)
            Log.d("AdControlUtil", text);
    }

}

/*
 * Hosts a web page or H5 game inside a WebViewLayout. The static launcher first writes a loading
 * text and the current diamond, coin and life counts through IpcDataClient, then starts the
 * activity with the URL, type and loading flag as intent extras. onCreate reads those extras,
 * picks the window mode, publishes itself through a static weak reference, sets the "key_h5_login"
 * preference and builds the layout. onResume and onPause forward to the WebView's own
 * onResume/onPause and register or unregister the accelerometer listener, whose latest reading
 * callers can poll. onDestroy undoes the onCreate steps.
 */
package com.ixvotec.webview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tile2.NullProvider;
import com.ixvotec.util.ActivityLauncher;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PrefsUtil;
import com.ixvotec.util.progress.GameProgress;
import com.ixvotec.webview.ipc.client.IpcDataClient;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 广告活动页面
 */
public class WebViewActivity extends Activity implements SensorEventListener {

    public static final String WEBVIEW_URL = "webview_url";                 //网址

    public static final String WEBVIEW_TYPE = "webview_type";               //类型

    public static final String WEBVIEW_SHOW_LOADING = "webview_show_loading";   //加载URL时是否需要显示旋转动画

    /**
     * Set in onCreate and cleared in onDestroy, so other code can reach the live activity without
     * the reference itself keeping it from being collected.
     */
    public static WeakReference<WebViewActivity> sWebViewActivity = null;

    private WebViewLayout layout;

    private String url;

    private int type;

    private boolean showLoading;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Latest accelerometer reading; null until the first sensor update after a resume, and reset
     * to null on every pause.
     */
    private SensorEvent accelerometerEvent;

    /**
     * 启动广告，开启H5游戏
     *
     * @param ctx    Activity上下文
     * @param url    链接URL或者其他
     * @param type   类型
     * @param loading 加载URL时是否需要显示旋转动画
     */

    public static void StartWebViewActivity(Context ctx, String url, int type, boolean loading) {
        // These values are stored before the intent is built, so they capture the game state at
        // the moment of launch.
        IpcDataClient.getInstance(GameApp.mContext).setStringValue("sharepic_loading", NativeUtil.getLanguageTextByKey("sharepic_loading"));
        IpcDataClient.getInstance(GameApp.mContext).setIntValue("diamond_count", NativeUtil.getDiamond(false));
        IpcDataClient.getInstance(GameApp.mContext).setIntValue("coin_count", NativeUtil.getCurCoin(false));
        IpcDataClient.getInstance(GameApp.mContext).setIntValue("life_count", NativeUtil.getCurHP(false));
        GameProgress.getLevel();
        Intent it = new Intent(ctx, WebViewActivity.class);
        it.putExtra(WEBVIEW_URL, url);
        it.putExtra(WEBVIEW_TYPE, type);
        it.putExtra(WEBVIEW_SHOW_LOADING, loading);
        ActivityLauncher.startActivity(ctx, it);
    }

    /**
     * 启动广告，开启H5游戏
     *
     * @param ctx  Activity上下文
     * @param url  链接URL或者其他
     * @param type 类型
     */

    public static void StartWebViewActivity(Context ctx, String url, int type) {
        // Defaults to showing the loading animation, matching the default used when the extra is
        // missing.
        StartWebViewActivity(ctx, url, type, true);
    }

    /**
     * When true, the back key is ignored completely; toggled through setClickLogin.
     */
    private boolean clickLogin = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this runs ahead of building
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadExtras(getIntent());
        // Only type 3 keeps the status bar; every other value, including -1 when no type extra was
        // passed, goes fullscreen.
        if (type == 3) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        Cocos2dxHelper.initByService(this);
        sWebViewActivity = new WeakReference<WebViewActivity>(this);
        // Stays true while this activity exists; onDestroy sets it back to false.
        PrefsUtil.setBoolean("key_h5_login", true);
        layout = new WebViewLayout(this, url, type, showLoading);
        setContentView(layout);
        NullProvider.acquire(this);
        sensorManager=(SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * 从启动Intent中读取网址、类型和是否显示加载动画
     *
     * @param intent 启动Intent
     */
    private void loadExtras(Intent intent) {
        url = intent.getStringExtra(WEBVIEW_URL);
        // Missing extras give type -1 and showLoading true.
        type = intent.getIntExtra(WEBVIEW_TYPE, -1);
        showLoading = intent.getBooleanExtra(WEBVIEW_SHOW_LOADING, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Called through reflection; any exception, including a null web view from the layout,
            // is swallowed so the rest of onPause still runs.
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(layout.getWebView(), (Object[]) null);
        } catch (Exception e) {
        }
        // Stops sensor updates while paused and drops the cached event so callers do not read a
        // stale value.
        sensorManager.unregisterListener(this);
        accelerometerEvent=null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(layout.getWebView(), (Object[]) null);
        } catch (Exception e) {
        }
        // Paired with the unregister in onPause, so updates arrive only while the activity is in
        // the foreground.
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sWebViewActivity = null;
        NullProvider.release(this);
        PrefsUtil.setBoolean("key_h5_login", false);
        if (layout != null) {
            layout.clearWebView();
        }
    }

    @Override
    public void onBackPressed() {
        //处理需要返回键时
        //layout != null && layout.onReturnKeyPressed()，可以自己处理
    	if(clickLogin)
    		return;
        // The layout handles the key first; if it returns true the key is consumed and the
        // activity stays open.
        if (layout != null && layout.onReturnKeyPressed()) return;

        super.onBackPressed();
    }

    /**
     * @return WebViewLayout
     */
    public WebViewLayout getLayout() {
        return layout;
    }

    public void setClickLogin(boolean click)
    {
    	clickLogin = click;
    }

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the most recent event is kept; each update overwrites the previous one.
		accelerometerEvent=event;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public SensorEvent getAccelerometerSensorEvent()
	{
		return accelerometerEvent;
	}
}

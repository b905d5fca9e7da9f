/*
 * Contract each ad type implements: the host Activity forwards its lifecycle and back key here,
 * prepare starts a load, canShow reports readiness, show displays the ad, and setListener receives
 * display, close and video progress events.
 */
package com.ixvotec.ad;

import android.app.Activity;

public interface Ad {
    void onCreate(Activity mainActivity);

    /**
     * 加载广告
     */
    void prepare();

    /**
     * 判断广告是否准备就绪
     */
    boolean canShow();

    /**
     * 显示广告
     */
    boolean show(Activity mainActivity);


   /** 激励广告播放的进度通知*/
    public void setListener(AdListener listener);

    /**
     * Activity生命周期回调
     */
    void onStart(Activity mainActivity);

    void onResume(Activity mainActivity);

    void onPaused(Activity mainActivity);

    void onStop(Activity mainActivity);

    /**
     * 返回键回调
     * @return 是否用掉了返回键
     */
    boolean onBackPressed();

    void onDestroy(Activity mainActivity);
}

package com.ixvotec.ad;

public interface AdListener {
    void onInsertADShow();//插屏广告显示

    void onInsertADClose();//插屏广告关闭

    void onVideoCompleted();//视频完成回调

    void onVideoStarted();//视频已开始回调

    void onVideoCancel();//视频被取消
}

package com.cmcm.orion.picks.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.adsdk.AdEventType;
import com.cmcm.orion.adsdk.AdStatus;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.down.DownloadHelper;
import com.cmcm.orion.picks.impl.AdController;
import com.cmcm.orion.picks.impl.HorizontalSplashView;
import com.cmcm.orion.picks.impl.MaterialLoader;
import com.cmcm.orion.picks.impl.ReportCodes;
import com.cmcm.orion.picks.impl.SplashUIConfig;
import com.cmcm.orion.picks.impl.SplashView;
import com.cmcm.orion.picks.impl.VastModel;
import com.cmcm.orion.picks.impl.VerticalSplashView;
import com.cmcm.orion.picks.impl.init.SdkInit;
import com.cmcm.orion.picks.internal.AdLoadRequest;
import com.cmcm.orion.picks.internal.AdResponse;
import com.cmcm.orion.picks.internal.loader.AdItem;
import com.cmcm.orion.utils.NetworkUtil;
import com.cmcm.orion.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频的广告接口
 *
 */
public class BrandVideoCardAd {
    private static final String TAG = BrandVideoCardAd.class.getSimpleName();

    public interface BrandVideoCardAdListener {
        /**
         * 广告imp后回调
         */
        void onImpression();

        /**
         * 广告skip回调
         */
        void onSkip();

        /**
         * 广告点击回调
         *
         */
        void onLearnMore(String clickThroughUrl);

        void onReplay();

        /**
         * 播放完成回调
         */
        void onFinished();
    }

    public interface ErrorCallback {
        void onFailed(int errorCode);
    }

    public interface BrandVideoCardAdLoadListener extends ErrorCallback{
        /**
         * appShowType is 50012 for vertical and 50013 for horizontal, matching the type of
         * splashView.
         */
        void onLoadSuccess(View splashView, int appShowType);
    }

    /**
     * The interface Brand video card ad preload listener.
     * 预加载成功回调
     */
    public interface BrandVideoCardAdPreloadListener extends ErrorCallback{
        /**
         * successLoadCount is the number of ads whose material loaded, at least 1 on success.
         */
        void onLoadSuccess(int successLoadCount);
    }

    private SplashView mSplashView;

    private static final int DEFAULT_PRELOAD_AD_COUNT = 1;

    private int mLoadedAdCount = 0;
    private int mPreloadCount = DEFAULT_PRELOAD_AD_COUNT;

    private AdItem mAd;
    private VastModel mVastModel;

    private Context mContext;
    private String mPosId;
    private BrandVideoCardAdLoadListener mLoadListener;
    private BrandVideoCardAdPreloadListener mPreloadListener;
    private BrandVideoCardAdListener mSplashAdListener;
    private String score;

    private static final long AD_DEFAULT_CACHE_TIME = 3600L;

    private int mAdShowTime = 5;
    private boolean mVideoOnlyWifi = true; //non wifi default no play
    private boolean mClientHandleClickThrough = false;
    private boolean mSkipEnabled = true;
    private boolean mIsImpressioned = false;
    private boolean mClickMp4ToLandingPage = false;

    private boolean mIsHorizontalVideoForbidden = false;
    private boolean mIsVerticalVideoForbidden = false;
    private int mVext = 0;
    private long loadTime;
    private long preloadTime;
    private long picksAdLoadTime;

    private SplashUIConfig mUIConfig = new SplashUIConfig();

    private int DEFAULT_REQUEST_NUM = 20;
    private static final int COUNT_DOWN_SECONDS = 5;

    private float mWidthHeightRatio = 0f;

    private String mPkgName;

    enum LoadMode {
        LOAD,
        PRELOAD
    }

    enum LoadState {
        IDLE(0),
        LOADING_AD(1),
        AD_LOADED(2),
        LOADING_MATERIAL(3),
        MATERIAL_LOADED(4),
        READY(5),
        ERROR(6);

        private int mValue;

        private LoadState(int value) {
            mValue = value;
        }

        /**
         * Strict comparison, and a null argument counts as lower than every state. For example,
         * READY.bigThan(READY) is false and ERROR.bigThan(null) is true.
         */
        private boolean bigThan(LoadState state) {
            return state == null || mValue > state.mValue;
        }
    }

    private LoadMode mLoadMode = LoadMode.LOAD;
    private LoadState mLoadState = LoadState.IDLE;

    /**
     * 视频广告构造函数
     *
     * @param context  Activity的上下文
     * @param posId    广告的位置标识符
     * @param listener 广告回调，回调广告是跳过，曝光等事件
     */
    public BrandVideoCardAd(Context context, String posId, BrandVideoCardAdListener listener) {
        this.mContext = context;
        this.mPosId = posId;
        this.mSplashAdListener = listener;

        // SDK init runs on a pool thread, and load()/preload() do not wait for it to finish.
        if (!SdkInit.initialized) {
            TaskScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    SdkInit.init(BrandVideoCardAd.this.mContext);
                }
            });
        }
    }

    public void load(BrandVideoCardAdLoadListener listener) {
        // Mode and listener are set first so that every error below goes to this listener and is
        // reported as a load failure.
        mLoadMode = LoadMode.LOAD;
        this.mLoadListener = listener;
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            notifyError(115);
            return;
        }
        // Below API 14 the ad cannot load, and the request fails with 130.
        if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            notifyError(130);
            return;
        }

        Log.d(TAG,"load: ");
        loadTime = System.currentTimeMillis();
        doReport(AdEventType.Event.BS_LOAD, 0 , 0);

        if (checkParameter()) {
            loadAdList();
        }
    }

    /**
     * App接口调用
     *
     * @param listener
     * @param pkgName
     */
    public void load(BrandVideoCardAdLoadListener listener,String pkgName){
        this.mPkgName = pkgName;
        load(listener);
    }

    /**
     * Activity过台使用
     *
     * @param context
     */
    public void setContext(Context context) {
        // Forwarded to the current view so it follows the new Activity.
        mContext = context;
        if (mSplashView != null) {
            mSplashView.setContext(context);
        }
    }

    public void preload(BrandVideoCardAdPreloadListener listener) {
        // Mode and listener are set first so that every error below goes to this listener and is
        // reported as a preload failure.
        mLoadMode = LoadMode.PRELOAD;
        this.mPreloadListener = listener;
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            notifyError(115);
            return;
        }
        if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            notifyError(130);
            return;
        }

        Log.d(TAG,"preload: ");

        preloadTime = System.currentTimeMillis();
        doReport(AdEventType.Event.BS_PRELOAD, 0 , 0);

        if (checkParameter()) {
            loadAdList();
        }
    }

    public void preload(BrandVideoCardAdPreloadListener listener,String pkgName){
        this.mPkgName=pkgName;
        preload(listener);
    }

    public void mute() {
        if( mSplashView != null ) {
            mSplashView.mute();
        }
    }

    public void unmute() {
        if( mSplashView != null ) {
            mSplashView.unmute();
        }
    }

    public void setPreloadCount(int preloadCount) {
        // Negative values are ignored. Zero is accepted (see the preload loop).
        if( preloadCount >= 0 ) {
            mPreloadCount = preloadCount;
        }
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }

    public void setClientHandleClickThrough(boolean clientHandleClick) {
        mClientHandleClickThrough = clientHandleClick;
    }

    public boolean isClientHandleClickThrough() {
        return mClientHandleClickThrough;
    }

    /**
     * 广告是否可以展示
     *
     * @return true:可以
     */
    public boolean canShow() {
        // One-shot: false once an impression has been recorded, and false while the network is
        // down.
        return mAd != null && mAd.isAvailable() && !mIsImpressioned && NetworkUtil.isNetworkAvailable(mContext);
    }

    /**
     * 是否正在加载中
     * @return
     */
    public boolean isLoading() {
        // True only for LOADING_AD, AD_LOADED, LOADING_MATERIAL and MATERIAL_LOADED. IDLE, READY
        // and ERROR all report not loading.
        return mLoadState.bigThan(LoadState.IDLE) && LoadState.READY.bigThan(mLoadState);
    }

    public String getDes(){ return mAd != null ? mAd.getDes() : null;}

    public String getPkgName(){ return mAd != null ? mAd.getPkg() : null;}

    public VastModel getVastModel() { return mVastModel; }

    public void setSplashAdListener(BrandVideoCardAdListener listener) {
        // Replaces the listener given at construction, so the screen that shows the ad hears it.
        this.mSplashAdListener = listener;
    }

    /**
     * This method is used for check get the splash view
     *
     * @return splash view
     */
    public View getSplashView() {
        return mSplashView != null ? mSplashView : null;
    }

    /**
     * 获取Vast SDK Controller代理
     *
     * @return controller
     */
    public AdController getVastAgent() {
        return mSplashView != null ? mSplashView.getVastAgent() : null;
    }

    /**
     * set skip button visibility
     *
     * @param b skip button visibility
     */
    public void setShowSkipButton(boolean b) {
        mUIConfig.skip.show = b;
    }

    /**
     * 获取skip view
     *
     * @return
     */
    public View getSkipView() {
        return mSplashView != null ? mSplashView.getSkipView() : null;
    }

    /**
     * 获取countdown view
     *
     * @return
     */
    public View getCountDownView() {
        return mSplashView != null ? mSplashView.getCountDownView() : null;
    }

    /**
     * Call this method if skip clicked
     */
    public void onSkipClicked() {
        if( mSplashView != null ) {
            mSplashView.skip();
        }
    }

    /**
     * set delay time after video start
     *
     * @param delayMS
     */
    public void setShowSkipDelayMS(long delayMS) {
        mUIConfig.skip.delayMs = delayMS;
    }

    /**
     * set show skip dialog
     *
     * @param b
     */
    public void setShowSkipDialog(boolean b) {
        mUIConfig.skip.showDialog = b;
    }

    /**
     * set mute cta view visibility
     *
     * @param b
     */
    public void setShowMuteButton(boolean b) {
        mUIConfig.mute.show = b;
    }

    /**
     * 获取mute cta view
     *
     * @return
     */
    public View getMuteView() {
        return mSplashView != null ? mSplashView.getMuteView() : null;
    }

    /**
     * set replay cta button visibility
     *
     * @param b
     */
    public void setShowReplayButton(boolean b) {
        mUIConfig.replay.show = b;
    }

    /**
     * 获取replay cta view
     *
     * @return
     */
    public View getReplayView() {
        return mSplashView != null ? mSplashView.getReplayView() : null;
    }

    /**
     * set learn more cta button visibility
     *
     * @param b
     */
    public void setShowLearnMoreButton(boolean b) {
        mUIConfig.learnMore.show = b;
    }

    /**
     * 获取learn more cta view
     *
     * @return
     */
    public View getLearnMoreView() {
        return mSplashView != null ? mSplashView.getLearnMoreView() : null;
    }

    /**
     * set progress bar visibility
     *
     * @param b
     */
    public void setShowProgressBar(boolean b) {
        mUIConfig.progressBar.show = b;
    }

    /**
     * 获取progress bar view
     *
     * @return
     */
    public View getProgressBarView() {
        return mSplashView != null ? mSplashView.getProgressBarView() : null;
    }

    /**
     * set sponsored view visibility
     *
     * @param b
     */
    public void setShowSponsoredView(boolean b) {
        mUIConfig.sponsored.show = b;
    }

    /**
     * 获取sponsored view
     *
     * @return
     */
    public View getSponsoredView() {
        return mSplashView != null ? mSplashView.getSponsoredView() : null;
    }

    /**
     * set count down view visibility
     *
     * @param b
     */
    public void setShowCountDownView(boolean b) {
        mUIConfig.countDown.show = b;
    }

    public int getAppShowType() {
        // 0 means no ad has loaded yet.
        return mAd != null ? mAd.getAppShowType() : 0;
    }

    /**
     * set splash ad view aspect ratio
     *
     * @param ratio width/height
     */
    public void setVideoAspectRatio(float ratio) {
        // Stored for later views and applied at once to a view that already exists.
        mWidthHeightRatio = ratio;
        if( mSplashView != null ) {
            mSplashView.setVideoAspectRatio(mWidthHeightRatio);
        }
    }

    public float getVideoAspectRatio() {
        return mWidthHeightRatio;
    }

    /**
     * 获取广告扩展字段
     *
     * @return
     */
    public String getExtension() {
        // Returns an empty string, not null, before an ad is loaded.
        return mAd == null ? "" : mAd.getExtension();
    }

    public void onPause() {
        if( mSplashView != null ) {
            mSplashView.onPause();
        }
    }

    public void onResume() {
        if( mSplashView != null ) {
            mSplashView.onResume();
        }
    }

    private boolean checkParameter() {
        if (TextUtils.isEmpty(mPosId) || mContext == null) {
            Log.e(TAG, "checkParameter: invalid parameter");
            notifyError(138);
            return false;
        }

        return true;
    }

    private void loadAdList() {
        Log.d(TAG, "loadAdList: ");
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            Log.e(TAG, "loadAdList: network unavailable");
            notifyError(115);
            return;
        }

        // Each instance allows a single load or preload. Any state past IDLE is rejected with 120,
        // including READY and ERROR, and nothing here sets the state back to IDLE.
        if (mLoadState.bigThan(LoadState.IDLE)) {
            Log.e(TAG, "loadAdList: load/preload can only be called one time");
            notifyError(120);
            return;
        }

        mLoadState = LoadState.LOADING_AD;
        picksAdLoadTime = System.currentTimeMillis();
        doReport(AdEventType.Event.LOAD_PICKS_AD_START, 0 , 0);

        AdLoadRequest request = new AdLoadRequest(mPosId);
        request.setVext(mVext);
        request.setRequestNum(DEFAULT_REQUEST_NUM);
        if (mLoadMode == LoadMode.PRELOAD) {
            request.setPreload();
        }
        request.setCallback(new AdRequestCallback() {
            @Override
            public void onAdLoaded(final AdResponse response) {
                Log.d(TAG, "onAdLoaded: ");
                // The state moves to AD_LOADED before the empty check; an empty response, or one
                // whose ads are all filtered out, ends in ERROR.
                mLoadState = LoadState.AD_LOADED;

                // Copied into a new list because both filters remove entries in place.
                ArrayList<AdItem> adList = new ArrayList<>(response.getAds());
                if (adList.isEmpty()) {
                    mLoadState = LoadState.ERROR;
                    notifyError(125);
                    return;
                }
                doReport(AdEventType.Event.LOAD_PICKS_AD_SUCCESS, 0 , System.currentTimeMillis() - picksAdLoadTime);
                Log.d(TAG, "onAdLoaded: loaded ad count = " + adList.size());

                // filter invalid ads, then by package name if set
                adList = filterAdList(adList);

                // The package filter runs only when a package name was passed to load or preload.
                if(mPkgName != null && !mPkgName.isEmpty()){
                    adList = filterPkgAdList(adList);
                }

                // Reaching here means the server returned ads but the filters removed all of them,
                // which is reported as 121 rather than 125.
                if (adList.isEmpty()) {
                    doReport(AdEventType.Event.LOAD_PICKS_AD_FAIL, 146, System.currentTimeMillis() - picksAdLoadTime);
                    Log.e(TAG, "onAdLoaded: no valid ad after filtered(adList == null)");
                    mLoadState = LoadState.ERROR;
                    notifyError(121);
                    return;
                }

                // load first ad's material
                loadAdMaterial(adList);
            }

            @Override
            public void onFailed(AdResponse adResponse) {
                Log.e(TAG, "onFailed: loadAdList error = " + adResponse.getErrorCode());
                mLoadState = LoadState.ERROR;
                doReport(AdEventType.Event.LOAD_PICKS_AD_FAIL, adResponse.getErrorCode(), System.currentTimeMillis() - picksAdLoadTime);

                notifyError(adResponse.getErrorCode());
            }
        });
        request.start();
    }

    private ArrayList<AdItem> filterAdList(ArrayList<AdItem> adList) {
        Iterator<AdItem> iterator = adList.iterator();
        while (iterator.hasNext()) {
            AdItem ad = iterator.next();
            // Ads failing the check are marked ABANDON on a worker thread and removed, so they are
            // not offered again.
            if (!checkAdIsValid(ad)) {
                Log.d(TAG, "filterAdList: filter invalid ad, title = " + ad.getTitle());
                setAdShown(ad);
                iterator.remove();
            }
        }

        return adList;
    }

    private ArrayList<AdItem> filterPkgAdList(ArrayList<AdItem> adList){
        Iterator<AdItem> iterator = adList.iterator();
        while (iterator.hasNext()) {
            AdItem ad = iterator.next();
            com.cmcm.orion.utils.Logger.debug(TAG,"app locker get ad:"+ad.getPkg());
            if (!checkAppStr(ad.getExtension(),mPkgName)) {
                iterator.remove();
            }
        }

        return adList;
    }

    private void setAdShown(final AdItem ad) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                AdResponse.updateStatus(ad.getPosid(), ad, AdStatus.ABANDON);
            }
        });
    }

    private boolean checkAdIsValid(AdItem ad) {
        boolean isValid = false;
        if (ad == null) {
            Log.e(TAG, "checkAdIsValid: ad == null");
        } else {
            // Only 50012 (built as VerticalSplashView) and 50013 (built as HorizontalSplashView)
            // are accepted. Each needs non-empty HTML and must not be forbidden for its
            // orientation.
            switch (ad.getAppShowType()) {
                case 50012:
                    isValid = checkVerticalVideoAd(ad);
                    break;
                case 50013:
                    isValid = checkHorizontalVideoAd(ad);
                    break;
                default:
                    Log.e(TAG, "checkAdIsValid: invalid app show type = " + ad.getAppShowType());
                    break;
            }
        }
        return isValid;
    }

    public void setVext(int vext) {
        mVext = vext;
    }

    public void setVerticalVideoForbidden(boolean forbidden) {
        mIsVerticalVideoForbidden = forbidden;
    }

    public void setHorizontalVideoForbidden(boolean forbidden) {
        mIsHorizontalVideoForbidden = forbidden;
    }

    private boolean checkHorizontalVideoAd(AdItem ad) {
        return !TextUtils.isEmpty(ad.getHtml()) && !mIsHorizontalVideoForbidden;
    }

    private boolean checkVerticalVideoAd(AdItem ad) {
        return !TextUtils.isEmpty(ad.getHtml()) && !mIsVerticalVideoForbidden;
    }

    /**
     * set video play only on WIFI mode
     * <p>
     * 是否只能WIFI下播放视频
     * <p>
     * default is true (非wifi下不播放视频)
     *
     * @param onlyWifi
     */
    public void setVideoOnlyWifi(boolean onlyWifi) {
        mVideoOnlyWifi = onlyWifi;
    }

    public boolean getVideoOnlyWifi() {
        return mVideoOnlyWifi;
    }

    /**
     * 设置点击mp4跳转落地页
     *
     * @param mClickMp4ToLandingPage
     */
    public void setClickMp4ToLandingPage(boolean mClickMp4ToLandingPage) {
        this.mClickMp4ToLandingPage = mClickMp4ToLandingPage;
    }

    public boolean isClickMp4ToLandingPage() {
        return mClickMp4ToLandingPage;
    }

    private void loadAdMaterial(final List<AdItem> adList) {
        Log.d(TAG, "loadAdMaterial: ");
        // Set before the empty check, so an empty list leaves the state at LOADING_MATERIAL.
        mLoadState = LoadState.LOADING_MATERIAL;
        if (adList == null || adList.isEmpty()) {
            notifyError(125);
            return;
        }
        // Takes the head of the list, so every retry below works on a shrinking list. With three
        // ads, at most three material loads are attempted before the list is empty.
        final AdItem ad = adList.remove(0);
        MaterialLoader.load(this, mContext, ad, new AdRequestCallback() {
            @Override
            public void onSuccess(HashMap<String, String> materials, VastModel vastModel) {
                mLoadedAdCount += 1;
                Log.d(TAG, "onSuccess: already loaded " + mLoadedAdCount + " ad; remain " + adList.size() + " ad");
                switch (mLoadMode) {
                    case LOAD: {
                        BrandVideoCardAdListener listener = getVideoCardAdListener();
                        SplashView splashView = null;
                        // create the view matching the ad's show type
                        if (mContext != null && ad != null && materials != null && listener != null) {
                            switch (ad.getAppShowType()) {
                                case 50012:
                                    VerticalSplashView verticalView = new VerticalSplashView(mContext, mUIConfig);
                                    verticalView.setListener(listener);
                                    if (verticalView.init(BrandVideoCardAd.this, getPosId(), ad, materials, vastModel, mPkgName)) {
                                        splashView = verticalView;
                                    }
                                    break;
                                case 50013:
                                    HorizontalSplashView horizontalView = new HorizontalSplashView(mContext, mUIConfig);
                                    horizontalView.setListener(listener);
                                    if (horizontalView.init(BrandVideoCardAd.this, getPosId(), ad, materials, vastModel, mPkgName)) {
                                        splashView = horizontalView;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Both fields are overwritten on every success callback, so mSplashView is
                        // null after a failed view creation. mAd is only set once a view is built.
                        mSplashView = splashView;
                        mVastModel = vastModel;
                        // 如果创建失败，则尝试加载下一个广告
                        if (splashView == null) {
                            Log.d(TAG, "onSuccess: create splash view failed, will try to load next ad");
                            if (adList.isEmpty()) {
                                notifyError(125);
                            } else {
                                loadAdMaterial(adList);
                            }
                        } else {
                            mLoadState = LoadState.MATERIAL_LOADED;
                            mAd = ad;
                            notifyLoadSuccess(splashView, ad.getAppShowType());
                        }
                        break;
                    }
                    case PRELOAD:
                        if (adList.isEmpty()) {
                            notifyPreloadSuccess();
                            return;
                        }

                        // Preload keeps loading materials one at a time until the count is reached
                        // or the list runs out. A preload count of 0 still loads one ad, because
                        // the check runs after the first success (1 >= 0).
                        if (mLoadedAdCount >= mPreloadCount) {
                            notifyPreloadSuccess();
                        } else {
                            loadAdMaterial(adList);
                        }
                        break;
                }
            }

            @Override
            public void onFailed(AdError adError) {
                // The ad is only abandoned when the network is connected, because only then is the
                // failure blamed on the ad data. Offline failures leave the ad's status untouched.
                if( NetworkUtil.isNetworkConnected(mContext) ) {
                    Log.d(TAG, "onFailed: network is ok, so we consider that the ad data has error");
                    setAdShown(ad);
                }

                switch (mLoadMode) {
                    case LOAD:
                        if (adList.isEmpty()) {
                            Log.e(TAG, "onFailed: load material failed");
                            mLoadState = LoadState.ERROR;
                            notifyError(adError.getErrorCode());
                        } else {
                            Log.e(TAG, "onFailed: last ad failed to load material, try to load next");
                            loadAdMaterial(adList);
                        }
                        break;
                    case PRELOAD:
                        if (adList.isEmpty()) {
                            // Preload counts as successful if any earlier material loaded, even
                            // when the last attempt failed.
                            if (mLoadedAdCount > 0) {
                                notifyPreloadSuccess();
                                return;
                            }
                            notifyError(adError.getErrorCode());
                            return;
                        }
                        loadAdMaterial(adList);
                        break;
                }
            }
        });
    }

    /**
     * Keeps the ad when no package is given, when the extension has no usable "app" list, or when
     * that list holds a string equal to posPkg. Any JSON error drops the ad.
     */
    private boolean checkAppStr(String exstring,String posPkg){
        if(TextUtils.isEmpty(posPkg)){
            return true;
        }
        //判断下exstring是否有app若app为空则通行
        if(checkExAppStrIsNull(exstring)){
            return true;
        }
        try{
            JSONObject exObj = new JSONObject(exstring);
            String app= exObj.optString("app","");
            // "app" is read as a string and parsed again as a JSON array. A real array value also
            // works, because optString returns its JSON text.
            JSONArray appjsa = new JSONArray(app);
            for (int i =0 ; i<appjsa.length() ;i++){
                Log.d(TAG,"check app pkgName:"+posPkg +",app str:"+appjsa.get(i));

                // Compares posPkg with the raw element, so only string entries can match.
                if(posPkg.equals(appjsa.get(i))){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the extension is empty, has no "app" value, has an empty array, or has
     * only empty-string entries. Returns false when any entry is non-empty or the text cannot be
     * parsed.
     */
    private boolean checkExAppStrIsNull(String exstring){
        if(TextUtils.isEmpty(exstring)){
            return true;
        }
        try{
            JSONObject exObj = new JSONObject(exstring);
            String app= exObj.optString("app","");
            Log.d(TAG,"extension app:"+app);
            if(TextUtils.isEmpty(app)){
                return true;
            }
            JSONArray appjsa = new JSONArray(app);
            if(appjsa.length() >0 ){
                for(int i =0;i<appjsa.length();i++){
                    // A non-string element makes the cast throw. The catch below then returns
                    // false, so the package check in checkAppStr still applies.
                    if(!TextUtils.isEmpty((String)appjsa.get(i))){
                        return false;
                    }
                }
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Each event is reported first, then forwarded to mSplashAdListener, which is read at event
     * time. setSplashAdListener and destroy() therefore affect views already created.
     */
    private BrandVideoCardAdListener getVideoCardAdListener() {
        return new BrandVideoCardAdListener() {
            @Override
            public void onImpression() {
                Log.d(TAG, "onImpression: ");
                // Makes canShow() return false from now on.
                mIsImpressioned = true;
                doReport(AdEventType.Event.BS_IMPRESSION, ReportCodes.IMPRESSION, 0);
                if (mSplashAdListener != null) {
                    mSplashAdListener.onImpression();
                }
            }

            @Override
            public void onSkip() {
                Log.d(TAG, "orion splash ad view on skip clicked");
                doReport(AdEventType.Event.BS_SKIP, ReportCodes.SKIP, 0);
                if (mSplashAdListener != null) {
                    mSplashAdListener.onSkip();
                }
            }

            @Override
            public void onLearnMore(String url) {
                Log.d(TAG, "orion splash ad view on clicked: url = " + url);
                doReport(AdEventType.Event.BS_LEARN_MORE, ReportCodes.LEARN_MORE, 0);
                if (mSplashAdListener != null) {
                    mSplashAdListener.onLearnMore(url);
                }
            }

            @Override
            public void onReplay() {
                Log.d(TAG, "orion splash ad view on replay");
                doReport(AdEventType.Event.BS_REPLAY, ReportCodes.REPLAY, 0);
                if(mSplashAdListener != null ) {
                    mSplashAdListener.onReplay();
                }
            }

            @Override
            public void onFinished() {
                Log.d(TAG, "orion splash ad view end impression");
                doReport(AdEventType.Event.BS_FINISHED, ReportCodes.FINISHED, 0);
                if (mSplashAdListener != null) {
                    mSplashAdListener.onFinished();
                }
            }
        };
    }

    private void notifyLoadSuccess(final View splashView, final int appShowType) {
        mLoadState = LoadState.READY;
        doReport(AdEventType.Event.BS_LOAD_SUCCESS, 0, System.currentTimeMillis() - loadTime);
        if (mLoadListener != null) {
            TaskScheduler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-read on the posted thread so that destroy() before the task runs
                    // suppresses the callback.
                    if (mLoadListener != null) {
                        mLoadListener.onLoadSuccess(splashView, appShowType);
                    }
                }
            });
        }
    }

    private void notifyPreloadSuccess() {
        mLoadState = LoadState.READY;
        doReport(AdEventType.Event.BS_PRELOAD_SUCCESS, 0, System.currentTimeMillis() - preloadTime);
        if (mPreloadListener != null) {
            TaskScheduler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPreloadListener != null) {
                        // mLoadedAdCount is read when the task runs, not when success was decided.
                        mPreloadListener.onLoadSuccess(mLoadedAdCount);
                    }
                }
            });
        }
    }

    private void notifyError(final int code) {
        ErrorCallback callback = null;
        switch (mLoadMode) {
            case LOAD:
                callback = mLoadListener;
                doReport(AdEventType.Event.BS_LOAD_FAIL, code, System.currentTimeMillis() - loadTime);
                break;
            case PRELOAD:
                callback = mPreloadListener;
                doReport(AdEventType.Event.BS_PRELOAD_FAIL, code, System.currentTimeMillis() - preloadTime);
                break;
        }
        if (callback != null) {
            // The listener is captured when the error is raised, so a later destroy() does not
            // cancel a callback already posted.
            final ErrorCallback finalListener = callback;
            TaskScheduler.post(new Runnable() {
                @Override
                public void run() {
                    if (finalListener != null) {
                        finalListener.onFailed(code);
                    }
                }
            });
        }
    }

    /**
     * set ad show time
     *
     * @param adShowTime Ad show time, default value is 5
     */
    public BrandVideoCardAd setAdShowTime(int adShowTime) {
        // Non-positive values keep the previous time. Returns this for chaining.
        if (adShowTime > 0) {
            mAdShowTime = adShowTime;
        }
        return this;
    }

    public String getPosId() {
        return mPosId;
    }

    /**
     * set skip button enabled
     * 设置是否可以跳过此广告
     *
     * @param enabled true enable, false disable
     */
    public void setSkipEnabled(boolean enabled) {
        mSkipEnabled = enabled;
    }

    public boolean isSkipEnabled() {
        return mSkipEnabled;
    }

    /**
     * mAd is null until a load succeeds, so reports from the load path are sent without an ad.
     * Video fields are sent as empty strings.
     */
    public void doReport(AdEventType.Event eventId, int reason_code,long duration_ms) {
        Map<String, String> cusmap = new HashMap<>();
        cusmap.put("video_length", "");
        cusmap.put("video_url", "");

        DownloadHelper.report(eventId, mAd, mPosId,reason_code,duration_ms,cusmap);
        AdEnvironment.doBrandVideoCardReport(eventId, mPosId, "brand",duration_ms,String.valueOf(reason_code), cusmap);
    }

    public void doReport(AdEventType.Event eventId, int reason_code,long duration_ms,long videoLength,String videoUrl) {
        Map<String, String> cusmap = new HashMap<>();
        cusmap.put("video_length", String.valueOf(videoLength));
        // videoUrl is put in the map as given, including null.
        cusmap.put("video_url", videoUrl);

        DownloadHelper.report(eventId, mAd, mPosId,reason_code,duration_ms, cusmap);
        AdEnvironment.doBrandVideoCardReport(eventId, mPosId, "brand",duration_ms,String.valueOf(reason_code), cusmap);
    }

    public int getAdShowTime() {
        return mAdShowTime;
    }

    /**
     * 销毁视频
     */
    public void destroy() {
        Log.d(TAG, "destroy: ");
        // Listeners are cleared so pending success callbacks and later view events go nowhere.
        // Error callbacks that were already posted still run.
        mSplashAdListener = null;
        mLoadListener = null;
        mPreloadListener = null;
        if( mSplashView != null ) {
            mSplashView = null;
        }
    }
}

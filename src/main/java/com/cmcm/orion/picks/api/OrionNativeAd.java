/*
 * Holds one ad item for a placement. load, allowed once per instance, runs the NativeAdLoader
 * request through TaskScheduler.execute; the loader callback takes the first item of the response,
 * and callBack reports it and posts onAdLoaded or onFailed to the listener.
 * registerViewForInteraction makes this object the click listener of a view and all its
 * descendants and starts a ViewVisibilityChecker, whose impression callback, like handleShow,
 * sends at most one "view" report per instance. Clicks pass an optional delegate before reaching
 * ClickHandler, and impression and click notices reach the OrionImpressionListener through
 * TaskScheduler.post. Getters forward to the held item, with empty, zero or null defaults when
 * none is set.
 */
package com.cmcm.orion.picks.api;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.action.ClickHandler;
import com.cmcm.orion.picks.impl.ViewVisibilityChecker;
import com.cmcm.orion.picks.internal.AdResponse;
import com.cmcm.orion.picks.internal.NativeAdLoader;
import com.cmcm.orion.picks.internal.loader.AdItem;
import com.cmcm.orion.picks.internal.loader.MpaModule;
import com.cmcm.orion.utils.Logger;
import com.cmcm.orion.utils.TaskScheduler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * OrionNativeAd support picks native ad
 */
public class OrionNativeAd implements View.OnClickListener {
    public static final String TAG = "OrionNativeAd";
    /**
     * Set by the loader callback or setRawAd; callBack picks success or failure by whether this is
     * null.
     */
    protected AdItem mAd;
    protected String mPosid;
    private OrionNativeListener mListener;
    private OrionClickDelegateListener mClickDelegateListener;
    private OrionImpressionListener mActionListener;
    /**
     * Event codes compared only inside notifyEvent to choose the listener method.
     */
    private int EVENT_IMPRESSION = 1;
    private int EVENT_CLICK = 2;
    /**
     * Guards removal of the first item from a response list in getAd.
     */
    protected Object mLock = new Object();
    private NativeAdLoader mRequest;
    /**
     * Set by load and by setRawAd, so any later load on the same instance answers with code 120
     * instead of requesting again.
     */
    private boolean mRequested = false;
    private View mView;
    /**
     * Views that received this click listener; unregisterView removes their listeners and empties
     * the set.
     */
    private Set<View> mSubViews = new HashSet<View>();
    /**
     * Extras sent with the "view" report and with click handling, filled from the extras overload
     * of registerViewForInteraction and by setLockPKG under "lockpkg"; entries persist across
     * registrations.
     */
    private HashMap<String, String> mExtrasMap = new HashMap();

    private ViewVisibilityChecker mPicksViewCheckHelper;
    private ImpressionListener mCheckImpressionListener;

    /**
     * Shared by the visibility callback and handleShow so that the "view" report goes out only
     * once per instance, while the impression notice to the listener is posted every time.
     */
    private boolean mHasReportShowed = false;
    /**
     * Read only when a view is registered, so it must be set before registerViewForInteraction to
     * have any effect.
     */
    private boolean mDelayCheckVisibility = false;
    private IDownloadCallback mDownloadCallBack;

    public interface OrionNativeListener {
        /**
         * ad loaded
         *
         * @param ad the ad
         */
        public void onAdLoaded(OrionNativeAd ad);


        /**
         * load failed
         *
         * @param code the code
         */
        public void onFailed(int code);
    }

    public interface ImpressionListener {
        public void onLoggingImpression();
    }

    public interface OrionImpressionListener {
        public void onAdImpression();

        public void onAdClick();
    }

    public interface OrionClickDelegateListener {
        public boolean handleClick();
    }

    /**
     * Instantiates a new OrionNativeAd.
     *
     * @param posid the posid
     */
    public OrionNativeAd(String posid) {
        this.mPosid = posid;
    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(OrionNativeListener listener) {
        mListener = listener;
    }

    public void setImpressionListener(OrionImpressionListener listener) {
        mActionListener = listener;
    }

    public void setClickDelegateListener(OrionClickDelegateListener listener) {
        mClickDelegateListener = listener;
    }

    /**
     * Creates the loader on first use; it must be called before load for the count to apply to the
     * request.
     */
    public void setRequestAdNum(int num) {
        getLoader().setAdNum(num);
    }

    public void setRequestMode(int model) {
        getLoader().setRequestMode(model);
    }

    /**
     * @param ad
     */
    public void setRawAd(AdItem ad) {
        mRequested = true;
        mAd = ad;
    }

    /**
     * for Download Ads
     *
     */
    public void setDownloadCallBack(IDownloadCallback callBack) {
        mDownloadCallBack = callBack;
    }

    public void load() {
        Logger.debug(TAG, "native ad to load");
        // Because setRawAd also sets mRequested, calling load after a raw ad was set reports 120;
        // loadCommonAd is the path for raw ads.
        if (mRequested == false) {
            requestAd();
        } else {
            Logger.debug(TAG, "please new OrionNativeAd(posid) every time");
            callBack(120);
        }
        mRequested = true;
    }


    public void onPause() {
        if (mPicksViewCheckHelper != null) {
            mPicksViewCheckHelper.pause();
        }
    }

    public void onResume() {
        if (mPicksViewCheckHelper != null) {
            mPicksViewCheckHelper.resume();
        }
    }

    protected void requestAd() {
        // The request is handed to TaskScheduler.execute rather than run on the calling thread;
        // results come back through the callback set in getLoader.
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                getLoader().request();
            }
        });
    }

    /**
     * The loader is built once with its callback, so settings made before load and the request
     * itself share one instance. A success with an empty or null item list yields code 114,
     * because getAd returns null.
     */
    protected NativeAdLoader getLoader() {
        if (mRequest == null) {
            mRequest = new NativeAdLoader(mPosid);
            mRequest.setCallback(new AdRequestCallback() {

                @Override
                public void onAdLoaded(AdResponse response) {
                    Logger.debug(TAG, "native ad loaded");
                    mAd = getAd(response.getAds());
                    callBack(mAd == null ? 114 : 0);
                }

                @Override
                public void onFailed(AdResponse response) {
                    Logger.debug(TAG, "native ad load failed :" + response.getErrorCode());
                    callBack(response.getErrorCode());
                }
            });
        }
        return mRequest;
    }

    /**
     * Reports the load to AdResponse only when an item exists, then posts the listener call. The
     * runnable checks mAd when it runs, so the code reaches onFailed only when no item is held.
     */
    protected void callBack(final int code) {
        Logger.debug(TAG, "native ad callback:" + (mAd == null ? "code:" + code : mAd.getTitle()));

        if (mAd != null) {
            AdResponse.reportAdLoaded(mPosid, mAd, null);
        }
        if (mListener != null) {
            TaskScheduler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAd != null) {
                        mListener.onAdLoaded(OrionNativeAd.this);
                    } else {
                        mListener.onFailed(code);
                    }
                }
            });
        }
    }


    /**
     * 获取到的内容包装成OrionNativeAd
     */
    public void setCommonRawAd(AdItem ad) {
        setRawAd(ad);
    }

    /**
     * 通过 setCommonRawAd(ad) 设置广告后
     * 需要调用loadCommonAd()
     */
    public void loadCommonAd() {
        // Sends no request: it reports 114 if no raw ad was set, otherwise it takes the success
        // path of callBack.
        callBack(mAd == null ? 114 : 0);
    }

    /**
     * A null view throws before any listener is attached; the view is stored before the visibility
     * check starts, because the checker is built from mView.
     */
    private void registerView(View view, Set<View> clickableViews) {
        if (view == null) {
            throw new IllegalArgumentException("registerViewForInteraction: must provide a view");
        }
        if (clickableViews != null && clickableViews.size() > 0) {
            for (View cv : clickableViews) {
                cv.setOnClickListener(this);
            }
        }
        mView = view;

        checkViewVisibility();
    }

    /**
     * 广告区域调用此函数操作
     *
     * @param view 广告区域
     */
    public void registerViewForInteraction(View view) {
        // Unregistering first stops the previous checker and removes listeners from the old views
        // before the new set is collected.
        unregisterView();

        //收集所有子view并设置监听
        collectAllSubviews(mSubViews, view);
        registerView(view, mSubViews);
    }

    /**
     * 广告区域调用此函数操作
     *
     * @param view           广告区域
     * @param subViews       需要点击的控件
     */
    private void registerViewForInteraction(View view, Set<View> subViews) {
        unregisterView();
        registerView(view, subViews);
    }

    public void registerViewForInteraction(View view, Map<String, String> extras) {
        // New extras are merged, so a repeated key overwrites its earlier value.
        if (extras != null && !extras.isEmpty()) {
            mExtrasMap.putAll(extras);
        }
        registerViewForInteraction(view);
    }

    public void setSupportGif() {
        getLoader().enableGifSupport();
    }

    public void setLockPKG(String pkg) {
        if (mExtrasMap != null) {
            mExtrasMap.put("lockpkg", pkg);
        }
    }

    /**
     * delay check screen visibility
     *
     * @param check
     */
    public void setDelayCheckVisibility(boolean check) {
        mDelayCheckVisibility = check;
    }

    private void checkViewVisibility() {
        // A new listener is built on each registration; the old one is dropped in unregisterView.
        mCheckImpressionListener = new ImpressionListener() {
            @Override
            public void onLoggingImpression() {
                notifyEvent(EVENT_IMPRESSION);
                if(mAd != null && !mHasReportShowed){
                    mHasReportShowed = true;
                    Logger.debug("OrionAppLockerAd" ,"to report imp pkg:" + mAd.getPkg());
                    AdResponse.reportEvent("view", mAd, mPosid, "", mExtrasMap);
                }
            }
        };
        // The delayed visibility check is on when it was requested or when the resource type is
        // 56.
        mPicksViewCheckHelper = new ViewVisibilityChecker(AdEnvironment.getContext(), mView, mCheckImpressionListener,( mDelayCheckVisibility || (getResType()==56)));
        // The checker is given AdEnvironment's context, not a caller-supplied one.
        mPicksViewCheckHelper.start();
    }

    /**
     * Lets a caller record an impression without view tracking; it shares the once-only flag with
     * the visibility callback.
     */
    public  void handleShow(){
        notifyEvent(EVENT_IMPRESSION);
        if(mAd != null && !mHasReportShowed){
            mHasReportShowed = true;
            Logger.debug("OrionAppLockerAd" ,"to report imp pkg:" + mAd.getPkg());
            AdResponse.reportEvent("view", mAd, mPosid, "", mExtrasMap);
        }
    }

    /**
     * Walks depth-first and adds the root as well, so the ad container itself also handles clicks.
     */
    private void collectAllSubviews(Set<View> allInteractiveViews, View view){
        allInteractiveViews.add(view);
        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;
            for( int i = 0;i<viewGroup.getChildCount();i++ ){
                collectAllSubviews(allInteractiveViews, viewGroup.getChildAt(i));
            }
        }
    }


    @Override
    public void onClick(View view) {
        if(isNeedExecuteClick()){
            handleClick();
        }
    }

    private boolean isNeedExecuteClick() {
       // With no delegate, clicks are always handled; with one, its handleClick must return true
       // for ClickHandler to run.
       return mClickDelegateListener ==null || mClickDelegateListener.handleClick();
    }

    public void handleClick() {
        // Click and score handling happen only in onHandleDialogPositive, so a click that
        // ClickHandler does not confirm produces no click notice.
        ClickHandler.handleClick(AdEnvironment.getContext(), mPosid, mAd, "", mExtrasMap, "", new AdRequestCallback(){
            @Override
            public void onHandleDialogPositive() {
                notifyEvent(EVENT_CLICK);

                // handle score ads click when click real ads.
                try {
                    // The lookup is by reflection, so any failure, including a missing class or
                    // method, is logged and swallowed and the click flow continues.
                    Class<?> clz = Class.forName("com.cmcm.orion.picks.api.OrionScoreUtil");
                    Method method = clz.getMethod("handleScoreAdClick", Context.class, AdItem.class);
                    method.invoke(null, AdEnvironment.getContext(), mAd);
                } catch (Throwable t) {
                    Log.d(TAG, "onHandleDialogPositive: exception = " + t.getMessage());
                }
            }
        }, mDownloadCallBack);
    }

    private void notifyEvent(final int event) {
        // The listener is read when the posted runnable runs, so one set after the event was
        // raised still receives it.
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                if (mActionListener != null) {
                    if (event == EVENT_IMPRESSION) {
                        mActionListener.onAdImpression();
                    } else if (event == EVENT_CLICK) {
                        mActionListener.onAdClick();
                    }
                }
            }
        });
    }

    /**
     * Stops the checker but keeps its reference and mView; calling this twice only repeats the
     * stop and clears an empty set.
     */
    public void unregisterView() {
        if (mPicksViewCheckHelper != null) {
            mPicksViewCheckHelper.stop("unregisterView");
        }

        for (View cv : mSubViews) {
            cv.setOnClickListener(null);
        }
        mSubViews.clear();

        mCheckImpressionListener = null;
    }


    /**
     * 销毁广告
     */
    public void destroy() {
        Logger.debug(TAG, "native ad destroy");
        unregisterView();
        // A second clear after unregisterView, which has already emptied the set.
        mSubViews.clear();
    }

    /**
     * Removes the first item from the response list itself, so the list loses that entry; null or
     * empty lists give null.
     */
    protected AdItem getAd(List<AdItem> items) {
        synchronized (mLock) {
            AdItem ad = null;
            if (items != null && items.size() > 0) {
                ad = items.remove(0);
            }
            return ad;
        }
    }

    public boolean isDownloadTypeAds() {
        // True only when the held item's type is 8; with no ad, getMtType returns 0, so the result
        // is false.
        return getMtType() == 8;
    }

    public String getTitle() {
        // Like the getters below, this forwards to the held item and returns a default when none
        // is set: "" for most strings, null for some, and 0 or false for numbers and flags.
        return mAd == null ? "" : mAd.getTitle();
    }

    public String getAdBody() {
        return mAd == null ? "" : mAd.getDesc();
    }

    public String getIconUrl() {
        return mAd == null ? "" : mAd.getPicUrl();
    }

    public String getCoverImageUrl() {
        return mAd == null ? "" : mAd.getBackground();
    }

    public String getButtonTxt() {
        return mAd == null ? "" : mAd.getButtonTxt();
    }

    public String getThirdImpUrl() {
        return mAd == null ? "" : mAd.getThirdImpUrl();
    }

    public List<String> getExtPics() {
         return mAd == null ? null : mAd.getExtPics();
    }

    public String getExtPick() {
        return mAd == null ? "" : mAd.getExtPick();

    }

    public int getPriority(){
        return mAd == null ? 0 : mAd.getPriority();
    }

    public String getPicUrl(){
        return mAd == null ? "" : mAd.getPicUrl();
    }

    public String getPkg()
    {
        return mAd == null ? "" : mAd.getPkg();
    }

    public String getPkgUrl()
    {
        return mAd == null ? "" : mAd.getPkgUrl();
    }

    public String getDes()
    {
        return mAd == null ? "" : mAd.getDes();
    }

    public String getDownloadNum()
    {
        return mAd == null ? "" : mAd.getDownloadNum();
    }

    public String getPkgSize()
    {
        return mAd == null ? "" : mAd.getPkgSize();
    }

    public int getResType()
    {
        return mAd == null ? 0 : mAd.getResType();
    }

    public double getRating()
    {
        return mAd == null ? 0.0 : mAd.getRating();
    }

    public int getMtType()
    {
        return mAd == null ? 0 : mAd.getMtType();
    }

    public int getAppShowType() {
        return mAd==null?0:mAd.getAppShowType();
    }
    public String getSource() {
        return mAd==null?"":mAd.getSource();
    }

    public boolean isAvailable() {
        return mAd==null? false : mAd.isAvailable();
    }

    public String getExtension() {
        return mAd == null ? "" : mAd.getExtension();
    }

    public MpaModule getMpaModule() {
        return mAd == null ? null : mAd.getMpaModule();
    }

    public AdItem getRawAd() {
        return mAd;
    }
    public String getDeepLink() {
        return mAd == null ? null : mAd.getDeepLink();
    }
    public String getHtml() {
        return mAd == null ? null : mAd.getHtml();

    }

    public String getClickTrackingUrl() {
        return mAd == null ? null : mAd.getClickTrackingUrl();
    }
    public long getCreateTime() {
        return mAd == null ? 0 : mAd.getCreateTime();
    }

    public String getPosid() {
        // Returns the item's own posid rather than mPosid, and null when no item is held.
        return mAd == null ? null : mAd.getPosid();
    }

    public boolean isShowed() {
        return mAd == null ? false : mAd.isShowed();
    }

    public String getMpa() {
        return mAd == null ? null : mAd.getMpa();
    }

    public int getAppId() {
        return mAd == null ? 0 : mAd.getAppId();
    }

    public String getAdChoiceUrl() {
        return mAd == null ? null : mAd.getAdChoiceUrl();
    }

    public int getRewardScore() {
        return mAd == null ? 0: mAd.getRewardScore();
    }

    public String getAppName() {
        return mAd == null ? "" : mAd.getAppName();
    }



}

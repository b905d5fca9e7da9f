/*
 * Tracks reward ads through click, download, install and open, and asks the server to credit
 * points at each stage. State lives in AdDatabase tables keyed by package (the score_ad_*,
 * app_wall_ad_*, lottery_ad_downloaded and all_ad_action tables) and in three static maps of
 * install callbacks. The expected order is: onAdActioned records the action and registers a
 * package-added receiver, onAdDownloaded stores the downloaded row, an install method registers
 * its callback and launches the installer, and the broadcast then reaches onRewardAppInstall,
 * which calls addScore and clears the rows. The list getters rebuild display lists from the tables
 * and prune stale rows as they read.
 */
package com.cmcm.orion.picks.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.adsdk.report.AdEventType;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.down.DownloadController;
import com.cmcm.orion.picks.down.DownloadHelper;
import com.cmcm.orion.picks.down.install.ApkInstaller;
import com.cmcm.orion.picks.impl.AdManager;
import com.cmcm.orion.picks.impl.UserIdManager;
import com.cmcm.orion.picks.impl.cache.FileCacheLoader;
import com.cmcm.orion.picks.impl.net.request.AddScoreRequest;
import com.cmcm.orion.picks.impl.net.request.RedPacketRequest;
import com.cmcm.orion.picks.impl.net.request.ScoreConfigRequest;
import com.cmcm.orion.picks.impl.net.response.BaseResponse;
import com.cmcm.orion.picks.impl.net.response.IconConfigResponse;
import com.cmcm.orion.picks.impl.net.response.ScoreAddResponse;
import com.cmcm.orion.picks.internal.loader.AdDatabase;
import com.cmcm.orion.picks.internal.loader.AdItem;
import com.cmcm.orion.picks.internal.loader.AdShowLimiter;
import com.cmcm.orion.utils.NetworkUtil;
import com.cmcm.orion.utils.PackageUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class OrionScoreUtil {
    /**
     * Status values sent to AddScoreRequest by addScore. onRewardAppInstall sends 2, 5 and 7 for
     * score, app-wall and lottery installs; openAd sends 3 and openAdForAppWall sends 6.
     */
    public static final int ADD_SCORE_FOR_CLICK = 1;
    public static final int ADD_SCORE_FOR_INSTALL = 2;
    public static final int ADD_SCORE_FOR_INSTALL_APP_WALL = 5;
    public static final int ADD_SCORE_FOR_OPEN = 3;
    public static final int ADD_SCORE_FOR_OPEN_APP_WALL = 6;
    public static final int ADD_SCORE_FOR_OPEN_LOTTERY = 7;
    /**
     * Negative codes handed to ScoreCallback.onFinished. addScore and fetch also report plain -1
     * on failure.
     */
    public static final int APK_NOT_EXISTED_ERROR = -4;
    public static final int APP_OPEN_FAILED_ERROR = -2;
    public static final int NETWORK_ERROR = -1;
    public static final int PARAM_ERROR = -3;
    /**
     * 72 hours in milliseconds (259200000 / 3600000 = 72), the age past which hasExpired treats a
     * row as expired. The 1800000 below is 30 minutes, the recent window the list builders use
     * when they set secondIndex.
     */
    private static final long SCORE_EXPIRE_TIME = 259200000;
    private static final long SCORE_PRIORITY_TIME = 1800000;
    private static final String TITLE = "积分中心";
    private static final String URL_SCORE = "http://score.example/activity/2018/can-point/dist/?";
    /**
     * Install callbacks keyed by package name, with one map for each flow (score, app wall,
     * lottery). Soft references let the collector drop a callback; onRewardAppInstall then still
     * scores but passes null to addScore, so that result is delivered to no one.
     */
    private static HashMap<String, SoftReference<ScoreCallback>> sInstalledCallbackMap = new HashMap();
    private static HashMap<String, SoftReference<ScoreCallback>> sInstalledCallbackMapForAppWall = new HashMap();
    private static HashMap<String, SoftReference<ScoreCallback>> sInstalledCallbackMapForLottery = new HashMap();
    /**
     * Application context the package-added receiver was registered on. listenForInstalls compares
     * against it by identity, so it registers again only for a different application context.
     */
    private static Context sInstallContext;

    /**
     * Single result hook for the async calls here: a code (0 for addScore and fetch success,
     * server codes such as 200 for red packets, negatives from the error constants) plus a map
     * whose keys depend on the call and which may be null.
     */
    public interface ScoreCallback {
        void onFinished(int code, HashMap<String, String> result);
    }

    /**
     * Requests a red packet. Without network the result is NETWORK_ERROR, and if the package
     * checked below is missing it is -2. With isAuth the request goes out with a null code.
     * Otherwise a login code is fetched first and passed on, and an empty code gives -2. callback
     * must be non-null, because the network, missing-package and empty-code branches call it
     * without a check.
     */
    public static void receiveRedPacket(Context context, boolean isAuth, int m_case, String money, String is_idscount, final ScoreCallback callback) {
        Log.d("OrionScore", "receiveRedPacket: callback = " + callback);
        if (!NetworkUtil.isNetworkAvailable(context)) {
            callback.onFinished(NETWORK_ERROR, null);
        } else if (PackageUtils.isInstalled(context, "com.tencent.mm")) {
            if (isAuth) {
                new RedPacketRequest().request(null, m_case, money, is_idscount, new AdRequestCallback() {
                    @Override
                    public void onResult(int resultCode, BaseResponse response) {
                        // Codes 200 and 402 pass the server message under "message". Code 403
                        // passes no map. Any other code, or no response at all, maps to -1.
                        if (response != null) {
                            HashMap<String, String> res;
                            if (response.code == 200) {
                                res = new HashMap();
                                res.put("message", response.message);
                                notifyResult(200, res);
                            } else if (response.code == 402) {
                                res = new HashMap();
                                res.put("message", response.message);
                                notifyResult(402, res);
                            } else if (response.code == 403) {
                                notifyResult(403, null);
                            } else {
                                notifyResult(-1, null);
                            }
                        } else {
                            notifyResult(-1, null);
                        }
                    }

                    private void notifyResult(int code, HashMap<String, String> result) {
                        if (callback != null) {
                            callback.onFinished(code, result);
                        }
                    }
                });
            } else {
                WXLoginConnector.login(new WXLoginConnector.WXLoginResultListener() {
                    @Override
                    public void onResult(String s) {
                        HashMap<String, String> result = new HashMap();
                        result.put("wx_code", s);
                        Log.d("OrionScore", "onResult: code = " + s);
                        if (TextUtils.isEmpty(s)) {
                            callback.onFinished(-2, null);
                        } else {
                            // Same mapping as the authorized path, plus 410, which only this path
                            // reports.
                            new RedPacketRequest().request(s, m_case, money, is_idscount, new AdRequestCallback() {
                                @Override
                                public void onResult(int resultCode, BaseResponse response) {
                                    if (response != null) {
                                        HashMap<String, String> res;
                                        if (response.code == 200) {
                                            res = new HashMap();
                                            res.put("message", response.message);
                                            notifyResult(200, res);
                                        } else if (response.code == 402) {
                                            res = new HashMap();
                                            res.put("message", response.message);
                                            notifyResult(402, res);
                                        } else if (response.code == 403) {
                                            notifyResult(403, null);
                                        } else if (response.code == 410) {
                                            notifyResult(410, null);
                                        } else {
                                            notifyResult(-1, null);
                                            res = new HashMap();
                                            res.put("message", "REQUEST_ERROR");
                                        }
                                    } else {
                                        notifyResult(-1, null);
                                        HashMap<String, String> res = new HashMap();
                                        res.put("message", "NET_ERROR");
                                    }
                                }

                                private void notifyResult(int code, HashMap<String, String> result) {
                                    if (callback != null) {
                                        callback.onFinished(code, result);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } else {
            callback.onFinished(-2, null);
        }
    }

    /**
     * Handles a click on a score ad. Nothing happens without network or without an open-tracking
     * URL. Only reward type 10 goes on to the landing page, and only while isReachMaxShownCount()
     * is false.
     */
    public static void handleScoreAdClick(Context context, AdItem item) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Log.d("OrionScore", "handleScoreAdClick: network is not available");
        } else if (item == null || TextUtils.isEmpty(item.getOpenTrackingUrl())) {
            Log.d("OrionScore", "handleScoreAdClick: open tracking url == null");
        } else {
            // Every click is recorded, including clicks that do not open a page. Action 0 is
            // stored as 4 for reward type 10 and as 2 for type 20.
            onAdActioned(item, 0);
            if (item != null) {
                switch (item.getRewardType()) {
                    case 10:
                        if (!isReachMaxShownCount()) {
                            int status;
                            // status is read before setAdClicked marks the item, so the first
                            // click on an item opens the page with 1 and every later click opens
                            // it with 0.
                            if (item.isClicked()) {
                                status = 0;
                            } else {
                                status = 1;
                            }
                            Log.d("OrionScore", "handleScoreAdClick: status = " + status);
                            Log.d("OrionScore", "handleScoreAdClick: will open landing page with type: 10");
                            setAdClicked(item);
                            openScoreCenterPage(item, status);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Looks up a host activity class by name and calls its static start(Context, String, String,
     * int) with "1", the tracking URL and status. Any failure, including an absent class, is
     * logged and ignored, so the click then opens nothing.
     */
    private static void openScoreCenterPage(AdItem item, int status) {
        try {
            Class.forName("panda.keyboard.emoji.commercial.earncoin.AdEarnCoinMainActivity").getMethod("start", new Class[]{Context.class, String.class, String.class, Integer.TYPE}).invoke(null, new Object[]{AdEnvironment.getContext(), "1", item.getOpenTrackingUrl(), Integer.valueOf(status)});
        } catch (Throwable e) {
            Log.d("OrionScore", "openScoreCenterPage: ");
        }
    }

    /**
     * Counts an item against AdShowLimiter only on its first click, so repeat clicks on the same
     * item do not use up the limit.
     */
    private static void setAdClicked(AdItem item) {
        if (!item.isClicked()) {
            item.setAdClicked(true);
            AdShowLimiter.addShownCount(System.currentTimeMillis());
        }
    }

    /**
     * True once the count for the current time reaches the maximum. Example: count 3 with max 3
     * gives true, and count 2 gives false.
     */
    public static boolean isReachMaxShownCount() {
        if (AdShowLimiter.getShownCount(System.currentTimeMillis()) < AdShowLimiter.getMaxShownCount()) {
            return false;
        }
        return true;
    }

    /**
     * Same test for a single position id, using that id's own count and maximum.
     */
    public static boolean isReachMaxShownCount(String posid) {
        if (AdShowLimiter.getPosidShownCount(posid, System.currentTimeMillis()) < AdShowLimiter.getPosidMaxShownCount(posid)) {
            return false;
        }
        return true;
    }

    /**
     * A maximum of 0 or less disables score ads.
     */
    public static boolean isScoreAdEnabled() {
        return AdShowLimiter.getMaxShownCount() > 0;
    }

    public static void requestUserIdForScoreAd(Context context) {
        UserIdManager.requestUserId();
    }

    /**
     * Fetches the icon config. Only a 200 response is used, and it is cast to IconConfigResponse.
     * The single URL is stored only when non-empty, while the list is stored as given, even if
     * null.
     */
    public static void requestScoreConfig() {
        new ScoreConfigRequest().request(new AdRequestCallback() {
            @Override
            public void onResult(int resultCode, BaseResponse response) {
                if (response != null && response.code == 200) {
                    IconConfigResponse.IconConfig iconConfig = ((IconConfigResponse) response).getIconConfig();
                    if (iconConfig != null) {
                        String iconUrl = iconConfig.iconUrl;
                        List<String> iconUrlList = iconConfig.iconUrlList;
                        if (!TextUtils.isEmpty(iconUrl)) {
                            ScoreUserData.getInstance().setAdIconUrl(iconUrl);
                        }
                        ScoreUserData.getInstance().setAdIconUrlList(iconUrlList);
                    }
                }
            }
        });
    }

    /**
     * Loads mUrl through FileCacheLoader. An empty URL fails at once with -1. Success returns code
     * 0 with the loader's data string under "path". callback must not be null.
     */
    public static void fetch(final String mUrl, final ScoreCallback callback) {
        if (TextUtils.isEmpty(mUrl)) {
            callback.onFinished(-1, null);
        } else {
            FileCacheLoader.load(AdEnvironment.getContext(), mUrl, false, new AdRequestCallback() {
                @Override
                public void onComplete(String resultId, String data, boolean isCache) {
                    HashMap<String, String> result = new HashMap();
                    result.put("path", data);
                    callback.onFinished(0, result);
                }

                @Override
                public void onFailed(String resultId, AdError error) {
                    callback.onFinished(-1, null);
                }
            });
        }
    }

    /**
     * Builds the list of score ads whose apk is downloaded but not installed. Returns null without
     * a context and an empty list when the table has no rows. Rows whose package is now installed,
     * that are older than 72 hours, or whose file is gone are deleted from score_ad_downloaded
     * during the read. getFinalAdList then picks at most maxOpens of the rest.
     */
    public static ArrayList<AdItem> getDownloadedAds(int maxOpens) {
        Context context = AdEnvironment.getContext();
        if (context == null) {
            return null;
        }
        List<AdItem> dbAdItems = AdDatabase.getInstance().queryAds("score_ad_downloaded", "");
        ArrayList<AdItem> itemList = new ArrayList();
        int secondIndex = -1;
        long now = System.currentTimeMillis();
        if (dbAdItems == null || dbAdItems.isEmpty()) {
            return itemList;
        }
        for (int i = 0; i < dbAdItems.size(); i++) {
            AdItem item = dbAdItems.get(i);
            // secondIndex is the place in itemList of the first row whose insert time is within the
            // last 30 minutes (rows come oldest first). A row whose extension does not parse is
            // passed over here.
            if (secondIndex == -1) {
                try {
                    if (now - getInsertTime(item) <= 1800000) {
                        secondIndex = itemList.size();
                    }
                } catch (Exception e) {
                }
            }
            // Pruning runs after secondIndex is set. If the first recent row is deleted here,
            // secondIndex points at the next kept row or past the end, and past the end means
            // getFinalAdList sees no recent rows.
            if (PackageUtils.isInstalled(context, item.getPkg()) || hasExpired(item)) {
                deleteAdFromTable("score_ad_downloaded", item.getPkg());
            } else {
                File outFile = DownloadController.getInstance(context).getDownloadedFile(item, item.getPosid());
                if (outFile != null) {
                    itemList.add(item);
                } else {
                    deleteAdFromTable("score_ad_downloaded", item.getPkg());
                }
            }
        }
        return getFinalAdList(secondIndex, maxOpens, itemList);
    }

    /**
     * Same as getDownloadedAds but for the app-wall table. Rows whose package appears in opened
     * are removed first by removeDuplicate, so apps already opened from the wall are not offered
     * again; their table rows are not deleted.
     */
    public static ArrayList<AdItem> getDownloadedAdsForAppWall(int maxOpens, List<AdItem> opened) {
        Context context = AdEnvironment.getContext();
        if (context == null) {
            return null;
        }
        List<AdItem> dbAdItems = removeDuplicate(AdDatabase.getInstance().queryAds("app_wall_ad_downloaded", ""), opened);
        ArrayList<AdItem> itemList = new ArrayList();
        int secondIndex = -1;
        long now = System.currentTimeMillis();
        if (dbAdItems == null || dbAdItems.isEmpty()) {
            return itemList;
        }
        for (int i = 0; i < dbAdItems.size(); i++) {
            AdItem item = dbAdItems.get(i);
            // Same secondIndex rule as getDownloadedAds: it takes the size of itemList when the
            // first row from the last 30 minutes is seen.
            if (secondIndex == -1) {
                try {
                    if (now - getInsertTime(item) <= 1800000) {
                        secondIndex = itemList.size();
                    }
                } catch (Exception e) {
                }
            }
            if (PackageUtils.isInstalled(context, item.getPkg()) || hasExpired(item)) {
                deleteAdFromTable("app_wall_ad_downloaded", item.getPkg());
            } else {
                File outFile = DownloadController.getInstance(context).getDownloadedFile(item, item.getPosid());
                if (outFile != null) {
                    itemList.add(item);
                } else {
                    deleteAdFromTable("app_wall_ad_downloaded", item.getPkg());
                }
            }
        }
        return getFinalAdList(secondIndex, maxOpens, itemList);
    }

    /**
     * Unlimited variant. It prunes installed, expired or fileless rows the same way, but returns
     * every remaining row in table order, with no opened filter and no selection.
     */
    public static ArrayList<AdItem> getDownloadedAdsForAppWall() {
        Context context = AdEnvironment.getContext();
        if (context == null) {
            return null;
        }
        List<AdItem> dbAdItems = AdDatabase.getInstance().queryAds("app_wall_ad_downloaded", "");
        ArrayList<AdItem> itemList = new ArrayList();
        if (dbAdItems == null || dbAdItems.isEmpty()) {
            return itemList;
        }
        for (int i = 0; i < dbAdItems.size(); i++) {
            AdItem item = dbAdItems.get(i);
            if (PackageUtils.isInstalled(context, item.getPkg()) || hasExpired(item)) {
                deleteAdFromTable("app_wall_ad_downloaded", item.getPkg());
            } else {
                File outFile = DownloadController.getInstance(context).getDownloadedFile(item, item.getPosid());
                if (outFile != null) {
                    itemList.add(item);
                } else {
                    deleteAdFromTable("app_wall_ad_downloaded", item.getPkg());
                }
            }
        }
        return itemList;
    }

    /**
     * Rows moved here by openAdForAppWall. Callers can pass this list as opened to the filtered
     * app-wall getters.
     */
    public static List<AdItem> getOpenedAdsForAppWall() {
        return AdDatabase.getInstance().queryAds("app_wall_ad_opened", "");
    }

    /**
     * Lists score ads that are installed but not yet opened. Unlike the download lists, this
     * returns null rather than an empty list when the table has no rows. A row is kept only while
     * its package is still installed and it is at most 72 hours old; otherwise it is deleted.
     * openAd deletes the row once the app is opened.
     */
    public static ArrayList<AdItem> getInstalledAds(int maxOpens) {
        Context context = AdEnvironment.getContext();
        if (context == null) {
            return null;
        }
        List<AdItem> dbAdItems = AdDatabase.getInstance().queryAds("score_ad_installed", "");
        ArrayList<AdItem> itemList = new ArrayList();
        int secondIndex = -1;
        long now = System.currentTimeMillis();
        if (dbAdItems == null || dbAdItems.isEmpty()) {
            return null;
        }
        for (int i = 0; i < dbAdItems.size(); i++) {
            AdItem item = dbAdItems.get(i);
            if (secondIndex == -1) {
                try {
                    if (now - getInsertTime(item) <= 1800000) {
                        secondIndex = itemList.size();
                    }
                } catch (Exception e) {
                }
            }
            if (PackageUtils.isInstalled(context, item.getPkg()) && !hasExpired(item)) {
                itemList.add(item);
            } else {
                deleteAdFromTable("score_ad_installed", item.getPkg());
            }
        }
        return getFinalAdList(secondIndex, maxOpens, itemList);
    }

    /**
     * App-wall version of getInstalledAds. Rows for packages in opened are dropped before pruning,
     * and it also returns null when nothing is left after that.
     */
    public static ArrayList<AdItem> getInstalledAdsForAppWall(int maxOpens, List<AdItem> opened) {
        Context context = AdEnvironment.getContext();
        if (context == null) {
            return null;
        }
        List<AdItem> dbAdItems = removeDuplicate(AdDatabase.getInstance().queryAds("app_wall_ad_installed", ""), opened);
        ArrayList<AdItem> itemList = new ArrayList();
        int secondIndex = -1;
        long now = System.currentTimeMillis();
        if (dbAdItems == null || dbAdItems.isEmpty()) {
            return null;
        }
        for (int i = 0; i < dbAdItems.size(); i++) {
            AdItem item = dbAdItems.get(i);
            if (secondIndex == -1) {
                try {
                    if (now - getInsertTime(item) <= 1800000) {
                        secondIndex = itemList.size();
                    }
                } catch (Exception e) {
                }
            }
            if (PackageUtils.isInstalled(context, item.getPkg()) && !hasExpired(item)) {
                itemList.add(item);
            } else {
                deleteAdFromTable("app_wall_ad_installed", item.getPkg());
            }
        }
        return getFinalAdList(secondIndex, maxOpens, itemList);
    }

    // Newest ads first; ads inserted within the priority window are preferred, the rest are picked at random
    private static ArrayList<AdItem> getFinalAdList(int secondIndex, int maxOpens, ArrayList<AdItem> itemList) {
        ArrayList<AdItem> itemsFilter = new ArrayList();
        // Three cases, all newest first. Example with 5 items at indices 0..4: maxOpens of 5 or
        // more returns 4,3,2,1,0. With secondIndex 2 there are 3 recent items, so maxOpens 3
        // returns 4,3,2.
        if (itemList.size() <= maxOpens) {
            for (int i = itemList.size() - 1; i >= 0; i--) {
                itemsFilter.add(itemList.get(i));
            }
            return itemsFilter;
        } else if ((secondIndex != -1 ? itemList.size() - secondIndex : 0) >= maxOpens) {
            for (int i = itemList.size() - 1; i > (itemList.size() - 1) - maxOpens; i--) {
                itemsFilter.add(itemList.get(i));
            }
            return itemsFilter;
        } else {
            // Otherwise every recent item is taken and the rest is drawn from the older part.
            // Example: 5 items, secondIndex 3, maxOpens 3. Items 4 and 3 are added, maxOpens drops
            // to 1, and one index is drawn from 0..2. With secondIndex -1 the draw covers the
            // whole list.
            if (secondIndex != -1) {
                maxOpens -= itemList.size() - secondIndex;
                for (int i = itemList.size() - 1; i >= secondIndex; i--) {
                    itemsFilter.add(itemList.get(i));
                }
            }
            // The draw fits here: the older part has size minus recent slots, which is more than
            // the remaining maxOpens because size exceeds the original maxOpens. The null check
            // covers randomArray's own range rule.
            int[] randomSlots = randomArray(0, secondIndex == -1 ? itemList.size() - 1 : secondIndex - 1, maxOpens);
            if (randomSlots == null) {
                return itemsFilter;
            }
            for (int aRandomSlot : randomSlots) {
                itemsFilter.add(itemList.get(aRandomSlot));
            }
            return itemsFilter;
        }
    }

    /**
     * Copies srcItems, leaving out any item whose package equals the package of an item in opened.
     * With opened null or empty, everything is copied.
     */
    public static ArrayList<AdItem> removeDuplicate(List<AdItem> srcItems, List<AdItem> opened) {
        ArrayList<AdItem> list = new ArrayList();
        if (opened == null || opened.isEmpty()) {
            list.addAll(srcItems);
        } else {
            for (AdItem item : srcItems) {
                if (!isContainAd(item, opened)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Matches by package name only. Items with a null package, and null entries in list, never
     * match.
     */
    public static boolean isContainAd(AdItem ad, List<AdItem> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (AdItem ori : list) {
            if (!(ad == null || ad.getPkg() == null || ori == null || !ad.getPkg().equals(ori.getPkg()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks n distinct ints from min..max inclusive by a partial shuffle. Each pick takes a random
     * slot among the m values still unused and moves the last unused value into it, so nothing
     * repeats. Returns null when max < min or when n exceeds the range size. Example: min 0, max
     * 4, n 2 gives m 5; if the first index is 1, result[0] is 1 and slot 1 then holds 4.
     */
    public static int[] randomArray(int min, int max, int n) {
        int i;
        int m = (max - min) + 1;
        if (max < min || n > m) {
            return null;
        }
        int[] source = new int[m];
        for (i = min; i < min + m; i++) {
            source[i - min] = i;
        }
        int[] result = new int[n];
        Random rd = new Random();
        for (i = 0; i < result.length; i++) {
            // The remainder of a negative nextInt lies in (-m, 0], so after abs the index is
            // always in 0..m-1.
            int index = Math.abs(rd.nextInt() % m);
            result[i] = source[index];
            source[index] = source[m - 1];
            m--;
        }
        return result;
    }

    /**
     * Installed app-wall rows without selection. It keeps packages still installed and no older
     * than 72 hours, deletes the rest, and returns an empty list, not null, when the table is
     * empty.
     */
    public static ArrayList<AdItem> getInstalledAdsForAppWall() {
        Context context = AdEnvironment.getContext();
        if (context == null) {
            return null;
        }
        List<AdItem> dbAdItems = AdDatabase.getInstance().queryAds("app_wall_ad_installed", "");
        ArrayList<AdItem> itemList = new ArrayList();
        if (dbAdItems == null || dbAdItems.isEmpty()) {
            return itemList;
        }
        for (int i = 0; i < dbAdItems.size(); i++) {
            AdItem item = dbAdItems.get(i);
            if (PackageUtils.isInstalled(context, item.getPkg()) && !hasExpired(item)) {
                itemList.add(item);
            } else {
                deleteAdFromTable("app_wall_ad_installed", item.getPkg());
            }
        }
        return itemList;
    }

    /**
     * True when the row's time_first_inserted is more than 259200000 ms (72 hours) old. An
     * extension that is not JSON counts as not expired. Valid JSON without the key reads as 0
     * through optLong, so the age is the whole current time and the row counts as expired.
     */
    private static boolean hasExpired(AdItem item) {
        boolean z = true;
        try {
            long insertTime = getInsertTime(item);
            long now = System.currentTimeMillis();
            if (now - insertTime <= 259200000) {
                z = false;
            }
            return z;
        } catch (Exception e) {
            Log.d("OrionScore", "hasExpired: e = " + e.getMessage());
            return false;
        }
    }

    /**
     * Reads time_first_inserted from the item's extension JSON. optLong yields 0 when the key is
     * missing, and JSONException is thrown when the extension is not a JSON object.
     */
    public static long getInsertTime(AdItem item) throws JSONException {
        return new JSONObject(item.getExtension()).optLong("time_first_inserted");
    }

    /**
     * Reads type_reward from the extension, or 0 when it is absent. onRewardAppInstall compares it
     * with the action values 2, 3 and 4 to choose the score status.
     */
    public static int getInsertType(AdItem item) throws JSONException {
        return new JSONObject(item.getExtension()).optInt("type_reward");
    }

    /**
     * Removes the downloaded apk through ApkInstaller, and only when DownloadController still
     * finds a file for the item.
     */
    public static void deleteApkFromDisk(AdItem item) {
        Context context = AdEnvironment.getContext();
        if (context != null && item != null) {
            File outFile = DownloadController.getInstance(context).getDownloadedFile(item, item.getPosid());
            if (outFile != null) {
                ApkInstaller.init(context);
                ApkInstaller.deleteApk(outFile);
            }
        }
    }

    public static void deleteAdFromTable(String table, String pkg) {
        AdDatabase.getInstance().deleteAd(table, pkg);
    }

    public static void openWebShellActivity(Activity activity, String posId, String url, String title) {
        OrionScoreWebShellActivity.startActivity(activity, posId, url, title);
    }

    /**
     * Starts installing a downloaded score ad (reward type 10). Returns false without a context,
     * without a package, for other reward types, or when no downloaded file exists. Otherwise it
     * keeps callback in sInstalledCallbackMap, adds the row to score_ad_installing and launches
     * the installer. true means the installer was started, not that the app is installed; the
     * score arrives later through onRewardAppInstall.
     */
    public static boolean installAd(AdItem item, ScoreCallback callback) {
        Context context = AdEnvironment.getContext();
        if (context == null) {
            return false;
        }
        if (item == null || TextUtils.isEmpty(item.getPkg()) || item.getRewardType() != 10) {
            return false;
        }
        File outFile = DownloadController.getInstance(context).getDownloadedFile(item, item.getPosid());
        if (outFile == null) {
            return false;
        }
        if (callback != null) {
            // Stored before the installer runs, so the package-added broadcast can find it.
            sInstalledCallbackMap.put(item.getPkg(), new SoftReference(callback));
        }
        AdDatabase.getInstance().insertAd("score_ad_installing", item);
        ApkInstaller.init(context);
        ApkInstaller.installApk(outFile, context);
        return true;
    }

    /**
     * Shared by installAdForAppWall and recordInstallingAdForAppWall for reward type 20. Unlike
     * installAd, failures also go to callback: PARAM_ERROR for no context or a bad item, and
     * APK_NOT_EXISTED_ERROR when no file is found. With moveToInstall true, only the callback is
     * recorded and no installer is launched; it then waits for a package-added broadcast for that
     * package.
     */
    private static boolean installAdForAppWall(AdItem item, ScoreCallback callback, boolean moveToInstall) {
        Context context = AdEnvironment.getContext();
        if (context == null) {
            if (callback != null) {
                callback.onFinished(PARAM_ERROR, null);
            }
            return false;
        }
        if (item == null || TextUtils.isEmpty(item.getPkg()) || item.getRewardType() != 20) {
            if (callback != null) {
                callback.onFinished(PARAM_ERROR, null);
            }
            return false;
        }
        File outFile = DownloadController.getInstance(context).getDownloadedFile(item, item.getPosid());
        if (outFile != null) {
            if (callback != null) {
                sInstalledCallbackMapForAppWall.put(item.getPkg(), new SoftReference(callback));
            }
            if (!moveToInstall) {
                ApkInstaller.init(context);
                ApkInstaller.installApk(outFile, context);
            }
            return true;
        } else if (callback != null) {
            callback.onFinished(APK_NOT_EXISTED_ERROR, null);
            return false;
        } else {
            return false;
        }
    }

    /**
     * Lottery counterpart of installAdForAppWall, with the same checks and error codes. It keeps
     * the callback in sInstalledCallbackMapForLottery, which onRewardAppInstall reads for action
     * type 3.
     */
    public static boolean installAdForLottery(AdItem item, ScoreCallback callback, boolean moveToInstall) {
        Context context = AdEnvironment.getContext();
        if (context == null) {
            if (callback != null) {
                callback.onFinished(PARAM_ERROR, null);
            }
            return false;
        }
        if (item == null || TextUtils.isEmpty(item.getPkg()) || item.getRewardType() != 20) {
            if (callback != null) {
                callback.onFinished(PARAM_ERROR, null);
            }
            return false;
        }
        File outFile = DownloadController.getInstance(context).getDownloadedFile(item, item.getPosid());
        if (outFile != null) {
            if (callback != null) {
                sInstalledCallbackMapForLottery.put(item.getPkg(), new SoftReference(callback));
            }
            if (!moveToInstall) {
                ApkInstaller.init(context);
                ApkInstaller.installApk(outFile, context);
            }
            return true;
        } else if (callback != null) {
            callback.onFinished(APK_NOT_EXISTED_ERROR, null);
            return false;
        } else {
            return false;
        }
    }

    public static void installAdForAppWall(AdItem item, ScoreCallback callback) {
        installAdForAppWall(item, callback, false);
    }

    /**
     * Registers callback for the app-wall install without launching the installer.
     */
    public static void recordInstallingAdForAppWall(AdItem item, ScoreCallback callback) {
        installAdForAppWall(item, callback, true);
    }

    /**
     * Stores a finished download in the table for its reward type: 10 goes to score_ad_downloaded,
     * 20 goes to app_wall_ad_downloaded, and other types are not stored. getDownloadedAds and the
     * app-wall download getters read these tables.
     */
    public static void onAdDownloaded(AdItem item) {
        if (item != null) {
            if (item.getRewardType() == 10) {
                AdDatabase.getInstance().insertAd("score_ad_downloaded", item);
            } else if (item.getRewardType() == 20) {
                AdDatabase.getInstance().insertAd("app_wall_ad_downloaded", item);
            }
        }
    }

    /**
     * Must run before the install for that install to be scored, because it writes the
     * all_ad_action row that onRewardAppInstall looks up and registers the receiver that calls it.
     */
    public static void onAdActioned(AdItem item, int actionType) {
        Log.d("OrionScore", "onAdActioned: " + actionType);
        if (item != null) {
            // A click (action 0) is stored as 4 or 2 depending on reward type, the types whose
            // installs onRewardAppInstall scores. Other actions are stored as given. Reward types
            // other than 10 and 20 are not recorded.
            listenForInstalls(AdEnvironment.getContext());
            if (actionType == 0) {
                if (item.getRewardType() == 10) {
                    AdDatabase.getInstance().insertActionAd("all_ad_action", item, 4);
                } else if (item.getRewardType() == 20) {
                    AdDatabase.getInstance().insertActionAd("all_ad_action", item, 2);
                }
            } else if (item.getRewardType() == 10 || item.getRewardType() == 20) {
                AdDatabase.getInstance().insertActionAd("all_ad_action", item, actionType);
            }
        }
    }

    /** Hears the installed packages (once per application), so that onRewardAppInstall scores them. */
    private static synchronized void listenForInstalls(Context context) {
        // Synchronized so that two first calls cannot both register. The "package" data scheme is
        // needed for ACTION_PACKAGE_ADDED to match, and getSchemeSpecificPart of that data URI is
        // the package name.
        if (context != null && context.getApplicationContext() != sInstallContext) {
            sInstallContext = context.getApplicationContext();
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            sInstallContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getData() != null) {
                        onRewardAppInstall(intent.getData().getSchemeSpecificPart());
                    }
                }
            }, filter);
        }
    }

    /**
     * Records a reward type 20 download in lottery_ad_downloaded; onRewardAppInstall deletes the
     * row again after the install.
     */
    public static void onLotteryAdDownloaded(AdItem item) {
        if (item != null && item.getRewardType() == 20) {
            AdDatabase.getInstance().insertAd("lottery_ad_downloaded", item);
        }
    }

    /**
     * Runs when a package is installed. A score-ad download row for the package is first copied
     * into score_ad_installed. The first all_ad_action row then decides the score, and without one
     * nothing else happens. An action row older than 72 hours is deleted and the install goes
     * unscored.
     */
    public static void onRewardAppInstall(String pkg) {
        int infileType;
        SoftReference<ScoreCallback> callbackSoftReference;
        if (!TextUtils.isEmpty(pkg)) {
            List<AdItem> downloadedAds = AdDatabase.getInstance().queryAds("score_ad_downloaded", pkg);
            if (!(downloadedAds == null || downloadedAds.isEmpty())) {
                AdDatabase.getInstance().insertAd("score_ad_installed", downloadedAds.get(0));
            }
            List<AdItem> actionItems = AdDatabase.getInstance().queryAds("all_ad_action", pkg);
            if (actionItems != null && !actionItems.isEmpty()) {
                AdItem actionItem = actionItems.get(0);
                if (hasExpired(actionItem)) {
                    AdDatabase.getInstance().deleteAd("all_ad_action", actionItem.getPkg());
                    return;
                }
                try {
                    infileType = getInsertType(actionItem);
                    // Type 2 scores an app-wall install (status 5), type 3 a lottery install
                    // (status 7) and type 4 a score-ad install (status 2). Any other type,
                    // including 0 from a missing key, sends no score but still runs the cleanup
                    // below. The callback is whatever the soft reference still holds, possibly
                    // null.
                    if (infileType == 2) {
                        callbackSoftReference = sInstalledCallbackMapForAppWall.get(actionItem.getPkg());
                        addScore(actionItem.getOpenTrackingUrl(), ADD_SCORE_FOR_INSTALL_APP_WALL, callbackSoftReference != null ? callbackSoftReference.get() : null, actionItem.getPkg(), actionItem.getRewardType());
                    } else if (infileType == 3) {
                        callbackSoftReference = sInstalledCallbackMapForLottery.get(actionItem.getPkg());
                        addScore(actionItem.getOpenTrackingUrl(), 7, callbackSoftReference != null ? callbackSoftReference.get() : null, actionItem.getPkg(), actionItem.getRewardType());
                    } else if (infileType == 4) {
                        callbackSoftReference = sInstalledCallbackMap.get(actionItem.getPkg());
                        addScore(actionItem.getOpenTrackingUrl(), ADD_SCORE_FOR_INSTALL, callbackSoftReference != null ? callbackSoftReference.get() : null, actionItem.getPkg(), actionItem.getRewardType());
                    }
                    // Cleanup for every package that reaches here: the row leaves the download,
                    // installing, lottery and action tables, is added to app_wall_ad_installed,
                    // and its apk is deleted. A JSONException from getInsertType skips all of this
                    // and leaves the action row in place.
                    AdDatabase.getInstance().deleteAd("score_ad_downloaded", actionItem.getPkg());
                    AdDatabase.getInstance().deleteAd("score_ad_installing", actionItem.getPkg());
                    AdDatabase.getInstance().deleteAd("app_wall_ad_downloaded", actionItem.getPkg());
                    AdDatabase.getInstance().insertAd("app_wall_ad_installed", actionItem);
                    AdDatabase.getInstance().deleteAd("lottery_ad_downloaded", actionItem.getPkg());
                    AdDatabase.getInstance().deleteAd("all_ad_action", actionItem.getPkg());
                    deleteApkFromDisk(actionItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Launches an installed score app. When a launch intent exists, the app starts in a new task,
     * its score_ad_installed row is deleted and status 3 is scored. Without one, callback gets
     * APP_OPEN_FAILED_ERROR. The method returns false only for a missing context or item, so true
     * does not mean the app opened.
     */
    public static boolean openAd(AdItem item, ScoreCallback callback) {
        Context context = AdEnvironment.getContext();
        if (context == null || item == null) {
            return false;
        }
        String pkg = item.getPkg();
        Intent workIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (workIntent != null) {
            // NEW_TASK is required when the starting context is not an activity.
            workIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(workIntent);
            AdDatabase.getInstance().deleteAd("score_ad_installed", item.getPkg());
            addScore(item.getOpenTrackingUrl(), ADD_SCORE_FOR_OPEN, callback, item.getPkg(), item.getRewardType());
        } else if (callback != null) {
            callback.onFinished(APP_OPEN_FAILED_ERROR, null);
        }
        return true;
    }

    /**
     * App-wall variant of openAd. On launch the row moves from app_wall_ad_installed to
     * app_wall_ad_opened, which the opened filter of the app-wall getters uses, and status 6 is
     * scored.
     */
    public static boolean openAdForAppWall(AdItem item, ScoreCallback callback) {
        Context context = AdEnvironment.getContext();
        if (context == null || item == null) {
            return false;
        }
        String pkg = item.getPkg();
        Intent workIntent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (workIntent != null) {
            workIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(workIntent);
            AdDatabase.getInstance().deleteAd("app_wall_ad_installed", item.getPkg());
            AdDatabase.getInstance().insertAd("app_wall_ad_opened", item);
            addScore(item.getOpenTrackingUrl(), ADD_SCORE_FOR_OPEN_APP_WALL, callback, item.getPkg(), item.getRewardType());
        } else if (callback != null) {
            callback.onFinished(APP_OPEN_FAILED_ERROR, null);
        }
        return true;
    }

    /**
     * Asks the server to credit points for openTrackingUrl with the given status. An empty URL, or
     * a status of 0 or below, gives PARAM_ERROR at once. On code 200 the callback gets 0 with any
     * non-empty increase, coin and money. Any other outcome gives -1 with an "error" message: the
     * server's own when a response arrived, else a fixed text that differs by whether the network
     * is up.
     */
    public static void addScore(String openTrackingUrl, int status, final ScoreCallback callback, final String pkg, final int rewardType) {
        if (TextUtils.isEmpty(openTrackingUrl) || status <= 0) {
            if (callback != null) {
                callback.onFinished(PARAM_ERROR, null);
            }
        } else {
            new AddScoreRequest().request(openTrackingUrl, status, new AdRequestCallback() {
                @Override
                public void onResult(int resultCode, BaseResponse response) {
                    HashMap<String, String> result = new HashMap();
                    if (response != null) {
                        if (response.code == 200) {
                            ScoreAddResponse.ScoreRewardInfo rewardInfo = ((ScoreAddResponse) response).getRewardInfo();
                            if (!TextUtils.isEmpty(rewardInfo.increase)) {
                                result.put("increase", rewardInfo.increase);
                            }
                            if (!TextUtils.isEmpty(rewardInfo.coin)) {
                                result.put("coin", rewardInfo.coin);
                            }
                            if (!TextUtils.isEmpty(rewardInfo.money)) {
                                result.put("money", rewardInfo.money);
                            }
                            notifyResult(0, result);
                            return;
                        }
                        result.put("error", response.message);
                    } else if (NetworkUtil.isNetworkAvailable(AdEnvironment.getContext())) {
                        result.put("error", "网络请求出错，请稍后再试");
                    } else {
                        result.put("error", "当前网络未连接，请稍后再试");
                    }
                    notifyResult(-1, result);
                }

                // When a status-2 result reaches a non-null callback, the package's entry is
                // removed from the install map for its reward type. For other statuses, or with no
                // callback, the maps keep their entries.
                private void notifyResult(int code, HashMap<String, String> result) {
                    if (callback != null) {
                        callback.onFinished(code, result);
                        if (status == 2 && !TextUtils.isEmpty(pkg)) {
                            if (rewardType == 10) {
                                OrionScoreUtil.sInstalledCallbackMap.remove(pkg);
                            } else if (rewardType == 20) {
                                OrionScoreUtil.sInstalledCallbackMapForAppWall.remove(pkg);
                                OrionScoreUtil.sInstalledCallbackMapForLottery.remove(pkg);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * An empty position id gives null without asking AdManager.
     */
    public static AdItem getAd(String posId) {
        return TextUtils.isEmpty(posId) ? null : AdManager.getInstance().getAd(posId);
    }

    public static void preloadAd(String posId) {
        if (!TextUtils.isEmpty(posId)) {
            AdManager.getInstance().preloadAd(posId, null);
        }
    }

    /**
     * Forwards the enum's name to the String overload.
     */
    public static void report(AdEventType eventType, AdItem item, String posId, int errorCode, long timestamp, Map<String, String> extrasMap) {
        report(eventType.name(), item, posId, errorCode, timestamp, extrasMap);
    }

    public static void report(String eventType, AdItem item, String posId, int errorCode, long timestamp, Map<String, String> extrasMap) {
        DownloadHelper.report(eventType, item, posId, errorCode, timestamp, extrasMap);
    }

    /**
     * The resource goes under "mid" and the type under "scene", and the event is sent with no
     * item, error code 0 and timestamp 0.
     */
    public static void reportEntranceIconShown(String resource, String posId, String type) {
        HashMap<String, String> extraMap = new HashMap();
        extraMap.put("mid", resource);
        extraMap.put("scene", type);
        DownloadHelper.reportEvent(AdEventType.Reward_Entrance_Icon_Shown, null, posId, 0, 0, extraMap);
    }

    /**
     * Same payload as the shown event, reported as a click.
     */
    public static void reportEntranceIconClicked(String resource, String posId, String type) {
        HashMap<String, String> extraMap = new HashMap();
        extraMap.put("mid", resource);
        extraMap.put("scene", type);
        DownloadHelper.reportEvent(AdEventType.Reward_Entrance_Icon_Clicked, null, posId, 0, 0, extraMap);
    }

    public static String getEntranceIconUrl() {
        return ScoreUserData.getInstance().getEntranceIconUrl();
    }
}

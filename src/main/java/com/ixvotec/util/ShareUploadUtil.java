/*
 * Talks to the share backend over HttpURLConnection to upload a game result's image, audio track,
 * ranking and score data and to fetch share links, storing each returned URL in PrefsUtil under a
 * fixed key. Several public methods clear their result key on the calling thread and then run the
 * request on a new Thread, so readers see an empty string until the response arrives, and keep it
 * on failure. URLs built here get their query from appendCommonParams and then a sig parameter
 * from SignUtil. The PUT helpers retry up to UPDATE_TIMES attempts while GET runs once;
 * startUploadTrack and startUploadImage coordinate with getShareInfo through ChannelUtil static
 * flags.
 */
package com.ixvotec.util;

import android.text.TextUtils;

import com.ixvotec.data.DataManager;
import com.ixvotec.data.RankItem;
import com.ixvotec.data.UserInfo;
import com.ixvotec.data.UserSession;
import com.ixvotec.share.ChannelUtil;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.SignUtil.EHttpMethod;
import com.ixvotec.util.device.DeviceInfo;
import com.ixvotec.util.device.DeviceUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUploadUtil {

    /**
     * Fetches the share page and banner links for the current share UUID, which is read before the
     * thread starts so a later change can't affect this request.
     */
    public static void getH5ShareUrl() {
        final String shareUuid = ChannelUtil.getCurrentShareUUID();
        // Clearing both keys first means a failed or still-running request leaves them empty
        // rather than holding links from an earlier share.
        PrefsUtil.setString("key_share_h5_url", "");
        PrefsUtil.setString("key_share_bannner_url", "");

        new Thread() {
            @Override
            public void run() {
                String urlSuffix = ChannelUtil.SHARE_HOST_URL + "/" + shareUuid + "/url";
                // appendCommonParams always ends with a query, so the extra flag joins with '&',
                // and signUrl then appends sig with '&' as well, so the flag is covered by the
                // signature.
                String get_url = appendCommonParams(urlSuffix) + "&isShortA=1";
                String sign_url = signUrl(EHttpMethod.GET, get_url);
                String result = httpGet(sign_url);
                try {
                    // httpGet returns an empty string on any failure; new JSONObject("") throws
                    // JSONException, which is caught here, so the keys stay cleared.
                    JSONObject root = new JSONObject(result);
                    if (null != root) {
                        JSONObject dataObj = root.getJSONObject("data");
                        if (null != dataObj) {
                            if (!dataObj.isNull("share_url")) {
                                String shareUrl = dataObj.getString("share_url");
                                PrefsUtil.setString("key_share_h5_url", shareUrl);
                            }
                            if (!dataObj.isNull("banner_url")) {
                                String shareUrl = dataObj.getString("banner_url");
                                PrefsUtil.setString("key_share_bannner_url", shareUrl);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 此方法内如要上传的内容不在一个请求中,上传完一个在赋值false,否则在获取json时可能为空
    public static void startUploadTrack() {
        // Both values are captured on the calling thread, so the UUID and audio body are fixed
        // even if ChannelUtil changes before the thread runs.
        final String shareUuid = ChannelUtil.getCurrentShareUUID();
        final String trackJson = ChannelUtil.sTrackJson;

        new Thread() {
            @Override
            public void run() {
                // The audio PUT runs only when the flag is set, and its audio_url is stored before
                // the share info request is built.
                if (ChannelUtil.sHaveUpdateAudio) {
                    String urlSuffix = ChannelUtil.SHARE_HOST_URL + "/" + shareUuid + "/audio";
                    String url = appendCommonParams(urlSuffix);
                    String sign_url = signUrl(EHttpMethod.PUT, url);
                    String result = httpPut(sign_url, trackJson);
                    try {
                        JSONObject root = new JSONObject(result);
                        if (null != root) {
                            JSONObject dataObj = root.getJSONObject("data");
                            if (null != dataObj) {
                                if (!dataObj.isNull("audio_url")) {
                                    String uploadResult = dataObj.getString("audio_url");
                                    PrefsUtil.setString("key_share_audio_url", uploadResult);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // After an audio upload sHaveUpdateAudio is still true here, so getShareInfo
                // leaves audio_url out of this payload; when no audio was uploaded it carries the
                // stored URL instead.
                String shareInfo = getShareInfo();
                String urlSuffix = ChannelUtil.SHARE_HOST_URL + "/" + shareUuid;
                String url = appendCommonParams(urlSuffix);
                String sign_url = signUrl(EHttpMethod.PUT, url);
                httpPut(sign_url, shareInfo);

                // Reset only after the share info request, so the next call skips the audio upload
                // unless the flag is set again.
                ChannelUtil.sHaveUpdateAudio = false;
            }
        }.start();

    }

    /**
     * Uploads the top-charts ranking as JSON to the rank_banner endpoint and stores the rendered
     * image_url under key_top_charts_url.
     */
    public static void getTopChartsSharePic(String jsonStr) {
        final String shareUuid = ChannelUtil.getCurrentShareUUID();
        PrefsUtil.setString("key_top_charts_url", "");
        // The JSON string is parsed on the calling thread; only the resulting list reaches the
        // background work.
        final List<RankItem> rankList = DataManager.getInstance().getTopChartsFromJson(jsonStr);
        final Runnable sendPicOnline = new Runnable() {
            @Override
            public void run() {
                UserInfo info = DataManager.getInstance().getMeInfo();
                // Without the player's own info nothing is built or sent, and the key stays empty.
                if (null != info) {
                    String rankJson = buildRankShareJson(false, info, rankList);
                    if (!TextUtils.isEmpty(rankJson)) {
                        String urlSuffix = ChannelUtil.SHARE_HOST_URL + "/" + shareUuid + "/rank_banner";
                        String url = appendCommonParams(urlSuffix);
                        // 签名时带上请求体, 但请求URL中不带
                        String entityUrl = url + "&__entity=" + rankJson;
                        // parseUrl is called directly instead of signUrl so the signature covers
                        // the body through __entity while the sent URL keeps only the common
                        // parameters and sig; url always has a query, so '&sig=' is correct.
                        String sign_url = url + "&sig=" + SignUtil.parseUrl(EHttpMethod.PUT, entityUrl);
                        String result = httpPut(sign_url, rankJson);
                        try {
                            // Failed attempts leave an empty response, which throws JSONException
                            // here and is only logged.
                            JSONObject root = new JSONObject(result);
                            if (null != root) {
                                JSONObject dataObj = root.getJSONObject("data");
                                if (null != dataObj) {
                                    if (!dataObj.isNull("image_url")) {
                                        String uploadResult = dataObj.getString("image_url");
                                        PrefsUtil.setString("key_top_charts_url", uploadResult);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        new Thread(sendPicOnline).start();

    }

    /**
     * Same flow as getTopChartsSharePic, but the JSON is built in singles mode and the image goes
     * under key_singles_ranking_url.
     */
    public static void getSinglesRankingSharePic(String jsonStr) {
        final String shareUuid = ChannelUtil.getCurrentShareUUID();
        PrefsUtil.setString("key_singles_ranking_url", "");
        final List<RankItem> rankList = DataManager.getInstance().getSinglesRankingFromJson(jsonStr);

        final Runnable sendPicOnline = new Runnable() {
            @Override
            public void run() {
                // 如果获取不到我的信息, 那么这里就会跳过
                UserInfo info = DataManager.getInstance().getMeInfo();
                if (null != info) {
                    String rankJson = buildRankShareJson(true, info, rankList);
                    if (!TextUtils.isEmpty(rankJson)) {
                        String urlSuffix = ChannelUtil.SHARE_HOST_URL + "/" + shareUuid + "/rank_banner";
                        String url = appendCommonParams(urlSuffix);
                        // 签名时带上请求体, 但请求URL中不带
                        String entityUrl = url + "&__entity=" + rankJson;
                        String sign_url = url + "&sig=" + SignUtil.parseUrl(EHttpMethod.PUT, entityUrl);
                        String result = httpPut(sign_url, rankJson);
                        try {
                            JSONObject root = new JSONObject(result);
                            if (null != root) {
                                JSONObject dataObj = root.getJSONObject("data");
                                if (null != dataObj) {
                                    if (!dataObj.isNull("image_url")) {
                                        String uploadResult = dataObj.getString("image_url");
                                        PrefsUtil.setString("key_singles_ranking_url", uploadResult);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        new Thread(sendPicOnline).start();
    }

    /**
     * 生成排行榜分享图所需的json, 失败时返回null
     */
    private static String buildRankShareJson(boolean isSingles, UserInfo me, List<RankItem> rankList) {
        // Returns null when the share slice is empty, when the player or the first listed user is
        // missing from rankList, or when a JSON put throws, because ret is assigned only after the
        // whole object is built.
        String ret = null;

        DataManager dm = DataManager.getInstance();
        List<RankItem> users = dm.getRankUserForSharePic(me.getId(), rankList);

        if (null != users && users.size() != 0) {
            JSONObject root = new JSONObject();
            try {
                // getPositionAtRank gives a 0-based index, negative when absent; user_ranking
                // shows it 1-based, so index 0 becomes rank 1.
                int meIndex = dm.getPositionAtRank(me.id, rankList);
                if (meIndex < 0) {
                    // 我必须在榜单上
                    return null;
                } else {
                    root.put("user_ranking", meIndex + 1);
                    root.put("rank_name", isSingles ? NativeUtil.getSongName() : NativeUtil.getLanguageTextByKey("leaderboard"));
                    // type is 1 for singles and 0 otherwise, paired with rank_name, which is the
                    // song name for singles and the localized leaderboard label for the rest.
                    root.put("type", isSingles ? 1 : 0);
                    root.put("access_token", UserSession.getInstance().getToken());

                    // Only the first user is looked up in rankList; passIndex then holds the last
                    // 1-based ranking and each later user gets the next number. If the first user
                    // sits at index 4, rankings run 5, 6, 7, which match rankList only when users
                    // is a contiguous, ordered run of it.
                    int passIndex = -1;
                    JSONArray listData = new JSONArray();
                    for (RankItem rt : users) {
                        JSONObject item = new JSONObject();

                        int itemIndex;
                        if (passIndex >= 0) {
                            itemIndex = ++passIndex;
                        } else {
                            itemIndex = dm.getPositionAtRank(rt.fbid, rankList);
                            if (itemIndex < 0) {
                                // 这里不应该发生
                                return null;
                            } else {
                                itemIndex++;
                                passIndex = itemIndex;
                            }
                        }

                        item.put("ranking", itemIndex);
                        item.put("user_id", rt.fbid);
                        item.put("user_name", rt.nickname);
                        int star = rt.star;
                        int crown = rt.crown;
                        // With star 5 this yields 0 stars and 2 crowns; with star 3 it yields 3
                        // stars and 0 crowns, discarding the item's own crown value. Other
                        // rankings pass both values through unchanged.
                        if (isSingles) {
                            // singles的榜单, 超过3颗的星星转为crown
                            if (star > 3) {
                                crown = star - 3;
                                star = 0;
                            } else {
                                crown = 0;
                            }
                        }
                        item.put("stars", star);
                        item.put("crowns", crown);
                        item.put("score", rt.score);
                        item.put("user_level", rt.level);
                        listData.put(item);
                    }
                    root.put("list", listData);

                    ret = root.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Builds the body and the signed URL on the calling thread; only the PUT to the banner
     * endpoint and the reading of image_url into key_screenshot_url run in the background.
     */
    public static void uploadGameInfoForComposePicture(int type, String songRes, String number, int star) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", String.valueOf(type));
            jsonObject.put("name", songRes);
            jsonObject.put("score", number);
            jsonObject.put("star", String.valueOf(star));
            // type 0 selects the score unit label; any other type selects the tile title label.
            if (type == 0) {
                jsonObject.put("unit", NativeUtil.getLanguageTextByKey("sharepic_score"));
            } else {
                jsonObject.put("unit", NativeUtil.getLanguageTextByKey("sharepic_title_tile"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the entries added before it are still sent.
        final String jsonStr = jsonObject.toString();

        final String currentShareUUID = ChannelUtil.getCurrentShareUUID();
        String urlSuffix = ChannelUtil.SHARE_HOST_URL + "/" + currentShareUUID + "/banner";
        urlSuffix = appendCommonParams(urlSuffix);
        final String signedUrl = signUrl(EHttpMethod.PUT, urlSuffix);
        // Cleared before the thread starts, so the key is empty until this request's response is
        // stored.
        PrefsUtil.setString("key_screenshot_url", "");
        new Thread() {
            @Override
            public void run() {
                String result = httpPut(signedUrl, jsonStr);
                // A null or empty response skips parsing; a response without data.image_url throws
                // JSONException and leaves the key empty.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject root = new JSONObject(result);
                        String url = root.getJSONObject("data").getString("image_url");
                        PrefsUtil.setString("key_screenshot_url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Uploads the image at GameDataUtil.getCDbgImagePath() to the image endpoint and stores the
     * returned image_url plus a preview URL.
     */
    public static void startUploadImage() {
        final String shareUuid = ChannelUtil.getCurrentShareUUID();
        new Thread() {
            @Override
            public void run() {
                // sHaveUpdateImg stays true after this, so getShareInfo stops adding the stored
                // image_url; sUploadImgFinish stays false until the end of this run.
                ChannelUtil.sHaveUpdateImg = true;
                ChannelUtil.sUploadImgFinish = false;

                String urlSuffix = ChannelUtil.SHARE_HOST_URL + "/" + shareUuid + "/image";
                String url = appendCommonParams(urlSuffix);
                String imgPath = GameDataUtil.getCDbgImagePath();
                // With no path nothing is sent, but the finish flag below is still set.
                if (!TextUtils.isEmpty(imgPath)) {
                    String sign_url = signUrl(EHttpMethod.PUT, url);
                    String result = UploadFile(sign_url, imgPath);
                    if (!TextUtils.isEmpty(result)) {
                        // The file's MD5 is saved before the response is parsed, so it is kept
                        // even if parsing then fails.
                        ShareImageUtil.saveFileMD5(new File(imgPath));
                        try {
                            JSONObject root = new JSONObject(result);
                            if (null != root) {
                                JSONObject dataObj = root.getJSONObject("data");
                                if (null != dataObj) {
                                    if (!dataObj.isNull("image_url")) {
                                        String uploadResult = dataObj.getString("image_url");
                                        PrefsUtil.setString("key_share_bg_file_url", uploadResult);
                                        // Formatted from the result_page_share_preview_img_url
                                        // resource with the share UUID read at this point.
                                        String previewUrl = GameApp.mContext.getResources()
                                                .getString(R.string.result_page_share_preview_img_url, ChannelUtil.getCurrentShareUUID());
                                        PrefsUtil.setString("key_share_preview_image_url", previewUrl);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Set at the end whether or not the upload succeeded, so the flag signals
                // completion, not success.
                ChannelUtil.sUploadImgFinish = true;
            }
        }.start();

    }

    /**
     * Builds the JSON body of the main share PUT from ChannelUtil statics, the album text and the
     * score level; image_url and audio_url come from prefs only while their upload flags are
     * false.
     */
    public static String getShareInfo() {
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("music_id", ChannelUtil.sMid);
            dataObj.put("desc", NativeUtil.getAlbumPersonalText());
            dataObj.put("score", ChannelUtil.sScore);
            dataObj.put("music_name", ChannelUtil.sSongName);
            dataObj.put("star", GameDataUtil.getScoreLevel());
            if (!ChannelUtil.sHaveUpdateImg) {
                dataObj.put("image_url", PrefsUtil.getString("key_share_bg_file_url", ""));
            }
            if (!ChannelUtil.sHaveUpdateAudio) {
                // With no stored audio URL the default is null, and JSONObject.put with a null
                // value removes the key, so audio_url is left out.
                dataObj.put("audio_url", PrefsUtil.getString("key_share_audio_url", null));
            }
            // The bless index is consumed: once added it is reset to -1, so the next call omits it
            // until it is set again.
            if (ChannelUtil.BLESS_SENTENCES_INDEX >= 0) {
                dataObj.put("bless", ChannelUtil.BLESS_SENTENCES_INDEX);
                ChannelUtil.BLESS_SENTENCES_INDEX = -1;
            }
            if (FlavorUtil.isTencentFlavor()) {
                dataObj.put("from", "tencent");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataObj.toString();
    }

    /**
     * 对URL进行签名
     */
    private static String signUrl(EHttpMethod curHttpMethod, String requestUrl) {
        // Computes the signature over the complete URL, then appends it as sig, using '?' when the
        // URL has no query and '&' otherwise.
        String sigStr = SignUtil.parseUrl(curHttpMethod, requestUrl);
        try {
            URL url = new URL(requestUrl);
            String queryStr = url.getQuery();
            if (null == queryStr) {
                return requestUrl + "?sig=" + sigStr;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A URL that fails to parse is only logged and gets '&sig=', as if it had a query.
        return requestUrl + "&sig=" + sigStr;
    }

    /**
     * 拼装http公共部分信息
     */
    private static String appendCommonParams(String requestUrl) {
        // Appends platform, version code, network state and language as the URL's query; the input
        // must not already have a query, since '?' is always added.
        String langPref = PrefsUtil.getString("key_language_selected", "en");
        String countryPref = PrefsUtil.getString("key_country_selected", "");
        StringBuilder lanStrBuilder = new StringBuilder();
        lanStrBuilder.append(langPref);
        // The tag is the stored language, default en, plus '-' and the country when one is stored:
        // language en with country US gives en-US, with no country just en.
        if (!TextUtils.isEmpty(countryPref)) {
            lanStrBuilder.append("-").append(countryPref);
        }
        return requestUrl + "?_plat=android&_cv="
                + DeviceUtils.getVersionCode(GameApp.mContext)
                + "&_network=" + NetworkUtil.getNetworkState(GameApp.mContext)
                + "&_lang=" + lanStrBuilder.toString();
    }

    /**
     * Counts attempts, not retries: httpPut and UploadFile try at most three times, with a
     * one-second pause between attempts.
     */
    private static final int UPDATE_TIMES = 3; // 上传最多尝试次数

    /**
     * 创建http multipart连接
     *
     * @param method 请求方式
     * @throws ProtocolException
     */
    private static void setupMultipartConnection(HttpURLConnection conn, EHttpMethod method, String boundary) throws ProtocolException {
        // Connect times out after 10 s and each read after 20 s; httpPut and UploadFile both use
        // this setup with the same boundary string.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod(method.getMethodName());
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setRequestProperty("User-Agent", getDeviceUserAgent());
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String lang = locale.getLanguage();

        // Built from the device locale, e.g. language zh and country CN give zh-CN,zh;q=0.8.
        conn.setRequestProperty("Accept-Language", String.format("%s-%s,%s;q=0.8", lang, country, lang));
    }

    /**
     * Formats model, SDK level and version code as mt=...;os=...;cv=..., e.g. os=28 for SDK 28.
     */
    private static String getDeviceUserAgent() {
        DeviceInfo info = DeviceUtils.getDeviceInfo(GameApp.mContext);
        String useragent = String.format("mt=%s;os=%s;cv=%s",
                info.strModel, String.valueOf(info.sdk), info.strVersionCode);
        return useragent;
    }

    /**
     * 发送put请求
     */
    public static String httpPut(String dstUrl, String jsonString) {
        // Returns null for an empty URL or body, the response body after the first attempt that
        // succeeds, or an empty string when every attempt fails.
        if (TextUtils.isEmpty(dstUrl) || TextUtils.isEmpty(jsonString)) {
            return null;
        }
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        String resp = "";
        int retryTimes = 1;
        try {
            // Trace: attempts 1 and 2 throw, each raising retryTimes after a one-second sleep and
            // a disconnect; attempt 3 succeeds and breaks with the body. Had attempt 3 thrown too,
            // the else branch would log and break with resp still empty.
            while (retryTimes <= UPDATE_TIMES) {
                try {
                    URL url = new URL(dstUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    setupMultipartConnection(conn, EHttpMethod.PUT, "7d51e5840296");

                    // The JSON is written as raw UTF-8 bytes; getInputStream then throws for HTTP
                    // error statuses, so a 4xx or 5xx reply is retried like a network failure.
                    dos = new DataOutputStream(conn.getOutputStream());
                    dos.write(jsonString.getBytes("UTF-8"));
                    dos.flush();

                    // 得到服务器的响应内容
                    is = conn.getInputStream();
                    bos = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    int curLen = 0;
                    while ((curLen = is.read(buff, 0, buff.length)) != -1) {
                        bos.write(buff, 0, curLen);
                    }

                    dos.close();
                    is.close();
                    // ByteArrayOutputStream.toString decodes with the platform default charset.
                    resp = bos.toString();
                    break;
                } catch (Exception e) {
                    if (retryTimes < UPDATE_TIMES) {
                        retryTimes++;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                        }
                        if (null != conn) {
                            // 打开的时候认为connect已经成功, 中断前应该先移除
                            // 避免出现文档注释上说的那种问题
                            // "Any pending network I/O is aborted and the object cannot be reused after this method is called."
                            conn.disconnect();
                            conn = null;
                        }
                    } else {
                        e.printStackTrace();
                        if (null != conn) {
                            conn.disconnect();
                            conn = null;
                        }
                        break;
                    }
                }
            }
        } finally {
            // On success conn is still set and is disconnected here; the failure paths have
            // already disconnected and nulled it.
            if (null != conn) {
                conn.disconnect();
            }
        }
        return resp;
    }

    /**
     * Same retry contract as httpPut, but sends a file's bytes as the body; returns null for an
     * empty URL and an empty string after three failed attempts.
     */
    public static String UploadFile(String urlStr, String uploadFile) {
        if (TextUtils.isEmpty(urlStr)) {
            return null;
        }
        String respStr = "";
        HttpURLConnection conn = null;
        int retryTimes = 1;
        try {
            connWhile:
            while (retryTimes <= UPDATE_TIMES) {
                try {
                    byte[] buffer = new byte[1024];
                    URL url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();
                    setupMultipartConnection(conn, EHttpMethod.PUT, "7d51e5840296");

                    DataOutputStream dos = new DataOutputStream(
                            conn.getOutputStream());
                    // An empty path or a missing file still sends the PUT, with an empty body.
                    if (!TextUtils.isEmpty(uploadFile)) {
                        File file = new File(uploadFile);
                        if (file.exists()) {
                            FileInputStream fStream = new FileInputStream(file);
                            try {
                                int length = -1;
                                while ((length = fStream.read(buffer, 0,
                                        buffer.length)) > 0) {
                                    dos.write(buffer, 0, length);
                                }
                            } finally {
                                // The file is closed even when writing to the connection throws,
                                // before the retry logic runs.
                                fStream.close();
                            }
                        }
                    }
                    dos.flush();

                    // 得到服务器的响应内容
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buff = new byte[1024];
                    int curLen = 0;
                    while ((curLen = is.read(buff, 0, buff.length)) != -1) {
                        bos.write(buff, 0, curLen);
                    }

                    dos.close();
                    is.close();
                    respStr = bos.toString();
                    // The label names the only loop, so this acts like the plain break in the
                    // failure branch.
                    break connWhile;
                } catch (Exception e) {
                    // Each new attempt reopens the connection and rereads the file from its start.
                    if (retryTimes < UPDATE_TIMES) {
                        retryTimes++;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                        }
                        if (null != conn) {
                            // 打开的时候认为connect已经成功, 中断前应该先移除
                            // 避免出现文档注释上说的那种问题
                            // "Any pending network I/O is aborted and the object cannot be reused after this method is called."
                            conn.disconnect();
                            conn = null;
                        }
                    } else {
                        e.printStackTrace();
                        if (null != conn) {
                            conn.disconnect();
                            conn = null;
                        }
                        break;
                    }
                }
            }
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }
        return respStr;
    }

    /**
     * Single GET with no request body, through simpleHttp.
     */
    public static String httpGet(String get_url) {
        return simpleHttp(EHttpMethod.GET, get_url);
    }

    /**
     * Returns the body only for status 200 or 201; any other status or any exception yields an
     * empty string, with no retry.
     */
    public static String simpleHttp(EHttpMethod method, String dstUrl) {
        String respStr = "";
        HttpURLConnection con = null;
        try {
            URL url = new URL(dstUrl);

            con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(false);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setReadTimeout(10000);
            con.setConnectTimeout(10000);
            con.setRequestMethod(method.getMethodName());

            con.connect();

            int respCode = con.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK
                    || respCode == HttpURLConnection.HTTP_CREATED) {
                StringBuffer sb = new StringBuffer();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(con.getInputStream(), "UTF-8"),
                        1024 * 10);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so each line gets '\n' back, turning CRLF
                    // into LF and adding a trailing newline even when the body had none.
                    sb.append(line).append("\n");
                }
                reader.close();
                respStr = sb.toString();
            }
        } catch (Exception e) {
        } finally {
            if (con != null) {
                // Disconnect runs on every path, including after an exception.
                con.disconnect();
            }
        }
        return respStr;
    }

}

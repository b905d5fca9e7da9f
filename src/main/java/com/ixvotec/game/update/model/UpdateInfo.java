/*
 * A serializable description of an available update, built from a JSON server response so it can
 * travel in Intent extras and drive the download, verification and notification steps.
 */
package com.ixvotec.game.update.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo implements Serializable {

    public int code;                        // 返回码

    public String apkName;                  // apk名字

    public String apkUrl;                   // apk下载地址

    public String apkMD5;                   // apk 的md5值

    public int maxPromptCount;              // 最大提示次数

    public int newVerCode;                  // 新版本号

    public String newVerName;               // 新版本名字

    public boolean forceUpdate;             // 是否强制更新

    public boolean notifyUser;              // 是否通知用户

    public String title;                    // 升级标题

    public String updateDes;                // 升级描述

    public String notifyTitle;              // 默默升级时，通知栏的标题

    public String notifyIcon;               // 默默升级时，通知栏的icon

    public String notifyDes;                // 默默升级时，通知栏的描述


    /**
     * Returns null for a null or empty response or invalid JSON; keys that are absent take optInt,
     * optString and optBoolean defaults of 0, "" and false.
     */
    public static UpdateInfo generateUpdateInfo(String response) {

        UpdateInfo updateInfo = null;

        if (!TextUtils.isEmpty(response)) {
            try {
                updateInfo = new UpdateInfo();

                JSONObject json = new JSONObject(response);

                updateInfo.code = json.optInt("code");
                updateInfo.apkName = json.optString("apk_name");
                // An absent "apk_url" becomes "", which makes the download step return at once;
                // for example {"new_ver_code":12} parses but never downloads.
                updateInfo.apkUrl = json.optString("apk_url");
                updateInfo.apkMD5 = json.optString("apk_md5");
                updateInfo.maxPromptCount = json.optInt("max_prompt_count");
                updateInfo.newVerCode = json.optInt("new_ver_code");
                updateInfo.newVerName = json.optString("new_ver_name");
                updateInfo.forceUpdate = json.optBoolean("force_update");
                updateInfo.notifyUser = json.optBoolean("notify_user");

                JSONObject info = json.optJSONObject("info");
                // The nested "info" and "notify_info" objects are optional, and without them their
                // fields stay null.
                if (info != null) {
                    updateInfo.title = info.optString("title");
                    updateInfo.updateDes = info.optString("update_des");
                }

                JSONObject notifyInfo = json.optJSONObject("notify_info");
                if (notifyInfo != null) {
                    updateInfo.notifyTitle = notifyInfo.optString("notify_title");
                    updateInfo.notifyIcon = notifyInfo.optString("notify_icon");
                    updateInfo.notifyDes = notifyInfo.optString("notify_des");
                }

            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, so a malformed response yields
                // null rather than a half-filled object.
                updateInfo = null;
                e.printStackTrace();
            }

        }

        return updateInfo;
    }
}

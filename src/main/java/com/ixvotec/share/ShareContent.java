/*
 * Carries one share request from the bridge to a share target as a plain bean. Every field is set
 * independently and nothing is checked: the strings start as null and the ints as 0.
 */
package com.ixvotec.share;

/**
 * One share: its text, link and picture, the share type (the target: 5 system, 6 WeChat, 7 WeChat moments,
 * 8 Weibo, 10 QQ, 11 Qzone) and the scene it was started from.
 */
public class ShareContent {
    private String desc;
    private String title;
    private String targetUrl;
    /**
     * Read as a local file path: BaseShare checks it with File.exists, and WeChatShare decodes it
     * with BitmapFactory.decodeFile.
     */
    private String imgPath;
    private String imageUrl;
    private int scene;
    /**
     * Passed back with the result through the share callback, so the game knows which target the
     * answer belongs to.
     */
    private int shareType;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /**
     * Has the same effect as calling setShareType and then setScene.
     */
    public void setShareTypeAndScene(int shareType, int scene) {
        this.shareType = shareType;
        this.scene = scene;
    }
}

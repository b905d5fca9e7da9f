package com.ixvotec.sharebase;

import android.graphics.Bitmap;

/**
 * What a platform sender hands to a share SDK: a web page or an image, with its title, description and thumbnail.
 */
public class ShareParams {
    private String mTitle;
    private String mDesc;
    private String mTargetUrl;
    private String mImagePath;
    private Bitmap mThumb;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public Bitmap getThumb() {
        return mThumb;
    }

    public void setThumb(Bitmap thumb) {
        mThumb = thumb;
    }
}

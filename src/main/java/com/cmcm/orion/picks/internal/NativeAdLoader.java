package com.cmcm.orion.picks.internal;

/** The ad request under the names the native ad uses. */
public class NativeAdLoader extends AdLoadRequest {
    public NativeAdLoader(String posid) {
        super(posid);
    }

    public void setAdNum(int num) {
        setRequestNum(num);
    }

    public void setRequestMode(int mode) {
        mRequestMode = mode;
    }

    public void enableGifSupport() {
        mGif = true;
    }
}

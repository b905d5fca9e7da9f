/* Stand-in: the older GDT ad SDK's banner listener, which no registry serves. */
package com.qq.e.ads.banner;

public interface BannerADListener {
    void onADReceiv();

    void onNoAD(int errorCode);

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();

    void onADOpenOverlay();

    void onADCloseOverlay();
}

/* Stand-in: the older GDT ad SDK's banner animations, which no registry serves. */
package com.qq.e.ads.cfg;

public enum BannerRollAnimation {
    NoAnimation
}

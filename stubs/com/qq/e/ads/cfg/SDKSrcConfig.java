/* Stand-in: the older GDT ad SDK's setting of who loads it, which no registry serves; the stand-in has no use for it. */
package com.qq.e.ads.cfg;

public class SDKSrcConfig {
    public static void setSdkSrc(String src) {
    }
}

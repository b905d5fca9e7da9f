/* Stand-in: the older GDT ad SDK's banner sizes, which no registry serves. */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}

package com.cmcm.picks.loader;

/** Makes the older stack's ads. */
public class AdFactory {
    /** An ad of the package with the given resource type. */
    public static Ad createAd(String pkg, int resType) {
        Ad ad = new Ad();
        ad.setPkg(pkg);
        ad.setResType(resType);
        return ad;
    }
}

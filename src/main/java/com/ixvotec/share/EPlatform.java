package com.ixvotec.share;

/** The apps a share can go to: the package, and for WeChat the activity that takes a shared text. */
public enum EPlatform {
    WeChat("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
    QQ("com.tencent.mobileqq", null),
    Sina("com.sina.weibo", null);

    private final String pkgName;
    private final String className;

    EPlatform(String pkgName, String className) {
        this.pkgName = pkgName;
        this.className = className;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClassName() {
        return className;
    }
}

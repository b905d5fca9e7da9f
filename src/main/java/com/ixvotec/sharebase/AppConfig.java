package com.ixvotec.sharebase;

/**
 * The platform app ids, keyed by the app's package (each channel build registers its own). The values are
 * placeholders: the real ids are issued by the platforms to the publisher.
 */
public final class AppConfig {
    // package, WeChat app id, WeChat app secret, QQ app id
    private static final String[][] APPS = {
            {"com.ixvotec.tiles2", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", "YOUR_QQ_APP_ID"},
            {"com.ixvotec.tiles2_cn.baidu", "YOUR_WECHAT_APP_ID_BAIDU", "YOUR_WECHAT_APP_SECRET_BAIDU", "YOUR_QQ_APP_ID"},
            {"com.ixvotec.tiles2_cn.m4399", "YOUR_WECHAT_APP_ID_M4399", "YOUR_WECHAT_APP_SECRET_M4399", "YOUR_QQ_APP_ID"},
            {"com.ixvotec.tiles2_cn.uc", "YOUR_WECHAT_APP_ID_UC", "YOUR_WECHAT_APP_SECRET_UC", "YOUR_QQ_APP_ID"},
    };

    private AppConfig() {
    }

    private static String find(String pkg, int column) {
        for (String[] app : APPS) {
            if (app[0].equals(pkg)) {
                return app[column];
            }
        }
        return "";
    }

    public static String getAppId(String pkg) {
        return find(pkg, 1);
    }

    public static String getAppSecret(String pkg) {
        return find(pkg, 2);
    }

    public static String getQQAppId(String pkg) {
        return find(pkg, 3);
    }
}

package com.ixvotec.share;

import com.ixvotec.util.NativeUtil;

import java.util.UUID;

/**
 * The state of the share in progress, which the bridge sets and the share code reads: what is shared (content
 * type 0 an H5 page, 1 a picture, 2 an invitation, 4 a red packet), from which scene, and the share id that
 * names it on the share server.
 */
public class ChannelUtil {
    public static final String SHARE_HOST_URL = "http://share.tiles2.example/v1/share";
    private static final String INVITE_PAGE_URL = "http://share.tiles2.example/invite";

    public static String sTrackJson;
    public static int sMid;
    public static boolean sHaveUpdateAudio;
    public static boolean sHaveUpdateImg;
    public static boolean sUploadImgFinish;
    public static boolean sShareAddDiamond;
    public static int sResultShareScene;
    public static int sShareContentType;
    public static float sRankPercent;
    public static String sSongName;
    public static String sScore;
    /** The bless sentence sent with the next share, or -1 for none. */
    public static int BLESS_SENTENCES_INDEX = -1;

    private static String sShareUUID;

    public static synchronized void generateNewShareUUID() {
        sShareUUID = UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized String getCurrentShareUUID() {
        if (sShareUUID == null) {
            generateNewShareUUID();
        }
        return sShareUUID;
    }

    /** The invitation page for an invite of that kind (1 main page, 6 ranking) from that scene; it has no query. */
    public static String getUrl(int type, int sceneType) {
        return INVITE_PAGE_URL + "/" + type + "/" + sceneType;
    }

    public static int getSceneTypeOfResultPage() {
        return sResultShareScene;
    }

    public static boolean isXiaoMiChannel() {
        return NativeUtil.getPlatformBridge().isXiaoMi();
    }
}

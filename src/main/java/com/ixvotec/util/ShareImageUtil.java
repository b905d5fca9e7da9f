package com.ixvotec.util;

import java.io.File;

/** Remembers the share picture last uploaded, by its MD5. */
public class ShareImageUtil {
    public static void saveFileMD5(File file) {
        PrefsUtil.setString("key_share_bg_file_md5", Md5Util.fileToMD5(file.getPath()));
    }
}

package com.ixvotec.cloud;

import com.ixvotec.cloud.remoteconfig.CloudConfigClient;

/**
 * Hands out the cloud config for any process: a client that reaches CloudConfigManager through the
 * IPC provider.
 */
public class CloudDataManager {
    private static CloudConfig sInstance;

    public static synchronized CloudConfig getInstance() {
        if (sInstance == null) {
            sInstance = new CloudConfigClient();
        }
        return sInstance;
    }
}

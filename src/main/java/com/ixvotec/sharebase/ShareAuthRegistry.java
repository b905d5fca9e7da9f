package com.ixvotec.sharebase;

import com.ixvotec.sharebase.auth.AuthCallback;
import com.ixvotec.sharebase.auth.OAuthClient;
import com.ixvotec.sharebase.share.ShareResponseCallback;
import com.ixvotec.sharebase.share.WechatShareListener;

/**
 * The registry between the app and the platform helpers: a helper registers its share listener and OAuth client,
 * the app registers the callback that waits for the current share or sign-in.
 */
public final class ShareAuthRegistry {
    private static final ShareAuthRegistry INSTANCE = new ShareAuthRegistry();

    private WechatShareListener mShareListener;
    private OAuthClient mOAuthClient;
    private ShareResponseCallback mShareCallback;
    private AuthCallback mAuthCallback;

    private ShareAuthRegistry() {
    }

    public static ShareAuthRegistry getInstance() {
        return INSTANCE;
    }

    public void setShareListener(WechatShareListener listener) {
        mShareListener = listener;
    }

    public void setOAuthClient(OAuthClient client) {
        mOAuthClient = client;
    }

    public void setShareCallback(ShareResponseCallback callback) {
        mShareCallback = callback;
    }

    public void setAuthCallback(AuthCallback callback) {
        mAuthCallback = callback;
    }

    public WechatShareListener getShareListener() {
        return mShareListener;
    }

    public ShareResponseCallback getShareCallback() {
        return mShareCallback;
    }

    public OAuthClient getOAuthClient() {
        return mOAuthClient;
    }

    public AuthCallback getAuthCallback() {
        return mAuthCallback;
    }
}

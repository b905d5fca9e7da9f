package com.ixvotec.sharebase;

import com.ixvotec.sharebase.auth.AuthCallback;
import com.ixvotec.sharebase.auth.OAuthClient;
import com.ixvotec.sharebase.share.ShareResponseCallback;
import com.ixvotec.sharebase.share.WechatShareListener;

/**
 * The registry between the app and the platform helpers: a helper registers its share listener and OAuth client,
 * the app registers the callback that waits for the current share or sign-in.
 */
public final class e {
    private static final e INSTANCE = new e();

    private WechatShareListener mShareListener;
    private OAuthClient mOAuthClient;
    private ShareResponseCallback mShareCallback;
    private AuthCallback mAuthCallback;

    private e() {
    }

    public static e a() {
        return INSTANCE;
    }

    public void a(WechatShareListener listener) {
        mShareListener = listener;
    }

    public void a(OAuthClient client) {
        mOAuthClient = client;
    }

    public void a(ShareResponseCallback callback) {
        mShareCallback = callback;
    }

    public void a(AuthCallback callback) {
        mAuthCallback = callback;
    }

    public WechatShareListener b() {
        return mShareListener;
    }

    public ShareResponseCallback c() {
        return mShareCallback;
    }

    public OAuthClient d() {
        return mOAuthClient;
    }

    public AuthCallback e() {
        return mAuthCallback;
    }
}

package com.ixvotec.share.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvotec.share.ActivityResultListener;
import com.ixvotec.share.ShareContent;
import com.ixvotec.util.NativeUtil;

import java.io.File;

/**
 * A share target. By default the content goes to the target app as a sent text (and picture); the target answers
 * through onActivityResult, and the game hears the result of the share type through its share callback
 * (1 shared, 0 not). Android does not tell whether the user really sent, so a return from the target counts as shared.
 */
public abstract class BaseShare implements ActivityResultListener {
    public static final int REQUEST_SHARE = 0x5348;

    protected final Activity mActivity;
    protected ShareContent mContent;

    protected BaseShare(Activity activity) {
        mActivity = activity;
    }

    /** The package of the target app, or null for any app the user picks. */
    public abstract String getDestAppPkgName();

    public void shareContent(ShareContent content) {
        mContent = content;
        Intent intent = new Intent(Intent.ACTION_SEND);
        String text = content.getDesc();
        if (!TextUtils.isEmpty(content.getTargetUrl())) {
            text = (text == null ? "" : text + " ") + content.getTargetUrl();
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        String imgPath = content.getImgPath();
        if (!TextUtils.isEmpty(imgPath) && new File(imgPath).exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
        } else {
            intent.setType("text/plain");
        }
        String pkg = getDestAppPkgName();
        if (pkg != null) {
            intent.setPackage(pkg);
        } else {
            intent = Intent.createChooser(intent, content.getTitle());
        }
        mActivity.startActivityForResult(intent, REQUEST_SHARE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE && mContent != null) {
            onShareResult(1);
        }
    }

    protected void onShareResult(int result) {
        NativeUtil.shareCallbackOnGLThread(mContent.getShareType(), result);
    }
}

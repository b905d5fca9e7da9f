package com.ixvotec.tile2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvotec.share.ChannelUtil;
import com.ixvotec.share.ShareContent;
import com.ixvotec.share.ShareHelper;
import com.ixvotec.tiles2.R;
import com.ixvotec.tile2.ui.view.ShareBottomDialog;
import com.ixvotec.util.GameDataUtil;
import com.ixvotec.util.PrefsUtil;

/**
 * The result page's share screen: the bottom sheet of share targets over the game. A pick shares the song's H5
 * page (the link the share server gave, see ShareUploadUtil.getH5ShareUrl) to that target; the screen closes when
 * the share has been handed over, or when the sheet is closed.
 */
public class ShareActivity extends Activity implements ShareHelper.OnShareListener {
    private boolean mSharing;

    public static void invokeActivity(Context context) {
        Intent intent = new Intent(context, ShareActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareBottomDialog dialog = new ShareBottomDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(shareTypeOf(v.getId()));
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }

    private static int shareTypeOf(int id) {
        if (id == R.id.img_share_bottom_wechat) {
            return 6;
        } else if (id == R.id.img_share_bottom_wechat_timeline) {
            return 7;
        } else if (id == R.id.img_share_bottom_sina) {
            return 8;
        }
        return 5;
    }

    private void share(int shareType) {
        ShareHelper helper = ShareHelper.getInstance();
        helper.setOnShareListener(this);
        helper.socialShare(ChannelUtil.sScore, ChannelUtil.sSongName, GameDataUtil.getCDbgImagePath(), shareType);
        helper.setOnShareListener(null);
        // A WeChat share answers through WeChat's entry activity; the others answer this screen.
        if (!mSharing || shareType == 6 || shareType == 7) {
            finish();
        }
    }

    @Override
    public void onShare(ShareContent content) {
        mSharing = true;
        content.setTitle(ChannelUtil.sSongName);
        content.setTargetUrl(PrefsUtil.getString("key_share_h5_url", ""));
        ShareHelper.getInstance().sharePlatform(this, content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        finish();
    }
}

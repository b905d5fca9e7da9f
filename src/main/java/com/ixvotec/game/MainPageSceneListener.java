/*
 * Runs main-page tasks whenever the holder reports one of the four main pages. First comes a
 * queued account check, done only once and only if its preference is set. Then it sends an update
 * notice, checks for updates unless that was already done, and shows a public-account prompt when
 * enabled.
 */
package com.ixvotec.game;

import com.ixvotec.game.update.UpdateChecker;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PrefsUtil;
import com.ixvotec.util.TaskManager;

/**
 * 主界面
 */
public class MainPageSceneListener implements GameSceneHolder.GameSceneListener {

    /**
     * Cleared after the first main-page visit whether or not the check was queued, so this
     * listener never repeats it.
     */
    private boolean accountCheckPending = true;

    @Override
    public void onGameSceneChanged(GameSceneHolder.GameScene scene) {
        if (GameSceneHolder.getInstance().isMainPageShow()) {
            if (accountCheckPending) {
                if(PrefsUtil.getBoolean("key_login_select_account", false)){
                    TaskManager.addTask(new TaskManager.Task() {
                        @Override
                        public void execute() {
                            NativeUtil.checkDiffAccount();
                        }
                    });
                }
                accountCheckPending = false;
            }
            NativeUtil.sendNotifyUpdate();
            if (!UpdateChecker.getCheckUpdateOnce(GameApp.mContext)) {
                NativeUtil.sendCheckUpdate(false);
            }
            // 关注公众号
            if(PrefsUtil.getBoolean("key_open_wechat_public",false)){
                NativeUtil.notifyAttentionWechatPulicOnGLThread();
            }
        }
    }
    public void showGiftSuccess(){

    }

}

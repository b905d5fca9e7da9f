/*
 * A title-less dialog whose content is a padded FrameLayout holding a ProgressBar on a translucent
 * black background. The window's own background is made transparent, so only that box shows.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import panda.keyboard.emoji.commercial.RewardSdk;

/**
 * A spinner on a dark box, shown while a rewards request runs. setBackground(null) leaves the
 * spinner alone, without the box.
 */
public class RequestLoadingDialog extends Dialog {
    private final FrameLayout content;

    public RequestLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new FrameLayout(context);
        int padding = RewardSdk.getRewardSDKEnv().dp2px(16);
        content.setPadding(padding, padding, padding, padding);
        // An alpha of 0xCC is 204 of 255, which makes the black about 80% opaque.
        content.setBackgroundColor(0xCC000000);
        content.addView(new ProgressBar(context));
        setContentView(content);
        // Replaces the window's default background, so nothing is drawn around the box or, after
        // setBackground(null), around the spinner.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setBackground(Drawable background) {
        content.setBackground(background);
    }
}

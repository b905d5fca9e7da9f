package panda.keyboard.emoji.commercial.earncoin.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

/**
 * A spinner shown while a task is sent to the earn service. Given a window token (a view's, e.g.
 * the keyboard's), it is attached to that window; else to its activity.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, IBinder windowToken) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCancelable(false);
        attachToToken(this, windowToken);
    }

    static void attachToToken(Dialog dialog, IBinder windowToken) {
        if (windowToken != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.token = windowToken;
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            dialog.getWindow().setAttributes(lp);
        }
    }
}

package com.ixvotec.tile2.ui.view;

import android.app.Activity;

import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;
import com.ixvotec.ui.EditTextDialog;

/**
 * The gift code dialog: the player types a code of letters and digits, which goes to the game
 * as typed text.
 */
public class GiftConvertDialog extends EditTextDialog {

    public GiftConvertDialog(Activity activity) {
        super(activity);
    }

    public static void showDialog() {
        Activity activity = AppActivity.getActivityRef();
        if (activity == null) {
            return;
        }
        GiftConvertDialog dialog = new GiftConvertDialog(activity);
        dialog.setInputType(InputType.ALPHABET_NUMBER);
        dialog.setTitleText(activity.getString(R.string.gift_convert_title));
        dialog.show();
    }
}

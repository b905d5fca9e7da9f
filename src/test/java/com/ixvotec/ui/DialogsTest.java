/*
 * Drives the game's small dialogs through the platform bridge on a Robolectric-built AppActivity.
 * Each test asks the bridge for a dialog, checks the dialog's views, and then checks what it sends
 * back to the game or whether it closes. setUp resets NativeGame's recorded calls and builds the
 * activity before it takes the bridge. shown() idles the main looper before it reads the latest
 * dialog, so a show request that was posted has run by then.
 */
package com.ixvotec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.InputFilter;
import android.text.SpannedString;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvotec.crash.upload.FeedbackTest;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.view.GiftConvertDialog;
import com.ixvotec.tile2.ui.view.WeekGuideDialog;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PlatformBridge;
import com.ixvotec.util.thread.BackgroundThread;

import nativegame.NativeGame;
import stubserver.CloudConfigServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The small dialogs the game opens through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private PlatformBridge bridge;

    @Before
    public void setUp() {
        NativeGame.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        bridge = NativeUtil.getPlatformBridge();
    }

    /**
     * Returns the newest dialog Robolectric has seen and fails the test unless that dialog is on
     * screen.
     */
    private static Dialog shown() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void typedTextReachesTheGame() throws Exception {
        bridge.showEditTextDialog(2, "Code");
        Dialog dialog = shown();
        assertEquals("Code", ((TextView) dialog.findViewById(R.id.title_textview)).getText().toString());
        // With id 2 and title Code, the dialog opens with OK disabled because its code field is
        // still empty.
        assertFalse(dialog.findViewById(R.id.btn_ok).isEnabled());
        ((EditText) dialog.findViewById(R.id.edt_convert_code)).setText("AB12");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // The typed text comes back to the game as an onEditTextDone call, and FeedbackTest.await
        // returns it in its recorded form.
        assertEquals("onEditTextDone(AB12)", FeedbackTest.await("onEditTextDone"));
    }

    @Test
    public void giftCodeDialogTakesLettersAndDigitsOnly() {
        bridge.showGiftConvertDialog();
        Dialog dialog = shown();
        assertTrue(dialog instanceof GiftConvertDialog);
        assertEquals("Gift code", ((TextView) dialog.findViewById(R.id.title_textview)).getText().toString());
        EditText input = (EditText) dialog.findViewById(R.id.edt_convert_code);
        // The field's key listener is also an InputFilter. Filtering all of "a-b 1" into an empty
        // field keeps only letters and digits, so the dash and the space are dropped and "ab1" is
        // left.
        CharSequence kept = ((InputFilter) input.getKeyListener()).filter("a-b 1", 0, 5, new SpannedString(""), 0, 0);
        assertEquals("ab1", kept.toString());
    }

    @Test
    public void weekGuideShowsTheCloudsRulesAndCloses() {
        // The rule text comes from cloud config. The config server is installed and the data is
        // loaded, and the background thread's looper is idled so the load has finished before the
        // guide opens.
        CloudConfigServer.install();
        bridge.loadCloudData();
        shadowOf(BackgroundThread.get().getLooper()).idle();
        bridge.showWeekActivityGuide();
        Dialog dialog = shown();
        assertTrue(dialog instanceof WeekGuideDialog);
        assertTrue(((TextView) dialog.findViewById(R.id.txt_rule_detail)).getText().toString().startsWith("Weekly race: play"));
        // Tapping the close image dismisses the guide.
        dialog.findViewById(R.id.img_rule_close).performClick();
        assertFalse(dialog.isShowing());
    }
}

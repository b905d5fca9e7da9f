/*
 * Serves the game's promotion slots from InternalPushBusiness.getItems. The can-show checks are
 * true when a slot has at least one item, and the data getters return the slot's items as a JSON
 * array string. The show methods build their views or dialogs from the first item only. Every
 * click path ends in click, which marks the game clicked and then launches it or hands its data to
 * DownLoadPrepare. Small-video button styling is kept in static fields and read when a small video
 * is built, so setSmallVideoAttributes must run before the show call to take effect.
 */
package com.ixvotec.internalpush;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvotec.download.impl.DownLoadPrepare;
import com.ixvotec.internalpush.ui.OpenScreenActivity;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.tiles2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The cross-promotion's places in the game: the open screen, the insert screen, the result and setting cards, the
 * banner, the family games and the small videos of the result and setting pages. A place's data for the game is a
 * JSON array of its promoted games ({id, pkg, title, desc, icon, apk}), or "" when it has none; a click hands back
 * one of them. A clicked game opens when installed, else its download starts.
 */
public class InternalPushFacade {
    private static final String TAG = "InternalPushFacade";
    static final String OPEN_SCREEN = "open_screen";
    static final String INSERT_SCREEN = "insert_screen";
    static final String RESULT_CARD = "result_card";
    static final String SETTING_CARD = "setting_card";
    static final String BANNER = "banner";
    static final String FAMILY_GAMES = "family_games";
    static final String RESULT_SMALL_VIDEO = "result_small_video";
    static final String SETTING_SMALL_VIDEO = "setting_small_video";
    /**
     * Both small-video slots share this tag, so at most one small video is on screen, and either
     * hide method removes whichever is shown.
     */
    private static final String SMALL_VIDEO_TAG = "internal_push_small_video";

    /**
     * These defaults apply until setSmallVideoAttributes runs: 14 sp white text on a green fill
     * with a white stroke. They are process-wide and apply to every small video built later.
     */
    private static float sBtnTextSize = 14f;
    private static int sTextColor = Color.WHITE;
    private static int sSolidColor = Color.rgb(0x2e, 0x7d, 0x32);
    private static int sStrokeColor = Color.WHITE;

    /** The small videos' button: text size in sp and colours as "#RRGGBB"; a colour that does not parse stays. */
    public static void setSmallVideoAttributes(float btnTextSize, String textColor, String solidColor, String strokeColor) {
        sBtnTextSize = btnTextSize;
        // A bad colour string falls back to the current value, so it keeps the earlier colour
        // rather than resetting to the default.
        sTextColor = parseColor(textColor, sTextColor);
        sSolidColor = parseColor(solidColor, sSolidColor);
        sStrokeColor = parseColor(strokeColor, sStrokeColor);
    }

    public static boolean canShowResultSmallVideo(int scene, boolean isClicked) {
        // Each check re-reads and re-parses the stored config; nothing is cached between calls.
        return !isClicked && has(GameApp.mContext, RESULT_SMALL_VIDEO);
    }

    public static boolean showResultSmallVideo(Activity activity, int leftMargin, int bottomMargin, int width, int height, int scene) {
        // Returns false when the slot has nothing to show, and true once the view is added.
        return showSmallVideo(activity, RESULT_SMALL_VIDEO, leftMargin, bottomMargin, width, height);
    }

    public static void hideResultSmallVideo(Activity activity) {
        // Removing by tag does nothing when no small video is shown.
        GifIconHelper.removeView(activity, SMALL_VIDEO_TAG);
    }

    public static boolean canShowSettingSmallVideo(int scene, boolean isClicked) {
        return !isClicked && has(GameApp.mContext, SETTING_SMALL_VIDEO);
    }

    public static boolean showSettingSmallVideo(Activity activity, int leftMargin, int bottomMargin, int width, int height, int scene) {
        return showSmallVideo(activity, SETTING_SMALL_VIDEO, leftMargin, bottomMargin, width, height);
    }

    public static void hideSettingSmallVideo(Activity activity) {
        GifIconHelper.removeView(activity, SMALL_VIDEO_TAG);
    }

    /** The open screen greets returning players only. */
    public static boolean canShowOpenScreen(Context context, int scene, boolean isNewUser) {
        return !isNewUser && has(context, OPEN_SCREEN);
    }

    public static void showOpenScreen(Activity activity) {
        // Only the first item's JSON object text is passed to the open screen.
        List<JSONObject> items = InternalPushBusiness.getItems(activity, OPEN_SCREEN);
        if (!items.isEmpty()) {
            OpenScreenActivity.start(activity, items.get(0).toString());
        }
    }

    public static boolean canShowInsertScreen(Context context) {
        return has(context, INSERT_SCREEN);
    }

    public static void showInsertScreen(final Activity activity) {
        List<JSONObject> items = InternalPushBusiness.getItems(activity, INSERT_SCREEN);
        if (items.isEmpty()) {
            return;
        }
        // click expects one item's object text, so the first item is serialized alone, not the
        // slot's array.
        final String data = items.get(0).toString();
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(promoView(activity, items.get(0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before click, which may start another app.
                dialog.dismiss();
                click(activity, data);
            }
        }));
        dialog.show();
    }

    public static boolean canShowResultCard(Context context, int scene, boolean isClicked) {
        return !isClicked && has(context, RESULT_CARD);
    }

    public static String getResultCardData(Context context) {
        return data(context, RESULT_CARD);
    }

    public static void clickResultCard(Context context, String dataStr) {
        click(context, dataStr);
    }

    /** The red dot marks a setting card with a game not clicked yet. */
    public static boolean canShowSettingCardRedDot(Context context) {
        // Only items returned by getItems count, so a closed slot or a game that is already
        // installed never lights the dot.
        return hasUnclicked(context, SETTING_CARD);
    }

    public static boolean canShowSettingCard(Context context) {
        return has(context, SETTING_CARD);
    }

    public static String getSettingCardData(Context context) {
        return data(context, SETTING_CARD);
    }

    public static void clickSettingCard(Context context, String dataStr) {
        click(context, dataStr);
    }

    public static boolean canShowBanner(Context context) {
        return has(context, BANNER);
    }

    public static String getBannerData(Context context) {
        return data(context, BANNER);
    }

    public static void clickBanner(Context context, String dataStr) {
        click(context, dataStr);
    }

    public static boolean canShowFamilyGamesRedDot(Context context) {
        return hasUnclicked(context, FAMILY_GAMES);
    }

    public static boolean canShowFamilyGamesCard(Context context) {
        return has(context, FAMILY_GAMES);
    }

    public static String getFamilyGamesData(Context context) {
        return data(context, FAMILY_GAMES);
    }

    public static void clickFamilyGameCard(Context context, String dataStr) {
        click(context, dataStr);
    }

    public static boolean isInnerPushAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            // Whether getPackageInfo throws NameNotFoundException is what decides between
            // installed and not installed.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void click(Context context, String dataStr) {
        try {
            // dataStr must be a single item's object text. An array string, such as the one the
            // data getters return, throws JSONException here; it is logged and nothing else
            // happens.
            JSONObject item = new JSONObject(dataStr);
            // The id is marked clicked first, which clears the game's red dot whether it is then
            // launched or downloaded.
            InternalPushBusiness.setClicked(context, item.getString("id"));
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(item.getString("pkg"));
            // A null launch intent means the package is missing or has no launcher activity, and
            // both cases take the download path.
            if (launch != null) {
                // NEW_TASK is needed because the caller's context may not be an activity.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            } else {
                new DownLoadPrepare().prepare(dataStr);
            }
        } catch (JSONException e) {
            Log.w(TAG, "not a promoted game: " + dataStr, e);
        }
    }

    private static boolean has(Context context, String slot) {
        return !InternalPushBusiness.getItems(context, slot).isEmpty();
    }

    private static boolean hasUnclicked(Context context, String slot) {
        for (JSONObject item : InternalPushBusiness.getItems(context, slot)) {
            // optString gives "" for an item without an id, so all such items share a single
            // clicked flag.
            if (!InternalPushBusiness.isClicked(context, item.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    private static String data(Context context, String slot) {
        List<JSONObject> items = InternalPushBusiness.getItems(context, slot);
        // An empty slot gives "" rather than "[]", so callers test for the empty string.
        return items.isEmpty() ? "" : new JSONArray(items).toString();
    }

    /** A promoted game: its icon, title and description over a button that gets it. */
    public static View promoView(Activity activity, JSONObject item, View.OnClickListener onGet) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(0x1b, 0x25, 0x3a));
        ImageView icon = new ImageView(activity);
        // 192 by 192 are raw pixels, so the icon's apparent size varies with screen density.
        layout.addView(icon, new LinearLayout.LayoutParams(192, 192));
        // The icon stays blank until the worker thread's fetch finishes, and it stays blank for
        // good if the fetch fails.
        GifIconHelper.loadImage(activity, icon, item.optString("icon"));
        TextView title = new TextView(activity);
        title.setText(item.optString("title"));
        title.setTextColor(Color.WHITE);
        title.setTextSize(22);
        layout.addView(title);
        TextView desc = new TextView(activity);
        desc.setText(item.optString("desc"));
        desc.setTextColor(Color.LTGRAY);
        layout.addView(desc);
        Button get = new Button(activity);
        // The framework id gives callers a fixed id to find the button by.
        get.setId(android.R.id.button1);
        get.setText(R.string.internal_push_get);
        get.setOnClickListener(onGet);
        layout.addView(get);
        return layout;
    }

    private static boolean showSmallVideo(final Activity activity, String slot, int leftMargin, int bottomMargin,
                                          int width, int height) {
        List<JSONObject> items = InternalPushBusiness.getItems(activity, slot);
        if (items.isEmpty()) {
            return false;
        }
        // A small video already on screen, from either slot, is removed before the new one is
        // added.
        GifIconHelper.removeView(activity, SMALL_VIDEO_TAG);
        final String data = items.get(0).toString();
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setTag(SMALL_VIDEO_TAG);
        ImageView preview = new ImageView(activity);
        // Height 0 with weight 1 gives the preview whatever height the button leaves inside the
        // box's given height.
        box.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        GifIconHelper.loadImage(activity, preview, items.get(0).optString("icon"));
        Button button = new Button(activity);
        button.setId(android.R.id.button1);
        button.setText(items.get(0).optString("title"));
        button.setTextSize(sBtnTextSize);
        button.setTextColor(sTextColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(sSolidColor);
        // The stroke is 2 px wide, in the colour set by setSmallVideoAttributes.
        background.setStroke(2, sStrokeColor);
        button.setBackground(background);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(activity, data);
            }
        });
        box.addView(button);
        // LEFT|BOTTOM makes the margins measure from the bottom-left corner. For example,
        // leftMargin 40 and bottomMargin 100 place the box's corner 40 px from the left and 100 px
        // up.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.BOTTOM);
        params.leftMargin = leftMargin;
        params.bottomMargin = bottomMargin;
        // addContentView places the box over the activity's existing content instead of replacing
        // it.
        activity.addContentView(box, params);
        return true;
    }

    private static int parseColor(String color, int def) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return def;
        }
    }
}

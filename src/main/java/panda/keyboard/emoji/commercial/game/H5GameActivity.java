/*
 * Hosts an HTML5 game in a web view, exposes a JavaScript bridge to it, and turns its final score
 * into a signed server request whose reply is shown in a popup. The game calls the bridge to show
 * a fullscreen or reward video ad, and to report a finished game. The reported score waits in
 * pendingScore until the window has focus, either 500 ms later or in onResume, and then goes to
 * submitScore. A successful reply fills buildPopupLayout, and showResultPopup places it at the
 * middle of the container with a tinted mask below it. While the popup is up it takes the back key
 * and blocks touches to the game.
 */
package panda.keyboard.emoji.commercial.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.picks.api.IncentiveVideoAd;
import com.cmcm.orion.picks.api.ScoreUserData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import junit.framework.Assert;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.ClickEvents;
import panda.keyboard.emoji.commercial.LoadCallback;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.earncoin.AdEarnCoinMainActivity;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnManagerClient;
import panda.keyboard.emoji.commercial.earncoin.widget.DollarTextView;
import panda.keyboard.emoji.commercial.earncoin.widget.KWebView;
import panda.keyboard.emoji.commercial.earncoin.widget.RequestLoadingDialog;
import panda.keyboard.emoji.commercial.utils.CoinFormatter;
import panda.keyboard.emoji.commercial.utils.DeviceUtils;
import panda.keyboard.emoji.commercial.utils.ViewUtil;

/**
 * Relies on the base class for the webView and container fields and for the shouldFinishEarly and
 * createExtraView hooks.
 */
public class H5GameActivity extends BaseH5GameActivity implements KWebView.WebViewUiCallback {
    /**
     * Value the game passes to showAdvertisement to request the fullscreen ad.
     */
    public static final int AD_TYPE_FULLSCREEN = 0;
    /**
     * Value the game passes to showAdvertisement to request the reward video.
     */
    public static final int AD_TYPE_REWARD = 1;
    /**
     * Global name under which the game page sees GameJsInterface; the same name is used to remove
     * the bridge in onDestroy.
     */
    public static final String JS_INTERFACE = "GameJSInterface";

    /**
     * Created by createExtraView; made visible when a result popup opens and hidden again by the
     * popup's dismiss listener.
     */
    private View maskView = null;
    /**
     * Created once on the first result and reused, with its content view replaced for each new
     * result.
     */
    private PopupWindow popupWindow;
    /**
     * Rebound by every buildPopupLayout call; showResultPopup pads it so the mask does not cover
     * it.
     */
    private ImageView closeButton;
    /**
     * Arrow view of the latest popup layout; its measured height sets the mask's top margin and
     * the close button's top padding.
     */
    private View arrowView;
    private IncentiveVideoAd incentiveVideoAd;
    private RequestLoadingDialog loadingDialog;

    /**
     * Holds the tid extra read in readIntentExtras, which defaults to 0.
     */
    private AtomicInteger tid = new AtomicInteger(0);
    /**
     * Last submitted score after the cap in submitScore; showResultPopup reads it for its score
     * event.
     */
    private AtomicInteger score = new AtomicInteger(0);

    /**
     * Score reported by the game and not yet submitted. It is written on the bridge thread and
     * cleared on the UI thread, and 0 means nothing is pending.
     */
    private AtomicInteger pendingScore = new AtomicInteger(0);

    /**
     * -1 when the launcher gave no source; any other value makes finish open the earn-coin screen.
     */
    private int fromSource = -1;

    /**
     * Passes -1 as the source, so finishing the game returns to no other screen.
     */
    public static void openH5GameActivity(Context context, int tid, String gameUrl) {
        openH5GameActivity(context, tid, gameUrl, -1);
    }

    /**
     * Puts both tid and url, even a null url, so shouldFinishEarly lets the launch through and
     * loadGameUrl can fall back.
     */
    public static void openH5GameActivity(Context context, int tid, String gameUrl, int from) {
        // The null check only runs in debug builds; a release build with a null context fails at
        // startActivity.
        if (RewardSdk.sDebug) {
            Assert.assertNotNull(context);
        }

        Intent intent = new Intent();
        intent.putExtra("tid", tid);
        intent.putExtra("url", gameUrl);
        // A new task lets this start from a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from", from);

        intent.setClass(context, H5GameActivity.class);
        context.startActivity(intent);
    }

    /**
     * Posts a capped, signed score to the game endpoint. On success it shows the result popup, or
     * a toast with the server's message for any other status. On error it only closes the loading
     * dialog.
     */
    private void submitScore(int score) {
        runOnMainThread();

        // Scores above 300 are clamped, so 450 is sent as 300 while 120 stays 120.
        final int maxScore = 300;
        if (score >= maxScore) {
            score = maxScore;
        }

        // Stored before the request so the popup's score event reports the value that was actually
        // sent.
        this.score.set(score);

        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("device_id", ScoreUserData.getInstance().getDeviceId());
        // If reading the IMEI throws, nothing is sent; the caller has already cleared
        // pendingScore, so that score is not retried.
        try {
            requestMap.put("imei", DeviceUtils.getIMEI());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        requestMap.put("score", "" + score);

        // Seconds since the epoch, zero-padded to ten digits, so 123456789 becomes "0123456789".
        long currentTime = System.currentTimeMillis() / 1000;
        String currentTimeStr = String.format(Locale.US, "%010d", currentTime);
        requestMap.put("time", currentTimeStr);

        // The signature is built from the same score and time strings that go into the map, so the
        // two must stay identical.
        String signature = DeviceUtils.getGameSignature("" + score, currentTimeStr);

        requestMap.put("signature", signature);

        // Sends the map to the SDK's host on the /game/knife path; the callback handles both
        // outcomes.
        String host = RewardSdk.getRewardSDKEnv().getHost();
        RewardSdk.getNetworking().makeRequest(
                host, "/game/knife", requestMap, new LoadCallback() {
                    @Override
                    public void onLoadSuccess(String json) {
                        dismissLoadingDialog();
                        // A null parse result or a reply without status shows nothing; the loading
                        // dialog is already closed.
                        JsonObject resultJson = new Gson().fromJson(json, JsonObject.class);
                        if (resultJson != null && resultJson.get("status") != null) {
                            int status = resultJson.get("status").getAsInt();
                            // message and data are read for every status, but only status 200
                            // reads the data fields.
                            String message = resultJson.get("message").getAsString();
                            JsonObject dataJson = resultJson.getAsJsonObject("data");
                            // coins and money are required; the three tip fields default to 0, and
                            // with coins 0 that makes buildPopupLayout return null, so no popup
                            // shows.
                            if (status == 200) {
                                showResultPopup(
                                        dataJson.get("coins").getAsInt(),
                                        dataJson.get("money").getAsString(),
                                        dataJson.get("score_to_next_reward") == null ? 0 :
                                                dataJson.get("score_to_next_reward").getAsInt(),
                                        dataJson.get("next_reward") == null ? 0 :
                                                dataJson.get("next_reward").getAsInt(),
                                        dataJson.get("reward_ladder_score") == null ? 0 :
                                                dataJson.get("reward_ladder_score").getAsInt());
                            } else {
                                Toast.makeText(H5GameActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onLoadError(int code) {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 更新弹窗内容
     */
    private void showResultPopup(int coins, String currency, int scoreToNext, int nextReward,
                                 int ladderScore) {
        // A null layout means there is neither a coin row nor a tip row, so the method returns
        // without touching the popup or the mask.
        FrameLayout popLayout = buildPopupLayout(coins, currency, scoreToNext, nextReward);
        if (popLayout != null) {
            // The popup is not focusable, so the back key still reaches onBackPressed, and touches
            // outside it do not dismiss it.
            if (popupWindow == null) {
                popupWindow = new PopupWindow();
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setFocusable(false);
                popupWindow.setSplitTouchEnabled(true);
                // Every dismissal, whether by the close button, back, a new result or onDestroy,
                // hides the mask again.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (maskView != null && maskView.getVisibility() == View.VISIBLE) {
                            maskView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }

            // An older result is dismissed before its content is swapped, and its listener hides
            // the mask first.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            popupWindow.setContentView(popLayout);
            // Shown at the origin first, then measured and moved. (1 << 30) - 1 is the largest
            // size a MeasureSpec can hold, so AT_MOST gives an unbounded wrap-content measure.
            popupWindow.showAtLocation(container, Gravity.NO_GRAVITY, 0, 0);
            View contentView = popupWindow.getContentView();
            contentView.measure(
                    View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,
                            View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,
                            View.MeasureSpec.AT_MOST));
            // Centres the popup horizontally with its top at half the container height; with a
            // container of 1080 and a popup of 800, xOffset is 140.
            int width = contentView.getMeasuredWidth();
            int xOffset = (container.getWidth() - width) / 2;
            int yOffset = container.getHeight() / 2;
            popupWindow.update(xOffset, yOffset,
                    contentView.getMeasuredWidth(), contentView.getMeasuredHeight());

            // 分数提示显示 ladder_score:积分，score:得分
            RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_GAME_SCORE_SHOW,
                    "ladder_score", String.valueOf(ladderScore), "score", String.valueOf(score.get()));

            // The mask is only placed when hidden. Its top margin is half the container height
            // plus the arrow height, so with 1600 and 40 it starts at 840 px and covers the area
            // below the arrow.
            if (maskView != null && maskView.getVisibility() != View.VISIBLE) {
                if (arrowView != null) {
                    if (maskView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams layoutParams =
                                (ViewGroup.MarginLayoutParams) maskView.getLayoutParams();
                        layoutParams.topMargin = container.getHeight() / 2
                                + arrowView.getMeasuredHeight();
                        maskView.setLayoutParams(layoutParams);
                    }
                    maskView.setVisibility(View.VISIBLE);
                }
                // The arrow height is added to the close button's top padding on top of 10 dp on
                // every side; API 17 and later use relative padding for right-to-left layouts.
                if (closeButton != null) {
                    // fix mask overlay closeButton
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (closeButton.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                            closeButton.setPadding(
                                    RewardSdk.getRewardSDKEnv().dp2px(10),
                                    arrowView.getMeasuredHeight() + RewardSdk.getRewardSDKEnv().dp2px(10),
                                    RewardSdk.getRewardSDKEnv().dp2px(10),
                                    RewardSdk.getRewardSDKEnv().dp2px(10));
                        } else {
                            closeButton.setPaddingRelative(
                                    RewardSdk.getRewardSDKEnv().dp2px(10),
                                    arrowView.getMeasuredHeight() + RewardSdk.getRewardSDKEnv().dp2px(10),
                                    RewardSdk.getRewardSDKEnv().dp2px(10),
                                    RewardSdk.getRewardSDKEnv().dp2px(10));
                        }
                    } else {
                        closeButton.setPadding(
                                RewardSdk.getRewardSDKEnv().dp2px(10),
                                arrowView.getMeasuredHeight() + RewardSdk.getRewardSDKEnv().dp2px(10),
                                RewardSdk.getRewardSDKEnv().dp2px(10),
                                RewardSdk.getRewardSDKEnv().dp2px(10));
                    }
                }
            }
        }
    }

    /**
     * Returns null when coins is 0 and either tip value is 0. Otherwise it inflates the popup with
     * a coin row when coins is above 0 and a tip row when both tip values are above 0. With coins
     * 0, scoreToNext 20 and nextReward 50, only the tip row appears, using the no-bonus text.
     */
    private FrameLayout buildPopupLayout(int coins, String currency, int scoreToNext,
                                         int nextReward) {
        FrameLayout popupLayout = null;
        if (coins == 0 && (scoreToNext == 0 || nextReward == 0)) {
            return popupLayout;
        }

        boolean hasCoinsLineLayout = false;

        popupLayout = new FrameLayout(H5GameActivity.this);
        View viewFromLayout = LayoutInflater.from(H5GameActivity.this).inflate(R.layout
                .layout_h5_game_pop, popupLayout, true);
        LinearLayout popContentLayout = (LinearLayout) viewFromLayout.findViewById(R.id
                .pop_content);

        // Both the arrow and the close button are stored in fields as a side effect, and
        // showResultPopup reads them right after this returns.
        arrowView = viewFromLayout.findViewById(R.id.jian);
        View bottomView = viewFromLayout.findViewById(R.id.bottom);
        GradientDrawable bottomDrawable = ViewUtil.createRectangleDrawable(Color.parseColor
                ("#313651"), 0, 0, RewardSdk.getRewardSDKEnv().dp2px(8));
        RewardSdk.getRewardSDKEnv().setBackgroundCompat(bottomView, bottomDrawable);

        closeButton = (ImageView) viewFromLayout.findViewById(R.id.image_close);
        // Dismissing here also hides the mask through the popup's dismiss listener.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        // 结果布局
        int layoutMarginHorizontal = RewardSdk.getRewardSDKEnv().dp2px(10);
        // One coin icon, bounded to 16 dp, is used by the image spans of both rows.
        Drawable coinDrawable = ContextCompat.getDrawable(H5GameActivity.this,
                R.drawable.ic_ad_coin);
        coinDrawable.setBounds(0, 0, RewardSdk.getRewardSDKEnv().dp2px(16),
                RewardSdk.getRewardSDKEnv().dp2px(16));

        if (coins > 0) {
            // Coins were awarded, so the earn manager is asked to refresh user info, with a null
            // argument.
            EarnManagerClient.getInstance().notifyUpdateUserInfo(null);

            hasCoinsLineLayout = true;

            TextView resultTextView = new DollarTextView(H5GameActivity.this);
            resultTextView.setTextColor(Color.WHITE);
            resultTextView.setMaxWidth((int) (container.getWidth() * 0.8f));
            // The 5 dp value is turned into pixels and then passed as a size in sp, so at density
            // 3 the text is 15 sp.
            resultTextView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                    getResources().getDisplayMetrics()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (resultTextView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    resultTextView.setPadding(RewardSdk.getRewardSDKEnv().dp2px(10), 0,
                            RewardSdk.getRewardSDKEnv().dp2px(10), 0);
                } else {
                    resultTextView.setPaddingRelative(RewardSdk.getRewardSDKEnv().dp2px(10), 0,
                            RewardSdk.getRewardSDKEnv().dp2px(10), 0);
                }
            } else {
                resultTextView.setPadding(RewardSdk.getRewardSDKEnv().dp2px(10), 0,
                        RewardSdk.getRewardSDKEnv().dp2px(10), 0);
            }

            resultTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // Fixed 60 dp row across the full width, with 10 dp side margins; the start and end
            // margins keep those for right-to-left on API 17 and later.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT,
                            RewardSdk.getRewardSDKEnv().dp2px(60));
            params.leftMargin = layoutMarginHorizontal;
            params.rightMargin = layoutMarginHorizontal;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginStart(layoutMarginHorizontal);
                params.setMarginEnd(layoutMarginHorizontal);
            }
            popContentLayout.addView(resultTextView, params);

            // The formatted text must contain ':', '[' and ']', or the substring calls throw. For
            // a text such as "Won: [c] ...", the prefix is "Won:" and gets the highlight colour
            // over 0 to 4.
            String coinString = CoinFormatter.formatNumber2US(coins);
            String currencyString = currency;
            String hasCoinsString = getString(R.string.h5_game_get_bonus_one_step, coinString,
                    currencyString);
            String hasCoinsStringPrefix = hasCoinsString.substring(0,
                    hasCoinsString.indexOf(":") + 1);
            String coinStrInString = hasCoinsString.substring(hasCoinsString.indexOf("[")
                    , hasCoinsString.indexOf("]") + 1);

            SpannableString hasCoinsSpanString = new SpannableString(hasCoinsString);
            hasCoinsSpanString.setSpan(new ForegroundColorSpan(Color.parseColor("#3ACACE")), 0,
                    hasCoinsStringPrefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The bracketed part, brackets included, is drawn as the coin icon rather than as
            // text.
            hasCoinsSpanString.setSpan(createImageSpan(coinDrawable),
                    hasCoinsString.indexOf(coinStrInString), hasCoinsString.indexOf(coinStrInString)
                            + coinStrInString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Only the first occurrence of the currency string is coloured; if the same text
            // appears earlier in the message, that earlier spot gets the colour.
            hasCoinsSpanString.setSpan(new ForegroundColorSpan(Color.parseColor("#ECCF08")),
                    hasCoinsString.indexOf(currencyString), hasCoinsString.indexOf
                            (currencyString) + currencyString.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            resultTextView.setText(hasCoinsSpanString);

            GradientDrawable backgroundDrawable = ViewUtil.createRectangleDrawable(Color.parseColor
                    ("#212640"), 0, 0, RewardSdk.getRewardSDKEnv().dp2px(5));
            RewardSdk.getRewardSDKEnv().setBackgroundCompat(resultTextView, backgroundDrawable);
        }

        // Tip row showing how many more points earn the next reward; it needs both values above 0.
        if (scoreToNext > 0 && nextReward > 0) {
            TextView tipTextView = new DollarTextView(H5GameActivity.this);
            tipTextView.setMaxWidth((int) (container.getWidth() * 0.8f));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (tipTextView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                    tipTextView.setPadding(RewardSdk.getRewardSDKEnv().dp2px(10), 0,
                            RewardSdk.getRewardSDKEnv().dp2px(10), 0);
                } else {
                    tipTextView.setPaddingRelative(RewardSdk.getRewardSDKEnv().dp2px(10), 0,
                            RewardSdk.getRewardSDKEnv().dp2px(10), 0);
                }
            } else {
                tipTextView.setPadding(RewardSdk.getRewardSDKEnv().dp2px(10), 0,
                        RewardSdk.getRewardSDKEnv().dp2px(10), 0);
            }
            tipTextView.setTextColor(Color.WHITE);
            tipTextView.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                    getResources().getDisplayMetrics()));
            tipTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams tipTextLayoutParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT,
                            RewardSdk.getRewardSDKEnv().dp2px(60));
            tipTextLayoutParams.leftMargin = layoutMarginHorizontal;
            tipTextLayoutParams.rightMargin = layoutMarginHorizontal;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                tipTextLayoutParams.setMarginStart(layoutMarginHorizontal);
                tipTextLayoutParams.setMarginEnd(layoutMarginHorizontal);
            }

            Drawable dollarDrawable = ContextCompat.getDrawable(H5GameActivity.this,
                    R.drawable.icon_h5_game_tip);
            dollarDrawable.setBounds(0, 0, RewardSdk.getRewardSDKEnv().dp2px(13),
                    RewardSdk.getRewardSDKEnv().dp2px(13));
            String needScoreString = CoinFormatter.formatNumber2US(scoreToNext);
            String nextRewardString = CoinFormatter.formatNumber2US(nextReward);

            String moreScoreString;
            // Below a coin row the tip uses the follow-up text and a 5 dp top gap; alone it uses
            // the no-bonus text.
            if (hasCoinsLineLayout) {
                tipTextLayoutParams.topMargin = RewardSdk.getRewardSDKEnv().dp2px(5);
                moreScoreString = getString(R.string.h5_game_more_scores_second, needScoreString,
                        nextRewardString);
            } else {
                moreScoreString = getString(R.string.h5_game_no_get_bonus, needScoreString,
                        nextRewardString);
            }

            // The text must contain the literal markers "[icon1]" and "[icon2]", each seven
            // characters long; they become the tip icon and the coin icon.
            String tipStringIcon1 = moreScoreString.substring(moreScoreString.indexOf("[icon1]"),
                    moreScoreString.indexOf("[icon1]") + 7);
            String tipStringIcon2 = moreScoreString.substring(moreScoreString.indexOf("[icon2]"),
                    moreScoreString.indexOf("[icon2]") + 7);

            SpannableString moreScoreSpanString = new SpannableString(moreScoreString);
            moreScoreSpanString.setSpan(createImageSpan(dollarDrawable)
                    , moreScoreString.indexOf(tipStringIcon1), moreScoreString.indexOf(tipStringIcon1)
                            + tipStringIcon1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Colours the first match of the needed-score string; if the next-reward number
            // formats the same and comes first, that one gets the colour.
            moreScoreSpanString.setSpan(new ForegroundColorSpan(Color.parseColor("#3ACACE")),
                    moreScoreString.indexOf(needScoreString), moreScoreString.indexOf
                            (needScoreString) + needScoreString.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            moreScoreSpanString.setSpan(createImageSpan(coinDrawable),
                    moreScoreString.indexOf(tipStringIcon2), moreScoreString.indexOf
                            (tipStringIcon2) + tipStringIcon2.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tipTextView.setText(moreScoreSpanString);

            popContentLayout.addView(tipTextView, tipTextLayoutParams);
        }

        return popupLayout;
    }

    /**
     * Image span that centres its drawable on the text line. getSize reports a width of
     * bounds.right, since bounds start at 0. With a 48 px icon and a 40 px font, top is 24 - 10 =
     * 14 and bottom is 34, giving ascent -34 and descent 14.
     */
    private ImageSpan createImageSpan(Drawable drawable) {
        return new ImageSpan(drawable) {
            @Override
            public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                               @Nullable Paint.FontMetricsInt fm) {
                Drawable d = getDrawable();
                Rect rect = d.getBounds();
                if (fm != null) {
                    Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                    int fontHeight = fmPaint.bottom - fmPaint.top;
                    int drHeight = rect.bottom - rect.top;

                    int top = drHeight / 2 - fontHeight / 4;
                    int bottom = drHeight / 2 + fontHeight / 4;

                    fm.ascent = -bottom;
                    fm.top = -bottom;
                    fm.bottom = top;
                    fm.descent = top;
                }
                return rect.right;
            }

            @Override
            public void draw(@NonNull Canvas canvas, CharSequence text, int start
                    , int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
                Drawable d = getDrawable();
                canvas.save();
                // Centres the drawable in the line box; a 60 px line with a 48 px icon is shifted
                // 6 px below the line top.
                int transY = (bottom - top - d.getBounds().bottom) / 2 + top;
                canvas.translate(x, transY);
                d.draw(canvas);
                canvas.restore();
            }
        };
    }

    /**
     * Runs onMainThreadTask directly on the main looper, or posts it through the SDK's UI runner
     * from any other thread.
     */
    private void runOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            RewardSdk.getRewardSDKEnv().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    onMainThreadTask();
                }
            });
            return;
        }

        onMainThreadTask();
    }

    private void onMainThreadTask() {

    }

    /**
     * Null-safe, and a dialog that is not showing is left alone.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any step here that uses the web view or intent extras would fail after an early finish,
        // so this return must stay first.
        if (webView == null) {
            // finished early: no game to load
            return;
        }

        // Registers the bridge and loads the page before any ad loading starts.
        readIntentExtras();

        loadRewardVideo();
        initAds();
    }

    @Override
    protected boolean shouldFinishEarly() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null ||
                !intent.getExtras().containsKey("tid") ||
                !intent.getExtras().containsKey("url")) {
            return true;
        }

        return false;
    }

    @Override
    protected View createExtraView() {
        maskView = new View(H5GameActivity.this);
        maskView.setVisibility(View.INVISIBLE);
        RewardSdk.getRewardSDKEnv().setBackgroundCompat(maskView,
                new ColorDrawable(ViewUtil.applyAlpha(Color.parseColor("#0D0521"), 0.6f)));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Bottom gravity keeps the mask anchored to the bottom when showResultPopup raises its top
        // margin.
        params.gravity = Gravity.BOTTOM;
        maskView.setLayoutParams(params);
        return maskView;
    }

    private void initAds() {
        // The fullscreen ad is initialised and preloaded so showAdvertisement can show it at once.
        GameFullScreenAd.init();
        GameFullScreenAd.loadAd();
    }

    /**
     * Builds a new reward video ad on each call and replaces the field. It is called from
     * onCreate, after a finish or skip, from onFinish, and when the game asks for a video that is
     * not ready. The skip option appears after 5000 ms, together with the skip dialog.
     */
    private void loadRewardVideo() {
        incentiveVideoAd = new IncentiveVideoAd(RewardSdk.getRewardSDKEnv().getApplicationContext(),
                RewardSdk.getRewardSDKEnv().getGamePosID());
        incentiveVideoAd.setIncentiveVideoAdListener(new IncentiveVideoAd.IncentiveBrandVideoAdListener() {
            @Override
            public void onAdShow() {
                Log.d("H5GameActivity", "onAdShow: ");
            }

            @Override
            public void onFinished() {
                // After a finish or a skip a fresh video is loaded, so the next request can be
                // shown.
                Log.d("H5GameActivity", "onFinished: ");
                // 重新加载视频资源
                loadRewardVideo();
            }

            @Override
            public void onSkip() {
                Log.d("H5GameActivity", "onSkip: ");
                // 重新加载视频资源
                loadRewardVideo();
            }

            @Override
            public void onViewShowFail(String s) {
                Log.d("H5GameActivity", "onViewShowFail: ");
            }

            @Override
            public void onAdLoadFailed(int i) {
                Log.d("H5GameActivity", "onAdLoadFailed: ");

            }

            @Override
            public void onAdLoaded() {
                Log.d("H5GameActivity", "onAdLoaded: ");
            }
        });
        incentiveVideoAd.setDelayShowSkipMs(5000);
        incentiveVideoAd.setShowSkipDialog(true);
        // 加载视频资源
        incentiveVideoAd.load();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // getInt gives 0 if tid is missing or not an int; shouldFinishEarly has already checked
        // that the key exists.
        tid.set(intent.getExtras().getInt("tid"));

        fromSource = intent.getExtras().getInt("from", -1);

        // Loading the page after the bridge is registered matters, because an interface added to a
        // web view is only visible to pages loaded afterwards.
        loadGameUrl();
    }

    private void loadGameUrl() {
        webView.addJavascriptInterface(new GameJsInterface(), JS_INTERFACE);
        // A null or empty url falls back to the h5game.url system property, and then to a built-in
        // default.
        String gameUrl = getIntent() != null ? getIntent().getStringExtra("url") : null;
        if (gameUrl == null || gameUrl.isEmpty()) {
            gameUrl = System.getProperty("h5game.url", "http://203.0.113.10:8080/games/Knife-Hit-Online/index.html");
        }
        webView.loadUrl(gameUrl);
    }

    @Override
    protected void onDestroy() {
        if (incentiveVideoAd != null) {
            incentiveVideoAd.setIncentiveVideoAdListener(null);
            incentiveVideoAd = null;
        }

        super.onDestroy();

        if (container != null) {
            container.removeAllViews();
        }

        if (webView != null) {
            webView.setWebViewUiCallback(null);
            webView.releaseWebViewCallback();
            // The bridge is removed before destroy, while the web view is still usable.
            webView.removeJavascriptInterface(JS_INTERFACE);
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }

        dismissLoadingDialog();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onResume() {
        if (incentiveVideoAd != null) {
        }

        super.onResume();

        int score;
        if ((score = pendingScore.get()) > 0) {
            pendingScore.set(0);
            submitScore(score);
        }
        // Reports the resume to the ad environment with fixed codes and an event name.
        AdEnvironment.doOtherReport(this, 0, null, null);
        AdEnvironment.doOtherReport(this, 2, "H5GameActivity_onCreate", null);
    }

    @Override
    protected void onPause() {
        if (incentiveVideoAd != null) {
        }

        super.onPause();
        // Reports the pause to the ad environment.
        AdEnvironment.doOtherReport(this, 1, null, null);
    }

    @Override
    public void onStartLoading(String url) {

    }

    @Override
    public void onHideLoading(boolean success) {

    }

    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onFinish() {
        Log.d("H5GameActivity", "onFinish: ");
        loadRewardVideo();
    }

    @Override
    public void onProgressChanged(int newProgress) {

    }

    @Override
    public void onShowCloseBtn() {

    }

    @Override
    public void onHideCloseBtn() {

    }

    @Override
    public void onLoadError() {
        // Only a page load error shows this toast; the game stays open.
        Toast.makeText(this, R.string.network_error_wait_retry, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onShouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();

        if (fromSource != -1) {
            Intent intent = new Intent(getApplicationContext(), AdEarnCoinMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", "6");
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Bridge object called by the game's JavaScript. Its methods run on the web view's bridge
     * thread, so all UI and ad work is posted to the UI thread.
     */
    private class GameJsInterface {
        @JavascriptInterface
        public void showAdvertisement(int adType) {
            Log.d("H5GameActivity", "showAdvertisement: " + adType);
            // Types other than the two constants are logged and ignored.
            switch (adType) {
                case AD_TYPE_FULLSCREEN:
                    RewardSdk.getRewardSDKEnv().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            GameFullScreenAd.showAd();
                        }
                    });
                    break;
                case AD_TYPE_REWARD:
                    RewardSdk.getRewardSDKEnv().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the video cannot be shown yet, a reload starts and a not-shown
                            // event with action 0 is logged; the game gets no reply either way.
                            if (incentiveVideoAd != null && incentiveVideoAd.canShow()) {
                                incentiveVideoAd.show();
                            } else {
                                loadRewardVideo();
                                RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_GAME_VIDEO_SHOW,
                                        "action", "0");
                            }
                        }
                    });

                    break;
            }
        }

        @JavascriptInterface
        public void onGameEnd(int score) {
            Log.d("H5GameActivity", "onGameEnd: " + score);

            RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_GAME_RESULT_SHOW,
                    "action", "1");
            pendingScore.set(score);

            // 窗口有焦点时提交分数，否则留到 onResume 再提交
            RewardSdk.getRewardSDKEnv().runOnUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    int score;
                    if ((score = pendingScore.get()) > 0) {
                        if (hasWindowFocus()) {
                            pendingScore.set(0);
                            submitScore(score);
                        }
                    }
                }
            }, 500);
        }
    }
}

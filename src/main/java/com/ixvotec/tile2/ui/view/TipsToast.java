/*
 * Shows a transient message with an icon as a full-screen toast-type window, added directly
 * through the WindowManager of the application context held by GameApp. The message text is parsed
 * as HTML. The window fades over 300 ms and is then removed, either when showTime elapses or when
 * a touch lands outside the message box. getLayoutParams builds the window attributes, and fadeOut
 * runs the alpha animation whose AnimEndListener callback removes the view.
 */
package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvotec.tile2.GameApp;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.ScreenUtils;

public class TipsToast {

	public final static int TIPS_LAYOUT_CENTER = 1;

	public final static int TIPS_LAYOUT_BOTTOM = 2;

	/**
	 * Returns without showing anything when the application context is missing or the message is
	 * null or empty; showTime is a delay in milliseconds handed to postDelayed.
	 */
	public static void showMessageToast(CharSequence msg, int showTime, int resId, int layout_gravity) {
		Context context = GameApp.mContext;
		if (null == context || TextUtils.isEmpty(msg)) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(context);

		int screenHeight = ScreenUtils.getScreenHeight(context);
		Configuration c = context.getResources().getConfiguration();
		// Any orientation other than landscape, including a missing configuration, is treated as
		// portrait.
		boolean portraitPhone = true;
		if (c != null) {
			switch (c.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				portraitPhone = false;
				break;
			default:
				break;
			}
		}
		
		final View tipsView = inflater.inflate(R.layout.message_tag_tips_show, null);
		final LinearLayout a = (LinearLayout) tipsView.findViewById(R.id.lay_tips);
		final TextView msgText = (TextView) a.findViewById(R.id.msg_toast_text);
		final ImageView imageText = (ImageView) a.findViewById(R.id.msg_toast_image);
		imageText.setImageResource(resId);
		
		msgText.setText(Html.fromHtml(msg.toString()));

		// 横竖屏两种情况取整个屏幕高的1/4距离
		 int dis = 0;
		if (layout_gravity != TIPS_LAYOUT_CENTER) {
			// For example, a 1920-pixel-high screen gives 480, while the centered layout passes 0.
			dis = screenHeight / 4;
		}
		final WindowManager.LayoutParams lp = getLayoutParams(context, portraitPhone, dis);

		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// Touching outside the tips box fades it out and removes it
		tipsView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The window is MATCH_PARENT in both directions, so touches anywhere on screen
				// reach tipsView; the event position is compared with the box's global visible
				// rectangle.
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				a.getGlobalVisibleRect(rect);
				if (!rect.contains(x, y)) {
					fadeOut(a, 300, new AnimEndListener() {
						@Override
						public void onAnimEnd() {
							windowManager.removeView(tipsView);
						}
					});
				}
				// Returning false leaves the event unconsumed.
				return false;
			}
		});
		
		
		a.setBackgroundResource(R.drawable.message_tag_tips_bg);
		try {
			windowManager.addView(tipsView, lp);
		} catch (Exception e) {
		}

		// After showTime milliseconds the box fades over 300 ms and the window is removed when the
		// animation ends; exceptions thrown while starting the fade are swallowed.
		tipsView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							fadeOut(a, 300, new AnimEndListener() {
								@Override
								public void onAnimEnd() {
									windowManager.removeView(tipsView);
								}
							});
						} catch (Exception e) {
							return;
						}
					}
				}, showTime);

	}

	/**
	 * Builds attributes for a full-screen toast window that can be translucent, never takes focus
	 * and is locked to the orientation the caller detected.
	 */
	public static WindowManager.LayoutParams getLayoutParams(Context context,
			boolean portraitPhone, int marginTop) {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.format = PixelFormat.RGBA_8888;
		lp.dimAmount = 0f;
		if (portraitPhone) {
			lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else {
			lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		lp.type = WindowManager.LayoutParams.TYPE_TOAST;
		// FLAG_NOT_FOCUSABLE keeps key input going to the window underneath.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		lp.packageName = context.getPackageName();
		lp.gravity = Gravity.CENTER;
		return lp;
	}

	  /**
     * 渐变动画
     * 
     * @param view
     * @param time
     *            ms
     */
    private static void fadeOut(View view, int time, final AnimEndListener listener) {
        // When this returns early for a null view or a negative time, the listener is never
        // called, so no window removal follows.
        if (view == null || time < 0) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(time);
        // Fill-after holds the view at zero alpha until the listener removes it, so it does not
        // flash back to full opacity.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if(listener != null){
                    listener.onAnimEnd();    
                }
            }
        });
        view.startAnimation(alphaAnimation);
    }
    
    public static interface AnimEndListener{
        void onAnimEnd();
    }
}

/*
 * Shows a dialog that ignores outside touches, with rule text loaded from CloudDataManager under
 * the key "section_weekly_notice" and a close icon that dismisses it. Its width is set to 90% of
 * the display belonging to AppActivity's current activity.
 */
package com.ixvotec.tile2.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.cloud.CloudDataManager;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tiles2.R;

public class WeekGuideDialog extends Dialog {
	private Context context;

	public WeekGuideDialog(Activity activity) {
		super(activity,  R.style.dialog);

		context = activity;
		Window window = getWindow();
		View decorView = window.getDecorView();
		// Clears the window root background so only the layout's own drawing shows around the
		// content.
		decorView.getRootView().setBackgroundResource(android.R.color.transparent);

		setContentView(R.layout.dialog_week_guide);
		setCanceledOnTouchOutside(false);
		
		initContent();

		Activity thisActivity = AppActivity.getActivityRef();
		// With no activity reference the width stays as the dialog style gives it; otherwise a
		// 1080-pixel display yields 972.
		if (thisActivity != null) {
			Display display = thisActivity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams layoutparams = window.getAttributes();
			int width = (int) (display.getWidth() * 0.9);

			layoutparams.width = width;
			window.setAttributes(layoutparams);
		}

	}

	/**
	 * 初始化规则内容
	 */
	private void initContent() {
		TextView description = (TextView) findViewById(R.id.txt_rule_detail);
		String info = CloudDataManager.getInstance().getData(2, "section_weekly_notice");
		Log.d("WeekGuide", "data:"+info);
		// Null or empty data leaves the layout's default text in place.
		if (!TextUtils.isEmpty(info)) {
			description.setText(Html.fromHtml(info));
		}
		ImageView close = (ImageView) findViewById(R.id.img_rule_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}

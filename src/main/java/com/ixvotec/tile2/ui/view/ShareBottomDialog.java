/*
 * Presents a bottom-anchored share dialog whose icons depend on two support flags read once from
 * ShareHelper in the constructor. bindViews hides unsupported icons and sends every icon click
 * through one listener, which dismisses the dialog and then passes the clicked view to the
 * caller's listener. show() starts one animator per visible button. dismiss() notifies an optional
 * DismissListener before closing and again after the animators are torn down.
 */
package com.ixvotec.tile2.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.ixvotec.share.ShareHelper;
import com.ixvotec.tiles2.R;
import com.ixvotec.util.MarginPulseAnimator;

import java.util.ArrayList;
import java.util.List;

public class ShareBottomDialog extends Dialog {

	private ImageView wechatIcon;
	private ImageView timelineIcon;
	private ImageView sinaIcon;
	private ImageView systemIcon;

	private View.OnClickListener clickCallback = null;
	/**
	 * Filled on show with one slot per visible button; below API 11 it stays null, so dismiss
	 * skips teardown.
	 */
	MarginPulseAnimator[] animators = null;
	private boolean supportWechat;
	private boolean supportSina;

	public ShareBottomDialog(Context context,View.OnClickListener b) {
		super(context, R.style.MyDialogStyleBottom);		
		supportWechat = ShareHelper.getInstance().isSupportWechat();
		supportSina = ShareHelper.getInstance().isSupportSina();

		setContentView(R.layout.share_bottom_button_dialog);
		clickCallback = b;
		getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		bindViews();
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Reads the support flags, so it must run after the constructor assigns them.
	 */
	void bindViews(){
		wechatIcon = (ImageView)findViewById(R.id.img_share_bottom_wechat);//微信
		timelineIcon = (ImageView)findViewById(R.id.img_share_bottom_wechat_timeline);//朋友圈
		sinaIcon = (ImageView)findViewById(R.id.img_share_bottom_sina);//微博
		systemIcon = (ImageView)findViewById(R.id.img_share_bottom_system);

		if(!supportWechat){
			wechatIcon.setVisibility(View.GONE);
			timelineIcon.setVisibility(View.GONE);
		}
		
		if(!supportSina){
			sinaIcon.setVisibility(View.GONE);
		}
		
		wechatIcon.setOnClickListener(itemClickListener);
		timelineIcon.setOnClickListener(itemClickListener);
		sinaIcon.setOnClickListener(itemClickListener);
		systemIcon.setOnClickListener(itemClickListener);
	}

	/**
	 * Built as a field initializer, so it already exists when the constructor body calls
	 * bindViews. With a null callback a click neither dismisses nor reports anything.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(clickCallback != null){
				// Dismissing first means the caller's handler runs with the dialog already closed
				// and both DismissListener callbacks already delivered.
				dismiss();
				clickCallback.onClick(v);
			}			
		}
	};
	
	@Override
	public void show() {
		super.show();
		ImageView[] visibleBtns = getVisibleButtons();
		startEntryAnimations(visibleBtns);
	}

	/**
	 * Checks the same flags as bindViews, so the array holds exactly the icons that were not
	 * hidden, in layout order, with the system icon always present and last.
	 */
	private ImageView[] getVisibleButtons(){
		List<ImageView> v = new ArrayList<ImageView>();
		if(supportWechat){
			v.add(wechatIcon);
			v.add(timelineIcon);
		}
		if(supportSina){
			v.add(sinaIcon);
		}
		v.add(systemIcon);
	    
		ImageView[] res = new ImageView[v.size()];
	    for(int i=0; i < v.size(); i++) res[i] = v.get(i);
		
		return res;
	}
	
	@Override
	public void dismiss() {
		if(dismissListener != null){
			dismissListener.beforeDismiss();
		}
		super.dismiss();
		if (animators != null) {
			for(MarginPulseAnimator l : animators){
				l.teardown();
			}
		}
		if(dismissListener != null){
			dismissListener.onDismiss();
		}
	}
	
	public interface DismissListener{
		public void beforeDismiss();
		public void onDismiss();
	}
	
	private DismissListener dismissListener;
	public void setOnDialogDismissListener(DismissListener iDialogDismiss){
		dismissListener = iDialogDismiss;
	}
	
	private void startEntryAnimations(ImageView[] buttons) {
		if (Build.VERSION.SDK_INT >= 11) {
			int duration = 1500;
			// Spreads start offsets over the buttons with integer division: 4 buttons give 1500 /
			// ((4 - 1) * 3) = 166 ms, and one or two buttons give 1500 / 3 = 500 ms.
			int delay = duration / ((buttons.length > 1 ? (buttons.length - 1) : 1) * 3);
			if (animators == null) {
				animators = new MarginPulseAnimator[buttons.length];
			}
			for (int i = 0; i < buttons.length; i++) {
				animators[i] = new MarginPulseAnimator(buttons[i], duration, i, delay, 0.5f);
			}
			for (MarginPulseAnimator m : animators) {
				m.initIfNecessary();
			}
		}
	}
}

/*
 * Collects a line of text from the user and hands it to native game code. Title and input type can
 * be set before or after the dialog is created: each setter stores the value and applies it only
 * if the views exist, and initViews reapplies the stored values once onCreate inflates the layout.
 * Pressing OK queues NativeUtil.onEditTextDone on the Cocos2d-x GL thread and then dismisses. The
 * close icon dismisses without sending anything.
 */
package com.ixvotec.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.tiles2.R;
import com.ixvotec.util.NativeUtil;

import org.cocos2dx.lib.Cocos2dxHelper;

public class EditTextDialog extends Dialog {

	public static enum InputType {
		NUMBER(1), ALPHABET_NUMBER(2), NO_LIMIT(3);

		private int value;

		InputType(int value) {
			this.value = value;
		}

		/**
		 * Maps the numeric codes 1 to 3 to constants and throws IllegalArgumentException for any
		 * other number; this overloads the built-in valueOf(String) rather than replacing it.
		 */
		public static InputType valueOf(int value) {
			switch (value) {
			case 1:
				return NUMBER;
			case 2:
				return ALPHABET_NUMBER;
			case 3:
				return NO_LIMIT;
			default:
				throw new IllegalArgumentException("");
			}
		}
	}

	private TextView titleView;
	private EditText inputView;
	private String titleText;
	private InputType inputType;

	public EditTextDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_edit_text);
		Window window = getWindow();
		window.getDecorView().getRootView().setBackgroundResource(android.R.color.transparent);

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		WindowManager.LayoutParams layoutparams = window.getAttributes();
		// Makes the dialog 90% of the screen width; for example, 1080 pixels gives 972.
		layoutparams.width = (int) (width * 0.9);
		window.setAttributes(layoutparams);
		setCanceledOnTouchOutside(false);
		
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title_textview);
		if (titleText != null) {
			titleView.setText(titleText);
		}

		ImageView closeBtn = (ImageView) findViewById(R.id.close_button);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		final Button buttonOK = (Button) findViewById(R.id.btn_ok);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Cocos2dxHelper.runOnGLThread(new Runnable() {					
					@Override
					public void run() {
						// The text is read when the runnable executes on the GL thread, not at the
						// moment of the click.
						NativeUtil.onEditTextDone(inputView.getText().toString());		
					}
				});
				dismiss();
			}
		});
		// Starts disabled and half transparent because the field begins empty; the watcher below
		// keeps this state in step with the text.
		buttonOK.setEnabled(false);
		buttonOK.setAlpha(0.5f);
		buttonOK.setText(R.string.dialog_btn_ok);

		inputView = (EditText) findViewById(R.id.edt_convert_code);
		// Caps input at 20 characters; setFilters replaces any filters already set on the field.
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		
		// Applies a type set before onCreate, when setInputType could only store it.
		if (inputType != null) {
			setInputType(inputType);
		}
		inputView.setHintTextColor(0xFF96B3C5);
		inputView.setHint(NativeUtil.getLanguageTextByKey("favorites_diy_txt10"));
		
		// The OK button is only enabled while the input is not empty
		inputView.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(inputView.getText().toString())) {
					buttonOK.setEnabled(true);
					buttonOK.setAlpha(1.0f);
				} else {
					buttonOK.setEnabled(false);
					buttonOK.setAlpha(0.5f);
				}
			}
		});
	}

	public void setTitleText(String title) {
		this.titleText = title;
		if (titleView != null) {
			titleView.setText(titleText);
		}
	}

	public void setInputType(InputType type) {
		this.inputType = type;
		if (inputView != null) {
			switch (type) {
			case NUMBER:
				// Accepts digits plus a decimal point, without a sign.
				inputView.setKeyListener(DigitsKeyListener.getInstance(false, true));
				break;
			case ALPHABET_NUMBER:
				inputView.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
				break;
			case NO_LIMIT:
				// Replacing the key listener removes character restrictions left by an earlier
				// type.
				inputView.setKeyListener(TextKeyListener.getInstance());
				break;
			}
		}
	}

	/**
	 * Does nothing for a null activity; show() triggers onCreate, which applies the title and type
	 * stored just before.
	 */
	public static void show(Activity activity, String title, InputType inputType) {
		if (activity == null) {
			return;
		}
		
		EditTextDialog dialog = new EditTextDialog(activity);
		dialog.setInputType(inputType);
		dialog.setTitleText(title);
		dialog.show();
	}

}

/*
 * Loading dialog with a spinning image and one line of text. createDialog applies the custom style
 * and layout and centres the window. onStart starts the animation on the image and onStop clears
 * it, so it runs only while the dialog is visible.
 */
package com.jalmetor.hemabusiness.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jalmetor.hemabusiness.R;

/**
 * 加载对话框：一个转动的图片和一行提示文字
 */
public class ProgDialog extends Dialog {

	/**
	 * Private so each dialog is made by createDialog, which sets the content view that onStart,
	 * onStop and setMessage look up.
	 */
	private ProgDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建加载对话框，之后用 setMessage 设置文字、show 显示
	 */
	public static ProgDialog createDialog(Context context) {
		ProgDialog dialog = new ProgDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.progdialog_bg);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_animi_forweb);
		findViewById(R.id.animimg).startAnimation(animation);
	}

	@Override
	protected void onStop() {
		findViewById(R.id.animimg).clearAnimation();
		super.onStop();
	}

	/**
	 * 设置提示文字
	 */
	public ProgDialog setMessage(String strMessage) {
		((TextView) findViewById(R.id.prog_tv)).setText(strMessage);
		return this;
	}
}

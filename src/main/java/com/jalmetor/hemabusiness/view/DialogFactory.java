/*
 * Builds one AlertDialog per instance and fills it with a confirm layout whose title, message and
 * two button texts come from the caller. The constructor casts its Context to Activity to read the
 * screen size, so it needs an Activity. After createMakeSureDialog returns, callers use the public
 * okTextView and noTextView to attach their click handling. closeDialog first hides the soft
 * keyboard for et_change, if a caller set it, and then cancels the dialog.
 */
package com.jalmetor.hemabusiness.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmetor.hemabusiness.R;

public class DialogFactory {

	private AlertDialog dlg;
	private Window window;
	public TextView okTextView;
	public TextView noTextView;
	private TextView dialog_title;
	private Context context;
	public EditText et_change;
	private TextView dialog_content;
	private DialogFactory(){}
	private int width = 0;
	private int height = 0;
	/**
	 * Stays 11 when the SDK string below does not parse.
	 */
	private int version = 11;
	public DialogFactory(Context context) {
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: a 1080 x 1920 screen gives width = 1000 and height = 640.
		width = dm.widthPixels - 80;
		height = dm.heightPixels / 3;
		dlg = new AlertDialog.Builder(context).create();
		window = dlg.getWindow();
		try {
			// Build.VERSION.SDK is the API level as a string; a NumberFormatException is swallowed
			// and leaves the default.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			
		}
	}

	public void createMakeSureDialog(String title, String message, String ok, String no) {
		// Back press and outside touches will not close it, so callers must call closeDialog.
		dlg.setCancelable(false);
		// The dialog is shown before the custom layout is set, because AlertDialog installs its
		// own content when first shown and would replace a layout set earlier.
		dlg.show();
		window.setContentView(R.layout.dialog_makesure);
		// These lookups only work after setContentView above; the views are found again on each
		// call.
		dialog_title = (TextView)window.findViewById(R.id.tv_title);
		dialog_content = (TextView)window.findViewById(R.id.tv_message);
		okTextView = (TextView)window.findViewById(R.id.tv_ok);
		noTextView = (TextView)window.findViewById(R.id.tv_no);
		dialog_title.setText(title);
		dialog_content.setText(message);
		okTextView.setText(ok);
		noTextView.setText(no);
	}

	/**
	 * 关闭对话框
	 */
	public void closeDialog() {
		// The keyboard is hidden first, while et_change is still in a window and its token is
		// valid.
		closeInput();
		dlg.cancel();
	}
	
	/**
	 * 如果软键盘是弹出状态，先将其隐藏
	 */
	public void closeInput() {
		// et_change is public and null unless a caller assigns it; when null, nothing is hidden.
		if(et_change != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			
			// Flag 0 hides the keyboard however it was opened.
			imm.hideSoftInputFromWindow(et_change.getWindowToken(), 0);
		}
	}

}

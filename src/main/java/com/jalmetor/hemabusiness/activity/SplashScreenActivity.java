/*
 * Shows a splash layout, clears the stored IsCheck flag, and after 2000 ms routes the user. A
 * logged-in account with a non-empty child id goes to ZiOrderActivity, other logged-in accounts go
 * to MainActivity, and everyone else goes to LoginActivity. Pressing back twice within two seconds
 * ends the process.
 */
package com.jalmetor.hemabusiness.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.utils.Utils;

@SuppressLint("HandlerLeak")
public class SplashScreenActivity extends Activity {
	private Context sContext;
	private long sExitTime = 0;


	// 延时进入的handler
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only message 0, posted from onCreate, is handled; any other code is ignored.
			switch (msg.what) {
			case 0:
				enterApp();
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);

		sContext = this;
		Utils.saveIsCheck(sContext, false);

		handler.sendEmptyMessageDelayed(0, 2000);

	}

	// 进入主页面
	private void enterApp() {
		Intent intent = new Intent();
		if (Utils.getIsLogin(sContext)) {
			// A non-empty child id marks a child account, which opens the order screen instead of
			// the main screen.
			if(Utils.getUserChildId(sContext)!=null&&Utils.getUserChildId(sContext).length()>0){
				intent.setClass(this, ZiOrderActivity.class);
				startActivity(intent);
				this.finish();
			}else{
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				this.finish();
				
			}
		}else{
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// The first press, or one more than 2000 ms after the last, only warns and records the
			// time; a second press within 2000 ms finishes the activity and calls System.exit.
			if ((System.currentTimeMillis() - sExitTime) > 2000) {
				Utils.toast(sContext, "再按一次退出程序");
				sExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

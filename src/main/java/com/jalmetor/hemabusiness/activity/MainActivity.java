/*
 * Hosts a three-tab screen whose tabs are fragments from the layout, which setTab shows or hides
 * as the tab bars are tapped. onCreate may run a one-time version check over Volley. It also
 * registers four broadcast receivers, which update badge dots from counts stored through Utils and
 * pass messages on to fragments. Each onResume registers with the push service, and the token it
 * returns is posted to the server when a user id is stored and the login flag is set. A push click
 * that carries a JSON payload switches to the first tab and lowers the stored yuyue count.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.bean.NetWorkStub;
import com.jalmetor.hemabusiness.bean.UpdateTokenBaseBean;
import com.jalmetor.hemabusiness.bean.VersionUpdateBaseBean;
import com.jalmetor.hemabusiness.bean.VersionUpdateBean;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	private XgBookBroadcastReceiver xgBookBroadcastReceiver;
	private XgYuyueBroadcastReceiver xgYuyueBroadcastReceiver;
	private XgMsgBroadcastReceiver xgMsgBroadcastReceiver;
	private ExitBroadcastReceiver exitBroadcastReceiver;
	/**
	 * Tags set on the two Volley requests so that onDestroy can cancel whichever are still
	 * pending.
	 */
	private final String TAG_TOKEN_UPDATE = "TOKEN_UPDATE";
	private final String TAG_VERSION_UPDATE = "VERSION_UPDATE";
	private Context mContext;
	private RequestQueue mVolleyQueue;
	private GsonPostRequest<UpdateTokenBaseBean> mBaseBeanRequestToken;
	private GsonPostRequest<VersionUpdateBaseBean> mBaseBeanRequestVersion;
	/**
	 * Token from the latest successful push registration; it is also saved with Utils.saveToken,
	 * which is where sendToken reads it from.
	 */
	private String mToken;
	private LinearLayout btn1, btn2, btn3;
	private ImageView bookImg, accountImg, mineImg, circleBookImg,
			circleMineImg;
	private TextView bookTv, accountTv, mineTv;
	/**
	 * Positions 0, 1 and 2 match the tab indices passed to setTab, and the add order in onCreate
	 * fixes that mapping.
	 */
	private List<Fragment> fragmentlist;
	/**
	 * Time in milliseconds of the last back press that showed the exit prompt; 0 means no prompt
	 * has been shown yet.
	 */
	private long sExitTime = 0;
	private String version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		// Must be assigned before getVersionRequest runs, because that method adds its request to
		// this queue.
		mVolleyQueue = MyVolley.getRequestQueue();
		// Read before the version request because the request body is built from it.
		version = getVersionName();
		// The check runs only while the stored flag is false; a server reply with result "1" sets
		// the flag, so later launches skip the check.
		if (!Utils.getIsCheck(mContext)) {
			getVersionRequest();
		}
		// Receivers are registered before setTab(0) so that the broadcasts setTab sends reach the
		// badge receivers of this activity.
		registBroadCast();
		XGPushConfig.enableDebug(this, true);
		// Fragments are looked up from the inflated layout rather than created, so the list order
		// alone decides which tab each one belongs to.
		fragmentlist = new ArrayList<Fragment>();
		FragmentManager fm = getSupportFragmentManager();
		fragmentlist.add(fm.findFragmentById(R.id.order));
		fragmentlist.add(fm.findFragmentById(R.id.Jie));
		fragmentlist.add(fm.findFragmentById(R.id.Mine));
		btn1 = (LinearLayout) findViewById(R.id.btn1);
		btn2 = (LinearLayout) findViewById(R.id.btn2);
		btn3 = (LinearLayout) findViewById(R.id.btn3);
		bookImg = (ImageView) findViewById(R.id.dingdan_img);
		accountImg = (ImageView) findViewById(R.id.jiesuan_img);
		mineImg = (ImageView) findViewById(R.id.mine_img);
		bookTv = (TextView) findViewById(R.id.dingdan_tv);
		accountTv = (TextView) findViewById(R.id.jiesuan_tv);
		mineTv = (TextView) findViewById(R.id.mine_tv);
		btn1.setOnClickListener(mListener);
		btn2.setOnClickListener(mListener);
		btn3.setOnClickListener(mListener);

		circleBookImg = (ImageView) findViewById(R.id.circle_dingdan_img);
		circleMineImg = (ImageView) findViewById(R.id.circle_mine_img);

		setTab(0);

	}

	/**
	 * Maps each tab bar id to its tab index; clicks from any other view id are ignored.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn1:
				setTab(0);
				break;
			case R.id.btn2:
				setTab(1);
				break;
			case R.id.btn3:
				setTab(2);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Highlights the chosen tab's icon and text and greys the other two, then shows only
	 * fragmentlist[index] and hides the rest in one transaction. An index outside 0..2 skips the
	 * styling and hides all three fragments.
	 */
	private void setTab(int index) {
		switch (index) {
		case 0:
			bookImg.setImageResource(R.drawable.dingpress);
			accountImg.setImageResource(R.drawable.jienormal);
			mineImg.setImageResource(R.drawable.minenormal);

			bookTv.setTextColor(getResources().getColor(R.color.lan));
			accountTv.setTextColor(getResources().getColor(R.color.huise));
			mineTv.setTextColor(getResources().getColor(R.color.huise));

			// Tab 0 sends four broadcasts: the first two reach this activity's book and yuyue
			// receivers and refresh the book badge, and the other two carry OrderFragment actions.
			Intent intent = new Intent();
			intent.setAction("MainActivity.ReceiveBookInfo");
			MainActivity.this.sendBroadcast(intent);
			Intent intent1 = new Intent();
			intent1.setAction("MainActivity.ReceiveYuyueInfo");
			MainActivity.this.sendBroadcast(intent1);

			Intent intent2 = new Intent();
			intent2.setAction("MainActivity.OrderFragment.OrderNum");
			MainActivity.this.sendBroadcast(intent2);
			Intent intent3 = new Intent();
			intent3.setAction("MainActivity.OrderFragment.YuyueNum");
			MainActivity.this.sendBroadcast(intent3);

			break;
		case 1:
			bookImg.setImageResource(R.drawable.dingnormal);
			accountImg.setImageResource(R.drawable.jiepress);
			mineImg.setImageResource(R.drawable.minenormal);

			bookTv.setTextColor(getResources().getColor(R.color.huise));
			accountTv.setTextColor(getResources().getColor(R.color.lan));
			mineTv.setTextColor(getResources().getColor(R.color.huise));
			break;
		case 2:
			bookImg.setImageResource(R.drawable.dingnormal);
			accountImg.setImageResource(R.drawable.jienormal);
			mineImg.setImageResource(R.drawable.minepress);

			bookTv.setTextColor(getResources().getColor(R.color.huise));
			accountTv.setTextColor(getResources().getColor(R.color.huise));
			mineTv.setTextColor(getResources().getColor(R.color.lan));
			// Triggers XgMsgBroadcastReceiver, which refreshes the mine badge and passes
			// MineFragment.ReceiveMsgInfo on.
			Intent intent4 = new Intent();
			intent4.setAction("MainActivity.ReceiveMsgInfo");
			MainActivity.this.sendBroadcast(intent4);

			break;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();

		for (int i = 0; i < fragmentlist.size(); i++) {
			if (i == index) {
				trans.show(fragmentlist.get(i));
			} else {
				trans.hide(fragmentlist.get(i));
			}
		}
		// commit only schedules the transaction, so the show and hide take effect when the
		// fragment manager next runs its pending work.
		trans.commit();
	}

	/**
	 * Registers with the push service on every call. On success it stores the token and posts it
	 * at once; on failure it toasts the service's message, where appending "" turns a null message
	 * into "null".
	 */
	private void getToken() {
		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						mToken = data.toString();

						Utils.saveToken(mContext, mToken);
						sendToken();
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Utils.toast(mContext, msg + "");
					}
				});
	}

	/**
	 * Repeats the user-id and login checks from onResume because registration finishes
	 * asynchronously and either value may have changed in the meantime.
	 */
	private void sendToken() {
		if (Utils.getUserId(mContext) == null
				|| Utils.getUserId(mContext).equals("")) {
			return;
		}
		if (!Utils.getIsLogin(mContext)) {
			return;
		}
		NetWorkStub stub = new NetWorkBuilder();
		// The stub builds the body from the token just saved, the user id and the child id.
		mBaseBeanRequestToken = new GsonPostRequest<UpdateTokenBaseBean>(
				"http://203.0.113.10/business_api/index.php/update_token", UpdateTokenBaseBean.class, stub.getTokenUpdate(
						Utils.getToken(mContext), Utils.getUserId(mContext),
						Utils.getUserChildId(mContext)),
				new Response.Listener<UpdateTokenBaseBean>() {

					@Override
					public void onResponse(UpdateTokenBaseBean response) {
						try {
							// Any result other than "1", including null or empty, counts as
							// failure and shows the server message. A null message throws, and
							// that exception falls to the generic toast.
							if (response.getResult() == null
									|| response.getResult().equals("")
									|| !response.getResult().equals("1")) {

								Utils.toast(mContext, response.getMsg().toString());
							}
						} catch (Exception e) {
							Utils.toast(mContext, "解析失败,请重试");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyVolleyError aMyVolleyError = new MyVolleyError();
						Utils.toast(mContext, aMyVolleyError.getError(error));
					}
				});
		mBaseBeanRequestToken.setTag(TAG_TOKEN_UPDATE);
		mVolleyQueue.add(mBaseBeanRequestToken);
	}

	/**
	 * Each receiver gets its own single-action filter. These registrations last until unregister;
	 * calling unregister a second time would throw IllegalArgumentException because the receivers
	 * are no longer registered.
	 */
	private void registBroadCast() {
		xgBookBroadcastReceiver = new XgBookBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MainActivity.ReceiveBookInfo");
		registerReceiver(xgBookBroadcastReceiver, intentFilter);

		xgYuyueBroadcastReceiver = new XgYuyueBroadcastReceiver();
		IntentFilter intentFilter0 = new IntentFilter();
		intentFilter0.addAction("MainActivity.ReceiveYuyueInfo");
		registerReceiver(xgYuyueBroadcastReceiver, intentFilter0);

		xgMsgBroadcastReceiver = new XgMsgBroadcastReceiver();
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("MainActivity.ReceiveMsgInfo");
		registerReceiver(xgMsgBroadcastReceiver, intentFilter1);

		exitBroadcastReceiver = new ExitBroadcastReceiver();
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("MainActivity.exitBroadcastReceiver");
		registerReceiver(exitBroadcastReceiver, intentFilter2);
	}

	public void unregister() {
		mContext.unregisterReceiver(xgMsgBroadcastReceiver);
		mContext.unregisterReceiver(xgYuyueBroadcastReceiver);
		mContext.unregisterReceiver(xgBookBroadcastReceiver);
		mContext.unregisterReceiver(exitBroadcastReceiver);
	}

	/**
	 * Finishes this activity whenever any sender broadcasts MainActivity.exitBroadcastReceiver.
	 */
	public class ExitBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	}

	/**
	 * Shows the mine badge only while the stored message count is above zero, then passes the
	 * event on so MineFragment can refresh.
	 */
	public class XgMsgBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Utils.getMessagecount(mContext) > 0) {
				circleMineImg.setVisibility(View.VISIBLE);
			} else {
				circleMineImg.setVisibility(View.GONE);
			}
			Intent intent1 = new Intent();
			intent1.setAction("MineFragment.ReceiveMsgInfo");
			MainActivity.this.sendBroadcast(intent1);
		}
	}

	/**
	 * The book badge stays visible while either the yuyue or the book count is nonzero. For
	 * example, yuyue 0 and book 2 goes to the else branch, the counts are not both zero, so the
	 * badge is visible. XgBookBroadcastReceiver applies the same rule with the two counts swapped.
	 */
	public class XgYuyueBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Utils.getYuyuecount(mContext) > 0) {
				circleBookImg.setVisibility(View.VISIBLE);
			} else {
				if (Utils.getBookcount(mContext) == 0
						&& Utils.getYuyuecount(mContext) == 0) {
					circleBookImg.setVisibility(View.GONE);
				} else {
					circleBookImg.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public class XgBookBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Utils.getBookcount(mContext) > 0) {
				circleBookImg.setVisibility(View.VISIBLE);
			} else {
				if (Utils.getBookcount(mContext) == 0
						&& Utils.getYuyuecount(mContext) == 0) {
					circleBookImg.setVisibility(View.GONE);
				} else {
					circleBookImg.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling by tag stops delivery to the listeners, so no toast or update dialog fires
		// for a destroyed activity.
		if (mVolleyQueue != null) {
			mVolleyQueue.cancelAll(TAG_TOKEN_UPDATE);
			mVolleyQueue.cancelAll(TAG_VERSION_UPDATE);
		}
		// Pairs with registBroadCast in onCreate; each receiver is removed exactly once here.
		unregister();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent when the activity is reused instead of
		// recreated.
		setIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onActivityStarted in onResume, which the push library uses to track the
		// activity.
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Token registration repeats on every resume while a user id is stored and the login flag
		// is set.
		if (Utils.getUserId(mContext) != null
				&& Utils.getUserId(mContext).length() > 0) {
			if (Utils.getIsLogin(mContext)) {
				getToken();
			}
		}

		// Badges are recomputed from the stored counts with the same rules the receivers use.
		if (Utils.getBookcount(mContext) == 0
				&& Utils.getYuyuecount(mContext) == 0) {
			circleBookImg.setVisibility(View.GONE);
		} else {
			circleBookImg.setVisibility(View.VISIBLE);
		}
		if (Utils.getMessagecount(mContext) > 0) {
			circleMineImg.setVisibility(View.VISIBLE);
		} else {
			circleMineImg.setVisibility(View.GONE);
		}
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		String data;
		if (click != null) { // 判断是否来自信鸽的推送
			data = click.getCustomContent();// 获取推送的自定义消息内容
			if (data != null && data.length() != 0) {
				try {
					// The parsed object is discarded; only a successful parse matters, and it
					// routes the click to tab 0.
					new JSONObject(data);
					setTab(0);
					// The decrement is clamped at zero: a count of 3 becomes 2, and a count of 0
					// is saved as 0.
					if (Utils.getYuyuecount(mContext) - 1 >= 0) {
						Utils.saveYuyuecount(mContext,
								Utils.getYuyuecount(mContext) - 1);
					} else {
						Utils.saveYuyuecount(mContext, 0);
					}

					// The count is saved before ReceiveYuyueInfo is sent, so the yuyue receiver
					// reads the lowered value.
					Intent intent1 = new Intent();
					intent1.setAction("MainActivity.OrderFragment.Yuyue");
					MainActivity.this.sendBroadcast(intent1);
					Intent intent2 = new Intent();
					intent2.setAction("MainActivity.ReceiveYuyueInfo");
					MainActivity.this.sendBroadcast(intent2);
				} catch (JSONException e) {
					// Content that is not a JSON object leaves the tab and the count unchanged.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Double press to exit. A press more than 2000 ms after the last prompt shows the toast
		// and records the time. For example, with a prompt at 10,000 ms, a press at 11,500 (1,500
		// later) exits, while a press at 12,500 (2,500 later) prompts again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long now = System.currentTimeMillis();
			if (now - sExitTime > 2 * 1000) {
				Utils.toast(mContext, "再按一次退出程序");
				sExitTime = System.currentTimeMillis();
			} else {
				// Before finishing, TAG_LOGIN_EXIT is broadcast to whatever receivers listen for
				// it.
				Intent mIntent = new Intent("TAG_LOGIN_EXIT");
				mContext.sendBroadcast(mIntent);
				finish();
			}
			// Consuming the back key stops the default handling from finishing the activity on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回当前程序版本名
	 */
	private String getVersionName() {
		// Flags 0 request basic package info; versionName is what the version request sends.
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;

	}

	/**
	 * 版本检查
	 */
	private void getVersionRequest() {
		// Only result "1" marks the check done, and it shows the dialog when data has a non-empty
		// app url. Other results, network errors and exceptions are all ignored and leave the flag
		// false, so the next launch checks again.
		NetWorkStub stub = new NetWorkBuilder();
		mBaseBeanRequestVersion = new GsonPostRequest<VersionUpdateBaseBean>(
				"http://203.0.113.10/business_api/index.php/banbengengxin", VersionUpdateBaseBean.class,
				stub.getVersionUpdate(version),
				new Response.Listener<VersionUpdateBaseBean>() {

					@Override
					public void onResponse(VersionUpdateBaseBean response) {
						try {
							if (response.getResult() != null
									&& response.getResult().equals("1")) {
								Utils.saveIsCheck(mContext, true);
								if (response.getData() != null
										&& response.getData().getAppUrl() != null
										&& response.getData().getAppUrl().length() > 0) {
									upDateVersion(response.getData());
								}
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		mBaseBeanRequestVersion.setTag(TAG_VERSION_UPDATE);
		mVolleyQueue.add(mBaseBeanRequestVersion);

	}

	/**
	 * When type is "1" the dialog is non-cancelable, so the back key or an outside touch cannot
	 * dismiss it, though the positive button still can.
	 */
	private void upDateVersion(final VersionUpdateBean versionInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("版本更新");
		if (versionInfo.getType() != null
				&& versionInfo.getType().equals("1")) {
			builder.setCancelable(false);
		}
		builder.setNegativeButton("立即更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The negative button starts UpdateService and passes the app url in the
						// "url" extra.
						Intent intent = new Intent();
						intent.putExtra("url", versionInfo.getAppUrl());
						intent.setClass(mContext, UpdateService.class);
						mContext.startService(intent);
					}
				});
		builder.setPositiveButton("下次再说",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		Dialog noticeDialog = builder.create();
		// The response can arrive after the back-press exit has begun, so the dialog is not shown
		// once the activity is finishing.
		if (!isFinishing()) {
			noticeDialog.show();
		}
	}
}

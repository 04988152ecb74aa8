/*
 * Loads one order's details from the order_detail endpoint and shows them, with a back button and
 * a confirm-then-call button for the contact phone. onCreate inflates the layout and binds every
 * view through setview, then wires the two click handlers. onResume picks the order id, either
 * from the JSON custom content of a push-notification click or from the "id" extra of the stored
 * intent, and passes it to getorder. getorder posts the id together with the stored user and child
 * ids, shows the shared progress dialog, and fills the views when the reply's result is "1".
 * onNewIntent swaps the stored intent so the next onResume reads the new id.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.bean.Getorder_detail;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.ProgDialog;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAllActivity extends Activity {
	private ImageView orderallback;
	private Context mContext;
	private GsonPostRequest<Getorder_detail> mBaseBeanRequest;
	private RequestQueue mVolleyQueue;
	private final String TAG_LOGIN = "LOGIN";
	private ProgDialog sProgDialog;
	private LinearLayout lorder, xianbei;
	private RelativeLayout rlbei, rlordertime;
	private TextView aqian, abei, tvbei, alei, aprice, aorder, atime, ordertime,
			aphone, tvphone;
	/**
	 * Launching intent kept so onResume can read and write the "id" extra; replaced by
	 * onNewIntent.
	 */
	private Intent intent;
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_all);

		mContext = this;

		// Must run before the listeners below, because orderallback and tvphone are only assigned
		// inside setview.
		setview();

		// 点击事件
		orderallback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 拨打电话
		tvphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder deleteDialog = new AlertDialog.Builder(
						mContext);
				deleteDialog.setMessage("确认将要拨打商家电话");
				deleteDialog.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Read when the user confirms, so it is whatever number getorder
								// last wrote into aphone, or the layout's text if no reply has
								// arrived yet.
								String phone = aphone.getText().toString();
								// ACTION_CALL places the call directly without opening the dialer,
								// which needs the CALL_PHONE permission on Android.
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + phone));
								startActivity(intent);
							}
						});
				deleteDialog.setNegativeButton("取消", null);
				deleteDialog.create().show();

			}
		});
	}

	private void setview() {
		mVolleyQueue = MyVolley.getRequestQueue();
		orderallback = (ImageView) findViewById(R.id.orderallback);
		rlordertime = (RelativeLayout) findViewById(R.id.rlordertime);
		lorder = (LinearLayout) findViewById(R.id.lorder);
		aqian = (TextView) findViewById(R.id.aqian);
		abei = (TextView) findViewById(R.id.abei);
		tvbei = (TextView) findViewById(R.id.tvbei);
		alei = (TextView) findViewById(R.id.alei);
		aprice = (TextView) findViewById(R.id.aprice);
		aorder = (TextView) findViewById(R.id.aorder);
		atime = (TextView) findViewById(R.id.atime);
		aphone = (TextView) findViewById(R.id.aphone);
		ordertime = (TextView) findViewById(R.id.ordertime);
		tvphone = (TextView) findViewById(R.id.tvphone);
		xianbei = (LinearLayout) findViewById(R.id.xianbei);
		rlbei = (RelativeLayout) findViewById(R.id.rlbei);
		// Captured here so that onResume has an intent to read the order id from on the first
		// launch.
		intent = getIntent();
	}

	/**
	 * Builds a POST carrying the order id plus the user and child ids read through Utils, and adds
	 * it to the shared Volley queue; the listeners below run when the reply or a network error
	 * comes back.
	 */
	public void getorder(String id) {
		startProgressDialog("加载中");
		mBaseBeanRequest = new GsonPostRequest<Getorder_detail>(
				"http://203.0.113.10/business_api/index.php/order_detail",
				Getorder_detail.class,
				new NetWorkBuilder().getorderdetail(id, Utils
						.getUserId(mContext), Utils
						.getUserChildId(mContext)),
				new Response.Listener<Getorder_detail>() {

					@Override
					public void onResponse(Getorder_detail response) {
						try {
							// Only a non-empty result is examined: "1" fills the screen, and any
							// other value shows the server's message.
							if (response.getResult() != null
									&& !response.getResult().equals("")) {
								if (response.getResult().equals("1")) {
									stopProgressDialog();

									aphone.setText(response.getData()
											.getLianxidianhua());
									// Pay type "1" shows in-store payment, while "2", "3" and "4"
									// all show platform payment; any other code leaves the
									// layout's text unchanged.
									if (response.getData().getOrder_pay_type()
											.equals("1")) {
										aqian.setText("到店支付");
									} else if (response.getData()
											.getOrder_pay_type().equals("2")) {
										aqian.setText("平台支付");
									} else if (response.getData()
											.getOrder_pay_type().equals("3")) {
										aqian.setText("平台支付");
									} else if (response.getData()
											.getOrder_pay_type().equals("4")) {
										aqian.setText("平台支付");
									}
									// Clean type codes: "1" is steam wash, "2" fine wash, "3"
									// ordinary water wash.
									if (response.getData().getClean_type()
											.equals("1")) {
										alei.setText("蒸汽洗");
									} else if (response.getData()
											.getClean_type().equals("2")) {
										alei.setText("精洗");
									} else if (response.getData()
											.getClean_type().equals("3")) {
										alei.setText("普通水洗");
									}
									// Status codes: "1" unfinished, "2" completed, "3" refunded,
									// "4" unpaid, "300" refunding; an unlisted code keeps the
									// previous text.
									if (response.getData().getOrder_status()
											.equals("1")) {
										aprice.setText("未完成");
									} else if (response.getData()
											.getOrder_status().equals("2")) {
										aprice.setText("已完成");
									} else if (response.getData()
											.getOrder_status().equals("3")) {
										aprice.setText("已退款");
									} else if (response.getData()
											.getOrder_status().equals("4")) {
										aprice.setText("未支付");
									} else if (response.getData()
											.getOrder_status().equals("300")) {
										aprice.setText("退款中");
									}

									// An empty remark keeps the layout's default text instead of
									// blanking it.
									if (!response.getData().getOrder_mark()
											.equals("")) {
										abei.setText(response.getData()
												.getOrder_mark());
									}
									aorder.setText(response.getData()
											.getOrder_number());
									atime.setText(Utils.timet(response.getData()
											.getOrder_creat_time()));
									// With no clean time, the whole row is hidden rather than left
									// showing an empty value.
									if (response.getData().getClean_time()
											.equals("")) {
										rlordertime.setVisibility(View.GONE);
									} else {
										ordertime.setText(Utils
												.timet(response.getData()
														.getClean_time()));
									}

									// The details block is revealed only after every field above
									// has been set.
									lorder.setVisibility(View.VISIBLE);
								} else {
									stopProgressDialog();
									Utils.toast(mContext, response.getMsg());
								}
							}
						} catch (Exception e) {
							stopProgressDialog();
							Utils.toast(mContext, "解析失败,请重试");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgressDialog();
						MyVolleyError aMyVolleyError = new MyVolleyError();
						Utils.toast(OrderAllActivity.this,
								aMyVolleyError.getError(error));
					}
				});
		// The tag lets the shared queue cancel this request as a group through Volley's cancelAll.
		mBaseBeanRequest.setTag(TAG_LOGIN);
		mVolleyQueue.add(mBaseBeanRequest);
	}

	/**
	 * The dialog is created, and its message set, only when none exists; stopProgressDialog nulls
	 * the field, so the next call builds a fresh one.
	 */
	private void startProgressDialog(String info) {
		if (sProgDialog == null) {
			sProgDialog = ProgDialog.createDialog(this);
			sProgDialog.setMessage(info + "...");
		}
		sProgDialog.show();
	}

	// 关闭dialog
	private void stopProgressDialog() {
		if (sProgDialog != null) {
			sProgDialog.dismiss();
			sProgDialog = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Both setIntent and the field are updated, because onResume, which follows onNewIntent,
		// reads the field rather than getIntent.
		setIntent(intent);
		this.intent = intent;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with onActivityStarted in onResume so the push library knows when this screen
		// leaves the foreground.
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A non-null result means the activity was opened by tapping a push notification.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		
		if (click != null) {
			String customContent = click.getCustomContent();
			if (customContent != null && customContent.length() != 0) {
				try {
					JSONObject obj = new JSONObject(customContent);

					// The custom content must hold an "id" key; without one, a JSONException skips
					// the load and the count update.
					id = obj.getString("id");
					// Stored in the kept intent so that a later resume with no click result
					// reloads this same order.
					intent.putExtra("id", id);
					getorder(id);
					// Decrements the stored book count but never below zero, for example 3 becomes
					// 2 while 0 stays 0.
					if((Utils.getBookcount(mContext)-1)>=0){
						Utils.saveBookcount(mContext, Utils.getBookcount(mContext)-1);
					}else{
						Utils.saveBookcount(mContext,0);
					}
					
					// This local intent shadows the field and only carries the broadcast action
					// that tells receivers the count changed.
					Intent intent = new Intent();
					intent.setAction("MainActivity.ReceiveBookInfo"); 
					this.sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
				
			}
		}else{
			// Without a push click, the id comes from the stored intent's extra, so every resume
			// reloads the order.
			id = intent.getStringExtra("id");
			getorder(id);
		}
		
	}

}

/*
 * Shows order statistics for a time range passed in through the "starttime" and "stoptime" intent
 * extras. onCreate binds the three result views, reads the extras and immediately calls getcount.
 * getcount posts the range with the stored user id and shows a progress dialog. A result of "1"
 * fills in the order count and two money totals; any other reply or error shows a toast.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.bean.GetCount;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.ProgDialog;

public class SearchCountActivity extends Activity {
	private Context mContext;
	private ImageView searchcountback;
	private TextView tvorder, tvding, tvjie;
	private Intent intent;
	/**
	 * The empty defaults are overwritten in onCreate by the extras, which are null when the caller
	 * did not supply them.
	 */
	private String starttime = "", stoptime = "";
	private GsonPostRequest<GetCount> mBaseBean;
	private RequestQueue mVolleyQueue;
	private ProgDialog sProgDialog;
	private final String TAG = "TAG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_count);

		mVolleyQueue = MyVolley.getRequestQueue();

		mContext = this;

		searchcountback = (ImageView) findViewById(R.id.searchcountback);
		tvorder = (TextView) findViewById(R.id.tvorder);
		tvding = (TextView) findViewById(R.id.tvding);
		tvjie = (TextView) findViewById(R.id.tvjie);

		intent = getIntent();
		starttime = intent.getStringExtra("starttime");
		stoptime = intent.getStringExtra("stoptime");

		// Called only after the result views are bound, because the response listener writes into
		// them.
		getcount();

		// 点击事件
		searchcountback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	public void getcount() {
		startProgressDialog("加载中");
		mBaseBean = new GsonPostRequest<GetCount>(
				"http://203.0.113.10/business_api/index.php/" + "count",
				GetCount.class,
				new NetWorkBuilder().getCount(Utils.getUserId(mContext), starttime,stoptime),
				new Response.Listener<GetCount>() {

					@Override
					public void onResponse(GetCount response) {
						// Dismissed first so that both the success and failure paths below leave
						// no dialog showing.
						stopProgressDialog();
						try {
							if (response.getResult() != null
									&& !response.getResult().equals("")
									&& response.getResult().equals("1")) {
								
								// Units are appended to the raw values, for example an order count
								// of 12 shows "12 笔" and an amount of 350 shows "350 元".
								tvorder.setText(response.getData().getOrder_count()+" 笔");
								tvding.setText(response.getData().getOrder_money_count()+" 元");
								
								tvjie.setText(response.getData().getSettlement_count()+" 元");
								
							}else{
								 Utils.toast(mContext, response.getMsg().toString());
							}
						} catch (Exception e) {
							// A missing data object or message throws into this handler, which
							// shows a parse-failed toast instead.
							Utils.toast(mContext, "解析失败,请重试");
						}
						
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyVolleyError aMyVolleyError=new MyVolleyError();
						Utils.toast(mContext, aMyVolleyError.getError(error));
						stopProgressDialog();
					}
				});
		// The tag lets the shared Volley queue cancel this request by group.
		mBaseBean.setTag(TAG);
		mVolleyQueue.add(mBaseBean);
	}
	
	/**
	 * Creates the dialog only when none exists; stopProgressDialog nulls it, so each load starts
	 * with a new dialog.
	 */
	private void startProgressDialog(String info) {
		if (sProgDialog == null) {
			sProgDialog = ProgDialog.createDialog(mContext);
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
}

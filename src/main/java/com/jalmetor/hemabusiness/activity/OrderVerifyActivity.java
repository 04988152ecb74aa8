/*
 * Lets a user type an order number and checks it with the server. A button tap trims the input and
 * rejects empty text. Otherwise it posts the number, with the stored user and child IDs, through
 * the shared Volley queue. A result of "1" opens the success screen and closes this one; any other
 * result shows the server's message in a toast. Every request carries one tag, so onDestroy can
 * cancel any check still in flight.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.bean.GetBaseBean;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;

/**
 * 订单验证:输入订单号,验证成功进入验证成功界面
 */
public class OrderVerifyActivity extends Activity {

	private ImageView back_img;
	private EditText code_edit;
	private Button code_btn;
	/**
	 * Holds only the latest request. Cancellation relies on the tag, not on this field.
	 */
	private GsonPostRequest<GetBaseBean> mRequest;
	private RequestQueue mVolleyQueue;
	private final String TAG = "ORDER_SCAN";
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderverify);
		mContext = this;
		mVolleyQueue = MyVolley.getRequestQueue();
		back_img = (ImageView) findViewById(R.id.back_img);
		code_edit = (EditText) findViewById(R.id.code_edit);
		code_btn = (Button) findViewById(R.id.code_btn);
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		code_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = code_edit.getText().toString().trim();
				// After trim, input made only of spaces counts as empty.
				if (number.equals("")) {
					Utils.toast(mContext, "请输入订单号");
				} else {
					verify(number);
				}
			}
		});
	}

	private void verify(String number) {
		mRequest = new GsonPostRequest<GetBaseBean>("http://203.0.113.10/business_api/index.php/order_scan",
				GetBaseBean.class,
				new NetWorkBuilder().getOrderScan(number, Utils.getUserId(mContext), Utils.getUserChildId(mContext)),
				new Response.Listener<GetBaseBean>() {

					@Override
					public void onResponse(GetBaseBean response) {
						// Comparing from the literal keeps a null result from throwing; a null
						// result simply counts as a failure.
						if ("1".equals(response.getResult())) {
							startActivity(new Intent(mContext, OrderrightActivity.class));
							finish();
						} else {
							Utils.toast(mContext, response.getMsg());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Utils.toast(mContext, new MyVolleyError().getError(error));
					}
				});
		mRequest.setTag(TAG);
		mVolleyQueue.add(mRequest);
	}

	@Override
	protected void onDestroy() {
		// Volley drops the responses of cancelled requests, so a late reply cannot open a screen
		// or show a toast after this activity is gone.
		mVolleyQueue.cancelAll(TAG);
		super.onDestroy();
	}
}

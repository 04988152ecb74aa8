/*
 * Shows a business's unsettled amount, split into two tabs. On start it requests settlement data
 * with status "1" and round "1". Tapping lyone or lytwo restyles the tab headers and icon and
 * repeats the request with round "1" or "2". On success, no_settlement_price from the response is
 * stored in qian and written to tvqian. One progress dialog is shown while each request runs and
 * is dismissed by its response or error.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.content.Context;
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
import com.jalmetor.hemabusiness.bean.GetSettlement;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.bean.NetWorkStub;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.ProgDialog;

public class WeijieActivity extends Activity{
	private ImageView weiback,imgJie;
	private LinearLayout lyone,lytwo;
	private TextView tvol,tvprice,  tvqian;
	private View vol,vprice;
	private Context mContext;
	private RequestQueue mVolleyQueue;
	private RelativeLayout rlrl;
	private ProgDialog sProgDialog;
	/**
	 * Last unsettled amount received; it stays empty until the first successful response.
	 */
	private String qian = "";
	/**
	 * Holds the most recent settlement request; each tab tap replaces it with a new one.
	 */
	private GsonPostRequest<GetSettlement> mBaseBean;
    private final String TAG = "TAG";
	@Override
						protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weijie);
		mVolleyQueue = MyVolley.getRequestQueue();
		setview();
	}

	private void setview() {
		mContext = this;
		weiback = (ImageView) findViewById(R.id.weiback);
		lyone = (LinearLayout) findViewById(R.id.lyone);
		lytwo = (LinearLayout) findViewById(R.id.lytwo);
		tvol = (TextView) findViewById(R.id.tvol);
		tvprice = (TextView) findViewById(R.id.tvprice);
		tvqian = (TextView) findViewById(R.id.tvqian);
		vol = findViewById(R.id.vol);
		vprice = findViewById(R.id.vprice);
		rlrl = (RelativeLayout) findViewById(R.id.rlrl);
		imgJie = (ImageView) findViewById(R.id.imgjie);
		
		// Loads round "1" at start, the same request a tap on lyone sends.
		getsettlement("1", "1");

		weiback.setOnClickListener(mListener);
		lyone.setOnClickListener(mListener);
		lytwo.setOnClickListener(mListener);
		
	}
	
	//上线支付结算信息 round 1，现金结算信息round 2
	private View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each tab switch makes its own header blue with its underline shown and hides the
			// other's underline. It then sets the matching icon and fetches that tab's round, with
			// the status kept at "1".
			switch (v.getId()) {
			case R.id.weiback:
				finish();
				break;
			case R.id.lyone:
				tvprice.setTextColor(getResources().getColor(R.color.heihei));//黑色
				vprice.setVisibility(View.GONE);
				tvol.setTextColor(getResources().getColor(R.color.lan));
				vol.setVisibility(View.VISIBLE);
			    imgJie.setImageResource(R.drawable.ol);
				getsettlement("1", "1");
				break;
			case R.id.lytwo:
				tvprice.setTextColor(getResources().getColor(R.color.lan));
				vprice.setVisibility(View.VISIBLE);
				tvol.setTextColor(getResources().getColor(R.color.heihei));//黑色
				vol.setVisibility(View.GONE);
				imgJie.setImageResource(R.drawable.price);
				getsettlement("1", "2");
				break;
  
			default:
				break;
			}
		}
	};
	
   /**
    * Posts the user id, status and round through NetWorkBuilder and fills tvqian from the reply.
    * Any result other than "1" shows the server message, and a network error shows the
    * MyVolleyError text.
    */
   public void getsettlement(String status,String round){
	   
        startProgressDialog("加载中");
		 String user = Utils.getUserId(mContext);
		NetWorkStub stub = new NetWorkBuilder();
		mBaseBean = new GsonPostRequest<GetSettlement>("http://203.0.113.10/business_api/index.php/settlement", 
				GetSettlement.class,stub.getsettlement(user, status, round), new Response.Listener<GetSettlement>() {

					@Override
					public void onResponse(GetSettlement response) {
						stopProgressDialog();
						try {
							if(response.getResult()!=null && !response.getResult().equals("") && response.getResult().equals("1")){
								System.out.println("111==="+response.getResult());
								qian= response.getData().getNo_settlement_price();//未结算金额
								tvqian.setText(qian);
							}else{
								Utils.toast(mContext, response.getMsg().toString());
							}
						} catch (Exception e) {
							Utils.toast(mContext, response.getMsg());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyVolleyError aMyVolleyError = new MyVolleyError();
				          Utils.toast(mContext, aMyVolleyError.getError(error));
						stopProgressDialog();
					}
				});
		mBaseBean.setTag(TAG);
		mVolleyQueue.add(mBaseBean);
		
   }
   /**
    * Reuses the dialog while one exists, so the message is only set when it is created.
    */
   private void startProgressDialog(String text) {
       if (sProgDialog == null) {
           sProgDialog = ProgDialog.createDialog(mContext);
           sProgDialog.setMessage(text + "...");
       }
       sProgDialog.show();
   }
   
   /**
    * Clearing the field after dismissal lets the next request create a new dialog.
    */
   private void stopProgressDialog() {
       if (sProgDialog != null) {
           sProgDialog.dismiss();
           sProgDialog = null;
       }
   }
}

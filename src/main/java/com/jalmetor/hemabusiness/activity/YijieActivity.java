/*
 * Lists a business's past settlement records in a ListView, with two tabs for round "1" and round
 * "2". setview builds an empty list, wires the tabs and back button, and queues the first request
 * with status "2" and round "1". It then attaches YiAdapter, which reads the list field directly.
 * Each tab tap records the tab in type, restyles the headers and requests again. Each response
 * replaces or clears list and tells the adapter to redraw, and one progress dialog spans each
 * request.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.bean.GetSettlementtwo;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.bean.NetWorkStub;
import com.jalmetor.hemabusiness.bean.SettlementRecord;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.ProgDialog;

import java.util.ArrayList;
import java.util.List;

public class YijieActivity extends Activity {
	private ImageView yiback;// 返回
	private LinearLayout lyone, lytwo;
	private TextView tvol, tvprice;
	private View vol, vprice;
	private ListView yishow;
	private Context mContext;
	private RequestQueue mVolleyQueue;
	private GsonPostRequest<GetSettlementtwo> mBaseBean;
	private final String TAG = "TAG";
	/**
	 * Backing data for YiAdapter. The server's list replaces it on a non-empty result, and it is
	 * cleared on an empty result or a network error.
	 */
	private List<SettlementRecord> list;
	private YiAdapter yiadapter;
	private ProgDialog sProgDialog;
	/**
	 * Tab last chosen, 1 or 2, used only to pick which empty-result message to show.
	 */
	private int type = 1;
	//上线支付结算信息 round 1，现金结算信息round 2

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijie);
		mVolleyQueue = MyVolley.getRequestQueue();
		setview();
	}

	private void setview() {
		mContext = this;
		list = new ArrayList<SettlementRecord>();
		yiback = (ImageView) findViewById(R.id.yiback);
		yishow = (ListView) findViewById(R.id.yishow);
		lyone = (LinearLayout) findViewById(R.id.lyone);
		lytwo = (LinearLayout) findViewById(R.id.lytwo);
		tvol = (TextView) findViewById(R.id.tvol);
		tvprice = (TextView) findViewById(R.id.tvprice);
		vol = findViewById(R.id.vol);
		vprice = findViewById(R.id.vprice);
		yiback.setOnClickListener(mListener);
		lyone.setOnClickListener(mListener);
		lytwo.setOnClickListener(mListener);
		// The adapter is created right after this request is queued. The response listener calls
		// yiadapter, so it must be set before the reply is handled.
		getsettlement("2", "1");
		yiadapter = new YiAdapter();
		yishow.setAdapter(yiadapter);
	}
	
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yiback:
				finish();
				break;
			case R.id.lyone:
				type = 1;
				tvprice.setTextColor(getResources().getColor(R.color.heihei));// 黑色
				vprice.setVisibility(View.GONE);
				tvol.setTextColor(getResources().getColor(R.color.lan));
				vol.setVisibility(View.VISIBLE);
				getsettlement("2", "1");
				break;
			case R.id.lytwo:
				type = 2;
				tvprice.setTextColor(getResources().getColor(R.color.lan));
				vprice.setVisibility(View.VISIBLE);
				tvol.setTextColor(getResources().getColor(R.color.heihei));// 黑色
				vol.setVisibility(View.GONE);

				getsettlement("2", "2");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Binds each SettlementRecord to a row showing its time, passed through Utils.timet, and its
	 * price followed by the yuan unit. The count always follows whatever the list field currently
	 * holds.
	 */
	class YiAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the record, so callers get the row index
			// back.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their two text views cached in a ViewHolder tag, so
			// recycled rows only need new text.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.yiitem, null);
				holder = new ViewHolder();
				holder.ptime = (TextView) convertView.findViewById(R.id.ptime);
				holder.pprice = (TextView) convertView
						.findViewById(R.id.pprice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ptime.setText(Utils.timet(list.get(position).getSettlement_time()));
			holder.pprice.setText(list.get(position).getSettlement_price()+"元");
			return convertView;
		}

		class ViewHolder {
			private TextView ptime, pprice;

		}
		
		
	}
	
	 /**
	  * Posts the user id, status and round. On result "1" the list is cleared, then either left
	  * empty with a toast naming the tab or replaced by the returned records, before the adapter
	  * is notified.
	  */
	 public void getsettlement(String status,String round){
		 
		 startProgressDialog("加载中");
			 String user = Utils.getUserId(mContext);
			NetWorkStub stub = new NetWorkBuilder();
			mBaseBean = new GsonPostRequest<GetSettlementtwo>("http://203.0.113.10/business_api/index.php/settlement", 
					GetSettlementtwo.class,stub.getsettlement(user, status, round), new Response.Listener<GetSettlementtwo>() {

						@Override
						public void onResponse(GetSettlementtwo response) {
							stopProgressDialog();
							try {
								if(response.getResult()!=null && !response.getResult().equals("") && response.getResult().equals("1")){
									// Clearing first means an empty reply removes rows left from
									// the other tab instead of showing them under this one.
									list.clear();
									if(response.getData().size()==0){
										// type is 2 after the second tab was tapped, so its empty
										// message is chosen; every other value gets the first
										// tab's message.
										if(type==2){
											Utils.toast(mContext, "还没有现金支付结算信息");
										}else{
											Utils.toast(mContext, "还没有上线支付结算信息");
										}
										
									}else{
										list = response.getData();
									}
									yiadapter.notifyDataSetChanged();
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
							stopProgressDialog();
							// On a network failure the list is emptied too, so no rows from an
							// earlier request stay on screen.
							list.clear();
							yiadapter.notifyDataSetChanged();
							MyVolleyError aMyVolleyError = new MyVolleyError();
					          Utils.toast(mContext, aMyVolleyError.getError(error));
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
	    * Nulling after dismissal makes the next startProgressDialog create a new dialog and set
	    * its message again.
	    */
	   private void stopProgressDialog() {
	       if (sProgDialog != null) {
	           sProgDialog.dismiss();
	           sProgDialog = null;
	       }
	   }


}

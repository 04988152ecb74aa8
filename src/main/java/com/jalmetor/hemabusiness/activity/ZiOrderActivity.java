/*
 * Shows a merchant's orders and appointments in two paged lists, both backed by the one `list`
 * field. The `type` field picks orders or appointments and `status` filters orders; tab clicks,
 * pull-to-refresh and load-more reset or advance `page`, then call getorder, whose response
 * replaces or extends `list` and notifies both adapters. Appointment rows are confirmed directly
 * or cancelled through a reason popup, which reads the row index that the row's button saved in
 * `pos`, and each action goes to the server through getyu. The screen also sets the business
 * status, logs out, checks for a newer version in onCreate and sends the push token in onResume.
 * Its receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.bean.GetBaseBean;
import com.jalmetor.hemabusiness.bean.Getorder;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.LogoutBaseBean;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.bean.NetWorkStub;
import com.jalmetor.hemabusiness.bean.Orderlist;
import com.jalmetor.hemabusiness.bean.UpdateTokenBaseBean;
import com.jalmetor.hemabusiness.bean.VersionUpdateBaseBean;
import com.jalmetor.hemabusiness.bean.VersionUpdateBean;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.ProgDialog;
import com.jalmetor.hemabusiness.view.XListView;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

public class ZiOrderActivity extends Activity{


	
	/**
	 * Shared request queue. Requests are tagged so onDestroy can cancel them by tag.
	 */
	private RequestQueue mVolleyQueue;
	/**
	 * Single data source for both adapters, which read this field on each call, so when getorder
	 * reassigns it they pick up the new list after the next notify.
	 */
	private List<Orderlist> list;
	
	private LinearLayout noprice,goprice,allprice,lyorder;
	private RelativeLayout lyzhuang;
	private LinearLayout layout;
	private ImageView imgCircleorder,imgCircleyu;
	private XListView ordershow;
	private XListView yushow;
	private TextView tvorder,tvyu,tvwei,tvyi,tvall,tvxian,tvmang,tvxiu,tvtext;
	private ImageView imgwei,imgyi,imgall,imger;
	private Button btntui;
	private OrderAdapter oadapter;
	private YuAdapter yuadapter;
	/**
	 * Business status code last confirmed by the server ("1", "2" or "3"), read by showStatus;
	 * while it is still empty, showStatus leaves the label as it is.
	 */
	private String id="";
	/**
	 * Page number for the next list request: reset to 1 on tab switch and refresh, and incremented
	 * by load-more.
	 */
	private int page = 1;
	/**
	 * List kind sent to the server: the appointments tab sets "2" and the orders tab sets "1"; it
	 * starts at "2".
	 */
	private String type = "2";
	/**
	 * Order filter sent with each list request: "1" from allprice, "2" from noprice, "3" from
	 * goprice.
	 */
	private String status = "1";
	/**
	 * Non-null only while a loading dialog exists; startProgressDialog creates it when null and
	 * stopProgressDialog dismisses and clears it.
	 */
	private ProgDialog sProgDialog;
	private Context mContext;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; onKeyDown compares
	 * against it.
	 */
	private long sExitTime = 0;
	private Intent intent;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View parentView;
	private GsonPostRequest<Getorder> mBaseBeanRequest; 
	private GsonPostRequest<GetBaseBean> mBaseBean;
	private GsonPostRequest<VersionUpdateBaseBean> mBaseBeanRequestVersion;
	private GsonPostRequest<LogoutBaseBean> mBaseBeanRequestExit;
	private GsonPostRequest<UpdateTokenBaseBean> mBaseBeanRequestToken;
	private YuYueBroadcastReceiver broadcastReceiver;
	private OrderNumBroadcastReceiver orderNumbroadcastReceiver;
	private YuYueNumBroadcastReceiver yuyueNumbroadcastReceiver;
	/**
	 * Index in `list` of the appointment whose cancel button opened the reason popup; the popup's
	 * reason buttons read it.
	 */
	private int pos;
	/**
	 * Tag for the list requests, cancelled in onDestroy.
	 */
	private final String TAG_LOGIN = "LOGIN";
	/**
	 * Tag shared by the appointment-operation and business-status requests.
	 */
	private final String TAG = "TAG";
	private final String TAG_VERSION_UPDATE = "VERSION_UPDATE";
	private final String TAG_LOGIN_EXIT = "LOGIN_EXIT";
	private final String TAG_TOKEN_UPDATE = "TOKEN_UPDATE";
	/**
	 * Installed version name, sent in the version check.
	 */
	private String version;
	private String mToken;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zi_order);
		mVolleyQueue = MyVolley.getRequestQueue();
		list = new ArrayList<Orderlist>();
		mContext = this;
		// The version must be read before getVersionRequest, because that request sends it; the
		// check runs only while the stored check flag is false.
		version = getVersionName();
		if(!Utils.getIsCheck(mContext)){
			getVersionRequest();
		}
		XGPushConfig.enableDebug(this, true);
		// This dialog covers the first list load and is dismissed by getorder's response or error
		// callback.
		startProgressDialog("\u52a0\u8f7d\u4e2d");
		registBroadCast();
		noprice = (LinearLayout) findViewById(R.id.noprice);
		goprice = (LinearLayout) findViewById(R.id.goprice);
		allprice = (LinearLayout) findViewById(R.id.allprice);
		lyorder = (LinearLayout) findViewById(R.id.lyorder);
		lyzhuang = (RelativeLayout) findViewById(R.id.lyzhuang);
		layout = (LinearLayout) findViewById(R.id.layout);
		imgCircleorder= (ImageView) findViewById(R.id.img_circleorder);
		imgCircleyu = (ImageView) findViewById(R.id.img_circleyu);
		ordershow = (XListView) findViewById(R.id.ordershow);
		yushow = (XListView) findViewById(R.id.yushow);
		tvorder = (TextView) findViewById(R.id.tvorder);
		tvyu = (TextView) findViewById(R.id.tvyu);
		tvwei  = (TextView) findViewById(R.id.tvwei);
		tvyi = (TextView) findViewById(R.id.tvyi);
		tvall = (TextView) findViewById(R.id.tvall);
		tvxian  = (TextView) findViewById(R.id.tvxian);
		tvmang = (TextView) findViewById(R.id.tvmang);
		tvxiu = (TextView) findViewById(R.id.tvxiu);
		tvtext= (TextView) findViewById(R.id.tvtext);
		imgwei = (ImageView) findViewById(R.id.imgwei);
		imgyi = (ImageView) findViewById(R.id.imgyi);
		imgall = (ImageView) findViewById(R.id.imgall);
		imger = (ImageView) findViewById(R.id.imger);
		btntui = (Button) findViewById(R.id.btntui);
		parentView = findViewById(R.id.ziorderrl);
		oadapter = new OrderAdapter();
		ordershow.setAdapter(oadapter);
		yuadapter = new YuAdapter();
		yushow.setAdapter(yuadapter);
		// First load with the starting type and status and an empty page number, so the response
		// goes through the append branch onto the new empty list.
		getorder("");
		tvorder.setOnClickListener(mListener);
		tvyu.setOnClickListener(mListener);
		noprice.setOnClickListener(mListener);
		goprice.setOnClickListener(mListener);
		allprice.setOnClickListener(mListener);
		lyzhuang.setOnClickListener(mListener);
		layout.setOnClickListener(mListener);
		imger.setOnClickListener(mListener);
		tvxian.setOnClickListener(mListener);
		tvmang.setOnClickListener(mListener);
		tvxiu.setOnClickListener(mListener);
		btntui.setOnClickListener(mListener);
		ordershow.setXListViewListener(mListViewListener);
		yushow.setXListViewListener(mListViewListener);
		// The list has a header row, so the item index is shifted by one
		ordershow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(mContext,OrderAllActivity.class);
				// Subtracting one maps the clicked row to its index in `list`; the header occupies
				// position 0.
				intent.putExtra("id", list.get(position-1).getOrder_id());
				startActivity(intent);
			}
		});
		// Popup for choosing the reason to cancel an appointment
		pop = new PopupWindow(mContext);
		View popview = getLayoutInflater().inflate(R.layout.item_deletewindows, null);
		ll_popup = (LinearLayout)popview.findViewById(R.id.ll_popupdelete);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets the outside-touchable setting dismiss the popup on touches
		// outside it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(popview);
		RelativeLayout parent = (RelativeLayout) popview.findViewById(R.id.parentdelete);
		ImageView bt1 = (ImageView) popview.findViewById(R.id.imgone);
		ImageView bt2 = (ImageView) popview.findViewById(R.id.imgtwo);
		ImageView bt3 = (ImageView) popview.findViewById(R.id.imgthree);
		ImageView bt4 = (ImageView) popview.findViewById(R.id.imgfour);
		ImageView bt5 = (ImageView) popview.findViewById(R.id.imgdelete);
		final TextView tv1 = (TextView) popview.findViewById(R.id.tvone);
		final TextView tv2 = (TextView) popview.findViewById(R.id.tvtwo);
		final TextView tv3 = (TextView) popview.findViewById(R.id.tvthree);
		final TextView tv4 = (TextView) popview.findViewById(R.id.tvfour);
		// Tapping the popup's backdrop closes it without sending anything.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Each of the four reason buttons sends cancel operation "2" with the selected row's order
		// id and the text beside that button as the reason. It then removes the row locally
		// without waiting for the server; the id is read before the removal, so this order of
		// steps matters.
		bt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getyu("2",list.get(pos).getOrder_id(),tv1.getText().toString());
				list.remove(pos);
				yuadapter.notifyDataSetChanged();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getyu("2",list.get(pos).getOrder_id(),tv2.getText().toString());
				list.remove(pos);
				yuadapter.notifyDataSetChanged();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getyu("2",list.get(pos).getOrder_id(),tv3.getText().toString());
				list.remove(pos);
				yuadapter.notifyDataSetChanged();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getyu("2",list.get(pos).getOrder_id(),tv4.getText().toString());
				list.remove(pos);
				yuadapter.notifyDataSetChanged();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Closes the popup without cancelling anything.
		bt5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}
	/**
	 * One click handler for every control, dispatched on the view id.
	 */
	private View.OnClickListener mListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvyu:
				// Appointments tab
				list.clear();
				startProgressDialog("\u52a0\u8f7d\u4e2d");
				type="2";
				page = 1;
				lyorder.setVisibility(View.GONE);
				yushow.setVisibility(View.VISIBLE);
				tvyu.setBackgroundResource(R.drawable.leftpress);
				tvyu.setTextColor(getResources().getColor(R.color.lan));
				tvorder.setBackgroundResource(R.drawable.right);
				tvorder.setTextColor(getResources().getColor(R.color.white));
				lyzhuang.setVisibility(View.GONE);
				getorder("");
				// Notifying right away shows the cleared list empty while the request is running.
				yuadapter.notifyDataSetChanged();
				break;
			case R.id.tvorder:
				list.clear();
				// Orders tab
				type = "1";
				startProgressDialog("\u52a0\u8f7d\u4e2d");
				page = 1;
				getorder("");
				oadapter.notifyDataSetChanged();
				tvorder.setBackgroundResource(R.drawable.rightpress);
				tvorder.setTextColor(getResources().getColor(R.color.lan));
				tvyu.setBackgroundResource(R.drawable.left);
				tvyu.setTextColor(getResources().getColor(R.color.white));
				lyorder.setVisibility(View.VISIBLE);
				yushow.setVisibility(View.GONE);
				lyzhuang.setVisibility(View.GONE);
				break;
			// Each filter tab sets its status code, highlights its own label and icon, greys the
			// other two, and reloads from page 1.
			case R.id.noprice:
			list.clear();
			startProgressDialog("\u52a0\u8f7d\u4e2d");
			page = 1;
			status = "2";
			tvwei.setTextColor(getResources().getColor(R.color.lan));
			imgwei.setImageResource(R.drawable.pressnormal);
			tvyi.setTextColor(getResources().getColor(R.color.tvhei));
			imgyi.setImageResource(R.drawable.press);
			tvall.setTextColor(getResources().getColor(R.color.tvhei));
			imgall.setImageResource(R.drawable.press);
			getorder("");
			oadapter.notifyDataSetChanged();
			break;
			case R.id.goprice:
				list.clear();
				page = 1;
				startProgressDialog("\u52a0\u8f7d\u4e2d");
				status="3";
				tvyi.setTextColor(getResources().getColor(R.color.lan));
				imgyi.setImageResource(R.drawable.pressnormal);
				tvwei.setTextColor(getResources().getColor(R.color.tvhei));
				imgwei.setImageResource(R.drawable.press);
				tvall.setTextColor(getResources().getColor(R.color.tvhei));
				imgall.setImageResource(R.drawable.press);
				getorder("");
				oadapter.notifyDataSetChanged();
				break;
			case R.id.allprice:
				list.clear();
				startProgressDialog("\u52a0\u8f7d\u4e2d");
				page = 1;
				status = "1";
				tvall.setTextColor(getResources().getColor(R.color.lan));
				imgall.setImageResource(R.drawable.pressnormal);
				tvyi.setTextColor(getResources().getColor(R.color.tvhei));
				imgyi.setImageResource(R.drawable.press);
				tvwei.setTextColor(getResources().getColor(R.color.tvhei));
				imgwei.setImageResource(R.drawable.press);
				getorder("");
				break;
			// lyzhuang is the status-picker overlay: tapping `layout` shows it and tapping the
			// overlay hides it.
			case R.id.lyzhuang:
				lyzhuang.setVisibility(View.GONE);
				break;
			case R.id.layout:
				lyzhuang.setVisibility(View.VISIBLE);
				break;
			case R.id.imger:
				intent = new Intent(mContext,OrderVerifyActivity.class);
				startActivity(intent);
				break;
			// The label changes at once, but getstatus calls showStatus from both of its
			// callbacks, so the label falls back to the stored code unless the server accepts the
			// new one.
			case R.id.tvxian:
				tvtext.setText("\u95f2");
				lyzhuang.setVisibility(View.GONE);
				getstatus("2");
				break;
			case R.id.tvmang:
				tvtext.setText("\u5fd9");
				lyzhuang.setVisibility(View.GONE);
				getstatus("1");
				break;
			case R.id.tvxiu:
				tvtext.setText("\u4f11");
				lyzhuang.setVisibility(View.GONE);
				getstatus("3");
				break;
			// Logout runs only after the confirmation dialog's positive button; the negative
			// button just closes the dialog.
			case R.id.btntui:
				AlertDialog.Builder deleteDialog=new AlertDialog.Builder(ZiOrderActivity.this);
				deleteDialog.setMessage("\u786e\u8ba4\u5c06\u9000\u51fa\u767b\u5f55");
				deleteDialog.setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getExitRequest();
					}
				});
				deleteDialog.setNegativeButton("\u53d6\u6d88", null);
				deleteDialog.create().show();
				break;
			}
		}
	};
	// Logs out on the server and clears the stored login data
	private void getExitRequest(){
		// Sends the stored push token and child id to the logout endpoint; the dialog shown here
		// is dismissed in both callbacks.
		startProgressDialog("\u6b63\u5728\u9000\u51fa\u767b\u5f55");
		NetWorkStub stub = new NetWorkBuilder();
		mBaseBeanRequestExit = new GsonPostRequest<LogoutBaseBean>
		("http://203.0.113.10/business_api/index.php/login_out",LogoutBaseBean.class, stub.getLoginOut(Utils.getToken(mContext),"",Utils.getUserChildId(mContext)), new Response.Listener<LogoutBaseBean>() {
			
			@Override
			public void onResponse(LogoutBaseBean result) {
				stopProgressDialog();
				try {
					// Any result other than "1", including null or empty, shows the server
					// message; an exception thrown while handling the reply shows a fixed toast
					// instead.
					if(result.getResult() == null || result.getResult().equals("") || !result.getResult().equals("1")){
						Utils.toast(mContext,result.getMsg().toString());
					}else{
						Utils.toast(mContext,"\u9000\u51fa\u767b\u5f55\u6210\u529f");
						// On success, it clears the stored ids, password, login flag and the three
						// badge counts, opens the login screen, and broadcasts an exit action so
						// other listening screens can close before this one finishes.
						Utils.saveUserId(mContext,"");
						Utils.saveUserChildId(mContext, "");
						Utils.saveIsLogin(mContext, false);
						Utils.saveNum(mContext,"");
						Utils.savePass(mContext, "");
						Utils.saveBookcount(mContext,0);
						Utils.saveYuyuecount(mContext,0);
						Utils.saveMessagecount(mContext,0);
						intent = new Intent(mContext,LoginActivity.class);
						startActivity(intent);
						Intent exitIntent = new Intent();
						exitIntent.setAction("MainActivity.exitBroadcastReceiver");
						mContext.sendBroadcast(exitIntent);
						finish();
					}
				} catch (Exception e) {
					Utils.toast(mContext,"\u89e3\u6790\u5931\u8d25,\u8bf7\u91cd\u8bd5");
				}
			}
		}, new Response.ErrorListener() {

			
			public void onErrorResponse(VolleyError error) {
				stopProgressDialog();
				MyVolleyError aMyVolleyError = new MyVolleyError();
				Utils.toast(mContext,aMyVolleyError.getError(error));
			}
		});
		mBaseBeanRequestExit.setTag(TAG_LOGIN_EXIT);
		mVolleyQueue.add(mBaseBeanRequestExit);
	}
	/**
	 * Posts the current type, status, user id and page number. In the response, result "1" means
	 * success: page "1" replaces `list`, and any other value, including the empty string used on
	 * tab switches, appends. The response also sets the load-more switch, the business status and
	 * both adapters.
	 */
	public void getorder(String pageNum){
		String uid = Utils.getUserId(mContext);
		NetWorkStub stub = new NetWorkBuilder();
		mBaseBeanRequest = new GsonPostRequest<Getorder>("http://203.0.113.10/business_api/index.php/business_order_list",Getorder.class,
		stub.getbusinessorderlist(type, status, uid,pageNum),  new Response.Listener<Getorder>() {

			@Override
			public void onResponse(Getorder result) {
				// Both lists stop their refresh and load-more indicators, because either one may
				// be the visible list.
				stopProgressDialog();
				ordershow.stopLoadMore();
				ordershow.stopRefresh();
				yushow.stopLoadMore();
				yushow.stopRefresh();
				try {
					if (result.getResult() != null && !result.getResult().equals("") &&result.getResult().equals("1")) {
						// The empty-data toast appears only on the first page; an empty later page
						// just turns load-more off.
						if (page == 1 && result.getData().getOrder_list().size() == 0) {
							Utils.toast(ZiOrderActivity.this, "\u6682\u65e0\u6570\u636e");
						}
						if (list == null){
							list = result.getData().getOrder_list();
							oadapter.notifyDataSetChanged();
							yuadapter.notifyDataSetChanged();
						}
						// Page "1" replaces the list, any other page appends to it
						if (pageNum != null && pageNum.equals("1")) {
							list = result.getData().getOrder_list();
						} else {
							if (list == null) {
								list = new ArrayList<Orderlist>();
							}
							list.addAll(result.getData().getOrder_list());
						}
						// A full page of 10 means more may follow
						if(result.getData() != null && result.getData().getOrder_list().size() >= 10) {
							ordershow.setPullLoadEnable(true);
							yushow.setPullLoadEnable(true);
						}else {
							ordershow.setPullLoadEnable(false);
							yushow.setPullLoadEnable(false);
						}
						// The list reply also carries the business status, so `id` and the label
						// are refreshed on every successful load.
						id = result.getData().getBusiness_status();
						if(id.equals("1")){
							tvtext.setText("\u5fd9");
						}else if(id.equals("2")){
							tvtext.setText("\u95f2");
						}else if(id.equals("3")){
							tvtext.setText("\u4f11");
						}
						// Both adapters are notified because they share `list` and either may be
						// visible.
						oadapter.notifyDataSetChanged();
						yuadapter.notifyDataSetChanged();
					} else {
						Utils.toast(mContext, result.getMsg().toString());
					}
				} catch (Exception e) {
					Utils.toast(mContext, result.getMsg());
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
		// Tagged so onDestroy can cancel an unfinished list load.
		mBaseBeanRequest.setTag(TAG_LOGIN);
		mVolleyQueue.add(mBaseBeanRequest);
		
	}
	// Confirms or cancels an appointment
	public void getyu(String operation,String id,String yuanyin){
		startProgressDialog("\u52a0\u8f7d\u4e2d");
		String uid = Utils.getUserId(mContext);
		NetWorkStub stub = new NetWorkBuilder();
		mBaseBean = new GsonPostRequest<GetBaseBean>("http://203.0.113.10/business_api/index.php/appointment_operation",GetBaseBean.class,
		stub.getappointmentoperation(operation, id, uid, "", yuanyin),  new Response.Listener<GetBaseBean>() {

			@Override
			public void onResponse(GetBaseBean result) {
				try {
					if (result.getResult() != null && !result.getResult().equals("") &&result.getResult().equals("1")) {
						stopProgressDialog();
					} else {
						stopProgressDialog();
						Utils.toast(mContext, result.getMsg().toString());
					}
				} catch (Exception e) {
					stopProgressDialog();
					Utils.toast(mContext, result.getMsg());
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
		// mBaseBean is reused by getstatus, so this field holds whichever of the two requests was
		// built last; both share the same cancel tag.
		mBaseBean.setTag(TAG);
		mVolleyQueue.add(mBaseBean);
	}

	// Sends the business status (busy, free, closed)
	public void getstatus(final String businessStatus){
		startProgressDialog("\u52a0\u8f7d\u4e2d");
		String uid = Utils.getUserId(mContext);
		NetWorkStub stub = new NetWorkBuilder();
		mBaseBean = new GsonPostRequest<GetBaseBean>("http://203.0.113.10/business_api/index.php/business_status",GetBaseBean.class,
		stub.getbusinessstatus(uid, businessStatus), new Response.Listener<GetBaseBean>() {

			@Override
			public void onResponse(GetBaseBean result) {
				stopProgressDialog();
				try {
					if (result.getResult() != null && !result.getResult().equals("") &&result.getResult().equals("1")) {
						id = businessStatus;
					} else {
						Utils.toast(mContext, result.getMsg().toString());
					}
				} catch (Exception e) {
					Utils.toast(mContext, result.getMsg());
				}
				showStatus();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				MyVolleyError aMyVolleyError = new MyVolleyError();
				Utils.toast(mContext, aMyVolleyError.getError(error));
				stopProgressDialog();
				showStatus();
			}
		});
		mBaseBean.setTag(TAG);
		mVolleyQueue.add(mBaseBean);
	
	}
	/**
	 * Row adapter for orders; getItem and getItemId both return the position, and getView reuses
	 * row views through a ViewHolder stored in the view's tag.
	 */
	class OrderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.orderitem, null);
				holder = new ViewHolder();
				holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
				holder.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
				holder.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
				holder.tvlei= (TextView) convertView.findViewById(R.id.tvlei);
				holder.tvfish = (TextView) convertView.findViewById(R.id.tvfish);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvname.setText(list.get(position).getOrder_number());
			holder.tvprice.setText(list.get(position).getOrder_price()+"\u5143");
			holder.tvtime.setText(Utils.timet(list.get(position).getOrder_creat_time()));
			// Rows flagged "1" for being read by the child account get the tvlei colour; any other
			// value gets heihei.
			if(list.get(position).getIs_read_business_child_id().equals("1")){
				// Already read
				holder.tvname.setTextColor(getResources().getColor(R.color.tvlei));
			}else{
				holder.tvname.setTextColor(getResources().getColor(R.color.heihei));
			}
			// Clean-type codes "1", "2" and "3" each select their own label; the appointments
			// adapter maps the same codes with trailing padding.
			if(list.get(position).getClean_type().equals("1")){
				holder.tvlei.setText("\u84b8\u6c7d\u6d17");
			}else if(list.get(position).getClean_type().equals("2")){
				holder.tvlei.setText("\u7cbe   \u6d17");
			}else if(list.get(position).getClean_type().equals("3")){
				holder.tvlei.setText("\u666e\u901a\u6c34\u6d17");
			}
			// An appointment id of "1" or "0" picks one of two labels; null skips the label.
			if(list.get(position).getAppointment_id()!= null ){
				if(list.get(position).getAppointment_id().equals("1")){
					holder.tvfish.setText("\u9884\u7ea6");
				}else if(list.get(position).getAppointment_id().equals("0")){
					holder.tvfish.setText("\u7acb\u5373\u6d17");
				}
			}
			return convertView;
		}
		class ViewHolder{
			private TextView tvname,tvtime,tvprice,tvlei,tvfish;
		}
		
	}
	
	/**
	 * Row adapter for appointments, with the same position-based getItem and getItemId as the
	 * order adapter.
	 */
	class YuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.yuitem, null);
				holder = new ViewHolder();
				holder.yuname = (TextView) convertView.findViewById(R.id.yuname);
				holder.yutime = (TextView) convertView.findViewById(R.id.yutime);
				holder.yuprice = (TextView) convertView.findViewById(R.id.yuprice);
				holder.yulei= (TextView) convertView.findViewById(R.id.yulei);
				holder.btnyu = (Button) convertView.findViewById(R.id.btnyu);
				holder.btndelete = (Button) convertView.findViewById(R.id.btndelete);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.yuname.setText(list.get(position).getOrder_number());
			holder.yuprice.setText(list.get(position).getOrder_price()+"\u5143");
			holder.yutime.setText(Utils.timet(list.get(position).getOrder_creat_time()));
			if(list.get(position).getClean_type().equals("1")){
				holder.yulei.setText("\u84b8\u6c7d\u6d17   ");
			}else if(list.get(position).getClean_type().equals("2")){
				holder.yulei.setText("\u7cbe   \u6d17   ");
			}else if(list.get(position).getClean_type().equals("3")){
				holder.yulei.setText("\u666e\u901a\u6c34\u6d17   ");
			}
			// Status "2" hides the confirm button and styles the other button grey; status "1"
			// shows the confirm button and the cancel style.
			if(list.get(position).getAppointment_status()!= null ){
				if(list.get(position).getAppointment_status().equals("2")){
					holder.btnyu.setVisibility(View.GONE);
					holder.btndelete.setText("\u7b49\u5f85\u4ed8\u6b3e");
					holder.btndelete.setTextColor(getResources().getColor(R.color.hui));
					holder.btndelete.setBackgroundResource(R.drawable.writebutton);
				}else if(list.get(position).getAppointment_status().equals("1")){
					holder.btnyu.setVisibility(View.VISIBLE);
					holder.btndelete.setText("\u53d6\u6d88\u9884\u7ea6");
					holder.btndelete.setTextColor(getResources().getColor(R.color.hong));
					holder.btndelete.setBackgroundResource(R.drawable.yuyuebutton);
				}
			}
			final ViewHolder finalHolder = holder;
			// Listeners are re-attached on every bind so each one captures the position of the row
			// it is currently showing.
			holder.btndelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Show the cancel reason popup for this appointment
					pos = position;
					// The slide-in animation runs on the popup content, and the popup is anchored
					// to the bottom of the root view.
					ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
			});
			// Confirm updates the row's widgets and sets the item's status to "2" before sending
			// operation "1", so a later rebind shows the waiting state without a reload.
			holder.btnyu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finalHolder.btnyu.setVisibility(View.GONE);
					finalHolder.btndelete.setText("\u7b49\u5f85\u4ed8\u6b3e");
					finalHolder.btndelete.setTextColor(getResources().getColor(R.color.hui));
					finalHolder.btndelete.setBackgroundResource(R.drawable.writebutton);
					list.get(position).setAppointment_status("2");
					getyu("1",list.get(position).getOrder_id(),"");
				}
			});
			return convertView;
		}
		class ViewHolder{
			private TextView yuname,yutime,yuprice,yulei;
			private Button btnyu,btndelete;
		}
		
	}
	/**
	 * Switches to the appointments tab, as the tab click does, but requests page "1", so the
	 * response replaces `list` instead of appending.
	 */
	public class YuYueBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			list.clear();
			startProgressDialog("\u52a0\u8f7d\u4e2d");
			type="2";
			page = 1;
			lyorder.setVisibility(View.GONE);
			yushow.setVisibility(View.VISIBLE);
			tvyu.setBackgroundResource(R.drawable.leftpress);
			tvyu.setTextColor(getResources().getColor(R.color.lan));
			tvorder.setBackgroundResource(R.drawable.right);
			tvorder.setTextColor(getResources().getColor(R.color.white));
			lyzhuang.setVisibility(View.GONE);
			getorder(page+"");
			yuadapter.notifyDataSetChanged();
		}
	}
	/**
	 * Shows the imgCircleyu badge while the stored book count is above zero.
	 */
	public class OrderNumBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Utils.getBookcount(mContext)>0){
				imgCircleyu.setVisibility(View.VISIBLE);
			}else{
				imgCircleyu.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Shows the imgCircleorder badge while the stored appointment count is above zero.
	 */
	public class YuYueNumBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Utils.getYuyuecount(mContext)>0){
				imgCircleorder.setVisibility(View.VISIBLE);
			}else{
				imgCircleorder.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Registers the appointment and badge count receivers.
	 */
	private void registBroadCast(){
		broadcastReceiver = new YuYueBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MainActivity.OrderFragment.Yuyue");
		registerReceiver(broadcastReceiver, intentFilter);
		
		orderNumbroadcastReceiver = new OrderNumBroadcastReceiver();
		IntentFilter orderNumintentFilter = new IntentFilter();
		orderNumintentFilter.addAction("MainActivity.OrderFragment.OrderNum");
		registerReceiver(orderNumbroadcastReceiver, orderNumintentFilter);
		
		yuyueNumbroadcastReceiver = new YuYueNumBroadcastReceiver();
		IntentFilter yuyueNumintentFilter = new IntentFilter();
		yuyueNumintentFilter.addAction("MainActivity.OrderFragment.YuyueNum");
		registerReceiver(yuyueNumbroadcastReceiver, yuyueNumintentFilter);
		
	}
	/**
	 * Shows the business status the server holds, again after a failed change.
	 */
	private void showStatus() {
		if(id.equals("1")){
			tvtext.setText("\u5fd9");
		}else if(id.equals("2")){
			tvtext.setText("\u95f2");
		}else if(id.equals("3")){
			tvtext.setText("\u4f11");
		}
	}
	/**
	 * Shows the loading dialog.
	 */
	private void startProgressDialog(String msg) {
		if (sProgDialog == null) {
			sProgDialog = ProgDialog.createDialog(mContext);
			sProgDialog.setMessage(msg+"...");
		}
		sProgDialog.show();
	}

	/**
	 * Hides the loading dialog.
	 */
	private void stopProgressDialog() {
		// Clearing the field lets the next start create a dialog with its own message; with no
		// dialog, this does nothing.
		if (sProgDialog != null) {
			sProgDialog.dismiss();
			sProgDialog =null;
		}
	}
	/**
	 * Pull to refresh and load more callbacks.
	 */
	private XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			page = 1;
			getorder(page+"");
		}
		@Override
		public void onLoadMore() {
			page++;
			getorder(page+"");
		}
	};

	/**
	 * Back pressed twice within two seconds exits the app.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(System.currentTimeMillis() - sExitTime > 2000){
				Utils.toast(mContext,"\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f");
				sExitTime = System.currentTimeMillis();
			}else{
				Intent mIntent = new Intent("TAG_LOGIN_EXIT");
				mContext.sendBroadcast(mIntent);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns the installed version name.
	 */
	private String getVersionName() {
		// Reads this package's own versionName from the package manager; a lookup failure is only
		// printed.
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}
	/**
	 * Asks the server whether a newer version exists.
	 */
	private void getVersionRequest(){
		NetWorkStub stub = new NetWorkBuilder();
		mBaseBeanRequestVersion = new GsonPostRequest<VersionUpdateBaseBean>
		("http://203.0.113.10/business_api/index.php/banbengengxin",VersionUpdateBaseBean.class, stub.getVersionUpdate(version), new Response.Listener<VersionUpdateBaseBean>() {
			
			@Override
			public void onResponse(VersionUpdateBaseBean result) {
				try {
					if(result.getResult() != null && result.getResult().equals("1")){
						Utils.saveIsCheck(mContext,true);
						if(result.getData() != null && result.getData().getAppUrl() != null && result.getData().getAppUrl().length() > 0){
							upDateVersion(result.getData());
						}
					}
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {

			
			public void onErrorResponse(VolleyError error) {
				stopProgressDialog();
			}
		});
		mBaseBeanRequestVersion.setTag(TAG_VERSION_UPDATE);
		mVolleyQueue.add(mBaseBeanRequestVersion);
	}
	/**
	 * Offers the update; type "1" makes the dialog not cancelable.
	 */
	private void upDateVersion(final VersionUpdateBean versionInfo){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("\u7248\u672c\u66f4\u65b0");
		
		if(versionInfo.getType() != null && versionInfo.getType().equals("1")){
			builder.setCancelable(false);
		}
		// Starts the download service
		builder.setNegativeButton("\u7acb\u5373\u66f4\u65b0", new android.content.DialogInterface.OnClickListener() {
					
					
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
						Intent intent = new Intent(); 
						intent.putExtra("url",versionInfo.getAppUrl());
						intent.setClass(mContext, UpdateService.class);
						mContext.startService(intent);
					}
				});
		
		builder.setPositiveButton("\u4e0b\u6b21\u518d\u8bf4", new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		// The dialog is shown only if this activity is not already finishing.
		if (!isFinishing()) {
			noticeDialog.show();
		}
	}
	/**
	 * Registers for push and stores the push token.
	 */
	private void getToken(){
		XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
			
			@Override
			public void onSuccess(Object data, int flag) {
				mToken = data.toString();
				Utils.saveToken(mContext,mToken);
				sendToken();
			}
			
			@Override
			public void onFail(Object data, int errCode, String msg) {
				Utils.toast(mContext,msg+"");
			}
		});
	}
	/**
	 * Sends the push token to the server.
	 */
	private void sendToken(){
		// The token is sent only when a user id is stored and the login flag is true; a reply
		// other than "1" shows the server message.
		if(Utils.getUserId(mContext) != null && !Utils.getUserId(mContext).equals("") && Utils.getIsLogin(mContext)){
			NetWorkStub stub = new NetWorkBuilder();
			mBaseBeanRequestToken = new GsonPostRequest<UpdateTokenBaseBean>
			("http://203.0.113.10/business_api/index.php/update_token",UpdateTokenBaseBean.class, stub.getTokenUpdate(Utils.getToken(mContext),"",Utils.getUserChildId(mContext)), new Response.Listener<UpdateTokenBaseBean>() {
				
				@Override
				public void onResponse(UpdateTokenBaseBean result) {
					try {
						if(result.getResult() == null || result.getResult().equals("") || !result.getResult().equals("1")){
							Utils.toast(mContext,result.getMsg().toString());
						}
					} catch (Exception e) {
						Utils.toast(mContext,"\u89e3\u6790\u5931\u8d25,\u8bf7\u91cd\u8bd5");
					}
				}
			}, new Response.ErrorListener() {

				
				public void onErrorResponse(VolleyError error) {
					MyVolleyError aMyVolleyError = new MyVolleyError();
					Utils.toast(mContext,aMyVolleyError.getError(error));
				}
			});
			mBaseBeanRequestToken.setTag(TAG_TOKEN_UPDATE);
			mVolleyQueue.add(mBaseBeanRequestToken);
		}
	}
	@Override
	public void onDestroy() {
		if(mVolleyQueue != null){
			mVolleyQueue.cancelAll(TAG_LOGIN);
			mVolleyQueue.cancelAll(TAG);
			mVolleyQueue.cancelAll(TAG_VERSION_UPDATE);
		}
		if(broadcastReceiver != null){
			unregisterReceiver(broadcastReceiver);
		}
		if(orderNumbroadcastReceiver != null){
			unregisterReceiver(orderNumbroadcastReceiver);
		}
		if(yuyueNumbroadcastReceiver != null){
			unregisterReceiver(yuyueNumbroadcastReceiver);
		}
		stopProgressDialog();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// Push registration runs on every resume while a child id is stored and the user is logged
		// in, so the server receives the current token each time.
		if(Utils.getUserChildId(mContext) != null && Utils.getUserChildId(mContext).length() > 0 && Utils.getIsLogin(mContext)){
			getToken();
		}
		super.onResume();
	}
}

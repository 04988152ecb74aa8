/*
 * Shows a business user's orders and appointments in two list views that share one list of
 * Orderlist rows, and lets the user accept or decline appointments and change a business status
 * label. Tab clicks, filter clicks, pull-to-refresh, load-more and an incoming broadcast all set
 * the shared type, status and page fields and then call getorder. Its Volley response replaces or
 * extends the list and redraws both adapters. The appointment adapter records the tapped row in
 * pos and opens a popup whose buttons call getyu for that row; status taps call getstatus, which
 * writes id and redraws the label through showStatus. Receivers registered in onCreateView are
 * unregistered in onDestroy.
 */
package com.jalmetor.hemabusiness.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.jalmetor.hemabusiness.activity.OrderAllActivity;
import com.jalmetor.hemabusiness.activity.OrderVerifyActivity;
import com.jalmetor.hemabusiness.bean.GetBaseBean;
import com.jalmetor.hemabusiness.bean.Getorder;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.bean.NetWorkStub;
import com.jalmetor.hemabusiness.bean.Orderlist;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.ProgDialog;
import com.jalmetor.hemabusiness.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends Fragment {

	private LinearLayout noprice, goprice, allprice;
	private XListView ordershow, yushow;
	private LinearLayout lyorder;
	private RequestQueue mVolleyQueue;
	private GsonPostRequest<Getorder> mBaseBeanRequest;
	private GsonPostRequest<GetBaseBean> mBaseBean;
	private OrderAdapter oadapter;
	/**
	 * Single backing list for both adapters; whichever tab is showing, its rows come from here, so
	 * every tab or filter switch clears it before refetching.
	 */
	private List<Orderlist> list;
	/**
	 * One-based page number of the last page requested; reset to 1 on any tab, filter or refresh,
	 * and pre-incremented by load-more.
	 */
	private int page = 1;
	/**
	 * type picks the tab sent to the server ("1" for the orders tab, "2" for the appointments tab)
	 * and status the order filter ("2", "3" or "1" from the three filter buttons); getorder reads
	 * both when it builds its request.
	 */
	private String type = "2", status = "2";
	private Context mContext;
	private YuAdapter yuadapter;
	private TextView tvorder, tvyu, tvwei, tvyi, tvall, tvxian, tvmang, tvxiu,
			tvtext;
	private RelativeLayout lyzhuang;
	private ImageView imgCircleorder,imgCircleyu;
	private LinearLayout layout;
	private YuYueBroadcastReceiver broadcastReceiver;
	private OrderNumBroadcastReceiver orderNumbroadcastReceiver;
	private YuYueNumBroadcastReceiver yuyueNumbroadcastReceiver;
	private ImageView imgwei, imgyi, imgall,imger;
	private Intent intent;
	private ProgDialog sProgDialog;
	private LinearLayout ll_popup;
	/**
	 * Index into list of the appointment row whose cancel button opened the popup; the popup
	 * buttons read it when tapped.
	 */
	private int pos;
	private View parentView;
	private PopupWindow pop = null;
	/**
	 * Order list requests carry TAG_LOGIN and appointment or status requests carry TAG, so
	 * Volley's cancelAll can target either group.
	 */
	private final String TAG_LOGIN = "LOGIN";
	private final String TAG = "TAG";
	/**
	 * Business status code last confirmed by the server, taken from an order list response or a
	 * successful getstatus call; showStatus maps it back onto the label.
	 */
	private String id = "";

	/**
	 * Registers receivers, starts the progress dialog, binds views and adapters, fires the first
	 * order request, then builds the decline popup; the dialog started here is closed by
	 * getorder's response or error listener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_order_fragment,
				container, false);
		mVolleyQueue = MyVolley.getRequestQueue();
		mContext = getActivity();
		// Registering here pairs with onDestroy, which unregisters all three receivers.
		registBroadCast();
		list = new ArrayList<Orderlist>();
		startProgressDialog("加载中");
		noprice = (LinearLayout) view.findViewById(R.id.noprice);
		goprice = (LinearLayout) view.findViewById(R.id.goprice);
		allprice = (LinearLayout) view.findViewById(R.id.allprice);
		lyorder = (LinearLayout) view.findViewById(R.id.lyorder);
		lyzhuang = (RelativeLayout) view.findViewById(R.id.lyzhuang);
		layout = (LinearLayout) view.findViewById(R.id.layout);
		ordershow = (XListView) view.findViewById(R.id.ordershow);
		yushow = (XListView) view.findViewById(R.id.yushow);
		parentView = view.findViewById(R.id.rlfragment);
		imgCircleorder = (ImageView)view.findViewById(R.id.img_circleorder);
		imgCircleyu = (ImageView)view.findViewById(R.id.img_circleyu);
		tvorder = (TextView) view.findViewById(R.id.tvorder);
		tvyu = (TextView) view.findViewById(R.id.tvyu);
		tvwei = (TextView) view.findViewById(R.id.tvwei);
		tvyi = (TextView) view.findViewById(R.id.tvyi);
		tvall = (TextView) view.findViewById(R.id.tvall);
		tvxian = (TextView) view.findViewById(R.id.tvxian);
		tvmang = (TextView) view.findViewById(R.id.tvmang);
		tvxiu = (TextView) view.findViewById(R.id.tvxiu);
		tvtext = (TextView) view.findViewById(R.id.tvtext);
		imgwei = (ImageView) view.findViewById(R.id.imgwei);
		imgyi = (ImageView) view.findViewById(R.id.imgyi);
		imgall = (ImageView) view.findViewById(R.id.imgall);
		imger = (ImageView) view.findViewById(R.id.imger);
		// Both adapters read the outer list field, so a replacement list assigned in getorder is
		// seen by both on the next notifyDataSetChanged.
		oadapter = new OrderAdapter();
		ordershow.setAdapter(oadapter);
		yuadapter = new YuAdapter();
		yushow.setAdapter(yuadapter);
		// Empty page string with a freshly created list: the response takes the append branch in
		// getorder, filling the empty list with the first page for the default type "2" and status
		// "2".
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
		ordershow.setXListViewListener(mListViewListener);
		yushow.setXListViewListener(mListViewListener);
		ordershow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(getActivity(), OrderAllActivity.class);
				// One is subtracted from the click position before indexing list, so a click at
				// position 1 opens the order at index 0.
				intent.putExtra("id", list.get(position - 1).getOrder_id());
				startActivity(intent);
			}
		});
		// The popup is built once per view creation and reused by every row's cancel button.
		pop = new PopupWindow(mContext);
		View view1 = getActivity().getLayoutInflater().inflate(
				R.layout.item_deletewindows, null);
		ll_popup = (LinearLayout) view1.findViewById(R.id.ll_popupdelete);
		pop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with focusable and outside-touchable lets a touch outside
		// the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view1);
		RelativeLayout parent = (RelativeLayout) view1
				.findViewById(R.id.parentdelete);
		ImageView bt1 = (ImageView) view1.findViewById(R.id.imgone);
		ImageView bt2 = (ImageView) view1.findViewById(R.id.imgtwo);
		ImageView bt3 = (ImageView) view1.findViewById(R.id.imgthree);
		ImageView bt4 = (ImageView) view1.findViewById(R.id.imgfour);
		ImageView bt5 = (ImageView) view1.findViewById(R.id.imgdelete);
		final TextView tv1 = (TextView) view1.findViewById(R.id.tvone);
		final TextView tv2 = (TextView) view1.findViewById(R.id.tvtwo);
		final TextView tv3 = (TextView) view1.findViewById(R.id.tvthree);
		final TextView tv4 = (TextView) view1.findViewById(R.id.tvfour);
		// Tapping the surrounding area closes the popup and stops the slide-in animation the
		// cancel button started on ll_popup.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order id is read before list.remove(pos), because removal shifts later rows
				// down; the tapped option's text is sent as the refusal reason with operation "2".
				getyu("2", list.get(pos).getOrder_id(), tv1.getText()
						.toString());
				// The row is dropped locally without waiting for the server; if the request fails,
				// getyu only shows a toast and the row stays removed.
				list.remove(pos);
				yuadapter.notifyDataSetChanged();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getyu("2", list.get(pos).getOrder_id(), tv2.getText()
						.toString());
				list.remove(pos);
				yuadapter.notifyDataSetChanged();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getyu("2", list.get(pos).getOrder_id(), tv3.getText()
						.toString());
				list.remove(pos);
				yuadapter.notifyDataSetChanged();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getyu("2", list.get(pos).getOrder_id(), tv4.getText()
						.toString());
				list.remove(pos);
				yuadapter.notifyDataSetChanged();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// The close icon only dismisses the popup and sends nothing.
		bt5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		return view;
	}

	/**
	 * Pull-to-refresh restarts at page 1, so getorder replaces list; load-more increments page
	 * before building the string, so from page 1 it asks for "2" and appends.
	 */
	private XListView.IXListViewListener mListViewListener = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			page = 1;
			getorder(page + "");
		}

		@Override
		public void onLoadMore() {
			getorder(++page + "");
		}
	};

	// 订单处理
	public void getorder(final String pageNum) {
		// pageNum "1" makes the response replace list; any other value, including the empty string
		// used right after clearing list, appends the returned rows.
		final String uid = Utils.getUserId(getActivity());
		NetWorkStub netWorkStub = new NetWorkBuilder();
		mBaseBeanRequest = new GsonPostRequest<Getorder>(
				"http://203.0.113.10/business_api/index.php/business_order_list", Getorder.class,
				netWorkStub.getbusinessorderlist(type, status, uid, pageNum),
				new Response.Listener<Getorder>() {
					@Override
					public void onResponse(Getorder response) {
						// Every successful network response ends the progress dialog and both
						// lists' refresh and load-more indicators, whatever the result code.
						stopProgressDialog();
						ordershow.stopLoadMore();
						ordershow.stopRefresh();
						yushow.stopLoadMore();
						yushow.stopRefresh();
						try {

							// Only a result of "1" counts as success; anything else toasts the
							// server message and leaves list as it was.
							if (response.getResult() != null
									&& !response.getResult().equals("")
									&& response.getResult().equals("1")) {
								// An empty first page shows a hint toast chosen by type; the empty
								// rows are still applied below, leaving the list empty.
								if (page == 1
										&& response.getData().getOrder_list()
												.size() == 0) {
									if (type.equals("1")) {
										Utils.toast(getActivity(), "万份订单正在赶来中");
									} else if (type.equals("2")) {
										Utils.toast(getActivity(),
												"您还没有预约洗车的客人哟");
									}
								}
								// When list is null it is first taken from this response, before
								// the page branch below runs.
								if (list == null) {
									list = response.getData().getOrder_list();
									oadapter.notifyDataSetChanged();
									yuadapter.notifyDataSetChanged();
								}
								if (pageNum != null && pageNum.equals("1")) {
									list = response.getData().getOrder_list();
								} else {
									if (list == null) {
										list = new ArrayList<Orderlist>();
									}
									list.addAll(response.getData()
											.getOrder_list());
								}

								// Load-more stays enabled only while a page brings at least ten
								// rows: 10 rows enables it, 7 disables it, so a short page marks
								// the end.
								if (response.getData() != null
										&& response.getData().getOrder_list()
												.size() >= 10) {
									ordershow.setPullLoadEnable(true);
									yushow.setPullLoadEnable(true);
								} else {
									ordershow.setPullLoadEnable(false);
									yushow.setPullLoadEnable(false);
								}
								// Each order response also refreshes the business status code and
								// its label; codes other than "1" to "3" leave the label text
								// unchanged.
								id = response.getData().getBusiness_status();
								if (id.equals("1")) {
									tvtext.setText("忙");
								} else if (id.equals("2")) {
									tvtext.setText("闲");
								} else if (id.equals("3")) {
									tvtext.setText("休");
								}

								oadapter.notifyDataSetChanged();
								yuadapter.notifyDataSetChanged();
							} else {
								Utils.toast(getActivity(), response.getMsg()
										.toString());
							}
						} catch (Exception e) {
							// Any exception while reading the response, such as a missing data
							// block, falls back to toasting the server message.
							Utils.toast(getActivity(), response.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Network or parse failures toast the text MyVolleyError derives from the
						// error, then stop the dialog and all list indicators, so none stays
						// spinning.
						MyVolleyError sMyVolleyError = new MyVolleyError();
						Utils.toast(getActivity(),
								sMyVolleyError.getError(error));
						stopProgressDialog();
						ordershow.stopLoadMore();
						ordershow.stopRefresh();
						yushow.stopLoadMore();
						yushow.stopRefresh();
					}	
				});
		mBaseBeanRequest.setTag(TAG_LOGIN);
		mVolleyQueue.add(mBaseBeanRequest);
	}

	/**
	 * Routes every click in the fragment; tab and filter cases clear list, reset page to 1 and
	 * refetch with the new type or status, while the status cases update the label before the
	 * server answers.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvorder:
				// Storing a zero count and then broadcasting OrderNum makes this fragment's
				// OrderNumBroadcastReceiver read zero and hide its dot.
				Utils.saveBookcount(getActivity(), 0);
				Intent intent = new Intent();
				intent.setAction("MainActivity.ReceiveBookInfo");
				getActivity().sendBroadcast(intent);
				Intent intent1 =new Intent();
				intent1.setAction("MainActivity.OrderFragment.OrderNum");
				getActivity().sendBroadcast(intent1);
				// Clearing first means the empty-string request appends onto an empty list rather
				// than onto the previous tab's rows.
				list.clear();
				type = "1";
				startProgressDialog("加载中");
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
			case R.id.tvyu:
				// Storing a zero appointment count before the YuyueNum broadcast makes
				// YuYueNumBroadcastReceiver hide imgCircleorder.
				Utils.saveYuyuecount(getActivity(), 0);
				Intent intent2 = new Intent();
				intent2.setAction("MainActivity.ReceiveYuyueInfo");
				getActivity().sendBroadcast(intent2);
				Intent intent3 =new Intent();
				intent3.setAction("MainActivity.OrderFragment.YuyueNum");
				getActivity().sendBroadcast(intent3);
				list.clear();
				startProgressDialog("加载中");
				type = "2";
				page = 1;
				lyorder.setVisibility(View.GONE);
				yushow.setVisibility(View.VISIBLE);
				tvyu.setBackgroundResource(R.drawable.leftpress);
				tvyu.setTextColor(getResources().getColor(R.color.lan));
				tvorder.setBackgroundResource(R.drawable.right);
				tvorder.setTextColor(getResources().getColor(R.color.white));
				lyzhuang.setVisibility(View.GONE);
				getorder("");
				yuadapter.notifyDataSetChanged();
				break;
			case R.id.noprice:
				// Each filter button sets its own text and icon to the highlighted style and the
				// other two to the plain style, then requests page data for the new status.
				list.clear();
				startProgressDialog("加载中");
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
				startProgressDialog("加载中");
				page = 1;
				status = "3";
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
				startProgressDialog("加载中");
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
			// layout opens the status chooser and a tap on the chooser itself closes it; each
			// status option below also closes it.
			case R.id.layout:
				lyzhuang.setVisibility(View.VISIBLE);
				break;
			case R.id.lyzhuang:
				lyzhuang.setVisibility(View.GONE);
				break;
			case R.id.imger:
				OrderFragment.this.intent = new Intent(getActivity(), OrderVerifyActivity.class);
				startActivity(OrderFragment.this.intent);
				break;
			// The label changes before the request; getstatus then redraws it from id, so with id
			// "1" a tap here shows the new label, and a failed request puts back the label for
			// "1".
			case R.id.tvxian:
				tvtext.setText("闲");
				lyzhuang.setVisibility(View.GONE);
				getstatus("2");
				break;
			case R.id.tvmang:
				tvtext.setText("忙");
				lyzhuang.setVisibility(View.GONE);
				getstatus("1");
				break;
			case R.id.tvxiu:
				tvtext.setText("休");
				lyzhuang.setVisibility(View.GONE);
				getstatus("3");
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Adapter for the orders tab, reading rows straight from the shared list; getItem and
	 * getItemId both return the position itself.
	 */
	class OrderAdapter extends BaseAdapter {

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
			// A row view is inflated and its holder built only when no recycled view is offered; a
			// recycled view reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = getLayoutInflater(getArguments()).inflate(
						R.layout.orderitem, null);
				holder = new ViewHolder();
				holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
				holder.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
				holder.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
				holder.tvlei = (TextView) convertView.findViewById(R.id.tvlei);
				holder.tvfish = (TextView) convertView.findViewById(R.id.tvfish);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvname.setText(list.get(position).getOrder_number());
			holder.tvprice.setText(list.get(position).getOrder_price() + "元");
			holder.tvtime.setText(Utils.timet(list.get(position)
					.getOrder_creat_time()));
			// Rows whose is-read flag equals "1" use one text colour, all others another.
			if (list.get(position).getIs_read_business_id().equals("1")) {
				holder.tvname.setTextColor(getResources().getColor(
						R.color.tvlei));
			} else {
				holder.tvname.setTextColor(getResources().getColor(
						R.color.heihei));
			}
			// Clean types other than "1" to "3" leave the type label text unchanged.
			if (list.get(position).getClean_type().equals("1")) {
				holder.tvlei.setText("蒸汽洗");
			} else if (list.get(position).getClean_type().equals("2")) {
				holder.tvlei.setText("精   洗");
			} else if (list.get(position).getClean_type().equals("3")) {
				holder.tvlei.setText("普通水洗");
			}
			// A null appointment id skips the label entirely; of the non-null values only "1" and
			// "0" set text.
			if (list.get(position).getAppointment_id() != null) {
				if (list.get(position).getAppointment_id().equals("1")) {
					holder.tvfish.setText("预约");
				} else if (list.get(position).getAppointment_id().equals("0")) {
					holder.tvfish.setText("立即洗");
				}
			}
			return convertView;
		}

		class ViewHolder {
			private TextView tvname, tvtime, tvprice, tvlei, tvfish;

		}
	}

	// 预约显示
	class YuAdapter extends BaseAdapter {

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

		/**
		 * position and holder are final so the click listeners below can capture them; the
		 * listeners are set on every bind, replacing those from the view's previous row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater(getArguments()).inflate(
						R.layout.yuitem, null);
				holder = new ViewHolder();
				holder.yuname = (TextView) convertView.findViewById(R.id.yuname);
				holder.yutime = (TextView) convertView.findViewById(R.id.yutime);
				holder.yuprice = (TextView) convertView
						.findViewById(R.id.yuprice);
				holder.yulei = (TextView) convertView.findViewById(R.id.yulei);
				holder.btnyu = (Button) convertView.findViewById(R.id.btnyu);
				holder.btndelete = (Button) convertView
						.findViewById(R.id.btndelete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.yuname.setText(list.get(position).getOrder_number());
			holder.yuprice.setText(list.get(position).getOrder_price() + "元");
			holder.yutime.setText(Utils.timet(list.get(position)
					.getOrder_creat_time()));
			if (list.get(position).getClean_type().equals("1")) {
				holder.yulei.setText("蒸汽洗   ");
			} else if (list.get(position).getClean_type().equals("2")) {
				holder.yulei.setText("精   洗   ");
			} else if (list.get(position).getClean_type().equals("3")) {
				holder.yulei.setText("普通水洗   ");
			}
			// Status "2" hides the accept button and shows a grey waiting label; "1" shows both
			// buttons with a red cancel label; null or other values leave the buttons as they were
			// drawn.
			if (list.get(position).getAppointment_status() != null) {
				if (list.get(position).getAppointment_status().equals("2")) {
					holder.btnyu.setVisibility(View.GONE);
					holder.btndelete.setText("等待付款");
					holder.btndelete.setTextColor(getResources().getColor(
							R.color.hui));
					holder.btndelete
							.setBackgroundResource(R.drawable.writebutton);
				} else if (list.get(position).getAppointment_status()
						.equals("1")) {
					holder.btnyu.setVisibility(View.VISIBLE);
					holder.btndelete.setText("取消预约");
					holder.btndelete.setTextColor(getResources().getColor(
							R.color.hong));
					holder.btndelete
							.setBackgroundResource(R.drawable.yuyuebutton);
				}
			}
			holder.btndelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pos records which row the popup acts on; the popup buttons read
					// list.get(pos) only when tapped.
					pos = position;
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
			});
			holder.btnyu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row switches to the waiting look at once, and the model's status is set
					// to "2" so a later rebind draws the same state; operation "1" with an empty
					// reason is then sent.
					holder.btnyu.setVisibility(View.GONE);
					holder.btndelete.setText("等待付款");
					holder.btndelete.setTextColor(getResources().getColor(
							R.color.hui));
					holder.btndelete
							.setBackgroundResource(R.drawable.writebutton);
					list.get(position).setAppointment_status("2");
					getyu("1", list.get(position).getOrder_id(), "");
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView yuname, yutime, yuprice, yulei;
			private Button btnyu, btndelete;

		}
	}

	/**
	 * Posts an appointment operation for one order; callers pass "1" from the accept button and
	 * "2" from the popup. Success only closes the dialog, failure toasts, and list changes the
	 * caller already made are not undone.
	 */
	public void getyu(final String operation, String order_id, String refuse_reason) {
		startProgressDialog("加载中");
		final String uid = Utils.getUserId(getActivity());
		NetWorkStub netWorkStub = new NetWorkBuilder();
		// mBaseBean is shared with getstatus and holds whichever of the two requests was built
		// last.
		mBaseBean = new GsonPostRequest<GetBaseBean>(
				"http://203.0.113.10/business_api/index.php/appointment_operation", GetBaseBean.class,
				netWorkStub.getappointmentoperation(operation, order_id, uid, "",
						refuse_reason), new Response.Listener<GetBaseBean>() {
					@Override
					public void onResponse(GetBaseBean response) {
						try {
							if (response.getResult() != null
									&& !response.getResult().equals("")
									&& response.getResult().equals("1")) {
								stopProgressDialog();

							} else {
								stopProgressDialog();
								Utils.toast(getActivity(), response.getMsg()
										.toString());
							}
						} catch (Exception e) {
							stopProgressDialog();
							Utils.toast(getActivity(), response.getMsg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyVolleyError sMyVolleyError = new MyVolleyError();
						Utils.toast(getActivity(),
								sMyVolleyError.getError(error));
						stopProgressDialog();
					}
				});
		mBaseBean.setTag(TAG);
		mVolleyQueue.add(mBaseBean);
	}
	/**
	 * Posts a new business status; on success id takes the new code, and in every outcome
	 * showStatus redraws the label from id, restoring the previous status when the change was
	 * refused or failed.
	 */
	public void getstatus(final String businessStatus) {
		startProgressDialog("加载中");
		final String uid = Utils.getUserId(getActivity());
		NetWorkStub netWorkStub = new NetWorkBuilder();
		mBaseBean = new GsonPostRequest<GetBaseBean>(
				"http://203.0.113.10/business_api/index.php/business_status", GetBaseBean.class,
				netWorkStub.getbusinessstatus(uid,businessStatus), new Response.Listener<GetBaseBean>() {
					@Override
					public void onResponse(GetBaseBean response) {
						stopProgressDialog();
						try {
							if (response.getResult() != null
									&& !response.getResult().equals("")
									&& response.getResult().equals("1")) {
								id = businessStatus;
							} else {
								Utils.toast(getActivity(), response.getMsg()
										.toString());
							}
						} catch (Exception e) {
							Utils.toast(getActivity(), response.getMsg());
						}
						showStatus();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MyVolleyError sMyVolleyError = new MyVolleyError();
						Utils.toast(getActivity(),
								sMyVolleyError.getError(error));
						stopProgressDialog();
						showStatus();
					}
				});
		mBaseBean.setTag(TAG);
		mVolleyQueue.add(mBaseBean);
	}

	// 显示服务器上的营业状态，修改失败时恢复原来的状态
	private void showStatus() {
		if (id.equals("1")) {
			tvtext.setText("忙");
		} else if (id.equals("2")) {
			tvtext.setText("闲");
		} else if (id.equals("3")) {
			tvtext.setText("休");
		}
	}

	/**
	 * A dialog is created only when none exists, so the message is set just at creation; a second
	 * call while one is open re-shows the same dialog with its first message.
	 */
	private void startProgressDialog(String msg) {
		if (sProgDialog == null) {
			sProgDialog = ProgDialog.createDialog(getActivity());
			sProgDialog.setMessage(msg + "...");
		}

		sProgDialog.show();

	}

	/**
	 * Nulling the field after dismiss lets the next start create a fresh dialog with its own
	 * message; a stop with no dialog does nothing.
	 */
	private void stopProgressDialog() {
		if (sProgDialog != null) {
			sProgDialog.dismiss();
			sProgDialog = null;
		}
	}

	/**
	 * Registers three receivers on the hosting activity: one switches to the appointments tab, the
	 * other two show or hide the unread dots.
	 */
	private void registBroadCast() {
		broadcastReceiver = new YuYueBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("MainActivity.OrderFragment.Yuyue");
		getActivity().registerReceiver(broadcastReceiver, filter);
		
		orderNumbroadcastReceiver = new OrderNumBroadcastReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("MainActivity.OrderFragment.OrderNum");
		getActivity().registerReceiver(orderNumbroadcastReceiver, filter1);
		
		yuyueNumbroadcastReceiver = new YuYueNumBroadcastReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("MainActivity.OrderFragment.YuyueNum");
		getActivity().registerReceiver(yuyueNumbroadcastReceiver, filter2);
	}

	/**
	 * Must follow registBroadCast and runs from onDestroy; Android throws IllegalArgumentException
	 * when unregistering a receiver that is not registered.
	 */
	public void unregister() {
		getActivity().unregisterReceiver(broadcastReceiver);
		getActivity().unregisterReceiver(orderNumbroadcastReceiver);
		getActivity().unregisterReceiver(yuyueNumbroadcastReceiver);
	}

	/**
	 * Performs the same switch to the appointments tab as the tab click, but requests page "1", so
	 * the response replaces list.
	 */
	public class YuYueBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			list.clear();
			startProgressDialog("加载中");
			type = "2";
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
	 * Shows imgCircleorder when the stored appointment count is positive, reading the count at
	 * receive time.
	 */
	public class YuYueNumBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Utils.getYuyuecount(mContext) > 0) {
				imgCircleorder.setVisibility(View.VISIBLE);
			} else {
				imgCircleorder.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Shows imgCircleyu when the stored book count is positive, reading the count at receive time.
	 */
	public class OrderNumBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Utils.getBookcount(mContext) > 0) {
				imgCircleyu.setVisibility(View.VISIBLE);
			} else {
				imgCircleyu.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are removed before the superclass call, while getActivity still returns the
		// host they were registered on.
		unregister();
		super.onDestroy();
	}

}

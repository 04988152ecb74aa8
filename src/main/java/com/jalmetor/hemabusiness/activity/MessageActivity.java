/*
 * Shows the current user's messages, reloading them from the server each time the page resumes.
 * onResume handles any push-notification click, then calls getMessage, which posts a request on
 * the shared Volley queue behind a progress dialog. On success it replaces the shared list field
 * and sets a new adapter, and both the adapter and the item click listener read that field. The
 * dialog is created lazily and cleared on dismiss, and onDestroy cancels any request still
 * pending.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.bean.GetMessage;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.Message;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.bean.NetWorkStub;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.ProgDialog;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息页
 *
 */
public class MessageActivity extends Activity {

	private ImageView messageback;
	private Context mContext;
	private RequestQueue mVolleyQueue;
	private final String TAG_LOGIN = "LOGIN";
	private ProgDialog sProgDialog;
	private ListView messageshow;
	private GsonPostRequest<GetMessage> mBaseBeanRequest;
	private List<Message> list;
	private MyMessageadapter messageadapter;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		mContext = this;
		setview();
	}

	private void setview() {
		mVolleyQueue = MyVolley.getRequestQueue();
		// Starts empty and is replaced whole by the response's data list in getMessage, so
		// handlers always read the current field rather than a captured list.
		list = new ArrayList<Message>();
		messageback = (ImageView) findViewById(R.id.messageback);
		messageshow = (ListView) findViewById(R.id.messageshow);

		// 点击后退按钮结束当前页
		messageback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageActivity.this.finish();

			}
		});

		messageshow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				intent = new Intent(MessageActivity.this,
						MessageAllActivity.class);
				// Items whose content is an empty string open nothing; otherwise the content
				// travels as the "url" extra with the title beside it.
				if (!list.get(position).getInformation_content().equals("")) {
					intent.putExtra("url", list.get(position)
							.getInformation_content());
					intent.putExtra("title", list.get(position)
							.getInformation_title());
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * 获取消息
	 */
	public void getMessage() {

		// Shown before the request is queued; both the success and the error callbacks dismiss it.
		startProgressDialog("加载中");
		String uid = Utils.getUserId(MessageActivity.this);
		NetWorkStub stub = new NetWorkBuilder();
		mBaseBeanRequest = new GsonPostRequest<GetMessage>("http://203.0.113.10/business_api/index.php/information_list", GetMessage.class,
				stub.getInformationlist(uid),
				new Response.Listener<GetMessage>() {

					@Override
					public void onResponse(GetMessage response) {
						try {
							// Only a result of "1" counts as success; null, empty or any other
							// value shows the server's msg as a toast.
							if (response.getResult() != null
									&& !response.getResult().equals("")
									&& response.getResult().equals("1")) {

								stopProgressDialog();

								// An empty data list still reaches the adapter below, so the old
								// rows are cleared as well as the toast shown.
								if (response.getData().size() == 0) {
									Utils.toast(MessageActivity.this, "暂无数据");
								}
								list = response.getData();
								// A fresh adapter per response makes the ListView read the newly
								// assigned list.
								messageadapter = new MyMessageadapter();
								messageshow.setAdapter(messageadapter);
							} else {
								stopProgressDialog();
								Utils.toast(MessageActivity.this, response
										.getMsg().toString());
							}
						} catch (Exception e) {

						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgressDialog();
						MyVolleyError mye = new MyVolleyError();
						Utils.toast(MessageActivity.this, mye.getError(error));
					}
				});

		// 添加到请求队列
		mBaseBeanRequest.setTag(TAG_LOGIN);
		mVolleyQueue.add(mBaseBeanRequest);

	}

	/**
	 * Reads the outer list field on every call, so rows always reflect the latest response.
	 */
	class MyMessageadapter extends BaseAdapter {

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
			// A row is inflated and its text views cached in a ViewHolder only when there is no
			// recycled view; recycled rows get their holder back from the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.message_item, null);
				holder = new ViewHolder();
				holder.tvmessage = (TextView) convertView
						.findViewById(R.id.tvmessage);
				// 时间
				holder.tvmessagetime = (TextView) convertView
						.findViewById(R.id.tvmessagetime);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvmessage.setText(list.get(position).getInformation_title());
			// The raw time value goes through Utils.times before display.
			holder.tvmessagetime.setText(Utils.times(list.get(position)
					.getInformation_time()));

			return convertView;
		}

		class ViewHolder {
			private TextView tvmessage;
			private TextView tvmessagetime;
		}
	}

	private void startProgressDialog(String str) {

		// The message is set only when the dialog is built, so a second call while one exists
		// shows it again with the first message.
		if (sProgDialog == null) {
			sProgDialog = ProgDialog.createDialog(this);
			sProgDialog.setMessage(str + "...");
		}
		sProgDialog.show();

	}

	private void stopProgressDialog() {
		if (sProgDialog != null) {
			sProgDialog.dismiss();
			// Clearing the field lets the next start build a new dialog and makes repeated stops
			// do nothing.
			sProgDialog = null;
		}
	}

	@Override
	protected void onResume() {

		// Runs on every return to the page, so the list is fetched again each time via getMessage
		// at the end.
		super.onResume();
		XGPushClickedResult click = XGPushManager
				.onActivityStarted(MessageActivity.this);
		if (click != null) {

			String customContent = click.getCustomContent();
			if (customContent != null && customContent.length() != 0) {

				// A push click carrying non-empty custom content resets the saved message count to
				// 0 and broadcasts an action for any receiver listening for it.
				Utils.saveMessagecount(mContext, 0);
				// 发送广播
				Intent intent = new Intent();
				intent.setAction("HomeMapActivity.ReceiveInfo");
				sendBroadcast(intent);

			}
		}
		// 刷新数据
		getMessage();

	}

	@Override
	protected void onDestroy() {
		if (mBaseBeanRequest != null) {
			// Cancelling keeps Volley from delivering a response to this destroyed activity.
			mBaseBeanRequest.cancel();
		}
		stopProgressDialog();
		super.onDestroy();
	}

}

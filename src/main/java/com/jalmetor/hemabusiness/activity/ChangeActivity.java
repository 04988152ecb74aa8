/*
 * Lets a user change a password. The click listener checks the four input fields in a fixed order
 * and only calls changePassword when every check passes. changePassword shows a progress dialog,
 * hashes the old, new and confirmation passwords with MD5Factory, builds a POST body through
 * NetWorkBuilder and adds a tagged Volley request to the shared queue. Both response listeners
 * close the dialog and show a toast, and a success also finishes the screen. mProgDialog and
 * mRequest are shared between these callbacks and onDestroy, which cancels any pending request and
 * closes the dialog.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.content.Context;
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
import com.jalmetor.hemabusiness.bean.NetWorkStub;
import com.jalmetor.hemabusiness.utils.MD5Factory;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.ProgDialog;

public class ChangeActivity extends Activity {
	private ImageView changeback;
	private EditText cnum;
	private EditText cold;
	private EditText cnew;
	private EditText cright;
	private Button btnchange;
	private Context mContext;
	private ProgDialog mProgDialog;
	private RequestQueue mVolleyQueue;
	/**
	 * Holds the most recent request so onDestroy can cancel it; each submit replaces it.
	 */
	private GsonPostRequest<GetBaseBean> mRequest;
	/**
	 * Attached to every request this screen adds to the queue.
	 */
	private final String TAG = "TAG";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change);
		setview();

	}

	/** 初始化view **/
	private void setview() {
		mContext = this;
		// A shared queue from MyVolley rather than one created per screen.
		mVolleyQueue = MyVolley.getRequestQueue();
		changeback = (ImageView) findViewById(R.id.changeback);
		cnum = (EditText) findViewById(R.id.cnum);
		cold = (EditText) findViewById(R.id.cold);
		cnew = (EditText) findViewById(R.id.cnew);
		cright = (EditText) findViewById(R.id.cright);
		btnchange = (Button) findViewById(R.id.btnchange);
		changeback.setOnClickListener(mListener);
		btnchange.setOnClickListener(mListener);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.changeback:
				finish();
				break;
			case R.id.btnchange:
				String num = cnum.getText().toString();
				String old = cold.getText().toString();
				String pwd = cnew.getText().toString();
				String right = cright.getText().toString();
				// Checks run top to bottom and only the first failure is shown; for example,
				// "abcd" typed twice passes the match check but fails the length check because 4 <
				// 5, while lengths 5 through 18 are accepted.
				if (num.equals("")) {
					Utils.toast(mContext, "账号不能为空");
				} else if (old.equals("")) {
					Utils.toast(mContext, "原密码不能为空");
				} else if (pwd.equals("")) {
					Utils.toast(mContext, "新密码不能为空");
				} else if (right.equals("")) {
					Utils.toast(mContext, "请确认密码");
				} else if (!pwd.equals(right)) {
					Utils.toast(mContext, "两次密码不同");
				} else if (right.length() < 5 || right.length() > 18) {
					Utils.toast(mContext, "密码长度不对");
				} else {
					changePassword(num, old, pwd, right);
				}
				break;
			}

		}
	};

	/** 网络请求 **/
	public void changePassword(String num, String old, String pwd, String right) {
		// The dialog is shown before the request is queued; every branch of both listeners below
		// dismisses it.
		startProgressDialog("加载中");
		String uid = Utils.getUserId(mContext);
		MD5Factory oldFactory = new MD5Factory(old);
		oldFactory.digestStr();
		// Each MD5Factory result is lowercased, so the server always receives the same letter case
		// for a digest.
		String md5Old = oldFactory.getResult().toLowerCase();
		MD5Factory newFactory = new MD5Factory(pwd);
		newFactory.digestStr();
		String md5New = newFactory.getResult().toLowerCase();
		MD5Factory rightFactory = new MD5Factory(right);
		rightFactory.digestStr();
		String md5Right = rightFactory.getResult().toLowerCase();
		NetWorkStub stub = new NetWorkBuilder();
		// 新建GsonPostRequest对象，因为是Post请求，所以要多传一个RequestBody进去
		mRequest = new GsonPostRequest<GetBaseBean>(
				"http://203.0.113.10/business_api/index.php/update_password",
				GetBaseBean.class, stub.getupdatepassword(uid, num,
				md5Old, md5New, md5Right),
				new Response.Listener<GetBaseBean>() {
					public void onResponse(GetBaseBean response) {

						try {
							// 在这里验证结果，如果是1则是修改成功
							if (response.getResult() != null
									&& !response.getResult().equals("")
									&& response.getResult().equals("1")) {
								stopProgressDialog();
								Utils.toast(mContext, "修改成功");
								finish();
							} else {
								stopProgressDialog();
								// If the server message is null, toString throws, and the catch
								// below reports it as a parse failure instead.
								Utils.toast(mContext, response.getMsg()
										.toString());
							}

						} catch (Exception e) {
							stopProgressDialog();
							Utils.toast(mContext, "解析失败,请重试");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// MyVolleyError turns the Volley failure into the text the toast shows.
						MyVolleyError aMyVolleyError = new MyVolleyError();
						Utils.toast(mContext, aMyVolleyError.getError(error));
						stopProgressDialog();
					}
				});
		// 设置Tag标签
		mRequest.setTag(TAG);
		// 将请求添加到队列中
		mVolleyQueue.add(mRequest);

	}

	@Override
	protected void onDestroy() {
		// Cancelling tells Volley not to deliver the response, so neither listener touches this
		// activity after it is destroyed.
		if (mRequest != null) {
			mRequest.cancel();
		}
		stopProgressDialog();
		super.onDestroy();
	}

	/** 提示框 **/
	private void startProgressDialog(String tipStr) {
		// The message is set only when the dialog is created, and stopProgressDialog clears the
		// reference, so the next start builds a fresh dialog.
		if (mProgDialog == null) {
			mProgDialog = ProgDialog.createDialog(mContext);
			mProgDialog.setMessage(tipStr + "...");

		}
		mProgDialog.show();
	}

	private void stopProgressDialog() {
		if (mProgDialog != null) {
			mProgDialog.dismiss();
			// Clearing the reference makes repeated stops harmless, for example one from a
			// listener and one from onDestroy.
			mProgDialog = null;
		}
	}

}

/*
 * Lets the logged-in business view and set a child account. On creation it posts to the
 * child-account endpoint with an empty account and password, which loads the current account into
 * the num field. The save button checks the two password fields, keeps the typed account in
 * number, and posts again with the password digest. Both calls share getchild and its response
 * handler. That handler uses number to tell a load from a save: only a non-empty number shows the
 * saved toast and closes the screen.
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
import com.jalmetor.hemabusiness.bean.Getchildaccount;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.bean.NetWorkStub;
import com.jalmetor.hemabusiness.utils.MD5Factory;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.ProgDialog;

public class ZiNumActivity extends Activity
{
	private Context mContext;
	private ImageView zinumback;
	private Button btnzi;
	private EditText num;
	private EditText pwd;
	private EditText right;
	private ProgDialog mProgDialog;
	private RequestQueue mVolleyQueue;
	private GsonPostRequest<Getchildaccount> mRequest;
	/**
	 * Stays empty until a save is attempted; the response handler finishes the activity only when
	 * this is non-empty at the time the reply arrives.
	 */
	private String number = "";
	private final String TAG = "TAG";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zi_num);

		setview();
	}

	private void setview()
	{
		mVolleyQueue = MyVolley.getRequestQueue();
		mContext = this;
		zinumback = (ImageView) findViewById(R.id.zinumback);
		btnzi = (Button) findViewById(R.id.btnzi);
		num = (EditText) findViewById(R.id.num);
		pwd = (EditText) findViewById(R.id.pwd);
		right = (EditText) findViewById(R.id.right);
		// Loads the existing child account; number is still empty here, so the reply only fills
		// the field.
		getchild("", "");

		zinumback.setOnClickListener(mListener);
		btnzi.setOnClickListener(mListener);
	}

	private View.OnClickListener mListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.zinumback:
				finish();
				break;
			case R.id.btnzi:
				String pwd1 = pwd.getEditableText().toString();
				String right1 = right.getEditableText().toString();
				if (pwd1.equals(""))
				{
					Utils.toast(mContext, "请输入密码");
					return;
				}
				if (right1.equals(""))
				{
					Utils.toast(mContext, "请确认密码");
					return;
				}
				// Length is checked on the confirmation, but the equality check below makes it
				// hold for both: "12345" (5 characters) is rejected, and 6 to 18 characters pass.
				if (right1.length() < 6 || right1.length() > 18)
				{
					Utils.toast(mContext, "请输入6~18位密码");
					return;
				}
				if (!pwd1.equals(right1))
				{
					Utils.toast(mContext, "两次密码不一样");
					return;
				}

				number = num.getEditableText().toString();
				// On this path the request carries the lower-cased MD5Factory result rather than
				// the typed password.
				MD5Factory md5Factory = new MD5Factory(pwd1);
				md5Factory.digestStr();
				pwd1 = md5Factory.getResult().toLowerCase();

				getchild(number, pwd1);
				break;
			}
		}
	};

	public void getchild(final String childAccount, String pwd)

	{
		startProgressDialog("加载中");

		String uid = Utils.getUserId(mContext);

		NetWorkStub stub = new NetWorkBuilder();

		mRequest = new GsonPostRequest<Getchildaccount>("http://203.0.113.10/business_api/index.php/business_child_account", Getchildaccount.class, stub.getbusiness_child_account(uid, childAccount, pwd), new Response.Listener<Getchildaccount>()
		{

			@Override
			public void onResponse(Getchildaccount response)
			{
				try
				{

					// Only the string "1" counts as success; null or any other value takes the
					// else branch with the server message.
					if (response.getResult() != null && !response.getResult().equals("") && response.getResult().equals("1"))
					{
						stopProgressDialog();
						// A missing data object throws here and lands in the catch. The field is
						// enabled only when no account exists yet; otherwise it keeps the state
						// the layout gave it.
						if (response.getData().getChild_account().equals(""))
						{
							num.setEnabled(true);
						}
						num.setText(response.getData().getChild_account());
						if (number != null && number.length() > 0)
						{
							Utils.showToast(mContext, "保存成功");
							finish();
						}
					} else
					{
						stopProgressDialog();
						// If msg is null, toString throws and the catch shows the parse-failure
						// toast instead.
						Utils.toast(mContext, response.getMsg().toString());
						return;
					}
				} catch (Exception e)
				{
					stopProgressDialog();
					Utils.toast(mContext, "解析失败,请重试");
				}

			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{

				MyVolleyError aMyVolleyError = new MyVolleyError();
				Utils.toast(mContext, aMyVolleyError.getError(error));
				stopProgressDialog();
			}
		});
		mRequest.setTag(TAG);
		mVolleyQueue.add(mRequest);
	}

	private void startProgressDialog(String str)
	{
		// The message is set only when the dialog is created; stopProgressDialog nulls the field,
		// so each request gets a fresh dialog with its own text.
		if (mProgDialog == null)
		{
			mProgDialog = ProgDialog.createDialog(mContext);
			mProgDialog.setMessage(str + "...");
		}
		mProgDialog.show();
	}

	private void stopProgressDialog()
	{
		if (mProgDialog != null)
		{
			mProgDialog.dismiss();
			mProgDialog = null;
		}
	}
}

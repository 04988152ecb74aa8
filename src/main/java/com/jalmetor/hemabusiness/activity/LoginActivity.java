/*
 * Presents a login screen that checks that the account and password fields are filled, digests the
 * password with MD5Factory and posts it with the account and a stored token as a GsonPostRequest
 * on the shared Volley queue. On a result of "1", the business ids, the login flag, the account
 * and the password are saved through Utils. The screen then opens ZiOrderActivity when a child id
 * comes back, or MainActivity otherwise, and finishes. A progress dialog is shown before the
 * request and dismissed in both callbacks. The other buttons open JoinActivity or dial a phone
 * number after confirmation.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.LoginBean;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.bean.NetWorkStub;
import com.jalmetor.hemabusiness.utils.MD5Factory;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.ProgDialog;

public class LoginActivity extends Activity{

	private EditText etnum,etpassword;
	private Button btnlogin;
	private ImageView btnjoin;
	private TextView goforget;	
	private Context mContext;
	private Intent intent;
	private RequestQueue mVolleyQueue;
	private GsonPostRequest<LoginBean> mBaseBeanRequest;
	/**
	 * Holds the lowercased digest of the password most recently submitted, and is overwritten on
	 * each login call.
	 */
	private String md5Psd = "";
	private String zhang = "";
	private String mi = "";
	private ProgDialog sProgDialog;
	/**
	 * Dialed through a tel: URI only after the confirmation dialog's positive button is pressed.
	 */
	private String phone = "000-00000000";
	/**
	 * Tags the login request on the queue so it can be found by tag.
	 */
	private final String TAG_LOGIN = "LOGIN";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setview();
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout. A single
	 * listener serves all three clickable views and branches on view id.
	 */
	private void setview() {
		mContext = this;
		mVolleyQueue = MyVolley.getRequestQueue();
		etnum = (EditText)findViewById(R.id.etnum);
		etpassword = (EditText)findViewById(R.id.etpassword);
		btnlogin = (Button)findViewById(R.id.btnlogin);
		btnjoin = (ImageView)findViewById(R.id.btnjoin);
		goforget = (TextView)findViewById(R.id.goforget);
		
		btnlogin.setOnClickListener(mListener);
		goforget.setOnClickListener(mListener);
		btnjoin.setOnClickListener(mListener);
	}

public void login() {
	startProgressDialog("登录中");
	final String number = etnum.getText().toString();
	final String  password = etpassword.getText().toString();
	MD5Factory md5Factory = new MD5Factory(password);
	md5Factory.digestStr();
	// Lowercasing sends the same digest text whatever letter case getResult returns.
	md5Psd = md5Factory.getResult().toLowerCase();
	NetWorkStub stub = new NetWorkBuilder(); 
	mBaseBeanRequest = new GsonPostRequest<LoginBean>
	("http://203.0.113.10/business_api/index.php/login",LoginBean.class, stub.getLogin(number,md5Psd,Utils.getToken(mContext)),  
			new Response.Listener<LoginBean>() {
				@Override  
				public void onResponse(LoginBean response) {  
					stopProgressDialog();
					try{
						// Only the exact result string "1" counts as success. The null check comes
						// first, so equals is never called on null. Any other result shows the
						// response's msg instead.
						if(response.getResult()!=null&&!response.getResult().equals("")&&response.getResult().equals("1")){
							// A non-empty child id is saved and leads to ZiOrderActivity. A null
							// or empty one saves an empty child id and leads to MainActivity.
							// Every other stored value is the same in both branches.
							if(response.getData().getBusiness_child_id()!=null&&!response.getData().getBusiness_child_id().equals("")){
								Utils.saveUserId(mContext, response.getData().getBusiness_id());
								Utils.saveUserChildId(mContext, response.getData().getBusiness_child_id());
								Utils.saveIsLogin(mContext, true);
								Utils.saveNum(mContext, number);
								Utils.savePass(mContext, password);
								Utils.toast(mContext,"登录成功");
								intent = new Intent(mContext,ZiOrderActivity.class);
								startActivity(intent);
								// Finishing removes this screen from the back stack, so Back does
								// not return to login.
								finish();
							}else{
								Utils.saveUserId(mContext, response.getData().getBusiness_id());
								Utils.saveUserChildId(mContext, "");
								Utils.saveIsLogin(mContext, true);
								Utils.saveNum(mContext, number);
								Utils.savePass(mContext, password);
								Utils.toast(mContext,"登录成功");
								intent = new Intent(mContext,MainActivity.class);
								startActivity(intent);
								finish();
							}
						}else{
							Utils.toast(mContext, response.getMsg().toString());
						}
					}catch(Exception e){
						Utils.toast(mContext, "解析失败,请重试");
					}
				}  
			},new Response.ErrorListener() {  
				@Override  
				public void onErrorResponse(VolleyError error) { 
					MyVolleyError aMyVolleyError = new MyVolleyError();
					Utils.toast(mContext, aMyVolleyError.getError(error));
					// The error path also dismisses the dialog, so the spinner never stays up
					// after a failed request.
					stopProgressDialog();
				}  
			});  
	mBaseBeanRequest.setTag(TAG_LOGIN);  
	mVolleyQueue.add(mBaseBeanRequest);
}
	
	private View.OnClickListener mListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnlogin://登录
				String num = etnum.getText().toString();
				String password = etpassword.getText().toString();
				// Only a truly empty string is rejected; whitespace-only input passes to login.
				if (num.equals("")) {
					Utils.toast(mContext, "请输入账号");
					return;
				}
				if (password.equals("")) {
					Utils.toast(mContext, "请输入密码");
					return;
				}
				login();
				break;
			case R.id.btnjoin://加入我们
				intent = new Intent(mContext,JoinActivity.class);
				startActivity(intent);
				break;

			case R.id.goforget://联系客服
				AlertDialog.Builder deleteDialog = new AlertDialog.Builder(mContext);  
				deleteDialog.setMessage("是否拨打客服电话？");  
				deleteDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override  
							public void onClick(DialogInterface dialog, int which) {  
								// ACTION_CALL places the call directly instead of opening the
								// dialer. The negative button has a null listener and simply
								// closes the dialog.
								intent = new Intent(Intent.ACTION_CALL,  
										Uri.parse("tel:"+phone));  
								startActivity(intent);
							}  
				});  
				deleteDialog.setNegativeButton("取消", null);  
				deleteDialog.create().show();
				break;
			}
		}
	};

	/**
	 * The message is set only when a new dialog is built. Because stopProgressDialog nulls the
	 * field, every start after a stop gets a fresh dialog; for example, "登录中" shows as "登录中...".
	 */
	private void startProgressDialog(String Msg) {
		if (sProgDialog == null) {
			sProgDialog = ProgDialog.createDialog(this);
			sProgDialog.setMessage(Msg+"...");
		}
		sProgDialog.show();
	}
	/**
	 * Nulling the field makes repeated stops harmless and forces the next start to create a new
	 * dialog.
	 */
	private void stopProgressDialog() {
		if (sProgDialog != null) {
			sProgDialog.dismiss();
			sProgDialog = null;
		}
	}
}

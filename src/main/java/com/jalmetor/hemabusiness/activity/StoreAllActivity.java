/*
 * Lets a business view and edit its introduction text. On creation, getIntroduce fetches the
 * stored introduction and location and fills the edit box and address label. The save button sends
 * the edited text back through updateIntroduce, and the screen closes once the server answers with
 * result "1". Both calls are Volley POST requests built by NetWorkBuilder, and both share one
 * progress dialog through startProgressDialog and stopProgressDialog. onDestroy cancels any
 * request still held, and init attaches a live character counter to the edit box.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.bean.GetBaseBean;
import com.jalmetor.hemabusiness.bean.GetStore;
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.bean.NetWorkStub;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.ProgDialog;

//商家介绍修改
public class StoreAllActivity extends Activity{
	private ImageView storeallback;
	private TextView chCounterText;
	private EditText statusEdit;
	private Button btnquestion;
	private ProgDialog mProgDialog;
	private Context mContext;
	/**
	 * Limit shown after the slash in the counter. It is kept as text because it is only
	 * concatenated into the label.
	 */
	private String MAX_LENGTH = "200";
	private GsonPostRequest<GetBaseBean> mRequest;
	private GsonPostRequest<GetStore> storeInfoRequest;
	private RequestQueue mVolleyQueue;
	/**
	 * Tags set on the two requests so the queue can tell them apart. onDestroy cancels through the
	 * held request objects instead.
	 */
	private final String TAG = "TAG";
	private final String storeInfoTag = "TTT";
	private TextView tvaddres;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_all);
		mVolleyQueue = MyVolley.getRequestQueue();
		mContext = this;
		storeallback = (ImageView) findViewById(R.id.storeallback);
		tvaddres = (TextView) findViewById(R.id.tvaddres);
		statusEdit = (EditText)findViewById(R.id.statusEdit);
		btnquestion = (Button) findViewById(R.id.btnquestion);
		// The fetch is only queued here. Its answer is handled after init has registered the
		// counter watcher, so filling the edit box also updates the count.
		getIntroduce();
		storeallback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StoreAllActivity.this.finish();
			}
		});
		init();
		btnquestion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a completely empty box is rejected; text made only of spaces passes and is
				// sent.
				if(statusEdit.getText().toString().equals("")){
					Utils.toast(mContext, "商家介绍不能为空！");
				}else{
					updateIntroduce();
				}
				
			}
		});
	}
	/**
	 * Sends the current edit box text with the user id from Utils.getUserId. Success shows a toast
	 * and finishes the activity, any other result shows the server's message, and a network
	 * failure shows the text from MyVolleyError.
	 */
	public void updateIntroduce(){
		startProgressDialog("加载中");
    	 String uid = Utils.getUserId(mContext);
    	 String business_intruduce = statusEdit.getText().toString();
		 NetWorkStub stub = new NetWorkBuilder();
		mRequest = new GsonPostRequest<GetBaseBean>("http://203.0.113.10/business_api/index.php/business_intruduce_update", GetBaseBean.class,
				stub.getbusiness_intruduce_update(uid, business_intruduce),
				new Response.Listener<GetBaseBean>() {

					@Override
					public void onResponse(GetBaseBean response) {
						stopProgressDialog();
						try{
							// Only a result of exactly "1" counts as success; null, empty or any
							// other value falls to the server message branch.
							if(response.getResult()!=null && !response.getResult().equals("") && response.getResult().equals("1")){
								System.out.println("pay===="+response.getResult());
								Utils.toast(mContext, "商家介绍修改成功");
								finish();
							}else{
								Utils.toast(mContext, response.getMsg().toString());
							}
						}catch(Exception e){
							// Any exception while reading the response, such as a missing message,
							// ends in a generic retry toast instead of a crash.
							Utils.toast(mContext, "解析失败,请重试");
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
		mRequest.setTag(TAG);
		mVolleyQueue.add(mRequest);
	}
   /**
    * Loads the business location into tvaddres and the introduction into statusEdit, using the
    * same result check as updateIntroduce.
    */
   public void getIntroduce(){
       	
		startProgressDialog("加载中");
		 String user = Utils.getUserId(mContext);
		NetWorkStub stub = new NetWorkBuilder();
		storeInfoRequest = new GsonPostRequest<GetStore>("http://203.0.113.10/business_api/index.php/business_intruduce", 
				GetStore.class,stub.getbusiness_intruduce(user), new Response.Listener<GetStore>() {

					@Override
					public void onResponse(GetStore response) {
						stopProgressDialog();
						try {
							if(response.getResult()!=null && !response.getResult().equals("") && response.getResult().equals("1")){
								System.out.println("paypay===="+response.getResult());
								tvaddres.setText(response.getData().getBusiness_weizhi());
								statusEdit.setText(response.getData().getBusiness_intruduce());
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
		storeInfoRequest.setTag(storeInfoTag );
		mVolleyQueue.add(storeInfoRequest);
		
   }
	
	/**
	 * Counts the characters in statusEdit on every change and writes the count over MAX_LENGTH, so
	 * 37 characters shows 37/200. This watcher only displays the length and blocks no input.
	 */
	public void init() {
        chCounterText = (TextView)findViewById(R.id.renren_sdk_status_ch_counter);
        statusEdit = (EditText)findViewById(R.id.statusEdit);
        statusEdit.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String str = statusEdit.getText().toString();
                int len = str.length();
                chCounterText.setText(len + "/" + MAX_LENGTH);
            }});
    }
    
    @Override
    protected void onDestroy() {
        // Cancelling the pending requests keeps Volley from calling listeners that touch views and
        // toasts of a destroyed activity. The dialog is dismissed so it is not left on the
        // finished window.
        if (mRequest != null) {
            mRequest.cancel();
        }
        if (storeInfoRequest != null) {
            storeInfoRequest.cancel();
        }
        stopProgressDialog();
        super.onDestroy();
    }

    /**
     * Creates the dialog only when none exists, so the message is set once per dialog. A call
     * while one is showing just shows the same dialog again.
     */
    private void startProgressDialog(String text) {
        if (mProgDialog == null) {
            mProgDialog = ProgDialog.createDialog(this);
            mProgDialog.setMessage(text + "...");
        }
        mProgDialog.show();
    }
    
    /**
     * Dismissing and then nulling the field makes the next startProgressDialog build a fresh
     * dialog with its own message.
     */
    private void stopProgressDialog() {
        if (mProgDialog != null) {
            mProgDialog.dismiss();
            mProgDialog = null;
        }
    }
}

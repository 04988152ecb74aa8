/*
 * Collects feedback text and sends it with the stored user id to the feedback endpoint. init
 * attaches a watcher that shows a live character count against MAX_LENGTH. The submit button
 * rejects empty text, otherwise calling getquestion. getquestion shows the progress dialog and
 * posts the request. A result of "1" shows a thank-you toast and closes the screen, while other
 * replies or network errors show a message and leave the text in place.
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
import com.jalmetor.hemabusiness.bean.GsonPostRequest;
import com.jalmetor.hemabusiness.bean.NetWorkBuilder;
import com.jalmetor.hemabusiness.utils.MyVolley;
import com.jalmetor.hemabusiness.utils.MyVolleyError;
import com.jalmetor.hemabusiness.utils.Utils;
import com.jalmetor.hemabusiness.view.ProgDialog;

public class QuestionActivity extends Activity {

	private ImageView questionback;
	private EditText edquestion;
	private Button btnquestion;

	// 计数器提示
	private TextView chCounterText;
	/**
	 * Used only as the total in the counter text, for example "57/200".
	 */
	private String MAX_LENGTH = "200";
	private GsonPostRequest<GetBaseBean> mRequest;
	private RequestQueue mVolleyQueue;
	private final String TAG = "TAG";
	private ProgDialog sProgDialog;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);

		mVolleyQueue = MyVolley.getRequestQueue();

		mContext = this;

		questionback = (ImageView) findViewById(R.id.questionback);
		edquestion = (EditText) findViewById(R.id.edquestion);
		btnquestion = (Button) findViewById(R.id.btnquestion);

		// 点击事件
		questionback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must run after setContentView, since it looks up the counter and edit views.
		init();// 输入字数计数
		// 提交
		btnquestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only completely empty text is rejected; text made only of spaces is still
				// submitted.
				if (edquestion.getText().toString().equals("")) {
					Utils.toast(mContext, "反馈内容为空！");
				} else {
					getquestion();
				}
			}
		});
	}

	public void getquestion() {
		startProgressDialog("加载中");
		mRequest = new GsonPostRequest<GetBaseBean>("http://203.0.113.10/business_api/index.php/"
				+ "feedback",
				GetBaseBean.class,
				new NetWorkBuilder().getFeedback(Utils.getUserId(mContext),
						edquestion.getText().toString()), new Response.Listener<GetBaseBean>() {

					@Override
					public void onResponse(GetBaseBean response) {
						// Dismissed before parsing, so the dialog closes even if reading the
						// response throws.
						stopProgressDialog();
						
						try {
							
							if (response.getResult() != null
									&& !response.getResult().equals("")
									&& response.getResult().equals("1")) {
								Utils.toast(mContext, "意见提交成功，谢谢你的建议！");
								finish();
							} else {
								// Any other result shows the server's message; an exception here,
								// such as a null message, is ignored without a toast.
								Utils.toast(mContext, response.getMsg().toString());
							}
						} catch (Exception e) {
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

	// 计数器实现
	public void init() {
		chCounterText = (TextView) findViewById(R.id.renren_sdk_status_ch_counter);
		// Finds the same view that onCreate already assigned, so the watcher is attached to the
		// field being submitted.
		edquestion = (EditText) findViewById(R.id.edquestion);
		edquestion.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 显示提示
				String input = edquestion.getText().toString();
				// Counts the whole current text after each edit, so typing 12 characters shows
				// "12/200".
				int len = input.length(); // 输入的长度
				chCounterText.setText(len + "/" + MAX_LENGTH);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Creates the dialog and sets its message only when none exists; stopProgressDialog nulls the
	 * field so that the next call builds a new one.
	 */
	private void startProgressDialog(String info) {
		if (sProgDialog == null) {
			sProgDialog = ProgDialog.createDialog(mContext);
			sProgDialog.setMessage(info + "...");
		}
		sProgDialog.show();
	}

	// 关闭dialog
	private void stopProgressDialog() {
		if (sProgDialog != null) {
			sProgDialog.dismiss();
			sProgDialog = null;
		}
	}
}

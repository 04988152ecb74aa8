/*
 * Shows a page title and loads a web address, taken from the "title" and "url" extras of the
 * starting intent. The back image closes the screen.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmetor.hemabusiness.R;

/**
 * 消息详情和帮助页面:显示标题,加载页面地址
 */
public class MessageAllActivity extends Activity {

	private ImageView messageallback;
	private TextView tvweb;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_all);
		messageallback = (ImageView) findViewById(R.id.messageallback);
		tvweb = (TextView) findViewById(R.id.tvweb);
		webview = (WebView) findViewById(R.id.webview);
		messageallback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvweb.setText(getIntent().getStringExtra("title"));
		// With no client set, WebView hands link clicks to an outside browser app. This client
		// keeps that navigation inside the view.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}

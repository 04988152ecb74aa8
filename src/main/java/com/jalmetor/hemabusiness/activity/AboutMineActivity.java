/*
 * Shows a static about page. Its only behavior is that tapping the back image closes the screen.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalmetor.hemabusiness.R;

/**
 * 关于我们
 */
public class AboutMineActivity extends Activity {

	private ImageView aboutback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_mine);
		aboutback = (ImageView) findViewById(R.id.aboutback);
		aboutback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes this screen and returns to the one beneath it on the back stack.
				finish();
			}
		});
	}
}

/*
 * Shows a static screen from the orderright layout, where the only behaviour is a back image that
 * finishes the activity.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalmetor.hemabusiness.R;

public class OrderrightActivity extends Activity {
	private ImageView orderrightback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderright);
		orderrightback = (ImageView) findViewById(R.id.orderrightback);

		orderrightback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

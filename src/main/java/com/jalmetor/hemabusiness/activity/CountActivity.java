/*
 * Lets a user pick a start time and a stop time and opens SearchCountActivity for that range.
 * Tapping either time view opens a DateTimePickDialogUtil picker that writes its result back into
 * that view. Search converts both texts to epoch-second strings and passes them as the "starttime"
 * and "stoptime" extras. The back image finishes the screen.
 */
package com.jalmetor.hemabusiness.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmetor.hemabusiness.R;
import com.jalmetor.hemabusiness.utils.DateTimePickDialogUtil;
import com.jalmetor.hemabusiness.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CountActivity extends Activity {
	private ImageView countback;
	private TextView starttime;
	private TextView stoptime;
	private Button btnsearch;
	private Context mContext;
	private String time = "";
	private String car = "";
	StringBuilder timestart = new StringBuilder("");
	StringBuilder timestop = new StringBuilder("");
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_count);
		setview();
	}

	/** 初始化view **/
	private void setview() {
		mContext = this;
		countback = (ImageView) findViewById(R.id.countback);
		starttime = (TextView) findViewById(R.id.starttime);
		stoptime = (TextView) findViewById(R.id.stoptime);
		btnsearch = (Button) findViewById(R.id.btnsearch);
		countback.setOnClickListener(mListener);
		starttime.setOnClickListener(mListener);
		stoptime.setOnClickListener(mListener);
		btnsearch.setOnClickListener(mListener);
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.countback:
				finish();
				break;
			case R.id.starttime:
				// The picker starts from the view's current text and receives the view itself, so
				// the chosen value lands in starttime.
				DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(
						CountActivity.this, starttime.getText().toString());
				dateTimePickDialog.dateTimePickDialog(starttime);
				break;
			case R.id.stoptime:
				DateTimePickDialogUtil dateTimePickDialogEnd = new DateTimePickDialogUtil(
						CountActivity.this, stoptime.getText().toString());
				dateTimePickDialogEnd.dateTimePickDialog(stoptime);
				break;
			case R.id.btnsearch:
				// Both texts are converted before the placeholder checks; a placeholder fails to
				// parse and gives null, but it is never sent because the checks below stop first.
				String stime = dateToSeconds(starttime.getText().toString());
				String ttime = dateToSeconds(stoptime.getText().toString());
				// The placeholder text means no time has been chosen yet for that field.
				if (starttime.getText().toString().equals("请选择时间")) {
					Utils.toast(mContext, "时间不能为空");
				} else if (stoptime.getText().toString().equals("请选择时间")) {
					Utils.toast(mContext, "时间不能为空");
				} else {
					intent = new Intent(mContext, SearchCountActivity.class);
					// Extras are epoch seconds as strings, for example "90" for 90,000
					// milliseconds after the epoch.
					intent.putExtra("starttime", stime);
					intent.putExtra("stoptime", ttime);
					startActivity(intent);
					
				}
				break;
			}

		}
	};
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			time = String.valueOf(year);
			// monthOfYear counts from zero, so 1 is added before display; a value of 0 shows as 1.
			starttime.setText(time + getResources().getString(R.string.year)
					+ (monthOfYear + 1) + "月" + (dayOfMonth) + "日");

		}
	};

	/**
	 * Parses text in "yyyy-MM-dd HH:mm" form in the device's default time zone and divides the
	 * milliseconds by 1000, which drops any remainder. It returns null when the text does not
	 * match the pattern.
	 */
	public String dateToSeconds(String time) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		String times = null;
		try {
			times = String.valueOf(sdr.parse(time).getTime() / 1000);
			Log.d("--444444---", times);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return times;
	}
}

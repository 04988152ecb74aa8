/*
 * Shows a dialog with a date picker and a 24-hour time picker. They start from a "yyyy-MM-dd
 * HH:mm" string, or from the current time when that string does not parse. The instance listens to
 * both pickers, so every change rereads them and puts the formatted value in the dialog title. The
 * positive button writes the same value into the target TextView. dateTimePickDialog must run
 * before any other method, because readPickers uses the pickers it creates.
 */
package com.jalmetor.hemabusiness.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.jalmetor.hemabusiness.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框，选好后把 "yyyy-MM-dd HH:mm" 写进 TextView
 */
public class DateTimePickDialogUtil implements OnDateChangedListener, OnTimeChangedListener {

	/** 初始时间和写回 TextView 的格式 */
	private static final String PATTERN = "yyyy-MM-dd HH:mm";

	private Activity activity;
	private String initDateTime;
	private DatePicker datePicker;
	private TimePicker timePicker;
	/**
	 * Null until the dialog is built. updateTitle checks it, so a picker callback that arrives
	 * before the dialog exists only updates dateTime.
	 */
	private AlertDialog ad;
	private String dateTime;

	/**
	 * @param activity 显示对话框的界面
	 * @param initDateTime 初始时间，如 "2015-06-01 14:30"；认不出时用当前时间
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 显示对话框，点“设置”把选中的时间写进 inputDate
	 */
	public AlertDialog dateTimePickDialog(final TextView inputDate) {
		View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.dlg_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);

		Calendar calendar = getInitCalendar(initDateTime);
		// Calendar months start at 0, the same numbering DatePicker uses, so the month is passed
		// without adjustment.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
		// Sets the first title from the pickers. Seconds are dropped because the pattern stops at
		// minutes.
		dateTime = readPickers();

		ad = new AlertDialog.Builder(activity)
				.setTitle(dateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Rereads the pickers at tap time. This gives the same value the title
						// shows.
						inputDate.setText(readPickers());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
		return ad;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		updateTitle();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		updateTitle();
	}

	private void updateTitle() {
		dateTime = readPickers();
		if (ad != null) {
			ad.setTitle(dateTime);
		}
	}

	/** 两个选择器当前的值，格式 yyyy-MM-dd HH:mm */
	private String readPickers() {
		Calendar calendar = Calendar.getInstance();
		// Seconds are set to 0. Milliseconds are left as they are, which does not matter because
		// the pattern ignores both.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.CHINA);
		return sdf.format(calendar.getTime());
	}

	/** 解析初始时间，认不出（如“请选择时间”）就用现在 */
	private Calendar getInitCalendar(String text) {
		Calendar calendar = Calendar.getInstance();
		try {
			// Example: "2015-06-01 14:30" sets that moment. Text that does not match the pattern,
			// such as a placeholder label, throws ParseException and leaves the current time.
			calendar.setTime(new SimpleDateFormat(PATTERN, Locale.CHINA).parse(text));
		} catch (ParseException e) {
			// 用现在的时间
		}
		return calendar;
	}
}

/*
 * Runs each time a push notification is shown and picks a counter by the activity that the
 * notification will open. It adds one to that stored count and broadcasts actions so listening
 * screens can refresh their badges. Notifications that target any other activity change nothing.
 */
package com.jalmetor.hemabusiness.activity;

import android.content.Context;
import android.content.Intent;

import com.jalmetor.hemabusiness.utils.Utils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushShowedResult;

/**
 * 信鸽推送接收器：通知栏显示推送后,按点击将打开的界面累加新订单/新预约/新消息个数,并发广播刷新圆点
 */
public class PushReceiver extends XGPushBaseReceiver {

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
		String activity = result.getActivity();
		// Comparing from the class name keeps a null target activity from throwing.
		if (OrderAllActivity.class.getName().equals(activity)) {
			// 新订单
			Utils.saveBookcount(context, Utils.getBookcount(context) + 1);
			send(context, "MainActivity.ReceiveBookInfo");
			send(context, "MainActivity.OrderFragment.OrderNum");
		} else if (MainActivity.class.getName().equals(activity)) {
			// 新预约
			Utils.saveYuyuecount(context, Utils.getYuyuecount(context) + 1);
			send(context, "MainActivity.ReceiveYuyueInfo");
			send(context, "MainActivity.OrderFragment.YuyueNum");
		} else if (MessageActivity.class.getName().equals(activity)) {
			// 新消息
			Utils.saveMessagecount(context, Utils.getMessagecount(context) + 1);
			send(context, "MainActivity.ReceiveMsgInfo");
		}
	}

	/**
	 * The broadcast carries no extras, so the new count reaches other screens only through the
	 * stored value.
	 */
	private void send(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}
}

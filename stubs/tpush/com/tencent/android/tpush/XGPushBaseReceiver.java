/*
 * Stand-in for the push service SDK's receiver (the real SDK and its service are not served by
 * any registry here). The app subclasses it and names it in its manifest with ACTION_SHOWED.
 * The push service, having shown a notification, broadcasts ACTION_SHOWED with the notification's
 * custom content (XGPushManager.EXTRA_CUSTOM_CONTENT) and the class name of the activity a click
 * on it opens (EXTRA_ACTIVITY); onReceive hands them to onNotifactionShowedResult.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_SHOWED = "com.tencent.android.tpush.action.SHOWED";
    public static final String EXTRA_ACTIVITY = "tpush.activity";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_SHOWED.equals(intent.getAction())) {
            onNotifactionShowedResult(context, new XGPushShowedResult(
                    intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT),
                    intent.getStringExtra(EXTRA_ACTIVITY)));
        }
    }

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}

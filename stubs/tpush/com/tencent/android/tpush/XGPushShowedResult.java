/*
 * Stand-in for the push service SDK's shown-notification result: the custom content (a JSON
 * text) of the notification just shown, and the name of the activity a click on it opens.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final String customContent;
    private final String activity;

    XGPushShowedResult(String customContent, String activity) {
        this.customContent = customContent;
        this.activity = activity;
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivity() {
        return activity;
    }
}

/*
 * Stand-in for the push service SDK's clicked-notification result: the custom content (a JSON
 * text) that the clicked notification carried.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}

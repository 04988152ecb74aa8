/*
 * Stand-in for the push service SDK's operation callback (the real SDK is not served by any
 * registry here). Only the members the app calls.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}

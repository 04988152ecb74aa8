/*
 * Stand-in for the push service SDK's configuration (the real SDK is not served by any registry
 * here). Debug mode only logs what the stand-in does.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }
}

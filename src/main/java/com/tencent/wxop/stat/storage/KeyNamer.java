package com.tencent.wxop.stat.storage;

import android.content.Context;

/**
 * The stored form of a preference key: the app's package, then the key, so one key always maps to
 * one stored key and two keys never share one.
 */
public final class KeyNamer {
    public static String keyFor(Context context, String key) {
        return context.getPackageName() + "." + key;
    }
}

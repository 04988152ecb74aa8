/*
 * Reads and writes int, string and long settings in a private preference file named ".mta-wxop",
 * falling back to default preferences if that lookup returns null. Every accessor prefixes the key
 * with "wxop_" and passes it through KeyNamer.keyFor, so reads and writes meet only through that
 * shared path.
 */
package com.tencent.wxop.stat.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceStore {
    /**
     * getPrefs overwrites this on every call, so it never serves as a cache between calls.
     */
    private static SharedPreferences prefs = null;

    private static synchronized SharedPreferences getPrefs(Context context) {
        prefs = context.getSharedPreferences(".mta-wxop", Context.MODE_PRIVATE);
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    public static int getInt(Context context, String key, int defValue) {
        // Keys are prefixed and then mapped to their stored form
        return getPrefs(context).getInt(KeyNamer.keyFor(context, "wxop_" + key), defValue);
    }

    /**
     * Must build the key the same way as getInt, or stored values won't be found when read back.
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor e = getPrefs(context).edit();
        e.putInt(KeyNamer.keyFor(context, "wxop_" + key), value);
        // commit writes synchronously before returning, so a read made right after sees the new
        // value.
        e.commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(KeyNamer.keyFor(context, "wxop_" + key), defValue);
    }

    public static long getLong(Context context, String key) {
        // An absent key reads as 0, so a stored 0 cannot be told apart from no value.
        return getPrefs(context).getLong(KeyNamer.keyFor(context, "wxop_" + key), 0);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor e = getPrefs(context).edit();
        e.putLong(KeyNamer.keyFor(context, "wxop_" + key), value);
        e.commit();
    }
}

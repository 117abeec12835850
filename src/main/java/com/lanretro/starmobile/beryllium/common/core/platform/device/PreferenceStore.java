/*
 * Every read and write opens the same private "Beryllium" preferences file through getPreferences,
 * so all callers share one store. The getters return the given default when a key is absent. A
 * value must be read back with the getter of the type it was stored as: SharedPreferences throws
 * ClassCastException for a key stored as a Long but read with getInt.
 */
package com.lanretro.starmobile.beryllium.common.core.platform.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's one SharedPreferences file, for the settings, sequence numbers, counters and ids
 * that outlive a Beryllium.
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("Beryllium", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    /**
     * Stores a String, Integer, Long or Boolean under its own type.
     */
    public static void put(Context context, String key, Object value) {
        // Integer, Long and Boolean keep their own types; any other value goes to the String
        // branch, where a non-String object throws ClassCastException.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the value is on disk when put returns.
        editor.commit();
    }
}

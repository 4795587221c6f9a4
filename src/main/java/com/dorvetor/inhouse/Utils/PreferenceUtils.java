/*
 * Thin wrappers that read, write and clear string values in one private SharedPreferences file
 * named by PREF_NAME.
 */
package com.dorvetor.inhouse.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    public static final String PREF_NAME = "com.dorvetor.inhouse:preference";

    public static void setData(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply writes to disk in the background, but getData sees the new value at once.
        editor.apply();
    }

    public static String getData(Context context, String key, String nullData) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, nullData);
    }

    public static void removeData(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Putting null removes the key, so getData then returns the caller's default.
        editor.putString(key, null);
        editor.apply();
    }
}

/*
 * Wraps one SharedPreferences file in a process-wide singleton, with typed getters and with
 * setters that write synchronously. The first getInstance call fixes both the context and the file
 * name. Later calls return that same instance, whatever arguments they pass.
 */
package com.evratia.ledmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PreferenceHelper {

    private static PreferenceHelper instance;
    private Context context;

    private SharedPreferences preferences;

    private PreferenceHelper(Context context, String settingsName) {
        this.context = context;

        // A null or empty name selects the file named "settings".
        if (TextUtils.isEmpty(settingsName) || settingsName == null) {
            preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        } else {
            preferences = context.getSharedPreferences(settingsName, Context.MODE_PRIVATE);
        }
    }


    /**
     * @param settingsName 传入null 则为默认的Preferences文件
     */
    public static PreferenceHelper getInstance(Context context, String settingsName) {
        if (instance == null) {
            instance = new PreferenceHelper(context, settingsName);
        }

        return instance;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(key, value);
        // commit writes to disk on the calling thread, and its success result is ignored. Each put
        // opens its own editor, so several puts are separate writes.
        editor.commit();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(key, value);
        editor.commit();
    }
}

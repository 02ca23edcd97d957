/*
 * Wraps the default SharedPreferences. Reads fall back to 0 or an empty string for missing keys.
 * Writes throw NullPointerException on a null key or value, then save asynchronously with apply.
 */
package com.selterio.direct_chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    private SharedPreferences prefs;
    /**
     * Returned by getString for any absent key; callers compare against "" to detect "not set".
     */
    private String emptyDefault = "";


    public Prefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        requireKey(key);
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        requireKey(key);
        requireValue(value);
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, emptyDefault);
    }


    public void requireKey(String key) {
        if (key == null) throw new NullPointerException();
    }

    public void requireValue(String value) {
        if (value == null) throw new NullPointerException();
    }
}

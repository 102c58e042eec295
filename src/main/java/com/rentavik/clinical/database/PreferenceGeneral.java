package com.rentavik.clinical.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private preference file for the app's own flags and sync times, kept apart from the default
 * preferences. Every writer, addLocalPreference included, goes to this same file, so each getter
 * sees what any add method stored. SharedPreferences is thread safe, so worker threads may call it.
 */
public class PreferenceGeneral {

    private static final String PREF_NAME = "preference_general";

    private static PreferenceGeneral mInstance;

    private final SharedPreferences mPreferences;

    private PreferenceGeneral(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceGeneral getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceGeneral(context.getApplicationContext());
        }
        return mInstance;
    }

    public void addPreference(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void addPreference(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void addPreference(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void addPreference(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void addLocalPreference(String key, int value) {
        addPreference(key, value);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void removePreference(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /**
     * Empties this file synchronously, like the default preferences cleared beside it in
     * DbHelper.clearData. The store is the one getInstance opened, whatever context is passed.
     */
    public void clearPreference(Context context) {
        mPreferences.edit().clear().commit();
    }
}

package com.example.ehsanullah.backgroundvideorecorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The static methods use the context's default preference file. The instance fields use the
 * separate "private_video_prefs" file.
 */
public class SharedPreferenceUtility
{
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Needs GlobalUpdateVitals.onCreate to have run first, or getInstanceOfApplication returns
     * null.
     */
    private SharedPreferenceUtility()
    {
        sharedPreferences = (GlobalUpdateVitals.getInstanceOfApplication()).getSharedPreferences("private_video_prefs", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static void setPreference(Context context, String key, long value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static void setPreference(Context context, String key, boolean value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static long getPreference(Context context, String key, long defaultValue)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Throws ClassCastException if the key holds a non-long value.
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static boolean getPreference(Context context, String key, boolean defaultValue)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Throws ClassCastException if the key holds a non-boolean value.
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void setPreference(Context context, String key, String value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getPreference(Context context, String key, String defaultValue)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Throws ClassCastException if the key holds a non-string value.
        return sharedPreferences.getString(key, defaultValue);
    }

    public static void deletePreference(Context context, String key)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Removing a key that is not there leaves the file unchanged.
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * Clears only "private_video_prefs". Keys written by the static methods stay.
     */
    public void clearAllPreferences()
    {
        editor.clear();
        // commit writes to disk before returning, unlike the apply calls above.
        editor.commit();
    }
}

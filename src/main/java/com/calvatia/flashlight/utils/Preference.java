/*
 * Static wrappers over one private SharedPreferences file: each get method reads an int under the
 * caller's key, with 0 as the default. Each save method writes through apply, which updates the
 * in-memory values at once and writes to disk in the background. The int methods differ only in
 * name, so the key, not the method chosen, decides which value is read or written.
 */
package com.calvatia.flashlight.utils;

import android.content.Context;

/**
 * The app's stored settings, kept in the SharedPreferences named Constant.SHARED_PREFS. An int
 * that was never saved reads 0: off, not shown yet, or no saved level.
 */
public class Preference {

    public static int getIncomming(Context context, String key) {
        return context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveIncomming(Context context, String key, int value) {
        context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getIntro(Context context, String key) {
        return context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveIntro(Context context, String key, int value) {
        context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getShortcut(Context context, String key) {
        return context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveShortcut(Context context, String key, int value) {
        context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getCurrentbrightness(Context context, String key) {
        return context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveCurrentbrightness(Context context, String key, int value) {
        context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * The only String writer; reading its key through one of the int getters throws
     * ClassCastException.
     */
    public static void saveFlash(Context context, String key, String value) {
        context.getSharedPreferences(Constant.SHARED_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

/*
 * Wraps one private SharedPreferences file, "REMIND_ME_PREF", with static getters and setters for
 * string, int and boolean values, plus key removal. Every call opens the file through openPref,
 * uses it, and sets the shared static field back to null. The field therefore holds a value only
 * inside a single call. Writes use commit(), which stores the change synchronously before
 * returning.
 */
package com.solnonix.remindme.Class;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {
    private static SharedPreferences sharedPreferences;
    private static void openPref(Context mContext){
        sharedPreferences = mContext.getSharedPreferences("REMIND_ME_PREF", Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultValue when the key is absent. A key stored as another type makes the typed
     * getters throw ClassCastException.
     */
    public static String getStringValue(Context context, String key,String defaultValue){
        openPref(context);
        String value= sharedPreferences.getString(key,defaultValue);
        sharedPreferences=null;
        return value;
    }

    public static void setStringValue(Context context, String key, String value){
        openPref(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
        sharedPreferences = null;

    }

    public static Integer setIntValue(Context context, String key, int value){
        openPref(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
        sharedPreferences=null;
        // The Integer result is always null; the written value is not echoed back.
        return null;
    }

    public static int getIntValue(Context context, String key, int defaultValue){
        openPref(context);
        int value= sharedPreferences.getInt(key,defaultValue);
        sharedPreferences=null;
        return value;
    }

    public static boolean getBooleanValue(Context context, String key, boolean defaultValue){
        openPref(context);
        boolean value= sharedPreferences.getBoolean(key,defaultValue);
        sharedPreferences=null;
        return value;
    }

    public static void setBooleanValue(Context context, String key, boolean value){
        openPref(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key,value);
        editor.commit();
        sharedPreferences=null;
    }

    /**
     * Removing a key that is absent leaves the file unchanged.
     */
    public static void removeValue(Context context, String key){
        openPref(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.commit();
        sharedPreferences=null;
    }
}

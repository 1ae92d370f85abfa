/*
 * Static access to one private SharedPreferences file through the application context from
 * BaseApp, so BaseApp.onCreate must have run before any call. setValue picks the typed put method
 * from the runtime type of the value, and the typed getters read back with defaults. String lists
 * are stored as JSON array text and parsed back on read.
 */
package com.solsabex.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的键值存储(SharedPreferences)
 */
public class AppPreferences {

    private static final String PREFERENCES_NAME = "app_preferences";

    /**
     * getInstance returns this lazily created object, although every other member is static.
     */
    private static AppPreferences sInstance;

    public static synchronized AppPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new AppPreferences();
        }
        return sInstance;
    }

    public static SharedPreferences getPreferences() {
        // Looked up on each call; getSharedPreferences returns the same cached object for a given
        // name within the process.
        return BaseApp.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按值的类型保存, null时删除该键
     */
    public static void setValue(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Types without a branch are stored via toString, e.g. a Double 1.5 is saved as the
            // string 1.5 and must be read with getString.
            editor.putString(key, value.toString());
        }
        // apply updates memory at once and writes the file in the background, so write failures
        // are not reported.
        editor.apply();
    }

    public static Object getValue(String key) {
        // Returns the value in the type it was stored with, or null when the key is absent.
        return getPreferences().getAll().get(key);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /**
     * 字符串列表以JSON数组保存
     */
    public static void setStringList(String key, List<String> list) {
        // A null list removes the key; otherwise a list of a and b is stored as the JSON text
        // ["a","b"].
        setValue(key, list == null ? null : new JSONArray(list).toString());
    }

    public static List<String> getStringList(String key) {
        List<String> list = new ArrayList<String>();
        // A missing key or unparsable JSON yields an empty list, never null.
        String json = getString(key, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}

/*
 * Wraps the private teacher_pref SharedPreferences file behind a lazily created singleton.
 * Instance methods read and write single values, and static shortcuts reach the instance through
 * the application context from BaseApp. Every write uses one shared editor and commits
 * synchronously before returning. Missing keys read back as an empty string for strings, -1 for
 * ints and longs, and the caller's default elsewhere; int lists are stored as a size key plus one
 * key per element.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsabex.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理偏好设置存取
 */
@Deprecated
public class PreferencesController {

    private static PreferencesController instance;

    private SharedPreferences preferences;
    /**
     * Created once and reused by every store call; each call commits it, so no pending edits carry
     * over between calls.
     */
    private SharedPreferences.Editor editor;
    private ArrayList<SharedPreferences.OnSharedPreferenceChangeListener> listeners = new ArrayList<SharedPreferences.OnSharedPreferenceChangeListener>();

    public PreferencesController(Context context) {
        preferences = context.getSharedPreferences("teacher_pref", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The application context
     * is kept, so the first caller fixes which Context backs the file.
     */
    public synchronized static PreferencesController getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesController(context.getApplicationContext());
        }
        return instance;
    }

    public static PreferencesController getDefaultInstance() {
        return getInstance(BaseApp.getAppContext());
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void storeString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String readString(String key) {
        return preferences.getString(key, "");
    }

    public static void putInt(String key, int value) {
        getDefaultInstance().storeInt(key, value);
    }

    public void storeInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(String key) {
        return getDefaultInstance().readInt(key);
    }

    public int readInt(String key) {
        return preferences.getInt(key, -1);
    }

    public static int getIntWithDefault(String key, int defaultValue) {
        return getDefaultInstance().readIntWithDefault(key, defaultValue);
    }

    private int readIntWithDefault(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void storeLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public long readLong(String key) {
        return preferences.getLong(key, -1);
    }

    public static void putBoolean(String key, boolean value) {
        getDefaultInstance().storeBoolean(key,value);
    }

    private void storeBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getDefaultInstance().readBoolean(key,defValue);
    }

    private boolean readBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        getDefaultInstance().storeString(key,value);
    }
    public static String getString(String key) {
        return getDefaultInstance().readString(key);
    }

    public static void putLong(String key, Long value) {
        getDefaultInstance().storeLong(key, value);
    }

    /**
     * Returns -1 boxed when the key is absent.
     */
    public static Long getLong(String key) {
        return getDefaultInstance().readLong(key);
    }

    public static void putIntList(String key, List<Integer> list) {
        getDefaultInstance().storeIntList(key, list);
    }

    /**
     * A list [5, 9] under key ids writes ids_size=2, ids_0=5 and ids_1=9. Element keys beyond a
     * new, smaller size stay in place but are never read, since reading stops at the stored size.
     */
    private void storeIntList(String key, List<Integer> list) {
        if (list != null && !list.isEmpty()) {
            editor.putInt(key + "_size", list.size());
            for (int i = 0; i < list.size(); i++) {
                editor.remove(key + "_" + i);
                editor.putInt(key + "_" + i, list.get(i));
            }
            editor.commit();
        }else{
            // A null or empty list removes only the size key, which makes readIntList return null.
            editor.remove(key + "_size");
            editor.commit();
        }
    }

    public static List<Integer> getIntList(String key) {
        return getDefaultInstance().readIntList(key);
    }

    private List<Integer> readIntList(String key) {
        // A missing or zero size yields null rather than an empty list, and missing element keys
        // read back as 0.
        int size = preferences.getInt(key + "_size",0);
        if (size == 0) {
            return null;
        }
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            list.add(preferences.getInt(key + "_" + i,0));
        }
        return list;
    }

    public boolean containsKey(String key){
        return preferences.contains(key);
    }
}

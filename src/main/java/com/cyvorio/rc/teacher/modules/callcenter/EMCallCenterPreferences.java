/*
 * Stores call-center settings in the private SharedPreferences file "kefu_info" under fixed keys.
 * init must be called before getInstance returns anything but null, and each call to init replaces
 * the instance. Every setter commits synchronously through one shared editor.
 */
package com.cyvorio.rc.teacher.modules.callcenter;

import android.content.Context;
import android.content.SharedPreferences;

public class EMCallCenterPreferences {

	private static final String TAG = "EMCallCenterPreferences";
	private static EMCallCenterPreferences instance;

	// SharedPreferences 文件名
	private static String sharedPrefsName = "kefu_info";
	// IM配置数据的 Key
	private static String appkeyKey = "appkey";
	// 用户帐号的 Key
	private static String customerAccountKey = "customer_account";
    // 昵称的Key
	private static String nicknameKey = "nickname";
    // TenantId的Key
	private static String tenantIdKey = "tenantId";
    // ProjectId的Key
    private static String projectIdKey = "projectId";
    // 数据库版本号
    private static String dbVersionKey = "kefu_db_version";


	/**
	 * Created once in init and reused by every setter, so each commit also writes any earlier
	 * uncommitted puts.
	 */
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	public static EMCallCenterPreferences getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new EMCallCenterPreferences();
		instance.preferences = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
		instance.editor = instance.preferences.edit();
	}



	/**
	 * 根据key取boolean flag
	 *
	 * @param key
	 * @return
	 */
	synchronized public boolean getFlag(String key) {
		// A key that was never stored reads as true.
		boolean isMessageVibrateEnabled = preferences.getBoolean(key, true);
		return isMessageVibrateEnabled;
	}


	/**
	 * 设置Appkey.
	 *
	 * @param appkey
	 */
	synchronized public void setAppkey(String appkey) {
		editor.putString(appkeyKey, appkey);
		editor.commit();
	}



	/**
	 * 获取当前App的Appkey.
	 *
	 * @return
	 */
	synchronized public String getAppkey() {
        // Returns this default until setAppkey has committed a value.
        return preferences.getString(appkeyKey, "YOUR_DEFAULT_APP_KEY");
    }


    /**
     * 获取当前租户ID
     *
     * @return
     */
    synchronized public String getTenantId() {
		return preferences.getString(tenantIdKey, "YOUR_DEFAULT_TENANT_ID");
	}

    /**
     * 设置租户ID
     *
     * @param tenantId
     */
    synchronized public void setTenantId(String tenantId) {
        editor.putString(tenantIdKey, tenantId);
        editor.commit();
    }

    /**
     * 设置数据库版本号
     */
    public void setDbVersion(int version) {
        // Unlike the other accessors, this pair is not synchronized.
        editor.putInt(dbVersionKey, version);
        editor.commit();
    }

    /**
     * 获取数据库版本号
     */
    public int getDbVersion() {
        // -1 means no version was ever stored, which EMCallCenterHelper.init treats as needing the
        // database upgrade.
        return preferences.getInt(dbVersionKey, -1);
    }

}

/*
 * Process-wide holder, created lazily, of the current DataBaseHelper; table lookups and clearing
 * go through whichever helper was set last, and setting a new one closes the previous one.
 */
package com.solsabex.framework.database;

/**
 * 管理数据库连接,数据库表对象集合
 */
public class DataBaseManager {

	private DataBaseHelper dbHelper;

	public static DataBaseManager instance;

	private DataBaseManager() {
	}

	public static DataBaseManager getInstance() {
		if (instance == null) {
			instance = new DataBaseManager();
		}
		return instance;
	}

	public <T extends BaseTable<?>> T getTable(Class<T> key) {
		// Throws NullPointerException if setDbHelper has not been called.
		return dbHelper.getTable(key);
	}

	public void setDbHelper(DataBaseHelper dbHelper) {
		// 替换前关闭旧的数据库连接
		if (this.dbHelper != null)
			this.dbHelper.close();
		this.dbHelper = dbHelper;
	}

	public DataBaseHelper getDbHelper() {
		return this.dbHelper;
	}

	public void clearTables() {
		// Does nothing when no helper has been set.
		if (dbHelper == null)
			return;
		dbHelper.clearTables();
	}

}

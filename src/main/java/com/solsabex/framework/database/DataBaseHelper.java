/*
 * SQLCipher open helper that keeps a map from table class to table object, filled by the
 * subclass's createTables during construction. When the database is new it runs each registered
 * table's create SQL. On a version change it forwards to each table's onUpgrade. getDatabase opens
 * with the password from FrameworkConfig and, if that fails, first converts an existing plain file
 * into an encrypted one and retries.
 */
package com.solsabex.framework.database;

import android.content.Context;
import android.text.TextUtils;

import com.solsabex.framework.config.FrameworkConfig;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 数据库helper类，主要用来创建或者删除数据表
 */
public abstract class DataBaseHelper extends SQLiteOpenHelper {

	private final String dbName;
	private final Context context;
	/**
	 * Keyed by class so getTable can return a typed instance; Hashtable rejects null keys and
	 * values.
	 */
	private Hashtable<Class<? extends BaseTable<?>>, BaseTable<?>> tables;

	private String password;

	/**
	 * 在此类中注册数据表
	 * 
	 * @param dbh
	 *            数据库帮助类
	 */
	public abstract void createTables(DataBaseHelper dbh);

	public DataBaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		this.context = context;
		this.dbName = name;
		
		// Read once here; later opens and encryption use this copy.
		password = FrameworkConfig.getInstance().getSecret();
		
		// The SQLCipher native libraries must be loaded before any database call.
		SQLiteDatabase.loadLibs(context);
		
		// Must exist before createTables runs, because it calls registerTable.
		tables = new Hashtable<Class<? extends BaseTable<?>>, BaseTable<?>>();
		createTables(this);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		createSchema(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		upgradeTables(db, oldVersion, newVersion);
	}

	/**
	 * 注册表
	 */
	public void registerTable(Class<? extends BaseTable<?>> key,
			BaseTable<?> value) {
		tables.put(key, value);
	}

	/**
	 * 获取此数据库中全部表，不可存null
	 */
	public Hashtable<Class<? extends BaseTable<?>>, BaseTable<?>> getTables() {
		return tables;
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseTable<?>> T getTable(Class<T> key) {
		// Returns null when the class was never registered.
		return (T) getTables().get(key);
	}

	/**
	 * 创建schema
	 * 
	 * @param db
	 *            数据库
	 */
	private void createSchema(SQLiteDatabase db) {
		if (tables != null) {
			for (Class<? extends BaseTable<?>> tableClass : tables.keySet()) {
				// Iterates in Hashtable key order, which is unspecified, so create statements run
				// in no fixed order.
				String tableString = tables.get(tableClass).getCreateSql();
				// Tables with a null or empty create statement are skipped.
				if (!TextUtils.isEmpty(tableString))
					db.execSQL(tableString);
			}
		}
	}

	public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (tables != null) {
			for (Class<? extends BaseTable<?>> tableClass : tables.keySet())
				tables.get(tableClass).onUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * 清除所有缓存数据
	 */
	public void clearTables() {
		if (tables != null) {
			// Passes no selection to each registered table's delete.
			for (Class<? extends BaseTable<?>> tableClass : tables.keySet())
				tables.get(tableClass).delete(null, null);
		}
	}

	/**
	 * 增加对 sqlcipher 的支持，并判断当前数据库文件是否已加密，若未加密则进行加密
	 */
	public synchronized SQLiteDatabase getDatabase() {
		SQLiteDatabase db;
		// The first attempt assumes the file is already encrypted with the password; any exception
		// sends control to the conversion path.
		try {
			// open database encrypted
			db = super.getWritableDatabase(password);
		} catch (Exception e) {
			// open database unencrypted,may do encrypt(if db_version up or in
			// first login)
			try {
				// When no file exists yet this does nothing, and the retry creates a new encrypted
				// database.
				encryptDatabase(context, dbName, password);
				db = super.getWritableDatabase(password);
			} catch (IOException e1) {
				e1.printStackTrace();
				db = null;
			}
		}

		return db;
	}

	/**
	 * 对数据库文件进行加密
	 */
	public static void encryptDatabase(Context context, String DATABASE_NAME,
			String password) throws IOException {
		File databaseFile = context.getDatabasePath(DATABASE_NAME);
		// With no existing file there is nothing to convert.
		if (databaseFile.exists()) {
			// The encrypted copy is built in a temporary file in the app cache directory.
			File newFile = File.createTempFile("sqlcipherutils", "tmp",
					context.getCacheDir());
			SQLiteDatabase db = SQLiteDatabase.openDatabase(
					databaseFile.getAbsolutePath(), "", null,
					SQLiteDatabase.OPEN_READWRITE);

			int version;
			try {
				// Attaches the temporary file as a new database keyed with the password, exports
				// all schema and data into it, then detaches it.
				db.rawExecSQL(String
						.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",
								newFile.getAbsolutePath(), password));

				db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
				db.rawExecSQL("DETACH DATABASE encrypted;");

				// The schema version is read here and set on the copy below, so the open helper
				// sees the same version after the swap.
				version = db.getVersion();
			} catch (RuntimeException e) {
				// On failure the source is closed and the partial copy removed, leaving the
				// original file as it was.
				db.close();
				newFile.delete();
				throw e;
			}
			db.close();

			db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(),
					password, null, SQLiteDatabase.OPEN_READWRITE);
			db.setVersion(version);
			db.close();

			// The original file is replaced by the encrypted copy, which is then opened by the
			// retry in getDatabase.
			databaseFile.delete();
			newFile.renameTo(databaseFile);
		}
	}

}

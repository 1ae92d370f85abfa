/*
 * Base helper that registers the framework's built-in data cache and download tables ahead of the
 * subclass's own tables. It also upgrades those tables when the table version saved in app
 * preferences differs from the one passed in. The super constructor calls createTables, so
 * registration happens before the version check. The migration opens the encrypted database and
 * runs the upgrade hooks inside one transaction, then saves the new version.
 */
package com.solsabex.framework.database;

import android.content.Context;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.db.DataCacheTable;
import com.solsabex.framework.download.db.DownloadTable;
import com.solsabex.framework.utils.AppPreferences;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库Helper的基类，表版本变化时自动升级基础表
 */
public abstract class BaseDataBaseHelper extends DataBaseHelper {

    /**
     * Runs from the super constructor via createTables, so fields of the subclass are not yet
     * initialized when it is called.
     */
    public abstract void registerTables(DataBaseHelper dbh);

    /**
     * Runs inside the migration transaction after both built-in tables have upgraded; an exception
     * here rolls back all of them.
     */
    protected void onUpgradeTables(int oldVersion, int newVersion) {
        //子类重写此方法，可以自己根据版本号做升级
    }

    public BaseDataBaseHelper(Context context, String name,
                              int dbVersion, int tableVersion) {
        super(context, name, dbVersion);
        // Defaults to 0, so on a first run with tableVersion 1 the built-in tables get
        // onUpgrade(db, 0, 1).
        int currentVersion = AppPreferences.getInt(
                "BASE_TABLE_VERSION", 0);

        if (currentVersion != tableVersion) {
            migrateTables(currentVersion, tableVersion);
            // Saved once migrateTables returns; exceptions thrown by the upgrades are caught
            // inside it and do not reach here.
            AppPreferences.setValue("BASE_TABLE_VERSION",
                    tableVersion);
        }
    }

    @Override
    public final void createTables(DataBaseHelper dbh) {
        // Registered before the subclass's tables; registering the same class key again replaces
        // the entry in the Hashtable.
        registerTable(DataCacheTable.class, new DataCacheTable(dbh));
        registerTable(DownloadTable.class, new DownloadTable(dbh));
        registerTables(dbh);
    }

    /** 注册表，同 registerTable */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addTable(Class<? extends BaseTable> key, BaseTable value) {
        // Cast so a raw table class can be passed to registerTable's generic key type.
        registerTable((Class<? extends BaseTable<?>>) key, value);
    }

    private void migrateTables(int currentVersion, int tableVersion) {
        final SQLiteDatabase db = getDatabase();

        if (db == null) {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
            return;
        }

        try {
            // setTransactionSuccessful is reached only if every upgrade completes; otherwise
            // endTransaction in finally rolls everything back.
            db.beginTransaction();
            DataCacheTable table = getTable(DataCacheTable.class);
            table.onUpgrade(db, currentVersion, tableVersion);

            DownloadTable downloadTable = getTable(DownloadTable.class);
            downloadTable.onUpgrade(db, currentVersion, tableVersion);
            onUpgradeTables(currentVersion, tableVersion);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("", e);
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
        }
    }
}

/*
 * Database helper that registers a single table, the log table, on the SQLCipher database type.
 */
package com.cyvorio.fs.db;

import com.solsabex.framework.database.BaseDataBaseHelper;
import com.solsabex.framework.database.DataBaseHelper;
import com.cyvorio.base.service.log.db.LogTable;

import net.sqlcipher.database.SQLiteDatabase;

public class FSBoxDataBase extends BaseDataBaseHelper {

    protected FSBoxDataBase() {
        super(null, null, 0, 0);
    }

    @Override
    public void registerTables(DataBaseHelper dataBaseHelper) {
        // The empty onUpgrade override means a version upgrade leaves this table untouched.
        registerTable(LogTable.class,new LogTable(dataBaseHelper){
            @Override
            public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

            }
        });
    }
}

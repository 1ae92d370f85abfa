/*
 * Sets up the app's local database by subclassing the framework helper and registering one table
 * object per data type, keyed by that table's class. registerTables receives the helper and passes
 * it to most table constructors. The section and download-list tables are instead built as empty
 * anonymous subclasses through their no-argument constructors. The log table overrides its upgrade
 * step so that creating it depends only on the target version.
 */
package com.cyvorio.rc.teacher.modules.database;

import com.cyvorio.bukelistening.database.ListenDownloadTable;
import com.cyvorio.bukelistening.database.SectionTable;
import android.content.Context;

import com.solsabex.framework.database.BaseDataBaseHelper;
import com.solsabex.framework.database.DataBaseHelper;
import com.cyvorio.base.service.log.db.LogTable;
import com.cyvorio.im.database.IMProfileTable;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.database.tables.DynamicUploadTable;
import com.cyvorio.rc.teacher.modules.database.tables.PreLoadTable;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.database.tables.StudentTable;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库帮助类
 */
public class BoxDataBase extends BaseDataBaseHelper {
    /**
     * Uses the application context rather than the passed one, so the helper never holds an
     * Activity. The database file is cyvorio.db.
     */
    public BoxDataBase(Context context) {
        super(App.getAppContext(), "cyvorio.db", 27, 1);
    }

    @Override
    public void registerTables(DataBaseHelper helper) {
        addTable(PreLoadTable.class, new PreLoadTable(helper));
        addTable(UserTable.class, new UserTable(helper));
        addTable(ClassTable.class, new ClassTable(helper));
        addTable(StudentTable.class, new StudentTable(helper));
        addTable(BookTable.class, new BookTable(helper));
        addTable(DynamicUploadTable.class, new DynamicUploadTable(helper));
        addTable(RemarksTable.class, new RemarksTable(helper));
        addTable(IMProfileTable.class, new IMProfileTable(helper));
        // SectionTable and ListenDownloadTable are built with no-argument constructors, so unlike
        // the other entries they are not handed the helper here.
        addTable(SectionTable.class, new SectionTable() {
        });
        addTable(ListenDownloadTable.class, new ListenDownloadTable() {
        });
        // The override does not call super, so the inherited upgrade never runs for this table.
        // Instead the create statement runs whenever the target version is 13 or more, whatever
        // the old version: an upgrade from 12 to 14 creates it, and one from 10 to 12 does
        // nothing.
        addTable(LogTable.class, new LogTable(helper) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (newVersion>= 13)
                    db.execSQL(getCreateSql());
            }
        });
    }


}

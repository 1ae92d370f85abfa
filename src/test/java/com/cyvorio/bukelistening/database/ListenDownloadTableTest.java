/*
 * Checks ListenDownloadTable against a real SQLite file through the framework DataBaseManager,
 * with the current user supplied by UserApp. @Before resets the user and registers only this
 * table. The single test then saves, reads and deletes rows while switching UserApp.userId, to
 * check that repeated saves keep the first row and that each user sees and deletes only their own
 * rows.
 */
package com.cyvorio.bukelistening.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsabex.framework.app.activity.bean.BasicUserInfo;
import com.solsabex.framework.database.DataBaseHelper;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * 下载记录：每个用户每节课一行，存在的行不被覆盖，各用户只看到自己的
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListenDownloadTableTest.UserApp.class)
public class ListenDownloadTableTest {

    /**
     * Returns a new BasicUserInfo carrying the static userId on every call, so a test switches the
     * current user just by assigning userId.
     */
    public static class UserApp extends BaseApp {
        static String userId = "u1";

        @Override
        protected BasicUserInfo getCurrentUserInfo() {
            BasicUserInfo user = new BasicUserInfo();
            user.userId = userId;
            return user;
        }
    }

    private ListenDownloadTable table;

    @Before
    public void openDatabase() {
        // The static field outlives each test, so it is reset here before the table is used.
        UserApp.userId = "u1";
        // The helper registers ListenDownloadTable alone in listen.db at version 1; getTable below
        // finds it by its class.
        DataBaseManager.getInstance().setDbHelper(new DataBaseHelper(RuntimeEnvironment.getApplication(), "listen.db", 1) {
            @Override
            public void createTables(DataBaseHelper dbh) {
                registerTable((Class) ListenDownloadTable.class, new ListenDownloadTable());
            }
        });
        table = DataBaseManager.getInstance().getTable(ListenDownloadTable.class);
    }

    private ListenDownloadItem item(String sectionId, String name) {
        ListenDownloadItem item = new ListenDownloadItem();
        item.sectionId = sectionId;
        item.sectionName = name;
        item.audioUrl = "http://127.0.0.1/" + sectionId + ".mp3";
        item.localPath = "/sdcard/listen_" + sectionId;
        return item;
    }

    @Test
    public void recordIsKeptOncePerUserAndSection() {
        table.saveIfAbsent(item("s1", "第一课"));
        // A second save for s1 is ignored, so the name read back later stays 第一课 and not 改名.
        table.saveIfAbsent(item("s1", "改名"));
        table.saveIfAbsent(item("s2", "第二课"));

        List<ListenDownloadItem> items = table.getAllItems();
        assertEquals(2, items.size());
        // The later save, s2, is expected first in the list.
        assertEquals("s2", items.get(0).sectionId);
        ListenDownloadItem first = table.findBySectionId("s1");
        assertEquals("第一课", first.sectionName);
        assertEquals("/sdcard/listen_s1", first.localPath);

        // As u2 the list is empty; deleteAllForUser then runs with u2 and leaves u1's s2 row,
        // which the final count of 1 shows.
        UserApp.userId = "u2";
        assertTrue(table.getAllItems().isEmpty());
        table.deleteAllForUser();

        UserApp.userId = "u1";
        table.deleteBySectionId("s1");
        assertNull(table.findBySectionId("s1"));
        assertEquals(1, table.getAllItems().size());
    }
}

/*
 * Runnable that downloads the book list for one homework type and replaces that type's rows in the
 * book table; an unavailable response leaves the table unchanged.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;

class TypeBookRefreshTask implements Runnable {

    /**
     * Must be set before run, since it builds both the URL and the delete filter.
     */
    String homeworkType;

    @Override
    public void run() {
        String url = OnlineServices.getTypeBookListUrl(homeworkType);
        DataAcquirer<OnlineBookInfo> acquirer = new DataAcquirer<OnlineBookInfo>();
        OnlineBookInfo bookinfo = acquirer.get(url, new OnlineBookInfo());
        if (bookinfo.isAvailable()) {
            BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
            bookTable.delete("homework_type_des = ?", new String[]{homeworkType});
            bookTable.insertAll(bookinfo.bookItems);
        }
    }
}

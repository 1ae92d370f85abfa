/*
 * Fetches the remark list from the remark list URL on an AsyncTask and replaces every row of the
 * local RemarksTable with it.
 */
package com.cyvorio.rc.teacher.modules.services.remark;

import android.os.AsyncTask;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineRemarks;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;

/**
 * 评语服务层实现类
 */

public class OnlineRemarksServiceImpl implements OnlineRemarksService {
    private RemarksTable remarksTable;

    @Override
    public void syncRemarks() {
        // Each call starts a new task without checking for one already running. There is no
        // onPostExecute, so the caller is not told when the sync ends.
        new AsyncTask<Void, Integer, OnlineRemarks>(){
            @Override
            protected OnlineRemarks doInBackground(Void... voids) {
                // The table is looked up again on each run.
                remarksTable = DataBaseManager.getInstance().getTable(RemarksTable.class);
                DataAcquirer dataAcquirer = new DataAcquirer<OnlineRemarks>();
                String url = OnlineServices.getRemarkNameListUrl();
                OnlineRemarks onlineRemarks = (OnlineRemarks) dataAcquirer.get(url, new OnlineRemarks());
                remarksTable.replaceAll(onlineRemarks.remarks);
                return null;
            }
        }.execute();
    }
}

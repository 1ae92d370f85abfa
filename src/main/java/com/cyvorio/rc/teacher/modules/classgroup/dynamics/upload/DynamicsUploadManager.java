/*
 * Process-wide entry point for publishing dynamics. The single instance owns an UploadQueue whose
 * dispatcher thread starts inside the constructor, so the first getInstance call begins consuming
 * uploads. Items come in through enqueue or enqueueAll. reloadPending reads the rows left in
 * DynamicUploadTable and queues them again as reloaded items. The context passed to the first
 * getInstance call is the one the dispatcher keeps; later calls ignore their argument.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics.upload;

import android.content.Context;

import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.rc.teacher.modules.database.bean.DynamicItem;
import com.cyvorio.rc.teacher.modules.database.tables.DynamicUploadTable;

import java.util.Collection;
import java.util.List;

public class DynamicsUploadManager {
    private static volatile DynamicsUploadManager instance;
    private final UploadQueue uploadQueue = new UploadQueue();
    private DynamicUploadTable uploadTable;

    /**
     * Double-checked locking on a volatile field, so only one manager, and therefore only one
     * dispatcher thread, is ever created.
     */
    public static DynamicsUploadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DynamicsUploadManager.class) {
                if (instance == null)
                    instance = new DynamicsUploadManager(context);
            }
        }
        return instance;
    }

    private DynamicsUploadManager(Context context) {
        uploadQueue.start(context);
        uploadTable = DataBaseManager.getInstance().getTable(
                DynamicUploadTable.class);
    }

    public void enqueue(DynamicItem item) {
        synchronized (uploadQueue) {
            uploadQueue.add(item);
        }
    }

    public void enqueueAll(Collection<? extends DynamicItem> items) {
        synchronized (uploadQueue) {
            uploadQueue.addAll(items);
        }
    }

    /**
     * 加载数据库中未成功上传的记录并进行上传逻辑
     */
    public void reloadPending() {
        // Items are flagged reloaded so the dispatcher neither inserts them into the table again
        // nor shows the success toast for them. A null query result queues nothing.
        List<DynamicItem> items = uploadTable.queryAll();
        if (items == null)
            return;
        for (DynamicItem item : items)
            item.reloaded = true;
        enqueueAll(items);
    }
}

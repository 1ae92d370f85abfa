/*
 * Queues audio downloads with the shared DownloadManager, records each one as a row in
 * ListenDownloadTable, and passes task events on to per-key UI listeners. startDownload registers
 * a single static Task.TaskListener the first time it runs, builds the file path from the item's
 * download key and adds the task. That listener forwards each event to the DownStutsListener whose
 * key equals task.e(). When c() is 6 it also counts a completion and broadcasts an action event.
 * The load methods check table rows against the manager's tasks and delete rows whose task no
 * longer exists. All state is static and shared: the listener map, the completion counter and the
 * one registered task listener.
 */
package com.cyvorio.bukelistening.download;

import android.os.Handler;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.download.db.DownloadTable;
import com.solsabex.framework.service.action.ActionService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.bukelistening.bean.Section;
import com.cyvorio.bukelistening.database.ListenDownloadItem;
import com.cyvorio.bukelistening.database.ListenDownloadTable;
import com.cyvorio.rc.commons.xutils.DirContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载管理类
 */

public class ListenDownloadManager {

    /**
     * Created and registered on the first startDownload call; later calls reuse it, so they do not
     * register another copy with DownloadManager.
     */
    private static Task.TaskListener taskListener;

    /**
     * Keyed by DownStutsListener.getKey(). A listener gets callbacks only when its key equals
     * task.e(), and onComplete drops its entry right after notifying it.
     */
    public static HashMap<String, DownStutsListener> listeners = new HashMap<>();

    /**
     * Incremented once for each completion event whose task reports c() == 6. deleteItems replaces
     * the whole object rather than resetting it, so code holding the old reference keeps the old
     * count.
     */
    public static AtomicInteger completeCount = new AtomicInteger(0);


    public static void startDownload(ListenDownloadItem item) {
        if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
            // This only shows a toast: the method carries on and still adds the task below.
            ToastUtils.showShortToast(BaseApp.getAppContext(), "网络不可用，请检查后重试！");
        }
        try {
            if (taskListener == null) {
                taskListener = new Task.TaskListener() {

                    @Override
                    public void onReady(Task task) {
                        if (listeners.containsKey(task.e())) {
                            listeners.get(task.e()).onStatusChanged(task);
                        }
                    }

                    @Override
                    public void onStart(Task task, long now_speed, long ave_speed) {
                        // The start event goes to the listener's onProgress, and the progress
                        // event below goes to onSpeedChanged; both speed values are passed through
                        // unchanged.
                        if (listeners.containsKey(task.e())) {
                            listeners.get(task.e()).onProgress(task, now_speed, ave_speed);
                        }
                    }

                    @Override
                    public void onProgress(Task task, long now_speed, long ave_speed) {
                        if (listeners.containsKey(task.e())) {
                            listeners.get(task.e()).onSpeedChanged(task, now_speed, ave_speed);
                        }
                    }

                    @Override
                    public void onComplete(Task task, int i) {
                        // A c() of 6 counts a completion and dispatches the complete event, and a
                        // c() of 5 shows the failure toast. Any other value only reaches the
                        // listener.
                        if(task.c() == 6){
                            onDownloadComplete();
                        }
                        if(task.c() == 5){
                            // Posted through a Handler on the main looper so the toast is shown on
                            // the UI thread, whatever thread delivers this callback.
                            new Handler(BaseApp.getAppContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShortToast(BaseApp.getAppContext(), "下载失败，请检查是否断网或内存不足");
                                }
                            });
                        }
                        LogUtil.d("download", "complete");
                        if (listeners.containsKey(task.e())) {
                            listeners.get(task.e()).onFinished(task, i);
                            // The entry is removed after onFinished, so a screen must call
                            // addListener again to follow a later task under the same key.
                            listeners.remove(task.e());
                        }
                    }
                };
                DownloadManager.getInstance().addTaskListener(taskListener);
            }

            String url = item.getDownloadKey();
            // The save path is rebuilt from the download key on every call, so the same key always
            // maps to the same file under DirContext.getDownloadDir().
            item.localPath = buildSavePath(url);
            // With no task under this key, the task is added, the row is saved through
            // saveIfAbsent and the start toast is shown. Otherwise addTask is called again with
            // the same arguments.
            Task currentTask = DownloadManager.getInstance().getTask(url);
            if (currentTask == null) {
                DownloadManager.getInstance().addTask(url, "buke.listen.download", item.audioUrl, item.localPath);
                DataBaseManager.getInstance().getTable(ListenDownloadTable.class).saveIfAbsent(item);
                ToastUtils.showShortToast(BaseApp.getAppContext(), "开始下载");
            } else {
                // The duplicate toast is skipped when c() is 5, but addTask runs in both cases and
                // hands the existing key to the manager again.
                if (currentTask.c() != 5) {
                    ToastUtils.showShortToast(BaseApp.getAppContext(), "已经在下载列表中");
                }
                DownloadManager.getInstance().addTask(url, "buke.listen.download", item.audioUrl, item.localPath);
            }
        } catch (Exception e) {
            // Any exception from the manager or the table is logged and swallowed, so callers get
            // no signal that the download was not queued.
            LogUtil.e("ListenDownloadManager", "ListenDownloadManager", e);
        }
    }

    public static List<ListenDownloadItem> loadDownloadItems() {
        List<ListenDownloadItem> allItems = DataBaseManager.getInstance().getTable(ListenDownloadTable.class).getAllItems();
        // An indexed loop is used because items are removed in place. After remove(i), i-- makes
        // the next pass read index i again, where the following item has moved. Example: removing
        // index 2 of five items shifts the old index 3 down to 2, and the loop then visits 2
        // again.
        for (int i = 0; i < allItems.size(); i++) {
            ListenDownloadItem item = allItems.get(i);
            item.task = DownloadManager.getInstance().getTask(item.getDownloadKey());
            // 下载任务被删除
            if (item.task == null) {
                DataBaseManager.getInstance().getTable(ListenDownloadTable.class).deleteBySectionId(item.sectionId);
                allItems.remove(i);
                i--;
                continue;
            }

            // 重试下载
            if (item.task.c() == 3) {
                // startDownload finds the existing task here, so it takes its else branch. It adds
                // the task again under the same key and, because c() is 3, shows the
                // already-in-list toast once for each such item.
                startDownload(item);
            }
        }
        // Runs after the loop, so it comes after any tasks added again by the retries above.
        DownloadManager.getInstance().c();
        return allItems;
    }

    public static List<ListenDownloadItem> getCompletedItems(){
        List<ListenDownloadItem> allItems = DataBaseManager.getInstance().getTable(ListenDownloadTable.class).getAllItems();
        for (int i = 0; i < allItems.size(); i++) {
            ListenDownloadItem item = allItems.get(i);
            item.task = DownloadManager.getInstance().getTask(item.getDownloadKey());
            // 下载任务被删除
            if (item.task == null) {
                DataBaseManager.getInstance().getTable(ListenDownloadTable.class).deleteBySectionId(item.sectionId);
                allItems.remove(i);
                i--;
                continue;
            }

            // 未下载完成的不返回
            if (item.task.c() != 6) {
                // Rows whose task exists but whose c() is not 6 are only dropped from the returned
                // list; their table rows stay.
                allItems.remove(i);
                i--;
                continue;
            }
        }
        return allItems;
    }

    public static List<Section> getCompletedSections(){
        List<Section> sectionList = new ArrayList<>();
        for(ListenDownloadItem item : getCompletedItems()){
            // Each call reads the table and the manager again through getCompletedItems, so rows
            // whose task is missing are also deleted here.
            sectionList.add(new Section(item.courseId, item.sectionId, item.sectionNumber, item.sectionName, item.audioUrl, item.status, item.imgUrl, item.courseName));
        }
        return sectionList;
    }

    public static void onDownloadComplete(){
        completeCount.incrementAndGet();
        // The service is fetched by name and cast on every call. The event is then dispatched with
        // a null payload.
        final ActionService serv = (ActionService) BaseApp.getAppContext().getSystemService("action_event_srv");
        serv.dispatch("buke.listen.download.complete", null);
    }

    /**
     * Every item must carry a non-null task and localPath, as items from loadDownloadItems do.
     * Table rows are cleared with deleteAllForUser rather than one per item.
     */
    public static void deleteItems(List<ListenDownloadItem> items) {
        // 删除所有
        completeCount = new AtomicInteger(0);
        // Each item's task is cancelled, its DownloadTable row is deleted by task.e() and its file
        // is removed. The boolean returned by File.delete() is ignored, so a file that cannot be
        // deleted stays on disk without notice.
        for (ListenDownloadItem item : items) {
            item.task.cancel();
            DataBaseManager.getInstance().getTable(DownloadTable.class).deleteByTaskId(item.task.e());
            new File(item.localPath).delete();
        }
        // Runs after the per-item loop: first the manager's tasks are removed in one call, then
        // the user's listen rows.
        DownloadManager.getInstance().removeAllTasks();
        DataBaseManager.getInstance().getTable(ListenDownloadTable.class).deleteAllForUser();
    }

    /**
     * new File(dir, key) adds the key as a relative child, so a key such as "a/b.mp3" would land
     * in subfolder a of the download directory.
     */
    private static String buildSavePath(String url) {
        return new File(DirContext.getDownloadDir(), url).getAbsolutePath();
    }

    /**
     * Callbacks arrive only while this object sits in listeners under getKey(). The task listener
     * above shows which Task event reaches which method.
     */
    public interface DownStutsListener {
        String getKey();

        void onStatusChanged(Task task);

        void onSpeedChanged(Task task, long now, long total);

        void onProgress(Task task, long now, long total);

        void onFinished(Task task, int errno);
    }

    /**
     * 获取已下载文章的路径，文章未下载，则返回空字符串
     */
    public static String getDownloadedPath(String sectionId){
        ListenDownloadItem downloadItem = DataBaseManager.getInstance().getTable(ListenDownloadTable.class).findBySectionId(sectionId);
        // Returns "" when there is no row, no task, or h() is anything but 6. Only then is
        // localPath returned.
        if(downloadItem == null){
            return "";
        }
        Task currentTask = DownloadManager.getInstance().getTask(downloadItem.getDownloadKey());
        if (currentTask == null) {
            return "";
        }else{
            if(currentTask.c() == 6){
                return downloadItem.localPath;
            }else{
                return "";
            }
        }
    }

    public static void addListener(DownStutsListener listener){
        // The first listener for a key wins: a later one with the same key is ignored until
        // removeListener clears the entry.
        if(!listeners.containsKey(listener.getKey())){
            listeners.put(listener.getKey(),listener);
        }
    }

    public static void removeListener(DownStutsListener listener){
        // Removal goes by key only, so this also removes a different listener instance registered
        // under the same key.
        if(listeners.containsKey(listener.getKey())){
            listeners.remove(listener.getKey());
        }
    }
}

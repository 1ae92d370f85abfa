/*
 * Keeps one process-wide registry of download tasks keyed by task id, backed by DownloadTable.
 * Stored records are loaded the first time a task is looked up while a database helper exists.
 * Every task is attached to one internal dispatcher, which passes its callbacks to each registered
 * listener and saves the task when it completes. Downloads run on a pool of three threads when
 * start is called, and the public methods that change tasks are synchronized on the manager.
 */
package com.solsabex.framework.download;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.download.db.DownloadItem;
import com.solsabex.framework.download.db.DownloadTable;
import com.solsabex.framework.download.task.UrlTask;
import com.cyvorio.rc.teacher.modules.homework.assign.reading.ReadingDownloadTask;
import com.cyvorio.rc.teacher.modules.homework.assign.reading.SelectedReadingDownloadTask;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理：任务号由地址算出，任务记录在 DownloadTable 中，下载在后台线程进行，
 * 事件分发给所有监听。同一操作有多个名字（如 a(String)、getTaskId、buildTaskId）。
 */
public class DownloadManager {

    private static DownloadManager instance;

    /**
     * Kept in insertion order, so stopAllTasks and c() visit tasks in the order they were added or
     * loaded.
     */
    private final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
    /**
     * Copy-on-write, so listeners can be added or removed while the dispatcher is iterating.
     */
    private final List<Task.TaskListener> listeners = new CopyOnWriteArrayList<Task.TaskListener>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Set only once a table is available, so loading is tried again on later lookups while the
     * database is missing.
     */
    private boolean loaded;

    private final Task.TaskListener dispatcher = new Task.TaskListener() {
        @Override
        public void onReady(Task task) {
            for (Task.TaskListener listener : listeners) {
                listener.onReady(task);
            }
        }

        @Override
        public void onStart(Task task, long downloaded, long total) {
            for (Task.TaskListener listener : listeners) {
                listener.onStart(task, downloaded, total);
            }
        }

        @Override
        public void onProgress(Task task, long downloaded, long total) {
            for (Task.TaskListener listener : listeners) {
                listener.onProgress(task, downloaded, total);
            }
        }

        @Override
        public void onComplete(Task task, int result) {
            // The record is saved before the listeners run, so a listener that reads DownloadTable
            // in onComplete sees the final record.
            save(task);
            for (Task.TaskListener listener : listeners) {
                listener.onComplete(task, result);
            }
        }
    };

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addTaskListener(Task.TaskListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeTaskListener(Task.TaskListener listener) {
        listeners.remove(listener);
    }

    /** 地址的任务号 */
    public String getTaskId(String url) {
        try {
            // Example: the same url always gives the same 32-character lowercase hex id, with
            // leading zeros kept by %032x, and null is hashed as the text null. If MD5 or UTF-8 is
            // unavailable, the decimal hashCode is used instead.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(String.valueOf(url).hashCode());
        }
    }

    /** 已有的任务（含以前记录的），没有时为 null */
    public synchronized Task getTask(String taskId) {
        // Stored records are loaded first, so ids saved in earlier runs are found.
        loadSavedTasks();
        return tasks.get(taskId);
    }

    /** 加入并开始下载；已完成的任务直接返回 */
    public synchronized Task addTask(String taskId, String type, String url, String path) {
        // An existing task keeps its original type, url and path; the arguments are used only when
        // the id is new.
        Task task = getTask(taskId);
        if (task == null) {
            task = newTask(new DownloadItem(taskId, type, url, path));
            task.attach(taskId, dispatcher);
            tasks.put(taskId, task);
            // The new record is saved before onReady is sent.
            save(task);
            dispatcher.onReady(task);
        }
        // resume is called unless task.m() or isDownloading() returns true, and this also applies
        // to a task that already existed.
        if (!task.m() && !task.isDownloading()) {
            task.resume();
        }
        return task;
    }

    /** 按类型建任务：阅读书籍（read_book_task、selected_read_book_task）下载后校验并解压 */
    private static Task newTask(DownloadItem item) {
        // Any other type, including null, becomes a plain UrlTask.
        if ("read_book_task".equals(item.type)) {
            return ReadingDownloadTask.create(item);
        }
        if ("selected_read_book_task".equals(item.type)) {
            return SelectedReadingDownloadTask.create(item);
        }
        return new UrlTask(item);
    }

    void start(final Task task) {
        // STATUS_WAITING is set before the task is queued; with three pool threads, any further
        // tasks wait in the executor's queue.
        task.c(Task.STATUS_WAITING);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new Downloader(task).download();
            }
        });
    }

    /** 取消并删除任务与记录 */
    public synchronized void removeTask(String taskId) {
        // The task is removed from the map first, then cancelled, then its record is deleted. An
        // id that is not in the map still has its stored record deleted.
        Task task = tasks.remove(taskId);
        if (task != null) {
            task.cancel();
        }
        DownloadTable table = table();
        if (table != null) {
            table.deleteByTaskId(taskId);
        }
    }

    public synchronized void stopAllTasks() {
        // Cancels each task but keeps it in the map.
        for (Task task : tasks.values()) {
            task.cancel();
        }
    }

    public synchronized void removeAllTasks() {
        // The keys are copied first because removeTask changes the map during the loop, which
        // would otherwise throw ConcurrentModificationException.
        for (String taskId : tasks.keySet().toArray(new String[0])) {
            removeTask(taskId);
        }
    }

    /** 继续所有暂停或失败的任务 */
    public synchronized void c() {
        for (Task task : tasks.values()) {
            // Only tasks already in the map are checked; stored records are not loaded here.
            if (task.c() == Task.STATUS_PAUSED || task.c() == Task.STATUS_ERROR) {
                task.resume();
            }
        }
    }

    void save(Task task) {
        DownloadTable table = table();
        if (table == null) {
            return;
        }
        // The type is kept only for UrlTask instances that hold an item. Other tasks are saved
        // with a null type, which newTask later turns into a plain UrlTask.
        DownloadItem item = new DownloadItem(task.e(), task instanceof UrlTask && ((UrlTask) task).getItem() != null
                ? ((UrlTask) task).getItem().type : null, task.a(), task.b());
        // A task that is still downloading is recorded as paused, so after a restart it is not
        // taken for one in progress and c() can resume it.
        item.status = task.isDownloading() ? Task.STATUS_PAUSED : task.c();
        item.totalSize = task.getTotalLength();
        item.downloadedSize = task.getDownloadedLength();
        table.save(item);
    }

    private void loadSavedTasks() {
        if (loaded) {
            return;
        }
        DownloadTable table = table();
        if (table == null) {
            return;
        }
        loaded = true;
        for (DownloadItem item : table.getAllItems()) {
            // A task already in memory wins over its stored record.
            if (!tasks.containsKey(item.taskId)) {
                Task task = newTask(item);
                task.attach(item.taskId, dispatcher);
                // Restores the saved status and sizes without starting the download.
                task.c(item.status);
                task.setTotal(item.totalSize);
                task.setDownloaded(item.downloadedSize);
                tasks.put(item.taskId, task);
            }
        }
    }

    private DownloadTable table() {
        DataBaseManager manager = DataBaseManager.getInstance();
        // Returns null while DataBaseManager has no helper, and the callers then skip the
        // database.
        return manager.getDbHelper() == null ? null : manager.getTable(DownloadTable.class);
    }
}

/*
 * Background thread that turns each queued DynamicItem into a published dynamic, one at a time.
 * For each item it first saves a row in DynamicUploadTable, then uploads the photo, or the video
 * cover and then the video file, through the upload service. Each upload is made synchronous by
 * waiting on a CountDownLatch that the shared listener releases. Once the URLs are present, it
 * stores them, posts the publish request, deletes the row on success and posts a toast through the
 * Delivery. Items that fail an upload or the publish call go to failedItems. shutdown ends the
 * loop.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics.upload;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineActivityProgressInfo;
import com.cyvorio.rc.teacher.modules.database.bean.DynamicItem;
import com.cyvorio.rc.teacher.modules.database.tables.DynamicUploadTable;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * 上传队列执行类
 */
public class UploadDispatcher extends Thread {
    private final static boolean debug = LogUtil.isDebug();
    /**
     * 公告上传队列
     */
    private final BlockingQueue<DynamicItem> itemQueue;
    /**
     * 上传失败公告队列
     */
    private final List<DynamicItem> failedItems;
    private final Delivery delivery;
    /**
     * Checked only in the catch block, so the thread exits only after an exception such as the
     * interrupt from shutdown.
     */
    private volatile boolean stopped = false;

    private Context context;
    private UploadService uploadService;
    /**
     * Holds the video upload task; the listener compares task ids with it to tell video results
     * from cover or photo results.
     */
    private UploadTask currentTask;
    private DynamicUploadTable uploadTable;
    private CountDownLatch urlLatch;
    private CountDownLatch videoLatch;

    /**
     * Written by the listener and read after urlLatch opens; onUploadStarted resets it to null, so
     * a failed upload leaves it empty.
     */
    private String qiniuUrl;
    private String videoQiniuUrl;

    public UploadDispatcher(Context context, BlockingQueue<DynamicItem> itemQueue,
                            List<DynamicItem> failedItems, Delivery delivery) {
        this.context = context;
        uploadTable = DataBaseManager.getInstance().getTable(
                DynamicUploadTable.class);
        uploadService = (UploadService) context.getSystemService("com.cyvorio.service.upload_qiniu");
        this.itemQueue = itemQueue;
        this.failedItems = failedItems;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        LogUtil.e("UploadDispatcher", "start new dispatcher");
        // Background priority keeps uploads from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {
                LogUtil.e("UploadDispatcher", "start upload item,  mQueue size " + itemQueue.size());
                // Blocks until an item is queued; an interrupt here lands in the catch block.
                DynamicItem item = itemQueue.take();
                // New items are stored before any upload so they survive a restart and can be
                // reloaded; a positive row id marks them saved.
                if (!item.reloaded && !item.saved) {
                    long id = uploadTable.insert(item);
                    if (id > 0) {
                        item.saved = true;
                        item.setId(id);
                    }
                }

                LogUtil.d("UploadDispatcher", "Upload item !" + item.getId());
                // Uploading happens only when the item has some local or remote media and its
                // final URL is still empty: remoteUrl for a photo, videoUrl for a video. A
                // text-only item, or one whose uploads already finished on an earlier run, skips
                // straight to publishing.
                if ((!TextUtils.isEmpty(item.localUrl) || !TextUtils.isEmpty(item.remoteUrl)
                        || !TextUtils.isEmpty(item.coverLocalUrl) || !TextUtils.isEmpty(item.coverUrl))
                        && (item.isVideo ? TextUtils.isEmpty(item.videoUrl) : TextUtils.isEmpty(item.remoteUrl))) {
                    String uploadString = "";
                    // A photo uploads localUrl and a video uploads its cover; an item whose files
                    // are all uploaded goes straight to publishing.
                    if (!TextUtils.isEmpty(item.localUrl) && TextUtils.isEmpty(item.remoteUrl) && !item.isVideo) {
                        uploadString = item.localUrl;
                    } else if (!TextUtils.isEmpty(item.coverLocalUrl) && TextUtils.isEmpty(item.coverUrl) && item.isVideo) {
                        uploadString = item.coverLocalUrl;
                    }
                    if (TextUtils.isEmpty(uploadString)) {
                        LogUtil.d("UploadDispatcher", "Upload localUrl is null!");
                        continue;
                    }
                    // 上传七牛
                    UploadTask uploadTask = new UploadTask(2, uploadString);
                    // The latch is created before upload starts so the listener always has a latch
                    // to count down.
                    urlLatch = new CountDownLatch(1);
                    uploadService.upload(uploadTask, uploadListener);

                    // Waits until onUploadComplete or onUploadError fires for this task.
                    urlLatch.await();

                    LogUtil.d("UploadDispatcher", "mQiniuUrl = " + qiniuUrl);
                    if (item.isVideo) {
                        // The cover URL is copied before the video upload starts, because
                        // onUploadStarted for the video clears qiniuUrl.
                        item.coverUrl = qiniuUrl;
                        // 上传视频
                        if (TextUtils.isEmpty(item.videoLocalUrl)) {
                            LogUtil.d("UploadDispatcher", "Upload mVideosLocalUrl is null!");
                            continue;
                        }
                        LogUtil.d("UploadDispatcher", "mVideosLocalUrl:" + item.videoLocalUrl);
                        // Cleared so that a failed video upload leaves videoUrl empty and the item
                        // goes to failedItems.
                        videoQiniuUrl = null;
                        videoLatch = new CountDownLatch(1);
                        currentTask = new UploadTask(2, item.videoLocalUrl);
                        uploadService.upload(currentTask, uploadListener);

                        videoLatch.await();
                        item.videoUrl = videoQiniuUrl;
                        LogUtil.d("UploadDispatcher", "mVideoQiniuUrl = " + videoQiniuUrl);
                        if (TextUtils.isEmpty(item.coverUrl) || TextUtils.isEmpty(item.videoUrl)) {
                            failedItems.add(item);
                            continue;
                        }
                    } else {
                        item.remoteUrl = qiniuUrl;
                        if (TextUtils.isEmpty(item.remoteUrl)) {
                            failedItems.add(item);
                            continue;
                        }
                    }
                }
                // Saves the uploaded URLs in the row first, so if the publish call fails, a later
                // reload skips the uploads.
                uploadTable.update(item, "_id=?", new String[]{String.valueOf(item.getId())});
                LogUtil.d("UploadDispatcher", "Upload Qiniu OK!");

                // Publishes the dynamic with all of the item's fields; for a photo the video
                // fields are sent as they are, and vice versa.
                BaseObject baseObject = new DataAcquirer<BaseObject>().post(OnlineServices
                                .createFragmentUrl(),
                        OnlineServices.getPublishDynamicParams(item.classId, item.remoteUrl,
                                item.content, item.contentType, item.extraInfo, item.videoUrl, item.coverUrl, item.videoDuration),
                        new BaseObject());
                // The row is deleted only after the server accepts the item; otherwise it stays
                // and the item goes to failedItems.
                if (baseObject.isAvailable()) {
                    LogUtil.d("UploadDispatcher", "Upload delete "
                            + uploadTable.delete("_id = ?", new String[]{String.valueOf(item.getId())}));
                } else {
                    failedItems.add(item);
                    continue;
                }
                JSONObject retObject = new JSONObject(baseObject.getJSON());
                JSONObject data = retObject.optJSONObject("data");
                JSONObject abobject = data != null ? data.optJSONObject("abInfo") : null;
                if (abobject != null) {
                    JSONObject redpkgObject = abobject.optJSONObject("redpkg");
                    if (redpkgObject != null) {
                        OnlineActivityProgressInfo info = new OnlineActivityProgressInfo(redpkgObject);
                    }
                }

                ActionUtils.sendDynamicsChange();
                // Reloaded items publish silently; only items queued in this session get the
                // success toast, posted through the delivery.
                if (!item.reloaded) {
                    delivery.deliver(item, null, new ToastRunnable("动态发布成功"));
                }
            } catch (Throwable e) {
                // Any Throwable, including the InterruptedException from take or await, drops the
                // current item. The loop then takes the next item unless shutdown has set stopped.
                LogUtil.d("UploadDispatcher", "Error!");
                if (stopped)
                    return;
            }
        }
    }

    public void shutdown() {
        // The flag is set before interrupting so the catch block sees it and returns.
        stopped = true;
        interrupt();
    }

    private class ToastRunnable implements Runnable {
        private String message;

        ToastRunnable(String msg) {
            message = msg;
        }

        @Override
        public void run() {
            ToastUtil.showToast(context, message);
        }
    }

    /**
     * One listener serves every upload. A task whose id matches currentTask releases videoLatch;
     * any other task releases urlLatch. Errors release the latch without setting a URL.
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadStarted(UploadTask task) {
            LogUtil.d("UploadDispatcher", "Upload Qiniu Started!");
            qiniuUrl = null;
        }

        @Override
        public void onUploadComplete(UploadTask task, String url) {
            LogUtil.d("UploadDispatcher", "Upload Qiniu Complete! Url = " + url);
            if (currentTask != null && currentTask.getId() == task.getId()) {
                videoQiniuUrl = url;
                videoLatch.countDown();
            } else {
                qiniuUrl = url;
                urlLatch.countDown();
            }
        }

        @Override
        public void onUploadProgress(UploadTask task, double progress) {
        }

        @Override
        public void onUploadError(UploadTask task, int i, String o, String s1) {
            LogUtil.d("UploadDispatcher", "Upload Qiniu Error! Message = " + o + ",i=" + i + ",s1:" + s1);
            // Counting down without a URL wakes the waiting dispatcher, which then finds the URL
            // empty and fails the item.
            if (currentTask != null && currentTask.getId() == task.getId()) {
                videoLatch.countDown();
            } else {
                urlLatch.countDown();
            }
        }

        @Override
        public void onUploadRetry(UploadTask task, int i, String o, String s1) {

        }
    };
}

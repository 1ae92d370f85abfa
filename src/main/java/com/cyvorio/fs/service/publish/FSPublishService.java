/*
 * Queues publish jobs that arrive through start requests and runs them one at a time in a
 * foreground service. For each job it compresses local pictures, transcodes local videos, uploads
 * every pending file in turn, writes the returned URLs back into the task info, and posts a JSON
 * body to the create endpoint for the job's type. On success it empties the compression folders,
 * deletes restore data and broadcasts success; on failure it serializes the task to a restore file
 * and broadcasts failure. taskList, currentIndex and cancelled are shared by the main thread, the
 * AsyncTask worker, upload callbacks and the submit thread, and taskList is also the monitor for
 * the video transcoding wait. Notification 999 shows progress and is cancelled when the last
 * queued task ends.
 */
package com.cyvorio.fs.service.publish;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.FSMultiInputInfo;
import com.cyvorio.fs.bean.FSOnlinePublishResultInfo;
import com.cyvorio.fs.bean.FSPublishTaskInfo;
import com.cyvorio.fs.bean.FSResearchItem;
import com.cyvorio.fs.service.FSConfigService;
import com.cyvorio.fs.xutils.FSBoxLogUtils;
import com.cyvorio.fs.xutils.FSDirContext;
import com.cyvorio.fs.xutils.FSImageUtils;
import com.cyvorio.fs.xutils.FSNotificationUtils;
import com.cyvorio.fs.xutils.FSOnlineServices;
import com.cyvorio.fs.xutils.FSUtils;
import com.cyvorio.fs.xutils.FSVideoUtils;
import com.cyvorio.fs.xutils.ImagePicker.FSImagePicker;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布notice, 或者供孩家长端上传口语练习
 */
public class FSPublishService extends Service {
    /**
     * Looked up in onCreate and used for every file upload; cancelPublish releases it.
     */
    private UploadService uploadService;
    /**
     * Every task added while the service lives stays here; none is removed. The list is also the
     * lock for addTask, finishPublish and the video wait in compressImages.
     */
    private ArrayList<PublishTask> taskList = new ArrayList<PublishTask>();
    /**
     * This is the index of the task being processed. It only moves forward, in finishPublish, so
     * the tasks before it are already done. Once the last task is done it equals the list size.
     */
    private int currentIndex;
    /**
     * Rebuilt on each publish request and reused by the progress callback when it updates
     * notification 999.
     */
    private Notification notification;
    /**
     * Holds the value from the latest publish request. submitPublish copies this field, not the
     * one stored at queue time, into the task on success.
     */
    private String noticeId;
    /**
     * Set by the cancel action and cleared by each publish action. The worker loops, upload
     * callbacks and finishPublish check it at each step.
     */
    private boolean cancelled;
    /**
     * Used only to check for the student client style before logging events.
     */
    private FSConfigService configService;

    /**
     * Both services are fetched by name from the application context, so they are in place before
     * the first start request arrives.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onCreate() {
        super.onCreate();
        uploadService = (UploadService) BaseApp.getAppContext().getSystemService("com.cyvorio.service.upload_qiniu");
        configService = (FSConfigService) BaseApp.getAppContext().getSystemService("fs_config_service");
    }

    /**
     * A null intent, such as a restart by the system, gives action 0 and does nothing. A missing
     * action extra defaults to 1, a publish. Action 1 builds a task from the extras, queues it and
     * enters the foreground; action 2 cancels everything.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        int action = intent == null ? 0 : intent.getIntExtra("publish_service_params_action", 1);
        switch (action) {
            case 1:
                cancelled = false;
                // The serialized task info is optional; a new one is made when it is missing, and
                // its fields are then filled from the commitData bundle.
                FSPublishTaskInfo taskInfo = (FSPublishTaskInfo) intent.getSerializableExtra("publish_service_params_task_info");
                if (taskInfo == null) {
                    taskInfo = new FSPublishTaskInfo();
                }
                noticeId = intent.getStringExtra("noticeId");
                // The commitData bundle is required; getBundleExtra returns null without it, and
                // the next line would throw.
                Bundle bundle = intent.getBundleExtra("commitData");
                taskInfo.activityName = bundle.getString("publish_service_params_activity_name");
                taskInfo.inputInfo = (FSMultiInputInfo) bundle.getSerializable("publish_service_params_multi_view");
                taskInfo.researchItems = (ArrayList<FSResearchItem>) bundle.getSerializable("publish_service_params_option_list");
                taskInfo.paramsJson = bundle.getString("publish_service_params_pre_data");
                taskInfo.taskType = bundle.getInt("publish_service_params_modle");
                taskInfo.title = bundle.getString("publish_service_params_clockin_title");
                // The task keeps the notice id it was queued with, although submitPublish later
                // overwrites it from the field.
                taskInfo.noticeId = noticeId;
                // The task is queued before the foreground call, so it may already be running on
                // the worker thread.
                addTask(taskInfo);
                //创建前台服务
                notification = FSNotificationUtils.createNotification(taskInfo.activityName
                        , 999, R.drawable.ic_launcher, buildNotificationViews(taskInfo.activityName));
                // Each publish request starts the foreground again under id 999, replacing the
                // earlier notification.
                startForeground(999, notification);
                break;

            case 2:
                cancelPublish();
                break;

            default:
                break;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only a task added while no task is running is started here. Later tasks are started by
     * finishPublish when the previous one ends.
     */
    private void addTask(FSPublishTaskInfo taskInfo) {
        synchronized (taskList) {
            PublishTask task = new PublishTask(taskInfo);
            taskList.add(task);
            // The new task sitting at currentIndex means nothing is running.
            if (taskList.size() == currentIndex + 1) {
                // An AsyncTask object can be executed only once, which fits the one execute per
                // task made either here or in finishPublish. Example: empty list and currentIndex
                // 0, adding one task gives size 1 == 0 + 1, so it starts; a second add gives size
                // 2 and waits.
                task.execute();
            }
        }
    }

    /**
     * 执行下一个任务, 当前任务上传成功或上传失败
     */
    private void finishPublish(boolean successed) {
        // The task at currentIndex is the one that just ended. The caller may be the worker, an
        // upload error callback or the submit thread.
        FSPublishTaskInfo currentTaskInfo = taskList.get(currentIndex).taskInfo;
        if (successed) {
            // The picture compression folder and the "compress" folder that videos are transcoded
            // into are both emptied once their files have been uploaded.
            FSUtils.deleteDirectoryContents(FSImageUtils.getCompressDir());
            FSUtils.deleteDirectoryContents(FSDirContext.ensureDir(FSDirContext.getRootDir(), "compress").getAbsolutePath());
            // The keys passed here are built from the publish type and from taskInfo.uniqueKey plus
            // "_publish", the same key saveRestoreFile hashes for the restore file name.
            FSUtils.deleteRestoreData(currentTaskInfo.taskType + "create");
            FSUtils.deleteRestoreFile(currentTaskInfo.uniqueKey + "_publish", ".failerestore");
            broadcastSuccess(currentTaskInfo);
            broadcastBackToList();
        } else {
            // Most callers already saved the task; saving again rewrites the same file, because
            // the name depends only on uniqueKey.
            saveRestoreFile(currentTaskInfo);
            broadcastFailure(currentTaskInfo);
        }
        // The queue step shares the lock with addTask, so a task added at the same moment is
        // started by exactly one of them.
        synchronized (taskList) {
            // Example: two tasks with task 1 ending gives 1 + 1 == 2, so currentIndex becomes 2,
            // equal to the size, and a later addTask sees size == currentIndex + 1 and starts its
            // task.
            if (currentIndex + 1 == taskList.size()) {
                currentIndex++;
                FSNotificationUtils.cancelNotification(999);
                stopSelf();
            } else {
                // On cancel with tasks left, the method returns before advancing, so the picker
                // selection is not cleared below.
                if (cancelled) {
                    LogUtil.e("wutong", "doNextPublish...cancel");
                    return;
                }
                currentIndex++;
                taskList.get(currentIndex).execute();
            }
        }
        // Runs after every finish, except the cancelled return above.
        FSImagePicker.getInstance().clearSelectedImages();
    }

    /**
     * Changes item paths in place. It returns false when the picker instance is null or cancel is
     * seen, and doInBackground then saves a restore file and finishes as failure. Research items
     * get only the picture handling; their videos are left as they are.
     */
    private boolean compressImages(final FSPublishTaskInfo taskInfo) {
        if (FSImagePicker.getInstance() == null) {
            return false;
        }
        // The event codes are logged only for the student client style, and the same check guards
        // every logEvent call in this class.
        if (configService.getStyle() == FSConfigService.Style.client_student) {
            FSBoxLogUtils.logEvent("hzxx642");
        }

        // Items with type == 0 are pictures. Any other value is treated as a video. Paths that
        // already start with "http" were uploaded earlier and are left unchanged.
        for (final FSImageItem imageItem : taskInfo.inputInfo.images) {
            if (cancelled) {
                LogUtil.e("wutong", "compress...img...cancel");
                return false;
            }
            if (imageItem.type == FSImageItem.TYPE_IMAGE) {
                // Pictures flagged isCompressed skip compression entirely.
                if (imageItem.isCompressed) {
                    continue;
                }

                // The target size is read again for each picture, defaulting to 1000 by 1000.
                int picWidth = AppPreferences.getInt("pic_dst_width", 1000);
                int picHeight = AppPreferences.getInt("pic_dst_height", 1000);
                if (!TextUtils.isEmpty(imageItem.getPath())) {
                    if (!imageItem.getPath().startsWith("http")) {
                        if (new File(imageItem.getPath()).exists()) {
                            // The item now points at the compressed output, so the upload and the
                            // submitted JSON both use it.
                            String compressPath = FSImageUtils.compressImage(imageItem.getPath(), picWidth, picHeight);
                            imageItem.setPath(compressPath);
                        } else {
                            // A local file that no longer exists gets an empty path. uploadImages
                            // still queues a picture task for it, and findNextUploadIndex skips
                            // the task because its path is empty.
                            imageItem.setPath("");
                        }
                    }
                }
            } else {
                // Videos have no isCompressed check; any local path is transcoded into
                // compress/<item name>, and on success the item points at the saved file.
                if (!imageItem.getPath().startsWith("http")) {
                    // A one-element array lets the anonymous listener change the flag, which must
                    // be effectively final to be captured.
                    final boolean[] saved = {false};
                    FSVideoUtils.transcodeVideo(BaseApp.getAppContext(), imageItem.getPath(), FSDirContext.ensureDir(FSDirContext.getRootDir(), "compress").getAbsolutePath() + "/" + imageItem.name, new PLVideoSaveListener() {
                        @Override
                        public void onSaveVideoSuccess(String savePath) {
                            imageItem.setPath(savePath);
                            synchronized (taskList) {
                                saved[0] = true;
                                taskList.notify();
                            }
                        }

                        @Override
                        public void onSaveVideoCanceled() {
                            synchronized (taskList) {
                                saved[0] = true;
                                taskList.notify();
                            }
                        }

                        @Override
                        public void onProgressUpdate(float v) {
                        }

                        @Override
                        public void onSaveVideoFailed(int errorCode) {
                            synchronized (taskList) {
                                saved[0] = true;
                                taskList.notify();
                            }
                        }
                    });
                    // 等待视频压缩完成
                    try {
                        // This blocks the worker thread until a save callback calls notify. A
                        // failed or cancelled save leaves the original path in place.
                        synchronized (taskList) {
                            LogUtil.e("wutong", "wait.......");
                            // The save callback may already have run before this wait.
                            while (!saved[0]) {
                                taskList.wait();
                            }
                            LogUtil.e("wutong", "go on.......");
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // researchItems may be null, and then only the main items are handled.
        if (taskInfo.researchItems != null) {
            for (FSResearchItem item : taskInfo.researchItems) {
                if (cancelled) {
                    LogUtil.e("wutong", "compress...researchItem...cancel");
                    return false;
                }
                if (item.image.type == FSImageItem.TYPE_IMAGE) {
                    if (item.image.isCompressed) {
                        continue;
                    }
                    int picWidth = AppPreferences.getInt("pic_dst_width", 1000);
                    int picHeight = AppPreferences.getInt("pic_dst_height", 1000);
                    if (!TextUtils.isEmpty(item.image.getPath())) {
                        if (!item.image.getPath().startsWith("http")) {
                            if (new File(item.image.getPath()).exists()) {
                                String compressPath = FSImageUtils.compressImage(item.image.getPath(), picWidth, picHeight);
                                item.image.setPath(compressPath);
                            } else {
                                item.image.setPath("");
                            }
                        }
                    }
                }
            }
        }

        if (configService.getStyle() == FSConfigService.Style.client_student) {
            FSBoxLogUtils.logEvent("hzxx643");
        }
        return true;
    }

    /**
     * Builds one flat upload list and uploads one entry at a time. Each success callback writes
     * the URL back into its item and starts the next pending entry, and after the last it calls
     * submitPublish. An upload error saves a restore file and finishes the task as failure.
     * Returning early on cancel calls neither submitPublish nor finishPublish.
     */
    private void uploadImages(final FSPublishTaskInfo taskInfo) {
        if (configService.getStyle() == FSConfigService.Style.client_student) {
            FSBoxLogUtils.logEvent("hzxx644");
        }

        // Position in imageItemTasks of the upload in flight. The array lets the listener move it
        // forward.
        final int[] uploadItemIndex = {0};
        // This count covers only the main items. For example, 2 pictures and 1 video give 3 + 1 =
        // 4, because a video with a thumbnail has a thumbnail task and a video task. Positions at
        // or past this count belong to research pictures.
        final int imageCount = countUploadItems(taskInfo);
        // Order is the main items first, with a video's thumbnail task just before the video task,
        // then research pictures. findPicIndex and the imageCount split both depend on this order.
        final ArrayList<UploadTask> imageItemTasks = new ArrayList<>();
        //创建封面照片 或图片
        for (int i = 0; i < taskInfo.inputInfo.images.size(); i++) {
            if (cancelled) {
                LogUtil.e("wutong", "createImageUploadTask...cancel");
                return;
            }
            FSImageItem item = taskInfo.inputInfo.images.get(i);
            if (item.type == FSImageItem.TYPE_IMAGE) {
                // UploadTask type 0 marks a picture, 3 a video thumbnail and 2 a video, as read
                // back by the success callback.
                imageItemTasks.add(new UploadTask(0, item.getPath()));
            } else {
                if (!TextUtils.isEmpty(item.thumbnail)) {
                    imageItemTasks.add(new UploadTask(3, item.thumbnail));
                }
                imageItemTasks.add(new UploadTask(2, item.getPath()));
            }
        }

        if (taskInfo.researchItems != null) {
            for (int i = 0; i < taskInfo.researchItems.size(); i++) {
                if (cancelled) {
                    LogUtil.e("wutong", "createResarchItemUploadTask...cancel");
                    return;
                }
                FSResearchItem item = taskInfo.researchItems.get(i);
                // Research pictures with an empty path, or already on the server, are not uploaded.
                if (item.image.type == FSImageItem.TYPE_IMAGE && !TextUtils.isEmpty(item.image.getPath()) && !item.image.getPath().startsWith("http")) {
                    imageItemTasks.add(new UploadTask(0, item.image.getPath()));
                }
            }
        }

        final UploadListener uploadListener = new UploadListener() {

            // Progress is the share of the current file. Example: 0.42 shows 42, together with
            // currentIndex out of taskList.size().
            @Override
            public void a(UploadTask task, double progress) {
                if (cancelled) {
                    return;
                }
                LogUtil.e("wutong", "progress = " + progress);
                FSNotificationUtils.updateProgressNotification(999, notification, (int) (progress * 100), currentIndex, taskList.size());
            }

            @Override
            public void a(UploadTask task) {

            }

            // The URL is written to the item that matches uploadItemIndex, and then either the
            // next pending entry is started or the task is submitted.
            @Override
            public void a(UploadTask task, String url) {
                if (cancelled) {
                    LogUtil.e("wutong", "uploadFinish....cancel");
                    return;
                }
                LogUtil.d("wutong", "上传七牛图片成功...url = " + url);
                if (uploadItemIndex[0] < imageCount) {
                    // findPicIndex converts a position in the upload list into a position in e.b.
                    // It walks the items, counting two tasks for each video that has a thumbnail.
                    int picIndex = findPicIndex(taskInfo, uploadItemIndex[0]);
                    if (task.getType() == 2) {
                        // A video task maps to the same item as its thumbnail.
                        taskInfo.inputInfo.images.get(picIndex).setPath(url);
                    } else if (task.getType() == 3) {
                        taskInfo.inputInfo.images.get(picIndex).thumbnail = url;
                    } else {
                        taskInfo.inputInfo.images.get(picIndex).setPath(url);
                    }
                } else {
                    // Research positions are counted after the main upload tasks, relative to imageCount.
                    // findResearchItemIndex then skips options whose path is empty.
                    int index = uploadItemIndex[0] - imageCount;
                    int resarchItemIndex = findResearchItemIndex(taskInfo.researchItems, index);
                    if (resarchItemIndex >= 0) {
                        taskInfo.researchItems.get(resarchItemIndex).image.setPath(url);
                    }
                }
                // Example: with three entries, finishing position 2 equals 3 - 1, so the task is
                // submitted.
                if (uploadItemIndex[0] == imageItemTasks.size() - 1) {
                    if (configService.getStyle() == FSConfigService.Style.client_student) {
                        FSBoxLogUtils.logEvent("hzxx645");
                    }
                    submitPublish(taskInfo);
                } else {
                    // Moves past the finished entry, then skips entries that are empty or already
                    // remote; -1 means nothing is left to upload.
                    uploadItemIndex[0]++;
                    uploadItemIndex[0] = findNextUploadIndex(uploadItemIndex[0], imageItemTasks);
                    if (uploadItemIndex[0] < 0) {
                        // 剩余的都已上传过
                        submitPublish(taskInfo);
                    } else {
                        // The next upload reuses this same listener, so the chain runs through
                        // this callback until it submits.
                        uploadService.upload(imageItemTasks.get(uploadItemIndex[0]), this);
                    }
                }
            }

            // Any upload error ends the whole task. finishPublish then saves the restore file once
            // more and may start the next task.
            @Override
            public void a(UploadTask task, int errorType, String token, String errorMsg) {
                LogUtil.e("wutong", "errorCode = " + token + ", msg = " + token);
                saveRestoreFile(taskInfo);
                finishPublish(false);
            }

            @Override
            public void b(UploadTask task, int errorType, String token, String errorMsg) {

            }
        };
        // With no entries at all, or only ones that need no upload, the task is submitted at once
        // without calling the upload service.
        if (uploadItemIndex[0] < imageItemTasks.size()) {
            uploadItemIndex[0] = findNextUploadIndex(uploadItemIndex[0], imageItemTasks);
            if (uploadItemIndex[0] >= 0) {
                uploadService.upload(imageItemTasks.get(uploadItemIndex[0]), uploadListener);
            } else {
                if (configService.getStyle() == FSConfigService.Style.client_student) {
                    FSBoxLogUtils.logEvent("hzxx645");
                }
                submitPublish(taskInfo);
            }
        } else {
            if (configService.getStyle() == FSConfigService.Style.client_student) {
                FSBoxLogUtils.logEvent("hzxx645");
            }
            submitPublish(taskInfo);
        }
    }

    /**
     * Returns the list position of the index-th research item with a non-empty path, counting from
     * 0, or -1. Example: paths empty, "a", "b" with index 1 give count 0 at i=1 and 1 at i=2, so 2
     * is returned.
     */
    private int findResearchItemIndex(ArrayList<FSResearchItem> list, int index) {
        int count = -1;
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i).image.getPath())) {
                count++;
            }
            if (count == index) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first position at or after index whose path is non-empty and not already an
     * "http" URL, or -1 if there is none.
     */
    private int findNextUploadIndex(int index, ArrayList<UploadTask> tasks) {
        for (int i = index; i < tasks.size(); i++) {
            UploadTask task = tasks.get(i);
            if (!TextUtils.isEmpty(task.a) && !task.a.startsWith("http")) {
                index = i;
                return index;
            }
        }
        index = -1;
        return index;
    }

    /**
     * Counts one position for each main item, plus one for each non-picture with a thumbnail. Its
     * thumbnail test must stay the same as in uploadImages and findPicIndex, so that all three
     * agree on positions.
     */
    private int countUploadItems(FSPublishTaskInfo taskInfo) {
        int imageCount = 0;
        for (int j = 0; j < taskInfo.inputInfo.images.size(); j++) {
            if (taskInfo.inputInfo.images.get(j).type != FSImageItem.TYPE_IMAGE && !TextUtils.isEmpty(taskInfo.inputInfo.images.get(j).thumbnail)) {
                imageCount++;
            }
        }
        return imageCount + taskInfo.inputInfo.images.size();
    }

    /**
     * The post runs on a new plain thread, and its returned result is checked there.
     * finishPublish, and with it the start of the next queued task, also runs on that thread.
     */
    private void submitPublish(final FSPublishTaskInfo taskInfo) {
        if (configService.getStyle() == FSConfigService.Style.client_student) {
            FSBoxLogUtils.logEvent("hzxx646");
        }
        final String url = getCreateUrl(taskInfo.taskType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataAcquirer<FSOnlinePublishResultInfo> dataAcquierer = new DataAcquirer<>();
                FSOnlinePublishResultInfo resultInfo = dataAcquierer.post(url, buildSubmitJson(taskInfo).toString(), new FSOnlinePublishResultInfo());
                if (resultInfo.isAvailable()) {
                    LogUtil.e("wutong", "提交成功");
                    // The ids are stored before finishPublish so that broadcastSuccess carries the
                    // notice id, the class id from the response and the whole result.
                    taskInfo.noticeId = noticeId;
                    taskInfo.classId = resultInfo.classId;
                    taskInfo.publishResult = resultInfo;
                    finishPublish(true);
                    if (configService.getStyle() == FSConfigService.Style.client_student) {
                        FSBoxLogUtils.logEvent("hzxx647");
                    }
                } else {
                    LogUtil.e("wutong", "提交失败");
                    saveRestoreFile(taskInfo);
                    finishPublish(false);
                }
            }
        }).start();
    }

    /**
     * The file name is the MD5 of taskInfo.uniqueKey plus "_publish", so saving the same task again
     * overwrites its earlier restore file. IO errors are only printed.
     */
    private void saveRestoreFile(FSPublishTaskInfo taskInfo) {
        try {
            String fileName = MD5Util.md5(taskInfo.uniqueKey + "_publish");
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(FSDirContext.getRestoreDir() + "/" + fileName + ".failerestore"));
            oos.writeObject(taskInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current task and every later queued one. Once the last task has finished,
     * currentIndex equals the size and nothing is written.
     */
    private void saveAllRestoreFiles() {
        for (int j = currentIndex; j < taskList.size(); j++) {
            PublishTask task = taskList.get(j);
            saveRestoreFile(task.taskInfo);
        }
    }

    /**
     * Binding is not supported, so the service is driven only through start requests.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Maps the publish type (taskInfo.taskType) to its create endpoint. Types 7 and 8 share an endpoint,
     * and type 4 or any unknown type returns "".
     */
    private String getCreateUrl(int style) {
        String url = "";
        switch (style) {
            case 1:
                url = FSOnlineServices.buildUrl("/teacher/oral/create-oralwork", new KeyValuePair[0]);
                break;
            case 2:
                url = FSOnlineServices.buildUrl("/teacher/survey/create-survey", new KeyValuePair[0]);
                break;
            case 3:
                url = FSOnlineServices.buildUrl("/teacher/normal-notice/create", new KeyValuePair[0]);
                break;
            case 5:
                url = FSOnlineServices.buildUrl("/notice/clock-in/create-clockin", new KeyValuePair[0]);
                break;
            case 6:
                url = FSOnlineServices.buildUrl("/notice/clock-in-poem/create-clockin", new KeyValuePair[0]);
                break;
            case 7:
            case 8:
                url = FSOnlineServices.buildUrl("/notice/clock-in/clock-in", new KeyValuePair[0]);
                break;
            case 9:
                url = FSOnlineServices.buildUrl("/parent/oral/submit-oral", new KeyValuePair[0]);
                break;
            default:
                break;
        }
        return url;
    }


    /**
     * Starts from the prepared JSON in taskInfo.paramsJson and adds text, audio, pictures, videos and
     * options. If a JSONException occurs, the object is returned as built so far, or null if f
     * itself could not be parsed.
     */
    public JSONObject buildSubmitJson(FSPublishTaskInfo taskInfo) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(taskInfo.paramsJson);

            JSONObject contentObj = new JSONObject();
            contentObj.put("text", taskInfo.inputInfo.text);

            JSONObject voiceObj = new JSONObject();
            String url = "";
            if (taskInfo.inputInfo.audio != null) {
                url = taskInfo.inputInfo.audio.url;
            }
            voiceObj.put("url", url);

            float length = 0;
            if (taskInfo.inputInfo.audio != null) {
                // Divided by 1000 and rounded to two decimals. Example: 12345 gives 12.345,
                // round(1234.5) is 1235, and the result is 12.35.
                length = taskInfo.inputInfo.audio.originLength / 1000f;
                length = (float) Math.round(length * 100) / 100;
            }
            voiceObj.put("length", length);
            contentObj.put("audio", voiceObj);

            JSONArray picArray = new JSONArray();
            JSONArray videoArray = new JSONArray();
            // Pictures go in as plain path strings, which are URLs after upload. Videos go in as
            // objects with index, thumbnail, duration as length, size and url.
            for (int i = 0; i < taskInfo.inputInfo.images.size(); i++) {
                FSImageItem picItem = taskInfo.inputInfo.images.get(i);
                if (picItem.type == FSImageItem.TYPE_IMAGE) {
                    picArray.put(picItem.getPath());
                } else {
                    JSONObject videoObj = new JSONObject();
                    videoObj.put("index", picItem.index);
                    videoObj.put("thumbnail", picItem.thumbnail);
                    videoObj.put("length", picItem.duration);
                    videoObj.put("size", picItem.size);
                    videoObj.put("url", picItem.getPath());
                    videoArray.put(videoObj);
                }
            }
            contentObj.put("pic", picArray);
            contentObj.put("video", videoArray);

            // Types 1, 2 and 3 put the content under "message". Types 5 and 6 add the title and
            // use "content". Every other type uses "content" with no title.
            if (taskInfo.taskType == 3 || taskInfo.taskType == 2
                    || taskInfo.taskType == 1) {
                jsonObject.put("message", contentObj);
            } else if (taskInfo.taskType == 5 || taskInfo.taskType == 6) {
                contentObj.put("title", taskInfo.title);
                jsonObject.put("content", contentObj);
            } else {
                jsonObject.put("content", contentObj);
            }

            if (taskInfo.researchItems != null && taskInfo.researchItems.size() > 0) {
                JSONArray arrayResearch = new JSONArray();
                for (int i = 0; i < taskInfo.researchItems.size(); i++) {
                    FSResearchItem item = taskInfo.researchItems.get(i);
                    JSONObject itemObj = new JSONObject();
                    // Letters follow list position: 0 gives A and 2 gives C.
                    itemObj.put("option", "" + (char)(i + 'A'));
                    itemObj.put("title", item.text);
                    // A missing image or a null path is sent as an empty string.
                    if (item.image != null && item.image.getPath() != null) {
                        itemObj.put("img", item.image.getPath());
                    } else {
                        itemObj.put("img", "");
                    }
                    arrayResearch.put(itemObj);
                }
                jsonObject.put("details", arrayResearch);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Sets the flag the worker and callbacks check, releases the upload service, reports failure
     * for the current task if one remains, saves restore files for it and every later task, and
     * stops the service. The AsyncTask itself is not cancelled; running work stops at its next
     * flag check.
     */
    private void cancelPublish() {
        cancelled = true;
        uploadService.release();
        if (currentIndex < taskList.size() && taskList.get(currentIndex).getStatus() == AsyncTask.Status.RUNNING && cancelled) {
            LogUtil.e("wutong", "cancelAll...topTask...cancel");
        }
        if (currentIndex < taskList.size()) {
            broadcastFailure(taskList.get(currentIndex).taskInfo);
        }
        saveAllRestoreFiles();
        stopSelf();
    }

    /**
     * activityName is a class name loaded by reflection. Both clicks bring that activity to the
     * top with the extra "event" set to "cancel" or "itemClick". If the class is not found, the
     * views are returned without click handlers.
     */
    private RemoteViews buildNotificationViews(String activityName) {
        RemoteViews views = new RemoteViews(BaseApp.getAppContext().getPackageName(), R.layout.fs_layout_notification_progress);
        try {
            Class clazz = Class.forName(activityName);
            Intent cancelIntent = new Intent(BaseApp.getAppContext(), clazz);
            cancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            cancelIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            cancelIntent.putExtra("event", "cancel");
            Context cancelContext = BaseApp.getAppContext();
            VdsAgent.onPendingIntentGetActivityShortBefore(cancelContext, 0, cancelIntent, 0);
            PendingIntent cancelPendingIntent = PendingIntent.getActivity(cancelContext, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE);
            VdsAgent.onPendingIntentGetActivityShortAfter(cancelContext, 0, cancelIntent, 0, cancelPendingIntent);
            views.setOnClickPendingIntent(R.id.cancel, cancelPendingIntent);

            Intent itemClickIntent = new Intent(BaseApp.getAppContext(), clazz);
            itemClickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            itemClickIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            itemClickIntent.putExtra("event", "itemClick");
            Context itemClickContext = BaseApp.getAppContext();
            VdsAgent.onPendingIntentGetActivityShortBefore(itemClickContext, 0, itemClickIntent, 0);
            // Request code 1, against 0 above, keeps the two PendingIntents apart, because intents
            // that differ only in extras would otherwise match the same PendingIntent.
            PendingIntent itemClickPendingIntent = PendingIntent.getActivity(itemClickContext, 1, itemClickIntent, PendingIntent.FLAG_IMMUTABLE);
            VdsAgent.onPendingIntentGetActivityShortAfter(itemClickContext, 0, itemClickIntent, 0, itemClickPendingIntent);
            views.setOnClickPendingIntent(R.id.rl_content, itemClickPendingIntent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return views;
    }


    /**
     * Runs one queued job. Its end is reported through finishPublish from whichever step finishes
     * the job, not through onPostExecute.
     */
    private class PublishTask extends AsyncTask<Object, Void, Void> {
        private FSPublishTaskInfo taskInfo;

        public PublishTask(FSPublishTaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Object... params) {
            // A task started after cancel returns without finishPublish, so the queue does not
            // move on.
            if (cancelled) {
                LogUtil.e("wutong", "doInBackground....cancel...");
                return null;
            }
            try {
                if (compressImages(taskInfo)) {
                    uploadImages(taskInfo);
                } else {
                    saveRestoreFile(taskInfo);
                    finishPublish(false);
                }
            } catch (Exception e) {
                saveRestoreFile(taskInfo);
                finishPublish(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            if (cancelled) {
                LogUtil.e("wutong", "onProgressUpdate....cancel...");
                return;
            }

        }
    }

    /**
     * Returns the item whose upload tasks include position picIndex, where a video with a
     * thumbnail takes two positions. For example, with items [video, picture], position 2 gives 1.
     */
    private int findPicIndex(FSPublishTaskInfo taskInfo, int picIndex) {
        int position = 0;
        for (int i = 0; i < taskInfo.inputInfo.images.size(); i++) {
            FSImageItem item = taskInfo.inputInfo.images.get(i);
            position += (item.type != FSImageItem.TYPE_IMAGE && !TextUtils.isEmpty(item.thumbnail)) ? 2 : 1;
            if (picIndex < position) {
                return i;
            }
        }
        // The upload callback passes only positions below countUploadItems, which equals the final
        // position here, so that call always finds an item.
        return -1;
    }

    /**
     * 发送发布成功广播
     */
    public void broadcastSuccess(FSPublishTaskInfo taskInfo) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("friend_action", "action_publish_success");
        dataBundle.putInt("friend_params_publish_type", taskInfo.taskType);
        dataBundle.putSerializable("friend_params_submit_info", taskInfo.publishResult);
        dataBundle.putString("friend_params_share_notice_id", taskInfo.noticeId);
        dataBundle.putString("friend_params_share_class_id", taskInfo.classId);

        // sendToFragments adds "args_from" to this same bundle, so the local broadcast below
        // carries it under "data" as well.
        sendToFragments(dataBundle);

        Intent intent = new Intent("action_publish_success");
        intent.putExtra("data", dataBundle);
        MsgCenter.sendLocalBroadcast(intent);
    }

    /**
     * 发送发布失败广播
     */
    public void broadcastFailure(FSPublishTaskInfo taskInfo) {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("friend_action", "action_publish_fail");
        dataBundle.putInt("friend_params_publish_type", taskInfo.taskType);
        dataBundle.putString("friend_params_share_notice_id", taskInfo.noticeId);
        dataBundle.putString("friend_params_share_class_id", taskInfo.classId);

        sendToFragments(dataBundle);

    }

    /**
     * 发送回到作业列表广播
     */
    public void broadcastBackToList() {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("friend_action", "com.cyvorio.rc.action_back_to_notice_message_list");

        sendToFragments(dataBundle);
    }

    /**
     * Sends one local broadcast for each receiver name, with the action being the prefix plus that
     * name. Every broadcast shares the same extras with "args_from" added, and a null bundle is
     * replaced by an empty one.
     */
    public void sendToFragments(Bundle dataBundle) {
        String[] fragments = getFragmentNames();
        if (fragments != null && fragments.length > 0) {
            if (dataBundle == null) {
                dataBundle = new Bundle();
            }
            dataBundle.putString("args_from", getMessageAction());
            for (int i = 0; i < fragments.length; i++) {
                String fragment = fragments[i];
                Intent intent = new Intent("com.solsabex.framework.app.msg_" + fragment);
                intent.putExtras(dataBundle);
                MsgCenter.sendLocalBroadcast(intent);
            }
        }
    }

    /**
     * A fixed list of nine receiver names used for every broadcast sent by this service.
     */
    public String[] getFragmentNames() {
        return new String[]{
                "FSParentOralworkDetailFragment",
                "FSCreateNoticeFragment",
                "FSCreateResearchFragment",
                "FSCreateOralWorkFragment",
                "selectAssignType",
                "MainFragment",
                "MainClasses",
                "MainCommunication",
                "NoticeMessageListFragment"
        };
    }

    public String getMessageAction() {
        return "com.solsabex.framework.app.msg_" + getSceneName();
    }

    /**
     * Uses the Scene value of the runtime class, so an annotation on a subclass counts, and falls
     * back to the fully qualified class name.
     */
    public String getSceneName() {
        String sceneName;
        Class clazz = getClass();
        Scene scene = (Scene) clazz.getAnnotation(Scene.class);
        if (scene != null) {
            sceneName = scene.value();
        } else {
            sceneName = clazz.getName();
        }
        return sceneName;
    }
}

/*
 * A card that downloads, one at a time, the book resources a list of questions needs, showing a
 * progress bar, a status text and start and continue buttons. bindQuestions collects distinct URLs
 * that are not yet on disk, with their declared sizes, into pendingUrls and sizeMap, then starts
 * the first download if the network check passes. Each successful completion adds that file's size
 * to downloadedSize, drops the URL and moves on, and the listener is notified once the queue
 * empties. Progress is measured over the sum of all queued sizes, so the bar covers the whole
 * batch. Failures switch the card to an error state, whose continue button retries the current
 * URL.
 */
package com.cyvorio.rc.commons.widgets;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.dialog.CommonDialog;
import com.cyvorio.rc.commons.dialog.CommonDialogBuilderImp;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectedReadingDownloadCard extends LinearLayout implements View.OnClickListener {
    private TextView startButton, continueButton;
    private TextView infoText;
    private ReadingDownLoadBar progressBar;
    //下载状态
    private DownloadStatus status = DownloadStatus.NOT_START;
    private DownloadManager downloadManager;
    private Task downloadTask;
    private String taskId;

    /**
     * URL being downloaded or about to be; bindQuestions and downloadNext both set it from the
     * head of pendingUrls.
     */
    private String currentUrl = "";
    private List<String> pendingUrls = new ArrayList<>();
    /**
     * Declared size per queued URL; it also marks URLs already queued so that duplicates are added
     * once. totalSize is the sum at bind time and is not reduced as files finish, while
     * downloadedSize adds up the sizes of the finished ones.
     */
    private Map<String, Integer> sizeMap = new HashMap<>();
    private int totalSize = 0;
    private int downloadedSize = 0;


    private BookResourceDataInitSuccessListener dataListener;


    public SelectedReadingDownloadCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
        updateViews();
    }

    public SelectedReadingDownloadCard(Context context) {
        this(context, null);
    }

    private void initViews() {
        inflate(getContext(), R.layout.widget_selected_reading_download_card, this);
        progressBar = (ReadingDownLoadBar) findViewById(R.id.download_bar);
        infoText = (TextView) findViewById(R.id.tv_down_load_info);
        continueButton = (TextView) findViewById(R.id.tv_continue);
        continueButton.setOnClickListener(this);
        startButton = (TextView) findViewById(R.id.tv_start);
        startButton.setOnClickListener(this);
    }

    //加载题目列表,收集阅读模式为3且本地不存在的书本资源并开始下载
    public void bindQuestions(List<QuestionInfo> questionInfos, BookResourceDataInitSuccessListener listener) {
        // A null list returns before the listener is stored, so the caller gets no result in that
        // case.
        if (questionInfos == null) {
            //数据为空
            LogUtil.d("SelectedReadingDownloadCard", "null");
            return;
        }
        // Resets the queue and counters so that a repeated bind starts a fresh batch.
        pendingUrls.clear();
        sizeMap.clear();
        totalSize = 0;
        downloadedSize = 0;

        LogUtil.d("SelectedReadingDownloadCard", questionInfos.toString());
        for (QuestionInfo info : questionInfos) {
            if (!isSkipped(info)) {
                if (info.readingTag == 3) {
                    //阅读模式为3,需要下载书本资源
                    //question字段存储downloadUrl和bookSize
                    LogUtil.d("SelectedReadingDownloadCard", "info.mQuestion " + info.question.toString());
                    try {
                        // Missing keys give an empty URL and a size of 0 through optString and
                        // optInt; malformed JSON is logged and that question is skipped.
                        JSONObject jsonObject = new JSONObject(info.question);

                        String downloadUrl = jsonObject.optString("downloadUrl");
                        // A file already on disk is neither queued nor counted in totalSize.
                        if (fileExists(downloadUrl)) {
                            //文件已存在,不需要下载
                        } else if (!sizeMap.containsKey(downloadUrl)) {
                            int fileSize = jsonObject.optInt("bookSize");
                            pendingUrls.add(downloadUrl);
                            sizeMap.put(downloadUrl, fileSize);
                            totalSize += fileSize;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("SelectedReadingDownloadCard", e.toString());
                    }
                }

            }
        }

        this.dataListener = listener;
        // With nothing to download, success is reported at once and the card stays in its initial
        // state.
        if (pendingUrls.size() == 0){
            notifyResult(true);
        }else {
           currentUrl = pendingUrls.get(0);
            // currentUrl is set before the check because on mobile data the confirm button of the
            // dialog downloads currentUrl.
            if (checkNetwork()) {
                downloadNext();
            }
        }
    }

    //只处理题型为13、36、44的题目
    private boolean isSkipped(QuestionInfo info) {
        return (info.questionType != 13
                && info.questionType != 36
                && info.questionType != 44);
    }

    private boolean fileExists(String downloadUrl) {
        // Existence is tested on the path without extension; startDownload checks the same path.
        File localFile = new File(FileUtils.getDownloadFilePathWithoutExt(downloadUrl));
        return localFile.exists();
    }


    /**
     * Callers remove the finished URL first, so the new head is the next file; an empty queue
     * reports success.
     */
    private void downloadNext() {
        if (pendingUrls.size() > 0) {
            currentUrl = pendingUrls.get(0);
            startDownloadTask();
        } else {
            notifyResult(true);
        }
    }

    private void updateViews() {
        switch (status) {
            case NOT_START:
                progressBar.setVisibility(GONE);
                infoText.setText("精选内容下载后才可以查看哦");
                continueButton.setVisibility(INVISIBLE);
                startButton.setVisibility(VISIBLE);
                break;
            case DOWNLOAD_ING:
                progressBar.setVisibility(VISIBLE);
                infoText.setText("下载中…");
                continueButton.setVisibility(INVISIBLE);
                startButton.setVisibility(INVISIBLE);
                break;
            case DOWNLOAD_ERROR:
                progressBar.setVisibility(VISIBLE);
                infoText.setText("网络异常，下载暂停");
                continueButton.setVisibility(VISIBLE);
                startButton.setVisibility(INVISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Start and continue share this handler, so both retry currentUrl after the network check.
        if (checkNetwork()) {
            startDownloadTask();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Cancels the task, unregisters the shared task listener and drops the callback. A later
     * startDownload fetches the manager again and registers the listener again.
     */
    public void release() {
        if (dataListener != null) {
            dataListener = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        if (downloadManager != null) {
            downloadManager.removeTaskListener(taskListener);
            downloadManager = null;
        }
    }

    private void startDownloadTask() {
        // An empty URL cannot be downloaded, so it is counted as done, with its size added to
        // downloadedSize, removed from the queue, and the next URL is tried.
        if (TextUtils.isEmpty(currentUrl)) {
            LogUtil.d("onComplete", currentUrl);
            ToastUtils.showShortToast(getContext(), "当前书籍地址为空，自动下载下一项");
            if (sizeMap.containsKey(currentUrl)) {
                downloadedSize +=sizeMap.get(currentUrl);
                sizeMap.remove(currentUrl);
            }
            pendingUrls.remove(currentUrl);
            downloadNext();
            return;
        }
        // Prevents a second task from being started while the current one is still active.
        if (!isDownloading()) {
            LogUtil.d("onComplete", "downLoadStart");
            startDownload();
        } else {
            ToastUtils.showShortToast(getContext(), "正在下载...");
        }
    }

    /**
     * Returns true only on a connection that is not mobile. On mobile it shows the confirm dialog,
     * and with no network it shows a toast; both of those return false.
     */
    private boolean checkNetwork() {
        if (NetworkHelpers.isNetworkAvailable(getContext())) {
            if (!NetworkHelpers.isMobileNetwork(getContext())) {
                //wifi 环境
                return true;
            } else {
                showWifiDialog();
            }
        } else {
            ToastUtils.showShortToast(getContext(), "网络不可用");
        }
        return false;
    }

    private void showWifiDialog() {
        Dialog dialog = new CommonDialogBuilderImp().init(getContext())
                .setIcon(R.drawable.ic_selected_reading_dialog)
                .setTitle("当前非Wi-Fi环境，\n是否下载精选阅读资源？")
                .setContent("资源大小（" + FileUtils.formatFileSize(totalSize) + "）")
                .setButtons("确认", "取消", new CommonDialog.TwoButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        if (TextUtils.isEmpty(currentUrl)) {
                            ToastUtils.showShortToast(getContext(), "书籍地址为空");
                        } else {
                            if (!isDownloading()) {
                                startDownload();
                            } else {
                                ToastUtils.showShortToast(getContext(), "正在下载...");
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Declining leaves the card in the error state, so the continue button can
                        // retry later.
                        status = DownloadStatus.DOWNLOAD_ERROR;
                        updateViews();
                    }
                })
                .setCancelOnTouch(false)
                .getDialog();
        dialog.show();
    }

    //开始下载
    private void startDownload() {
        // The downloading view is shown before the manager is called, so the buttons hide right
        // away.
        status = DownloadStatus.DOWNLOAD_ING;
        updateViews();
        try {
            LogUtil.d("onComplete", currentUrl);
            File localFile = new File(FileUtils.getDownloadFilePathWithoutExt(currentUrl));
            if (localFile.exists()) {
                FileUtils.deleteFile(FileUtils.getDownloadFilePath(currentUrl));
            }
            // The manager instance is fetched lazily, and the listener is registered once per
            // fetch, matching its removal in release.
            if (downloadManager == null) {
                downloadManager = DownloadManager.getInstance();
                downloadManager.addTaskListener(taskListener);
            }
            taskId = downloadManager.getTaskId(currentUrl);
            downloadTask = downloadManager.getTask(taskId);

            downloadTask = downloadManager.addTask(taskId, "selected_read_book_task", currentUrl, FileUtils.getDownloadFilePath(currentUrl));
        } catch (Exception e) {
            LogUtil.d("onComplete", e.toString());
            e.printStackTrace();
        }
    }

    private boolean isDownloading() {
        if (downloadTask != null) {
            int status = downloadTask.c();
            if (status == 4 || status == 1 || status == 2) {
                return true;
            }
        }
        return false;
    }

    private Task.TaskListener taskListener = new Task.TaskListener() {
        @Override
        public void onReady(Task task) {

        }

        @Override
        public void onProgress(Task task, long receivedBytes, long totalBytes) {
            // Skips the update when no sizes were declared, avoiding a division by zero. Example:
            // files of 400 and 600 with the first one done and 300 of the second received give
            // (400 + 300) * 100 / 1000 = 70.
            if (totalSize <= 0) {
                return;
            }
            final int process = (int) ((downloadedSize + receivedBytes) * 100 / (totalSize));
            updateProgress(process);
        }

        @Override
        public void onStart(Task task, long receivedBytes, long totalBytes) {

        }

        @Override
        public void onComplete(final Task task, final int resultCode) {
            LogUtil.d("onComplete", "" + resultCode);
            // Moved to the UI thread because the handling touches views and the queue state.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Code 0 counts the file, dequeues it and moves on; codes 1 and 3 reset the
                    // task and show the error state; other codes change nothing.
                    switch (resultCode) {
                        case 0:
                            //成功下载则更新已下载大小
                            if (sizeMap != null) {
                                downloadedSize = downloadedSize + sizeMap.get(currentUrl);
                                sizeMap.remove(currentUrl);
                            }
                            if (pendingUrls != null) {
                                pendingUrls.remove(currentUrl);
                            }
                            LogUtil.d("onComplete", "initBookResourceData " + resultCode);
                            downloadNext();
                            break;
                        case 1:
                            resetTask(task);
                            status = DownloadStatus.DOWNLOAD_ERROR;
                            updateViews();
                            break;
                        case 3:
                            resetTask(task);
                            status = DownloadStatus.DOWNLOAD_ERROR;
                            updateViews();
                            break;
                    }
                }
            });
        }
    };


    /**
     * Runs on the UI thread, does nothing once release has cleared downloadTask, and caps values
     * above 100, for example when received bytes exceed the declared sizes.
     */
    private void updateProgress(final int process) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (downloadTask == null) {
                    return;
                }
                if (process > 100) {
                    progressBar.setProcess(100);
                } else {

                    progressBar.setProcess(process);
                }
            }
        });
    }

    private void notifyResult(boolean isSuccess) {
        if (dataListener != null) {
            dataListener.onResult(isSuccess);
        }
    }

    /**
     * Resets the task through its setters and deletes the file at currentUrl's download path, so a
     * retry finds no partial file there.
     */
    private void resetTask(Task task) {
        task.c(0);
        task.a(0);
        task.b(0);
        FileUtils.deleteFile(FileUtils.getDownloadFilePath(currentUrl));
    }

    /**
     * Each value selects a layout of the views in updateViews.
     */
    private enum DownloadStatus {
        NOT_START,
        DOWNLOAD_ING,
        DOWNLOAD_ERROR
    }

    /**
     * Reports the end of the batch; in this code it is only called with true.
     */
    public interface BookResourceDataInitSuccessListener {
        void onResult(boolean result);
    }
}

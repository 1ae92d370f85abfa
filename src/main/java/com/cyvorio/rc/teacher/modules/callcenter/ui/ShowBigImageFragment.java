/*
 * Shows one image full screen, taken from one of three sources picked from the fragment arguments:
 * an existing local file, an attachment downloaded by message id, or a default drawable. A local
 * file is served from ImageCache when it holds that path, otherwise it is loaded by
 * LoadLocalBigImgTask. A download shows a spinner dialog, and the message's status callback
 * updates its text, decodes the finished file, caches it and closes the dialog. Tapping the image
 * finishes the fragment, whichever source was used.
 */
package com.cyvorio.rc.teacher.modules.callcenter.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.UiThreadHandler;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.ImageCache;
import com.hyphenate.helpdesk.easeui.photoview.PhotoView;
import com.hyphenate.helpdesk.easeui.util.LoadLocalBigImgTask;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.ImageUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.io.File;

/**
 * 显示大图
 */
public class ShowBigImageFragment extends BaseUIFragment<UIFragmentHelper> {
    private PhotoView photoView;
    private ProgressBar progressBar;
    /**
     * Set to true only when a downloaded file decodes to a non-null bitmap.
     */
    private boolean imageLoaded;
    private Uri uri;
    /**
     * Created only in downloadImage, so it stays null on the local-file and default-image paths.
     */
    private ProgressDialog progressDialog;
    private String messageId;
    /**
     * Holds either the cache hit for the local path or the bitmap decoded from the downloaded
     * file.
     */
    private Bitmap bitmap;
    private int defaultImageRes = R.drawable.hd_default_image;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.hd_activity_show_big_image, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        photoView = (PhotoView) view.findViewById(R.id.image);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_load_local);
        if (getArguments() != null) {
            // An optional "default_image" argument replaces the drawable shown when there is
            // nothing to load or decoding fails.
            defaultImageRes = getArguments().getInt("default_image", R.drawable.hd_default_image);
            uri = getArguments().getParcelable("uri");
            messageId = getArguments().getString("messageId");
            EMLog.d("ShowBigImage", "show big msgId:" + messageId);
        }
        // A uri whose file no longer exists is treated like no uri, so a set messageId still
        // triggers a download.
        if (uri != null && new File(uri.getPath()).exists()) {
            // show local image
            LogUtil.d("ShowBigImage", "showbigimage file exists. directly show it");
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The cache key is the file path, the same kind of key downloadImage stores under, so
            // a downloaded image reopened by its path is found here.
            bitmap = ImageCache.getInstance().get(uri.getPath());
            if (bitmap == null) {
                LoadLocalBigImgTask task = new LoadLocalBigImgTask(getActivity(), uri.getPath(), photoView, progressBar, 640, 960);
                // executeOnExecutor exists from API 11, and the thread-pool executor lets this
                // task run in parallel with other AsyncTasks instead of queueing behind them.
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    task.execute();
                }
            } else {
                photoView.setImageBitmap(bitmap);
            }

        } else if (messageId != null) {
            downloadImage(messageId);
        } else {
            photoView.setImageResource(defaultImageRes);
        }
        // Registered after all three branches, so a tap closes the fragment even while loading or
        // downloading.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View view) {
               VdsAgent.onClick(this, view);
               finish();
            }
        });

    }

    /**
     * Shows a progress dialog, attaches a status callback to the message and starts the attachment
     * download. The callbacks then drive the result.
     */
    private void downloadImage(final String messageId) {
        EMLog.e("ShowBigImage", "download with messageId:" + messageId);
        String str1 = getResources().getString(R.string.Download_the_pictures);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(str1);
        progressDialog.show();
        // Notifies VdsAgent of the dialog, just as onClick passes clicks to VdsAgent.onClick.
        VdsAgent.showDialog((Dialog) progressDialog);
        final Message message = ChatClient.getInstance().getChat().getMessage(messageId);
        // The body's local path is where onSuccess decodes from, where the bitmap is cached, and
        // what onError deletes.
        final String localFilePath = ((EMImageMessageBody) message.getBody()).getLocalUrl();
        final File file = new File(localFilePath);
        // The callback is attached before downloadAttachment is called, so progress and completion
        // events from the download reach it.
        message.setMessageStatusCallback(new Callback() {
            public void onSuccess() {
                EMLog.d("ShowBigImage", "onSuccess");
                UiThreadHandler.postOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Checked inside the posted runnable, so a fragment that finished while
                        // the post was queued is left untouched.
                        if (isFinished()) {
                            return;
                        }
                        // The limit is 600 * 1024 = 614400 bytes. A 500 KB file is decoded at full
                        // size, while a 2 MB file is scaled to the screen bounds, such as 1080 x
                        // 1920.
                        if (file != null && file.length() < 600 * 1024) {
                            bitmap = BitmapFactory.decodeFile(localFilePath);
                        } else {
                            DisplayMetrics metrics = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            int screenWidth = metrics.widthPixels;
                            int screenHeight = metrics.heightPixels;
                            bitmap = ImageUtils.decodeScaleImage(localFilePath, screenWidth, screenHeight);
                        }
                        // If decoding fails, the default drawable is shown and nothing is cached.
                        if (bitmap == null) {
                            photoView.setImageResource(defaultImageRes);
                        } else {
                            photoView.setImageBitmap(bitmap);
                            ImageCache.getInstance().put(localFilePath, bitmap);
                            imageLoaded = true;
                        }
                        if (isFinished()) {
                            return;
                        }
                        // On API 17 and above, the dialog is dismissed only once isInited()
                        // reports true.
                        if (Build.VERSION.SDK_INT >= 17 && !ShowBigImageFragment.this.isInited()) {
                            return;
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }

            public void onError(int i, String s) {
                EMLog.d("ShowBigImage", "offline file transfer error:" + s);
                // Removes whatever was written at the local path before the failure.
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                // Here the check runs on the callback thread before posting, not inside the
                // runnable.
                if (isFinished()) {
                    return;
                }
                UiThreadHandler.postOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        photoView.setImageResource(defaultImageRes);
                        progressDialog.dismiss();
                    }
                });
            }

            public void onProgress(final int progress, String status) {
                LogUtil.d("ShowBigImage", "Progress: " + progress);
                if (isFinished()) {
                    return;
                }
                final String downloadingText = getResources().getString(R.string.Download_the_pictures_new);
                UiThreadHandler.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each update replaces the message with the downloading text followed by
                        // the percentage, for example 45 shown as "45%".
                        progressDialog.setMessage(downloadingText + progress + "%");
                    }
                });
            }
        });
        ChatClient.getInstance().getChat().downloadAttachment(message);
    }
}

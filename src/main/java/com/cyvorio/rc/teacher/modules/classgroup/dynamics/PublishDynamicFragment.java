/*
 * Builds and submits a new class post carrying text plus either one picture or one video. Media
 * paths arrive through the fragment arguments at creation, or through onFriendsDataChange after
 * the picture selector returns. Each arrival refreshes the picture or video preview and the shared
 * dynamicItem. The Publish button is enabled by a preview, or by updateSubmitState as text and
 * media come and go. submit fills size, class, text and time into dynamicItem and starts a load:
 * onProcess sends the message text to a check URL, onGet stores and queues the post, notifies
 * DynamicsFragment and closes, and onFail reports a rejection.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.classgroup.dynamics.upload.DynamicsUploadManager;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.bean.DynamicItem;
import com.cyvorio.rc.teacher.modules.database.tables.DynamicUploadTable;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.MediaFile;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.photoview.PhotoView;
import com.cyvorio.rc.teacher.widgets.photoview.PhotoViewAttacher;

import java.io.IOException;

/**
 * 发表动态
 */
public class PublishDynamicFragment extends BaseUIFragment<UIFragmentHelper> implements TextWatcher, View.OnClickListener {

    /**
     * Used to add and remove the full-screen picture preview overlay; obtained in onCreateImpl.
     */
    private WindowManager windowManager;
    /**
     * Local table the new post is inserted into before it is queued for upload; a positive row id
     * becomes the post's local id.
     */
    private DynamicUploadTable uploadTable;

    private ScrollView scrollView;
    private View selectPictureView;
    private View previewLayout;
    private ImageView previewPicture;
    private ImageView previewDelete;
    private ImageView videoDelete;
    private EditText messageInput;
    private TextView messageCount;
    private TextView timeText;
    private View previewOverlay;
    /**
     * True only while previewOverlay is attached to windowManager; it stops showPreview from
     * adding the overlay twice and hidePreview from removing a view that is not attached.
     */
    private boolean previewShowing = false;
    private ClassItem classItem;
    /**
     * Local file path of the chosen picture; it is null after the picture is deleted, and with an
     * empty message that disables Publish.
     */
    private String picturePath;
    private String thumbnailPath;  //视频缩略图
    private String videoPath;  //视频短片
    private RelativeLayout videoLayout;
    private VideoView videoView;
    private ImageView startImage;
    private ImageView videoPicture;
    /**
     * Video length in seconds, shown as "N秒" in the preview and copied into the post on submit.
     */
    private int videoTime;
    /**
     * The one post being built: media, size and text are written into it across previews, deletes
     * and submit, and this same instance is inserted and enqueued in onGet.
     */
    private DynamicItem dynamicItem = new DynamicItem();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        setSlideable(true);

        // The path extras and the class come from the caller's arguments; without arguments the
        // fragment starts with no media and no class, and classItem is read again in submit.
        if (getArguments() != null) {
            picturePath = getArguments().getString("path");
            thumbnailPath = getArguments().getString("thumbnailPath");
            videoPath = getArguments().getString("videoPath");
            videoTime = getArguments().getInt("videoTime");
            classItem = (ClassItem) getArguments().getSerializable("class_info");
        }
        uploadTable = DataBaseManager.getInstance().getTable(DynamicUploadTable.class);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_publish_dynamic, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("发布班级动态");
        if (classItem != null && !TextUtils.isEmpty(classItem.className)) {
            getUIFragmentHelper().getBoxTitleBar().setSubTitle(classItem.className);
        }
        getUIFragmentHelper().getBoxTitleBar().setRightText("发布");
        getUIFragmentHelper().getBoxTitleBar().getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtils.onEvent(UmengUtils.storySendSubmit);
                submit();
            }
        });
        // Publish starts disabled; showPicturePreview, showVideoPreview or updateSubmitState
        // enable it once there is content.
        getUIFragmentHelper().getBoxTitleBar().getRightTextView().setEnabled(false);

        scrollView = (ScrollView) view.findViewById(R.id.root);
        selectPictureView = view.findViewById(R.id.select_picture);
        selectPictureView.setOnClickListener(this);

        previewLayout = view.findViewById(R.id.preview_layout);
        videoLayout = (RelativeLayout)view.findViewById(R.id.relative);
        videoLayout.setOnClickListener(this);

        previewPicture = (ImageView) view.findViewById(R.id.preview_picture);
        previewPicture.setOnClickListener(this);
        previewDelete = (ImageView) view.findViewById(R.id.preview_delete);
        previewDelete.setOnClickListener(this);
        videoDelete = (ImageView) view.findViewById(R.id.video_delete);
        videoDelete.setOnClickListener(this);

        videoView = (VideoView)view.findViewById(R.id.videoView);
        startImage = (ImageView)view.findViewById(R.id.img_start);
        videoPicture = (ImageView)view.findViewById(R.id.video_picture);
        videoPicture.setOnClickListener(this);
        timeText = (TextView)view.findViewById(R.id.tv_time);
        // The choice between picture and video preview is made only when videoPath is non-empty,
        // and it depends on the file type of videoPath, not on picturePath.
        if(!TextUtils.isEmpty(videoPath)){
            if(MediaFile.isVideoFile(videoPath)){
                dynamicItem.isVideo = true;
                showVideoPreview();
            }else{
                dynamicItem.isVideo = false;
                showPicturePreview();
            }
        }
        // When playback ends, the thumbnail and play icon are shown again so the next tap on the
        // thumbnail restarts playback.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVisibility(View.GONE);
                videoPicture.setVisibility(View.VISIBLE);
                startImage.setVisibility(View.VISIBLE);
            }
        });

        messageInput = (EditText) view.findViewById(R.id.message);
        messageInput.setFocusable(true);
        messageInput.setFocusableInTouchMode(true);
        messageInput.requestFocus();
        // Caps the message at 140 characters, which matches the "/140" counter written in
        // onTextChanged.
        messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
        messageInput.addTextChangedListener(this);
        messageCount = (TextView) view.findViewById(R.id.message_count);
        UIUtils.showInputMethod(getActivity());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_picture: {
                UmengUtils.onEvent(UmengUtils.storySendSelection);
                Bundle bundle = new Bundle();
                bundle.putString("from", "publish");
                // Opens the picture selector marked as coming from publish; the paths it returns
                // arrive through onFriendsDataChange.
                showFragment((PictureSelectFragment) BaseUIFragment.instantiate(getActivity(),
                        PictureSelectFragment.class.getName(), bundle));
                break;
            }

            case R.id.preview_picture: {
                UmengUtils.onEvent(UmengUtils.storyFeedPicClick);
                showPreview();
                break;
            }

            case R.id.preview_delete: {
                String tips = "";
                DialogUtils.showMessageDialog(getActivity(), "确认删除图片吗", "确定", "取消", tips, new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int code) {
                        // Code 0 is the confirm button. The picture is dropped from the view, the
                        // field and the post, then Publish is re-evaluated so it stays enabled
                        // only if text remains.
                        if (code == 0) {
                            UmengUtils.onEvent(UmengUtils.storySendDeletePic);
                            selectPictureView.setVisibility(View.VISIBLE);
                            previewLayout.setVisibility(View.GONE);
                            picturePath = null;
                            dynamicItem.localUrl = null;
                            updateSubmitState(messageInput.getText());
                        }
                        dialog.dismiss();
                    }
                }).show(this);
                break;
            }
            case R.id.video_picture:
                // The VideoView replaces the thumbnail and the path is set again on each tap; the
                // start icon is shown while paused and hidden while playing.
                videoPicture.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(videoPath);
                videoView.requestFocus();
                if(videoView.isPlaying()){
                    videoView.pause();
                    startImage.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    startImage.setVisibility(View.GONE);
                }
                break;
            case R.id.video_delete:
                String tipss = "";
                DialogUtils.showMessageDialog(getActivity(), "确认删除视频吗", "确定", "取消", tipss, new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int code) {
                        if (code == 0) {
                            selectPictureView.setVisibility(View.VISIBLE);
                            videoLayout.setVisibility(View.GONE);
                            // Clears both video paths and the video fields of dynamicItem.
                            thumbnailPath = null;
                            videoPath = null;
                            dynamicItem.isVideo = false;
                            dynamicItem.videoLocalUrl = null;
                            updateSubmitState(messageInput.getText());
                        }
                        dialog.dismiss();
                    }
                }).show(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (visible) {
            focusInput();
        } else {
            UIUtils.hideInputMethod(getActivity());
        }
    }

    @Override
    public void onFriendsDataChange(Intent paramIntent) {
        super.onFriendsDataChange(paramIntent);
        // The extras use the same keys as the fragment arguments and every key is reassigned, so a
        // missing key clears the earlier value (getString gives null, getInt gives 0).
        Bundle bundle = paramIntent.getExtras();
        if (bundle != null) {
            picturePath = bundle.getString("path");
            videoTime = bundle.getInt("videoTime");
            thumbnailPath = bundle.getString("thumbnailPath");
            videoPath = bundle.getString("videoPath");
            if(!TextUtils.isEmpty(videoPath)) {
                if(MediaFile.isVideoFile(videoPath)){
                    dynamicItem.isVideo = true;
                    showVideoPreview();
                }else{
                    dynamicItem.isVideo = false;
                    showPicturePreview();
                }
            }
        }
    }

    /**
     * Does nothing before the views exist; otherwise it focuses the message box, shows the
     * keyboard and scrolls to the bottom so the input is in view.
     */
    private void focusInput() {
        if (scrollView != null && messageInput != null) {
            messageInput.setFocusable(true);
            messageInput.setFocusableInTouchMode(true);
            messageInput.requestFocus();
            UIUtils.showInputMethod(getActivity());
            scrollView.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * Shows the picture in place of the selector and video area, records it as the post's localUrl
     * and enables Publish; a null path leaves the screen unchanged.
     */
    private void showPicturePreview() {
        if (picturePath != null) {
            selectPictureView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            previewLayout.setVisibility(View.VISIBLE);
            dynamicItem.localUrl = picturePath;
            ImageUtil.displayImage("file://" + picturePath, previewPicture, 0);
            getUIFragmentHelper().getBoxTitleBar().getRightTextView().setEnabled(true);
        }
    }

    /**
     * Shows the video area with its thumbnail, play icon and length, records the video path in the
     * post and enables Publish; a null videoPath leaves the screen unchanged. Example: videoTime
     * 12 shows "12秒".
     */
    private void showVideoPreview(){
        if(videoPath != null){
            selectPictureView.setVisibility(View.GONE);
            previewLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
            videoPicture.setVisibility(View.VISIBLE);
            startImage.setVisibility(View.VISIBLE);
            videoView.setVideoPath(videoPath);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(videoTime + "秒");

            dynamicItem.videoLocalUrl = videoPath;
            ImageUtil.displayImage("file://" + thumbnailPath, videoPicture, 0);
            getUIFragmentHelper().getBoxTitleBar().getRightTextView().setEnabled(true);
        }
    }

    private void showPreview() {
        if (previewShowing) {
            return;
        }
        // Hides the keyboard so it is not left on screen over the overlay.
        UIUtils.hideInputMethod(getActivity());
        // The overlay is inflated once and reused; its PhotoView is loaded with the current path
        // each time it is shown.
        if (previewOverlay == null) {
            previewOverlay = View.inflate(getActivity(), R.layout.preview_a_picture, null);
            PhotoView photoView = (PhotoView) previewOverlay.findViewById(R.id.picture);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v2) {
                    hidePreview();
                }
            });
        }

        ImageUtil.displayImage("file://" + picturePath,
                (PhotoView) previewOverlay.findViewById(R.id.picture), 0);

        // full-screen overlay window showing the selected picture
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The window type depends on the SDK level, with 19 as the boundary.
        if (Build.VERSION.SDK_INT >= 19) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE keeps key input on the fragment's window, so the back key reaches
        // onKeyDown, which closes the preview.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        windowManager.addView(previewOverlay, params);
        previewShowing = true;
    }

    /**
     * Removes the overlay only if it is attached, then returns focus and the keyboard to the
     * message box.
     */
    private void hidePreview() {
        if (previewShowing) {
            windowManager.removeView(previewOverlay);
            focusInput();
            previewShowing = false;
        }
    }

    /**
     * Builds the final post from the current media and text and starts the load; the upload
     * happens only after the load succeeds in onGet.
     */
    private void submit() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the image size into options and
        // allocates no bitmap.
        options.inJustDecodeBounds = true;

        //保存视频动态
        if(dynamicItem.isVideo){
            dynamicItem.coverLocalUrl = thumbnailPath;
            // For a video, localUrl is set to the thumbnail as well, so the stored image size and
            // the image field both describe the thumbnail.
            dynamicItem.localUrl = thumbnailPath;
            BitmapFactory.decodeFile(thumbnailPath, options);
            dynamicItem.width = options.outWidth;
            dynamicItem.height = options.outHeight;
            // May swap the width and height just stored, so it must run after they are set.
            adjustOrientation(options, thumbnailPath);
            dynamicItem.videoTime = videoTime;
         }else{
            BitmapFactory.decodeFile(picturePath, options);
            dynamicItem.width = options.outWidth;
            dynamicItem.height = options.outHeight;
            adjustOrientation(options, picturePath);
        }
        // classItem must have been passed as "class_info"; createTime is in milliseconds.
        dynamicItem.classId = classItem.classId;
        dynamicItem.content = String.valueOf(messageInput.getText());
        dynamicItem.createTime = System.currentTimeMillis() ;
        // Starts the load whose request is built in onProcess and whose result is handled in onGet
        // or onFail.
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int type, int groupId, Object... objects) {
        DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
        // The request URL is built from the message text, so the check runs on exactly what was
        // typed at submit time.
        String url = OnlineServices.buildCheckIllegalInfoUrl(messageInput.getText().toString());
        return dataAcquirer.get(url,new BaseObject());
    }

    @Override
    public void onGet(int type, int groupId, BaseObject result, Object... objects) {
        super.onGet(type, groupId, result, objects);

        // A positive row id marks the post as stored locally and gives it that id; the post is
        // enqueued for upload whether or not the insert succeeded.
        long rowId = uploadTable.insert(dynamicItem);
        if (rowId > 0) {
            dynamicItem.isLocal = true;
            dynamicItem.setLocalId(rowId);
        }
        LogUtil.d("PublishDynamicFragment", "Upload mDynamicItem " + dynamicItem.getLocalId());

        DynamicsUploadManager.getInstance(getContext()).enqueue(dynamicItem);

        Bundle bundle = new Bundle();
        // Tells the fragments named in getFriendsTags to refresh their list of posts before this
        // fragment closes.
        bundle.putString("friend_action", "refresh_dynamics");
        notifyFriendsDataChange(bundle);

        finish();
    }

    @Override
    public void onFail(int type, int groupId, BaseObject result, Object... objects) {
        // A raw result of "10002" shows the toast "涉及敏感词汇，发送失败" (contains sensitive words, send
        // failed). Any failure then returns the screen to its content so the message can be edited
        // and sent again.
        if (TextUtils.equals(result.getRawResult(), "10002")) {
            ToastUtil.showToast(getActivity(),"涉及敏感词汇，发送失败");
        }

        showContent();
    }

    /**
     * Reads the EXIF orientation of the file at path; an empty path or an IOException leaves it at
     * 0 and keeps the sizes as decoded.
     */
    protected void adjustOrientation(BitmapFactory.Options options, String path) {

        int orientation = 0;
        try {
            if (!TextUtils.isEmpty(path)) {
                ExifInterface exif = new ExifInterface(path);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // EXIF values 6 and 8 are 90° and 270° rotations, so the displayed image is sideways to
        // the stored one and width and height swap. Example: a 4000×3000 decode with orientation 6
        // is stored as width 3000, height 4000.
        if (orientation == 6 || orientation == 8) {
            dynamicItem.width = options.outHeight;
            dynamicItem.height = options.outWidth;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the preview overlay is up, Back closes it and is consumed instead of leaving the
        // fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (previewShowing) {
                hidePreview();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        UIUtils.hideInputMethod(getActivity());

        // The overlay may be null or not attached at this point; any error from removeView is
        // ignored.
        try {
            windowManager.removeView(previewOverlay);
        } catch (Throwable t) {
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle paramBundle) {
        return new Class[]{
                DynamicsFragment.class
        };
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Example: a 37-character message shows "37/140"; the length filter keeps the count at 140
        // or less.
        messageCount.setText(charSequence.length() + "/140");
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateSubmitState(editable);
    }

    /**
     * Called after every text change and after either delete; editable is the current message
     * text.
     */
    private void updateSubmitState(Editable editable) {
        // Publish is enabled when there is text, a picture path or an attached video.
        if (editable.length() <= 0 && TextUtils.isEmpty(picturePath) && !dynamicItem.isVideo) {
            getUIFragmentHelper().getBoxTitleBar().getRightTextView().setEnabled(false);
        } else {
            getUIFragmentHelper().getBoxTitleBar().getRightTextView().setEnabled(true);
        }
    }
}

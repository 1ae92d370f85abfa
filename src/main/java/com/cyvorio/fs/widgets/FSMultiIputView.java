/*
 * Builds a compound input control with a length-limited text field, one recorded audio clip and a
 * horizontal list of picked or recorded images and videos, all kept in one FSMultiInputInfo. Click
 * handlers open picker, recorder and audio dialogs through the host fragment, and their callbacks
 * add to inputInfo.images and call setInputInfo to refresh the list. Before submission a
 * CompressTask compresses photos and starts video transcoding, then builds an ordered upload task
 * list that uploadNext sends one at a time, writing each returned URL back into the matching
 * adapter item. The fragment field must be set, and the context must be an Activity, before
 * dialogs, pickers or uploads are used.
 */
package com.cyvorio.fs.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.FSGestureVideoFragment;
import com.cyvorio.fs.FSPicPreviewFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.FSMultiInputInfo;
import com.cyvorio.fs.dialog.FSPhotoPickerDialog;
import com.cyvorio.fs.dialog.FSRecordMp3Dialog;
import com.cyvorio.fs.video.FSCameraRecordListener;
import com.cyvorio.fs.video.FSCameraRecorderFragment;
import com.cyvorio.fs.widgets.adapter.FSSelectImageAndVideoAdapter;
import com.cyvorio.fs.widgets.expression.FSExpressionEditeView;
import com.cyvorio.fs.xutils.FSDirContext;
import com.cyvorio.fs.xutils.FSFrameDialog;
import com.cyvorio.fs.xutils.FSImageUtils;
import com.cyvorio.fs.xutils.FSToastUtil;
import com.cyvorio.fs.xutils.FSUtils;
import com.cyvorio.fs.xutils.FSVideoUtils;
import com.cyvorio.fs.xutils.ImagePicker.FSImagePicker;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入控件，包含文字、富文本、图片、音频等
 */

public class FSMultiIputView extends LinearLayout{

    /**
     * Host fragment used to show dialogs and fragments, to start the picker and to look up the
     * upload service; nothing in this class assigns it, so the owner must set it first.
     */
    public BaseUIFragment fragment;
    private Context context;

    /**
     * 文本编辑
     */
    private FSExpressionEditeView inputText;//文本编辑框
    private TextView surplusCountView;//剩余多少字符可以编辑
    /**
     * Default limit of 500, read by the counter and by the text watcher's trimming; the
     * LengthFilter is installed only by setMaxEditeSize, so until then only the watcher enforces
     * it.
     */
    private int maxEditSize=500;

    /**
     * 语音录制
     */
    private RelativeLayout audioLayout;//语音显示
    private TextView audioLength;//语音时长


    /**
     * 图片显示、选择
     */
    private RecyclerView imageRecycler;
    private FSSelectImageAndVideoAdapter mediaAdapter;//选中的图片、视频适配器
    private LinearLayout addImgLayout;//添加图片布局
    /**
     * Starts at 0, so until setMaxSelectImgCount is called the add-image click always ends at the
     * limit toast.
     */
    private int maxImgCount;//最多选择图片数量

    /**
     * 语音录制
     */
    private LinearLayout recordLayout;//录制切换布局
    private ImageView recordIcon;
    private TextView recordTime;

    /**
     * 视频录制
     */
    private LinearLayout videoLayout;//视频类型布局
    /**
     * Upper bound checked by the video click and used to size the album pick for videos.
     */
    private int maxVideoCount=1;//最多选择的视频数量

    /**
     * 输入流程模式
     */
    private int mode;
    /**
     * Single store for the text, audio and media list; its images list is the one handed to the
     * adapter and the one the pick and record callbacks add to.
     */
    private FSMultiInputInfo inputInfo= new FSMultiInputInfo();//最终输出控件数据的类

    /**
     * Null until CompressTask.startUpload fills it, so uploadNext and the upload callbacks rely on
     * that step having run.
     */
    private List<UploadTask> uploadTasks;//上传任务列表


    /**
     * Every constructor ends in the three-argument one, which inflates the layout, so all views
     * exist before any setter runs.
     */
    public FSMultiIputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context=context;
    }
    public FSMultiIputView(Context context) {
        this(context,null);
        this.context=context;
    }

    public FSMultiIputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView();
    }

    /**
     * 初始化view数据
     */
    private void initView(){
        setOrientation(VERTICAL);
        // Passing this as the root attaches the layout's children to this LinearLayout, so the
        // lookups below find them.
        View view=View.inflate(getContext(), R.layout.fs_layout_multi_input,this);
        inputText=view.findViewById(R.id.et_input_text);
        surplusCountView = view.findViewById(R.id.tv_surplus_count);
        // The counter starts at the full limit because the field is empty.
        surplusCountView.setText(String.valueOf(maxEditSize));//可编辑的文本次数设置
        inputText.setOnTouchListener(touchListener);
        inputText.addTextChangedListener(textWatcher);
        audioLayout = view.findViewById(R.id.rl_audio);
        audioLength = view.findViewById(R.id.tv_audio_length);

        imageRecycler=view.findViewById(R.id.rv_input_img_recycler);
        LinearLayoutManager manager=new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecycler.setLayoutManager(manager);
        // The adapter is built over inputInfo.images and wired to the item click listener before
        // any media is added.
        if(mediaAdapter==null){
            mediaAdapter =new FSSelectImageAndVideoAdapter(context,inputInfo.images);
            mediaAdapter.setOnImgItemClickListener(imgItemClickListener);
            imageRecycler.setAdapter(mediaAdapter);
        }


        addImgLayout=view.findViewById(R.id.ll_add_img);
        recordLayout=view.findViewById(R.id.ll_record);
        videoLayout=view.findViewById(R.id.ll_video);
        recordIcon=view.findViewById(R.id.iv_record_img);
        recordTime=view.findViewById(R.id.tv_record_time);

        //录音
        recordLayout.setOnClickListener(clickListener);

        //添加视频
        videoLayout.setOnClickListener(clickListener);
        //添加图片
        addImgLayout.setOnClickListener(clickListener);
        //播放录音
        audioLayout.setOnClickListener(clickListener);
    }

    private boolean canScrollText(EditText editText){
        // Minus one tests scrolling up and one tests scrolling down, so any scrollable text
        // counts.
        if(editText.canScrollVertically(-1)||editText.canScrollVertically(1)){
            return true;
        }
        return false;
    }

    /**
     * 设置模式
     * @param mode
     */
    public void setMode(int mode){
        this.mode = mode;
        // Modes 7 and 9 show the video entry, 2 hides the media list, 4 hides the recording entry,
        // and any other value is only stored.
        switch (mode){
            case 7:
            case 9:
                setVideoVisible(true);
                break;
            case 2:  //无图
                imageRecycler.setVisibility(GONE);
                break;
            case 4:
                 setRecordVisible(false);
                break;
        }
    }



    public void setMaxSelectImgCount(int count){
        this.maxImgCount=count;
    }

    public void setMaxSelectVideoCount(int count){
        this.maxVideoCount = count;
    }

    public void setMaxEditeSize(int count){
        this.maxEditSize=count;
        // Replaces any existing filters with a single LengthFilter, so longer typed or pasted
        // input is cut before it reaches the watcher.
        InputFilter filters[] = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxEditSize);
        inputText.setFilters(filters);
        // The counter is reset to the full limit even if text is already present; with 50
        // characters and a new limit of 200 it shows 200 until the next edit.
        surplusCountView.setText(String.valueOf(maxEditSize));
    }

    /**
     * 设置提示语
     * @param hint
     */
    public void setHint(String hint){
        inputText.setHint(hint);
    }

    /**
     * 控制语音布局显示隐藏
     * @param flag
     */
    public void setRecordVisible(boolean flag){
        recordLayout.setVisibility(flag?VISIBLE:GONE);
    }

    /**
     * 控制视频布局隐藏显示
     * @param flag
     */
    public void setVideoVisible(boolean flag){
        videoLayout.setVisibility(flag?VISIBLE:GONE);
    }

    /**
     * 初始化控键数据
     * @param infoNew
     */
    public void setInputInfo(FSMultiInputInfo infoNew){
        // Null input is ignored and leaves the current state as it was; the callbacks in this
        // class pass inputInfo itself back in.
        if(infoNew==null){
            return;
        }
        this.inputInfo =infoNew;
        if(!TextUtils.isEmpty(infoNew.text)){
            // setText fires the text watcher, which copies the text into inputInfo.text and
            // notifies the change listener.
            inputText.setText(infoNew.text);
        }

        // Only when no adapter exists is one created here, and the method then returns before the
        // visibility and audio steps.
        if(mediaAdapter==null){
            mediaAdapter =new FSSelectImageAndVideoAdapter(context,infoNew.images);
            mediaAdapter.setOnImgItemClickListener(imgItemClickListener);
            imageRecycler.setAdapter(mediaAdapter);
            return;
        }
        // The adapter is pointed at the new list so its positions match inputInfo.images, which
        // the item click handlers index into.
        mediaAdapter.setImageItems(infoNew.images);

        if(infoNew.images.size()>0){
            imageRecycler.setVisibility(VISIBLE);
        }

        // Audio is shown only when a non-empty url is present; otherwise the audio row keeps its
        // current visibility.
        if(infoNew.audio!=null&&!TextUtils.isEmpty(infoNew.audio.url)){
            this.inputInfo.audio.url=infoNew.audio.url;//音频fileurl
            this.inputInfo.audio.originLength=infoNew.audio.originLength;//音频长度
            showAudioLength(FSUtils.formatDuration(infoNew.audio.originLength));
        }

        // Together with the check above, the list is visible exactly when it holds items.
        if(infoNew.images.size()==0){
            imageRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * 显示录音时长
     * @param time
     */
    private void showAudioLength(String time){
        audioLength.setText(time);
        audioLayout.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every branch casts context to Activity to hide the keyboard before a dialog opens.
            if(v.getId()==R.id.ll_add_img){//添加图片
                FSUtils.hideKeyboard((Activity) context);
                // Only photos count against maxImgCount; videos have their own limit below.
                if(mediaAdapter.getPhotoItems().size()>=maxImgCount){
                    FSToastUtil.showShortToastFromContext(getContext(),"最多选择"+maxImgCount+"张图片");
                    return;
                }
                showImagePicker();
            }else if(v.getId()==R.id.ll_record||v.getId()==R.id.rl_audio){//添加语音
                FSUtils.hideKeyboard((Activity) context);
                showRecordDialog();
            }else if(v.getId()==R.id.ll_video){//添加视频
                if(mediaAdapter.getVideoItems().size()>=maxVideoCount){
                    FSToastUtil.showShortToastFromContext(getContext(),"最多选择"+maxVideoCount+"个视频");
                    return;
                }
                FSUtils.hideKeyboard((Activity) context);
                showVideoPicker();
            }

        }
    };


    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor position is read before any change so the trim below can work relative to
            // it.
            int selectionStart = inputText.getSelectionStart();
            // The counter is set before trimming; for example a limit of 500 and 120 characters
            // shows 380. The setText below fires this watcher again, which then shows the count
            // for the trimmed text.
            surplusCountView.setText(""+(maxEditSize-s.length()));
            // Over the limit, the code deletes the excess characters just before the cursor. With a
            // limit of 500 and 501 characters, one character is removed at selectionStart-1.
            if(s.length()>maxEditSize){
                int excess=s.length()-maxEditSize;
                int deleteStart=Math.max(0,selectionStart-excess);
                s.delete(deleteStart,deleteStart+excess);
                inputText.setText(s);
                // The cursor is put where the removed run began, so typing continues at the same
                // place.
                inputText.setSelection(deleteStart);

            }
            // inputInfo.text is kept equal to the field after every change, trimmed or not.
            inputInfo.text = inputText.getText().toString();
            if(textChangeListener!=null) {
                textChangeListener.onTextChange(inputText.getText().toString());
            }
        }
    };


    //输入框滑动监听
    private View.OnTouchListener touchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v.getId()==R.id.et_input_text){
                EditText editText= (EditText) v;
                // The parent is blocked from intercepting only while the text can scroll, so an
                // outer scroll container leaves the gesture to the text field.
                if(canScrollText(editText)){
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        // The block is lifted on ACTION_UP so the parent can intercept again for
                        // later gestures.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
            // Returning false lets the EditText still handle the event for cursor placement and
            // scrolling.
            return false;
        }
    };


    private void showImagePicker(){
        FSPhotoPickerDialog photoPickerDialog= FSFrameDialog.create((Activity) context,FSPhotoPickerDialog.class,0,null);
        photoPickerDialog.setCameraLabel("拍照");
        photoPickerDialog.setOnBtnClickListener(new FSPhotoPickerDialog.OnBtnClickListener() {
            @Override
            public void onButtonClick(int flag) {
                // Remaining photo slots, for example a limit of 9 with 3 photos already chosen
                // allows 6 more in the album.
                int maxSelectCount = maxImgCount- mediaAdapter.getPhotoItems().size();
                if(flag==0){//拍照
                    FSImagePicker.getInstance().setOnImagePickCompleteListener(imagePickListener);
                    // The camera result returns to the host under request code 1431, which the
                    // host must pass on to handleActivityResult; that method then fires the
                    // listener set here.
                    FSImagePicker.getInstance().openCamera(fragment,1431);
                }else if(flag==1){//相册选取
                    FSImagePicker.getInstance().setMaxSelectCount(maxSelectCount);
                    // The same imagePickListener receives album results, so camera and album picks
                    // share one path into inputInfo.images.
                    FSImagePicker.getInstance().startImagePicker(fragment,2,false,imagePickListener);
                }
            }
        });
        photoPickerDialog.show(fragment);
    }


    private void showVideoPicker(){
        FSPhotoPickerDialog photoPickerDialog= FSFrameDialog.create((Activity) context,FSPhotoPickerDialog.class,0,null);
        photoPickerDialog.setCameraLabel("拍摄视频");
        photoPickerDialog.setCameraIconResource(R.drawable.fs_icon_pai_she);
        photoPickerDialog.setTitleVisible(true);
        photoPickerDialog.setOnBtnClickListener(new FSPhotoPickerDialog.OnBtnClickListener() {
            @Override
            public void onButtonClick(int flag) {
                // The album pick for videos is limited by the remaining video count.
                int maxSelectCount= maxVideoCount- mediaAdapter.getVideoItems().size();
                if(flag==0){//拍摄视频
                    // Recording happens in a separate fragment, and its result arrives through
                    // cameraRecordListener.
                    FSCameraRecorderFragment recorderFragment= BaseUIFragment.newFragment(getContext(), FSCameraRecorderFragment.class);
                    recorderFragment.setRecordListener(cameraRecordListener);
                    fragment.showFragment(recorderFragment);
                }else if(flag==1){//相册选取视频
                    FSImagePicker.getInstance().setMaxSelectCount(maxSelectCount);
                    // Album videos come back through imagePickListener, which builds their
                    // thumbnails.
                    FSImagePicker.getInstance().startImagePicker(fragment,4,false,imagePickListener);
                }
            }
        });
        photoPickerDialog.show(fragment);
    }


    /**
     * 显示录音弹窗
     */
    private void showRecordDialog(){
        FSRecordMp3Dialog showDialog=FSFrameDialog.create((Activity)context,FSRecordMp3Dialog.class,0,null);
        Bundle bundle=new Bundle();
        // The current url and length go to the dialog so an existing recording can be shown,
        // replayed or reset there.
        bundle.putString("audioUrl", inputInfo.audio.url);
        bundle.putLong("audioLength", inputInfo.audio.originLength);
        showDialog.setArguments(bundle);
        // Touching outside does not close the dialog, so a recording ends only through the
        // dialog's own controls.
        showDialog.setCanceledOnTouchOutside(false);
        showDialog.setRecordListener(recordListener);
        showDialog.show(fragment);
    }

    private FSCameraRecordListener cameraRecordListener=new FSCameraRecordListener() {
        @Override
        public void onRecordFinished(String videoPath, String thumbnailPath, long duration, long size) {
            imageRecycler.setVisibility(VISIBLE);
            FSImageItem imageItem=new FSImageItem();
            imageItem.type=FSImageItem.TYPE_VIDEO;
            imageItem.size=size;
            imageItem.duration=duration;
            imageItem.setPath(videoPath);
            imageItem.thumbnail=thumbnailPath;

            // Recorded videos go to the front of the list, ahead of any photos.
            inputInfo.images.add(0,imageItem);
            setInputInfo(inputInfo);
        }

        @Override
        public void onRecordError() {

        }
    };

    private FSImagePicker.OnImagePickCompleteListener imagePickListener=new FSImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagesPicked(List<FSImageItem> list) {
            // A null or empty result changes nothing, not even visibility.
            if(list!=null&&list.size()>0){
                imageRecycler.setVisibility(VISIBLE);
                for (int i = 0; i < list.size(); i++) {
                    try {
                        FSImageItem imageItem= list.get(i);
                        // Videos are inserted at the front and photos appended; picking video A,
                        // video B and photo P on an empty list gives B, A, P.
                        if(list.get(i).type==FSImageItem.TYPE_VIDEO){//视频
                            // The thumbnail file is named after the video name up to its first
                            // dot. A name with no dot makes indexOf return -1, substring throws,
                            // and the catch skips only this video.
                            File thumbnailFile=new File(FSDirContext.ensureDir(FSDirContext.getRootDir(),"thumb"),imageItem.name.substring(0,imageItem.name.indexOf(".")));
                            // The thumbnail file has no extension and is written under the thumb
                            // directory; the stream is closed in the finally block even when
                            // compressing fails.
                            FileOutputStream fos= new FileOutputStream(thumbnailFile);
                            try {
                                // A micro-size frame is saved as JPEG at quality 100. If no frame can
                                // be made, the result is null and the exception skips only this
                                // video.
                                ThumbnailUtils.createVideoThumbnail(imageItem.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND).compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            } finally {
                                fos.close();
                            }
                            // The thumbnail path is set only after the JPEG was written, and only
                            // then is the video added.
                            imageItem.thumbnail=thumbnailFile.getAbsolutePath();
                            inputInfo.images.add(0,imageItem);
                        }else{
                            inputInfo.images.add(imageItem);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        FSToastUtil.showShortToastFromContext(getContext(),"视频处理失败");
                    }
                }

               // The list is refreshed after the loop, so items added before any failure are
               // kept.
               setInputInfo(inputInfo);
            }
        }

        @Override
        public void onImagePicked(FSImageItem imageItem) {
        }

        // Removes the given item from inputInfo.images and refreshes the list and its visibility.
        public void onImageDelete(FSImageItem imageItem) {
            imageRecycler.setVisibility(VISIBLE);
            inputInfo.images.remove(imageItem);
            setInputInfo(inputInfo);
        }
    };


    /**
     * 录音回调监听
     */
    private FSRecordMp3Dialog.RecordListener recordListener=new FSRecordMp3Dialog.RecordListener() {
        @Override
        public void onRecordFinished(String fileName, String showTime, long length) {
            // A fresh RecordAudio replaces the old one, so length, display time and url always
            // describe the same recording.
            inputInfo.audio = new FSMultiInputInfo.RecordAudio();
            inputInfo.audio.originLength = length;
            inputInfo.audio.length = showTime;
            inputInfo.audio.url = fileName;
            showAudioLength(showTime);
        }

        @Override
        public void onRecordReset() {
            // The reset clears the existing audio object in place, and the audio row is hidden
            // until a new recording finishes.
            inputInfo.audio.originLength=0;
            inputInfo.audio.url="";
            audioLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Runs compressMedia off the main thread, then startUpload on the main thread; the view must
     * be passed as the first execute argument and is held only weakly.
     */
    private static class CompressTask extends AsyncTask{
        private WeakReference<FSMultiIputView> viewRef;

        @Override
        protected Object doInBackground(Object[] params) {
            return compressMedia(params);
        }

        @Override
        protected void onPostExecute(Object aVoid) {
            startUpload((Void) aVoid);
        }

        protected Void compressMedia(Object ...params) {
            viewRef=new WeakReference<FSMultiIputView>((FSMultiIputView) params[0]);
            // Without a picker instance nothing is compressed, and onPostExecute still goes on to
            // build upload tasks.
            if(FSImagePicker.getInstance()==null){
                return null;
            }
            // Only photo items are compressed in this loop; videos are handled by the transcode
            // loop below.
            List<FSImageItem> itemList=viewRef.get().mediaAdapter.getPhotoItems();
            bottomCutImg:
            for(FSImageItem img: itemList){
                if(img.isCompressed){//已经压缩过的
                    continue bottomCutImg;
                }
                // Target size comes from preferences on every item, 1000 by 1000 unless stored
                // otherwise.
                int dstWidth= AppPreferences.getInt("pic_dst_width", 1000);
                int dstHeight= AppPreferences.getInt("pic_dst_height", 1000);
                if(!TextUtils.isEmpty(img.getPath())) {
                    File imgFile = new File(img.getPath());
                    // A photo whose file is gone gets an empty path instead of being removed from
                    // the list.
                    if (!imgFile.exists()) {
                        img.setPath("");
                    } else {
                        String compressUrl = FSImageUtils.compressImage(img.getPath(), dstWidth, dstHeight);
                        // The compressed copy replaces the original path, so the upload sends the
                        // compressed file.
                        img.setPath(compressUrl);
                    }
                }
            }

            for(int i=0;i<viewRef.get().mediaAdapter.getVideoItems().size();i++){
                final FSImageItem videoItem= viewRef.get().mediaAdapter.getVideoItems().get(i);
                // Each video is transcoded into the compress directory under its own name, and its
                // path changes only in onSaveVideoSuccess; on failure or cancel it keeps its
                // original path.
                FSVideoUtils.transcodeVideo(BaseApp.getAppContext(), videoItem.getPath(), FSDirContext.ensureDir(FSDirContext.getRootDir(),"compress").getAbsolutePath()+"/"+videoItem.name, new PLVideoSaveListener() {
                    @Override
                    public void onProgressUpdate(float persent) {

                    }

                    @Override
                    public void onSaveVideoCanceled() {

                    }

                    @Override
                    public void onSaveVideoSuccess(String savePath) {
                        videoItem.setPath(savePath);
                    }

                    @Override
                    public void onSaveVideoFailed(int errorCode) {

                    }
                });
            }
            return null;
        }

        protected void startUpload(Void v){
            // Tasks follow adapter item order: a photo adds one type 0 task, a video adds a type 3
            // thumbnail task when it has a thumbnail, then a type 2 task for the file. Items
            // video-with-thumbnail then photo give tasks 3, 2, 0.
            viewRef.get().uploadTasks=new ArrayList<>();
            //创建上传任务
            for(int i=0;i<viewRef.get().mediaAdapter.getItems().size();i++) {
                FSImageItem item = (FSImageItem) viewRef.get().mediaAdapter.getItems().get(i);
                if(item.type==FSImageItem.TYPE_IMAGE){//普通图片
                    viewRef.get().uploadTasks.add(new UploadTask(0, item.getPath()));
                }else{//视频，上传视频截图及视频
                    if(!TextUtils.isEmpty(item.thumbnail)) {
                        viewRef.get().uploadTasks.add(new UploadTask(3, item.thumbnail));
                    }
                    viewRef.get().uploadTasks.add(new UploadTask(2, item.getPath()));
                }
            }
            // Only the first task is sent here; each success in uploadListener sends the next, so
            // uploads run one after another.
            viewRef.get().uploadNext();
        }

        @Override
        protected void onPreExecute() {
        }
    }


    /**
     * Position in uploadTasks of the task in flight; it moves forward only after a success.
     */
    int uploadIndex=0;
    /**
     * Told when all tasks succeed or when one fails; when it is null neither happens and the
     * compress directory is not cleared.
     */
    private UploadImgsListener uploadImgsListener;
    private void uploadNext(){
        // The upload service is looked up by name through the host fragment on every call.
        UploadService uploadService=(UploadService) fragment.getSystemService("com.cyvorio.service.upload_qiniu");
        // Past the end of the task list nothing is sent.
        if(uploadIndex<uploadTasks.size()){
            uploadService.upload(uploadTasks.get(uploadIndex),uploadListener);
        }
    }

    /**
     * Maps a task position to an adapter item position by counting earlier tasks that are not
     * thumbnails. For tasks 3, 2, 0, positions 0 and 1 both give item 0, and position 2 gives item
     * 1.
     */
    private int itemIndexOf(int taskIndex){
        int itemIndex=0;
        for(int i=0;i<taskIndex;i++){
            if(uploadTasks.get(i).getType()!=3){
                itemIndex++;
            }
        }
        return itemIndex;
    }

    private UploadListener uploadListener=new UploadListener() {
        @Override
        public void onUploadProgress(UploadTask uploadTask, double v) {

        }

        @Override
        public void onUploadStarted(UploadTask uploadTask) {
            LogUtil.d("fslog","开始上传给七牛图片");
        }

        @Override
        public void onUploadSuccess(UploadTask uploadTask, String url) {
            LogUtil.d("fslog","上传七牛图片成功...url = "+url);
            // uploadIndex counts tasks, not adapter items, and a video can add two tasks
            // (thumbnail then file). The item position is the count of earlier non-thumbnail tasks.
            int itemIndex=itemIndexOf(uploadIndex);
            // Type 2 and type 0 results both replace the item's path with the uploaded URL; only
            // type 3 goes to the thumbnail.
            if(uploadTask.getType()== 2){
                mediaAdapter.getItems().get(itemIndex).setPath(url);
            }else if(uploadTask.getType()==3){
                // A type 3 thumbnail task writes to the item it belongs to.
                mediaAdapter.getItems().get(itemIndex).thumbnail=url;
            }else{
                mediaAdapter.getItems().get(itemIndex).setPath(url);
            }
            // After the last task succeeds, the listener is told and the compressed files are then
            // deleted.
            if(uploadIndex==uploadTasks.size()-1){//整个流程通知加载完毕
                if(uploadImgsListener!=null){
                    uploadImgsListener.onUploadComplete();
                    FSUtils.deleteDirectoryContents(FSImageUtils.getCompressDir());
                }
            }else{
                // Advancing and sending here keeps exactly one upload in flight.
                uploadIndex++;
                uploadNext();
            }
        }

        @Override
        public void onUploadError(UploadTask uploadTask, int errorCode, String msg, String key) {
            LogUtil.d("fslog","上传七牛图片失败..");
            // An error stops the chain: the index is not advanced and no later task is sent.
            if(uploadImgsListener!=null){
                uploadImgsListener.onUploadFailed();
            }
        }

        @Override
        public void onRetry(UploadTask uploadTask, int errorCode, String msg, String key) {
        }
    };

    /**
     * 七牛上传监听
     */
    public interface UploadImgsListener{
        void onUploadComplete();

        void onUploadFailed();
    }

    /**
     * 文本变化监听
     */
    public interface MultiViewTextChangeListener{
        void onTextChange(String text);
    }

    /**
     * Optional; when set it receives the full text after every edit, including after trimming.
     */
    private MultiViewTextChangeListener textChangeListener;

    public void setChangeListener(MultiViewTextChangeListener listener){
        this.textChangeListener = listener;
    }

    /**
     * 输入流程图片点击监听
     */
    FSSelectImageAndVideoAdapter.OnImgItemClickListener imgItemClickListener=new FSSelectImageAndVideoAdapter.OnImgItemClickListener() {

        @Override
        public void onImageClick(int position) {
            Bundle bundle=new Bundle();
            // Positions index inputInfo.images, which matches the adapter because setInputInfo
            // gives the adapter that list.
            bundle.putString("path", inputInfo.images.get(position).getPath());
            // Any path not starting with http counts as a local file, so uploaded URLs are
            // previewed as remote.
            bundle.putBoolean("isNative",!inputInfo.images.get(position).getPath().startsWith("http"));
            fragment.showFragment(FSPicPreviewFragment.class,bundle);
        }

        @Override
        public void onVideoClick(int position) {
            Bundle bundle=new Bundle();
            bundle.putString("play_path", inputInfo.images.get(position).getPath());
            fragment.showFragment(FSGestureVideoFragment.class,bundle);
        }

        @Override
        public void onDeleteClick(int position) {
            // The picker's selection is updated before the item is removed, while the position
            // still points at it.
            FSImagePicker.getInstance().deleteSelectedImageItem(position, inputInfo.images.get(position));
            inputInfo.images.remove(position);
            setInputInfo(inputInfo);
        }

        @Override
        public void onAddClick() {
            // Opens the picker directly; the album limit is still maxImgCount minus the current
            // photo count.
            showImagePicker();
        }
    };

    //获取JsonObject
    public JSONObject getResultJsonObj(){
        // Text is read from the field and media from the adapter, so after a full upload the paths
        // and thumbnails are the uploaded URLs.
        JSONObject resultJsonObj=new JSONObject();

        try {
            resultJsonObj.put("text",inputText.getText().toString());
                JSONObject audioObj = new JSONObject();
                audioObj.put("url", inputInfo.audio.url);
                // Converts originLength to units of a thousandth and rounds to two places: 12345
                // becomes 12.345, times 100 rounds to 1235, then 12.35.
                audioObj.put("length", Math.round(inputInfo.audio.originLength/1000F*100)/100F);
                // The audio object is always present, with an empty or null url when nothing was
                // recorded.
                resultJsonObj.put("audio", audioObj);
            JSONArray picArray=new JSONArray();
            for(int i = 0; i< mediaAdapter.getPhotoItems().size(); i++){
                FSImageItem picItem=mediaAdapter.getPhotoItems().get(i);
                picArray.put(picItem.getPath());
            }
            resultJsonObj.put("pic", picArray);
                JSONArray videoArray = new JSONArray();
                for (int i = 0; i < mediaAdapter.getVideoItems().size(); i++) {
                    FSImageItem video = mediaAdapter.getVideoItems().get(i);
                    JSONObject videoObj = new JSONObject();
                    videoObj.put("index", video.index);
                    videoObj.put("thumbnail", video.thumbnail);
                    videoObj.put("url", video.getPath());
                    videoObj.put("length", video.duration);
                    videoObj.put("size", video.size);
                    videoArray.put(videoObj);
                }
                resultJsonObj.put("video", videoArray);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return resultJsonObj;
    }

    /**
     * Same layout as getResultJsonObj, plus the raw originLength for the audio, while videos carry
     * only index, thumbnail and url.
     */
    public JSONObject getCacheJsonObj(){
        JSONObject resultJsonObj=new JSONObject();

        try {
            resultJsonObj.put("text",inputText.getText().toString());
            JSONObject audioObj = new JSONObject();
            audioObj.put("url", inputInfo.audio.url);
            audioObj.put("length", Math.round(inputInfo.audio.originLength/1000F*100)/100F);
            audioObj.put("originLength",inputInfo.audio.originLength);
            resultJsonObj.put("audio", audioObj);
            JSONArray picArray=new JSONArray();
            for(int i = 0; i< mediaAdapter.getPhotoItems().size(); i++){
                FSImageItem picItem=mediaAdapter.getPhotoItems().get(i);
                picArray.put(picItem.getPath());
            }
            resultJsonObj.put("pic", picArray);
            JSONArray videoArray = new JSONArray();
            for (int i = 0; i < mediaAdapter.getVideoItems().size(); i++) {
                FSImageItem video = mediaAdapter.getVideoItems().get(i);
                JSONObject videoObj = new JSONObject();
                videoObj.put("index", video.index);
                videoObj.put("thumbnail", video.thumbnail);
                videoObj.put("url", video.getPath());
                videoArray.put(videoObj);
            }
            resultJsonObj.put("video", videoArray);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return resultJsonObj;
    }

    public void handleActivityResult(int requestCode,int resultCode,Intent data){
        // Only the camera request with RESULT_OK is handled; the host must call this from its own
        // result handling.
        if(requestCode==1431&&resultCode==Activity.RESULT_OK) {//拍照完成
            if (!TextUtils.isEmpty(FSImagePicker.getInstance().getCameraPath())) {
                // The new photo is registered with the media store before it is used as a
                // selection.
                FSImagePicker.scanMediaFile(getContext(), FSImagePicker.getInstance().getCameraPath());
                FSImageItem item=new FSImageItem(FSImagePicker.getInstance().getCameraPath(),"");
                // Earlier selections are cleared so the camera photo is the only item passed on.
                FSImagePicker.getInstance().clearSelectedImages();
                FSImagePicker.getInstance().addSelectedImageItem(-1,item);
                // This delivers the photo to the listener set in showImagePicker, which appends it
                // to inputInfo.images.
                FSImagePicker.getInstance().notifyImagePickComplete(false);
            } else {
                // A missing camera path is only logged, and nothing is added.
                Log.i("fslog","didn't save to your path");
            }
        }
    }
}

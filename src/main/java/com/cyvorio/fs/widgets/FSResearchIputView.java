/*
 * Editable list of survey options, each row holding a text box and an optional picture, labelled
 * A, B, C by position. Each row built in createItemView adds an FSResearchItem to items in step
 * with contentLayout's children, so index i in both refers to the same option. One click listener
 * dispatches on view id to add a row (up to 5), delete one (only while more than two remain),
 * clear a picture, or open a camera/gallery picker whose result imagePickListener writes into the
 * row remembered in selectedIndex. CompressTask compresses pictures off the main thread and builds
 * one UploadTask per item; startUpload and onUploadResult then run those tasks one after another
 * via uploadIndex, storing each returned key as that item's image path. getResultJson turns the
 * rows into the option/title/img array.
 */
package com.cyvorio.fs.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.FSResearchItem;
import com.cyvorio.fs.dialog.FSPhotoPickerDialog;
import com.cyvorio.fs.widgets.expression.FSExpressionEditeView;
import com.cyvorio.fs.xutils.FSFrameDialog;
import com.cyvorio.fs.xutils.FSImageUtils;
import com.cyvorio.fs.xutils.FSRoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.FSUtils;
import com.cyvorio.fs.xutils.ImagePicker.FSImagePicker;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调研选项输入控件
 */
public class FSResearchIputView extends LinearLayout {

    /**
     * Kept parallel to contentLayout's children: rows are appended to both and removed from both
     * at the same position, and the index-based lookups throughout rely on that match.
     */
    private List<FSResearchItem> items = new ArrayList<FSResearchItem>();
    /**
     * One task per item, in item order, built by CompressTask.startUploads and walked by
     * uploadIndex.
     */
    private List<UploadTask> uploadTasks;
    private UploadImgsListener uploadImgsListener; //上传图片回调

    /**
     * Row whose button was last clicked; imagePickListener reads it when the picker returns, so it
     * identifies the row that receives the chosen image.
     */
    private int selectedIndex = 0; // 选中的位置

    private LinearLayout contentLayout;
    private LinearLayout addLayout;

    /**
     * When true, newly created rows show their delete button too; toggleDeleteMode flips it for
     * existing rows.
     */
    private boolean deleteMode = false;
    private Context context;

    /**
     * Hosts the picker dialog, the camera and gallery launches, and the upload service lookup, so
     * it has to be set before a picture button is tapped or uploading starts.
     */
    public BaseUIFragment fragment;
    private OnViewChangeListener viewChangeListener;

    public FSResearchIputView(Context context) {
        this(context, null);
        this.context = context;
    }

    public FSResearchIputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public FSResearchIputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as the root attaches the layout directly inside this LinearLayout.
        View view = View.inflate(getContext(), R.layout.fs_layout_research_input, this);
        addLayout = (LinearLayout) view.findViewById(R.id.ll_record);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        addLayout = (LinearLayout) view.findViewById(R.id.ll_add);
        // The add button shares itemClickListener, which tells it apart by its id.
        addLayout.setOnClickListener(itemClickListener);
    }

    public void addItem() {
        if (contentLayout != null) {
            contentLayout.addView(createBlankItemView());
        }
    }

    public void addItem(String title, String picPath) {
        if (contentLayout != null) {
            contentLayout.addView(createItemView(title, picPath));
        }
    }

    /**
     * 创建一个空的item
     */
    private View createBlankItemView() {
        return createItemView("", "");
    }

    private View createItemView(String title, String picPath) {
        // Inflated without a parent; addItem attaches the result to contentLayout.
        View view = View.inflate(context, R.layout.fs_home_school_research_item, null);
        final ImageView addImgButton = (ImageView) view.findViewById(R.id.iv_img_status);
        ImageView deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
        TextView textView = (TextView) view.findViewById(R.id.tv_index);
        final FSExpressionEditeView contentEdite = (FSExpressionEditeView) view.findViewById(R.id.et_content);
        final ImageView img = (ImageView) view.findViewById(R.id.iv_img);
        final ImageView imgDeleteButton = (ImageView) view.findViewById(R.id.iv_img_delete);
        deleteButton.setOnClickListener(itemClickListener);
        addImgButton.setOnClickListener(itemClickListener);
        imgDeleteButton.setOnClickListener(itemClickListener);
        // Model for this row; the watcher below copies every edit of the text box into item.text.
        final FSResearchItem item = new FSResearchItem();
        contentEdite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //将每个问题的文字赋值
                item.text = contentEdite.getText().toString();
            }
        });
        if (deleteMode) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        //初始化每个问题的数字
        item.index = contentLayout.getChildCount();
        // Position to capital letter: 0 + 65 is 'A', 2 + 65 is 'C'.
        textView.setText(String.valueOf((char) (item.index + 65)));
        contentEdite.setText(title);
        //创建item图片
        if (!TextUtils.isEmpty(picPath)) {
            item.image = new FSImageItem(picPath, "");
            ImageFetcher.getInstance().loadImage("file://" + picPath,
                    new FSRoundedBitmapDisplayer(img, UIUtils.dip2px(5), UIUtils.dip2px(5),
                            0, 1f), R.drawable.default_img);
            img.setVisibility(VISIBLE);
            imgDeleteButton.setVisibility(VISIBLE);
            addImgButton.setBackgroundResource(R.drawable.icon_add_img_unavailable);
            addImgButton.setClickable(false);
        }
        items.add(item);
        return view;
    }

    public void setItems(List<FSResearchItem> items) {
        if (items == null) {
            return;
        }
        // Clears both the model list and the rows before rebuilding them from each given item's
        // text and image path, so new FSResearchItem objects replace the passed ones.
        this.items.clear();
        contentLayout.removeAllViews();
        selectedIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            addItem(items.get(i).text, items.get(i).image.getPath());
        }

    }

    /**
     * 重新排列每个item的标记
     */
    private void refreshIndexes() {
        // Relabels after a removal so the letters stay contiguous: deleting B from A, B, C turns
        // the old C into B with index 1.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            TextView textView = (TextView) contentLayout.getChildAt(i).findViewById(R.id.tv_index);
            items.get(i).index = i;
            textView.setText(String.valueOf((char) (i + 65)));
        }
    }

    /**
     * Identity search over direct children only; returns -1 when the view is not one of them.
     */
    private int indexOfView(View view) {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            if (contentLayout.getChildAt(i) == view) {
                return i;
            }
        }
        return -1;
    }

    //切换删除模式
    public boolean toggleDeleteMode() {
        // Flips the mode, applies the matching visibility to every existing row, and returns the
        // new mode.
        deleteMode = !deleteMode;
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View deleteButton = contentLayout.getChildAt(i).findViewById(R.id.iv_delete);
            int visibility = deleteMode ? View.VISIBLE : View.GONE;
            deleteButton.setVisibility(visibility);
            // Reports the visibility change to the VdsAgent SDK after setting it, as the other
            // visibility changes here do.
            VdsAgent.onSetViewVisibility(deleteButton, visibility);
        }
        return deleteMode;
    }

    private void startUpload() {
        // The upload service is looked up by name through the fragment, which therefore must
        // already be attached.
        UploadService uploadService = (UploadService) fragment
                .getSystemService("com.cyvorio.service.upload_qiniu");
        // Starts only the task at uploadIndex; the next one is started from onUploadResult after
        // this one reports back.
        if (uploadIndex < uploadTasks.size()) {
            uploadService.upload(uploadTasks.get(uploadIndex), uploadListener);
        }
    }

    private void showPhotoPicker() {
        // Casts context to Activity, so this view has to be created with an Activity context.
        FSPhotoPickerDialog photoPickerDialog = FSFrameDialog
                .create(((Activity) context), FSPhotoPickerDialog.class, 0, null);
        photoPickerDialog.setOnBtnClickListener(new FSPhotoPickerDialog.OnBtnClickListener() {
            @Override
            public void onButtonClick(int btnIndex) {
                // Button 0 opens the camera with request code 1431, which onActivityResult
                // matches; button 1 opens the gallery limited to one image.
                if (btnIndex == 0) {
                    try {
                        FSImagePicker.getInstance().setOnImagePickCompleteListener(imagePickListener);
                        FSImagePicker.getInstance().openCamera(fragment, 1431);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (btnIndex == 1) {
                    FSImagePicker.getInstance().setMaxSelectCount(1);
                    FSImagePicker.getInstance().startImagePicker(fragment, 2, false, imagePickListener);
                }
            }
        });
        FSUtils.hideKeyboard(((Activity) context));
        photoPickerDialog.show(fragment);
    }

    /**
     * All rows share this listener; a row is found from the clicked button's parent, so these
     * buttons must sit directly in the row's root view.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            if (view.getId() == R.id.ll_add) {
                // Caps the list at 5 options.
                if (items.size() < 5) {
                    addItem();
                    if (viewChangeListener != null) {
                        viewChangeListener.onItemAdded();
                    }
                } else {
                    ToastUtils.showShortToast(context, "最多5个");
                }
            } else if (view.getId() == R.id.iv_delete) {
                // Deletion needs more than two rows, so at least two options always remain; the
                // view and its model are removed at the same position and then relabelled.
                if (items.size() > 2) {
                    selectedIndex = indexOfView((View) view.getParent());
                    contentLayout.removeView(contentLayout.getChildAt(selectedIndex));
                    items.remove(selectedIndex);
                    refreshIndexes();
                    if (viewChangeListener != null) {
                        viewChangeListener.onItemRemoved();
                    }
                } else {
                    ToastUtils.showShortToast(getContext(), "选项只有两条，不支持删除 ");
                }

            } else if (view.getId() == R.id.iv_img_delete) {
                selectedIndex = indexOfView((View) view.getParent());
                // Drops the row's picture, hides its thumbnail and delete button, and makes the
                // add-picture button clickable again.
                items.get(selectedIndex).image = null;
                View img = contentLayout.getChildAt(selectedIndex).findViewById(R.id.iv_img);
                img.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(img, GONE);
                View imgDeleteButton = contentLayout.getChildAt(selectedIndex).findViewById(R.id.iv_img_delete);
                imgDeleteButton.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(imgDeleteButton, GONE);
                contentLayout.getChildAt(selectedIndex).findViewById(R.id.iv_img_status).setClickable(true);
            } else if (view.getId() == R.id.iv_img_status) {
                // Remembers the row before the picker opens, because the picked image arrives
                // later in imagePickListener.
                selectedIndex = indexOfView((View) view.getParent());
                showPhotoPicker();
            }
        }
    };

    /**
     * Position in uploadTasks of the upload in flight; onUploadResult also uses it as an index
     * into items, since the tasks were built one per item in order.
     */
    private int uploadIndex = 0;

    private FSImagePicker.OnImagePickCompleteListener imagePickListener = new FSImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePicked(FSImageItem imageItem) {

        }

        @Override
        public void onImagesPicked(List<FSImageItem> list) {
            // Only the first image is used; it replaces the row's image as a new item that keeps
            // the isOriginal flag, which CompressTask checks to skip compression.
            if (list != null) {
                items.get(selectedIndex).image =
                        new FSImageItem(list.get(0).getPath(), list.get(0).name, list.get(0).isOriginal);
                final ImageView img = (ImageView) contentLayout.getChildAt(selectedIndex).findViewById(R.id.iv_img);
                img.setVisibility(VISIBLE);
                View addImgButton = contentLayout.getChildAt(selectedIndex).findViewById(R.id.iv_img_status);
                View imgDeleteButton = contentLayout.getChildAt(selectedIndex).findViewById(R.id.iv_img_delete);
                ImageFetcher.getInstance().loadImage("file://" + list.get(0).getPath(),
                        new FSRoundedBitmapDisplayer(img, UIUtils.dip2px(5), UIUtils.dip2px(5),
                                0, 1f), R.drawable.default_img);
                imgDeleteButton.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(imgDeleteButton, VISIBLE);
                addImgButton.setBackgroundResource(R.drawable.icon_add_img_unavailable);
                addImgButton.setClickable(false);
            }
        }
    };


    /**
     * Upload callbacks: a success, or an error on a task with an empty path, goes to
     * onUploadResult and advances the chain.
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadStarted(UploadTask uploadTask) {
            LogUtil.d("wutong", "开始上传给七牛图片");
        }

        @Override
        public void onUploadSuccess(UploadTask uploadTask, String key) {
            onUploadResult(key);
        }

        @Override
        public void onUploadProgress(UploadTask uploadTask, double progress) {

        }

        @Override
        public void onUploadError(UploadTask uploadTask, int errNo, String errMsg,
                      String errRaw) {
            // A row without a picture uploads an empty path and errors; it is recorded as an empty
            // path so the chain continues, while any other error is only logged and the remaining
            // tasks are not started.
            if (TextUtils.isEmpty(uploadTask.filePath)) {
                onUploadResult("");
            } else {
                LogUtil.d("wutong", "上传七牛图片失败..");
            }
        }

        @Override
        public void onUploadFailed(UploadTask uploadTask, int errNo, String errMsg,
                      String errRaw) {

        }
    };


    public void setOnViewChangeListener(OnViewChangeListener viewChangeListener) {
        this.viewChangeListener = viewChangeListener;
    }

    public interface OnViewChangeListener {
        void onItemAdded();

        void onItemRemoved();
    }

    public interface UploadImgsListener {
        void onAllUploaded();
    }

    private void onUploadResult(String url) {
        // Stores the returned key as the image path of the item at uploadIndex; with 3 tasks,
        // results at 0 and 1 start the next upload, and the result at 2 finishes.
        items.get(uploadIndex).image.setPath(url);
        //每次在这里回调上传成功
        if (uploadIndex == uploadTasks.size() - 1) {
            // On the last task, clears the picker selection, notifies the listener and, only when
            // a listener is set, empties the compressed-image folder.
            FSImagePicker.getInstance().clearSelectedImages();
            if (uploadImgsListener != null) {
                uploadImgsListener.onAllUploaded();

                //删除缓存的图片
                FSUtils.deleteDirectoryContents(FSImageUtils.getCompressDir());

            }
        } else {
            uploadIndex++;
            startUpload();
        }
    }

    /**
     * 获得传给后台的json格式
     */
    public JSONArray getResultJson() {
        // Builds one entry per item: the letter from the position, the title read from the row's
        // text box, and the image path, or "" when there is none.
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < items.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("option", "" + (char) (i + 65));
                jsonObject.put("title", ((EditText) contentLayout
                        .getChildAt(i).findViewById(R.id.et_content)).getText().toString());
                if (items.get(i).image != null && items.get(i).image.getPath() != null) {
                    jsonObject.put("img", items.get(i).image.getPath());
                } else {
                    jsonObject.put("img", "");
                }
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public int getItemCount() {
        return items.size();
    }

    public List<FSResearchItem> getItemList() {
        // Returns the internal list itself, so changes to it also change what getResultJson and
        // the uploads see.
        return items;
    }

    //压缩图片后逐个上传
    private static class CompressTask extends AsyncTask<Object, Void, Void> {

        /**
         * Holds the view passed as params[0] weakly; it is set in the background step and read
         * again in onPostExecute.
         */
        private WeakReference<FSResearchIputView> viewRef;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Object... params) {
            return compressImages(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            startUploads(result);
        }

        protected Void compressImages(Object... params) {
            viewRef = new WeakReference<>((FSResearchIputView) params[0]);
            for (FSResearchItem item : viewRef.get().items) {
                // Compresses only non-original images, to bounds read from preferences (default
                // 1000 x 1000); a path whose file is missing becomes "", so that row later uploads
                // as empty.
                if (!item.image.isOriginal) {
                    int max_width = AppPreferences.getInt("pic_dst_width", 1000);
                    int max_height = AppPreferences.getInt("pic_dst_height", 1000);
                    if (!TextUtils.isEmpty(item.image.getPath())) {
                        if (new File(item.image.getPath()).exists()) {
                            String compImagePath = FSImageUtils.compressImage(item.image.getPath(),
                                    max_width, max_height);
                            item.image.setPath(compImagePath);
                        } else {
                            item.image.setPath("");
                        }
                    }
                }
            }
            return null;
        }

        protected void startUploads(Void result) {
            // Builds one type-1 task per item, in item order, using the item's path or "", then
            // starts the first upload.
            viewRef.get().uploadTasks = new ArrayList<>();
            for (int i = 0; i < viewRef.get().items.size(); i++) {
                FSResearchItem follow = viewRef.get().items.get(i);
                UploadTask uploadTask = new UploadTask(1,
                        TextUtils.isEmpty(follow.image.getPath()) ? "" : follow.image.getPath());
                viewRef.get().uploadTasks.add(uploadTask);
            }
            viewRef.get().startUpload();
        }
    }

    /**
     * Has to be forwarded from the host; for camera request 1431 with RESULT_OK, it registers the
     * photo with the media scanner, makes it the only selected image, and fires completion, which
     * reaches imagePickListener set in showPhotoPicker.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {

        if (requestCode == 1431) {
            if (resultCode == Activity.RESULT_OK) {
                if (!TextUtils.isEmpty(FSImagePicker.getInstance().getCameraPath())) {
                    FSImagePicker.scanMediaFile(getContext(),
                            FSImagePicker.getInstance().getCameraPath());

                    FSImageItem image = new FSImageItem(FSImagePicker.getInstance()
                            .getCameraPath(), "");
                    FSImagePicker.getInstance().clearSelectedImages();
                    FSImagePicker.getInstance().addSelectedImageItem(-1, image);
                    FSImagePicker.getInstance().notifyImagePickComplete(false);

                } else {
                    Log.i("wutong", "didn't save to your path");
                }
            }
        }
    }
}

/*
 * Holds, in one shared instance, an image-picking session: loaded albums, the current album, the
 * ordered selection and the listeners. startImagePicker resets the selection and opens the grid;
 * screens then call add/deleteSelectedImageItem, which renumber items and notify the change
 * listeners, and completeSelection hands a copy of the selection to the pick listener. takePicture
 * and galleryAddPic cover the camera path.
 */
package com.cyvorio.rc.teacher.widgets.ImagePicker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.cyvorio.rc.teacher.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.rc.teacher.widgets.ImagePicker.bean.ImageSet;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器：记录已选的图片、当前相册和选择方式，选择变化时通知监听，
 * 完成时把选中的图片交给 OnImagePickCompleteListener
 */
public class ImagePicker {

    public interface OnImageSelectedChangeListener {
        /**
         * Gets the position, the item, the selection count after the change and the limit, so a
         * screen can redraw counters without querying the picker.
         */
        void onImageSelectedChange(int position, ImageItem item, int selectedItemsCount, int maxSelectLimit);
    }

    /**
     * 裁剪模式下的界面注册它
     */
    public interface OnImageCropCompleteListener {
    }

    public interface OnImagePickCompleteListener {
        void onImagePicked(ImageItem imageItem);

        void onImagePickComplete(List<ImageItem> images);
    }

    /**
     * Authority for FileProvider.getUriForFile; it must match a provider declared for the app, or
     * the call throws IllegalArgumentException.
     */
    private static final String FILE_PROVIDER = "cn.cyvorio.rc.teacher.fileprovider";

    private static ImagePicker instance;

    /** 裁剪模式 */
    public boolean cropMode;
    /** 发送原图 */
    public boolean isOrigin;

    /** 0 单选(点一张即完成)，1 多选 */
    private int selectMode = 1;
    private boolean showCamera = true;
    private int selectLimit = 9;
    private String takeImagePath;
    private List<ImageSet> imageSets = new ArrayList<>();
    private int currentImageSetPosition;
    private final List<ImageItem> selectedImages = new ArrayList<>();
    private final List<OnImageSelectedChangeListener> selectedChangeListeners = new ArrayList<>();
    private final List<OnImageCropCompleteListener> cropCompleteListeners = new ArrayList<>();
    private OnImagePickCompleteListener pickCompleteListener;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public int getSelectMode() {
        return selectMode;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void setOriginSelected(boolean origin) {
        isOrigin = origin;
    }

    public String getTakeImagePath() {
        return takeImagePath;
    }

    /**
     * 本机读出的相册，第一个是全部图片
     */
    public void setImageSets(List<ImageSet> imageSets) {
        // Null becomes an empty list so getImageItems can index without a null check.
        this.imageSets = imageSets == null ? new ArrayList<ImageSet>() : imageSets;
    }

    public void setCurrentImageSetPosition(int position) {
        currentImageSetPosition = position;
    }

    /**
     * 当前相册的图片
     */
    public List<ImageItem> getImageItems() {
        // An out-of-range album position, including before any albums are loaded, yields a fresh
        // empty list rather than throwing.
        if (currentImageSetPosition < 0 || currentImageSetPosition >= imageSets.size()) {
            return new ArrayList<>();
        }
        return imageSets.get(currentImageSetPosition).imageItems;
    }

    public void addOnImageSelectedChangeListener(OnImageSelectedChangeListener l) {
        if (!selectedChangeListeners.contains(l)) {
            selectedChangeListeners.add(l);
        }
    }

    public void addOnImageCropCompleteListener(OnImageCropCompleteListener l) {
        cropCompleteListeners.add(l);
    }

    public void removeOnImageCropCompleteListener(OnImageCropCompleteListener l) {
        cropCompleteListeners.remove(l);
    }

    public void addSelectedImageItem(int position, ImageItem item) {
        // Re-adding a selected item changes nothing but still notifies; a new item gets
        // selectedIndex equal to the old count and checkedNum one higher, e.g. the third pick gets
        // 2 and 3.
        if (!selectedImages.contains(item)) {
            item.selectedIndex = selectedImages.size();
            selectedImages.add(item);
            item.checkedNum = selectedImages.size();
        }
        notifySelectedChange(position, item);
    }

    public void deleteSelectedImageItem(int position, ImageItem item) {
        deselectItem(item);
        notifySelectedChange(position, item);
    }

    /**
     * 取消选中，后面的图片序号前移
     */
    public void deselectItem(ImageItem item) {
        // Equality is by path, so another ImageItem for the same file is removed too; the rest are
        // renumbered, e.g. removing the first of three makes the others 1 and 2.
        if (selectedImages.remove(item)) {
            item.checkedNum = -1;
            for (int i = 0; i < selectedImages.size(); i++) {
                selectedImages.get(i).selectedIndex = i;
                selectedImages.get(i).checkedNum = i + 1;
            }
        }
    }

    public int getSelectImageCount() {
        return selectedImages.size();
    }

    public List<ImageItem> getSelectedImages() {
        // Returns the live list, so changes made through it skip renumbering and notification.
        return selectedImages;
    }

    /**
     * 预览已选的图片
     */
    public List<ImageItem> getPreviewImages() {
        // A new list, so the preview's list operations leave the selection alone; null rather than
        // empty when nothing is selected.
        return selectedImages.isEmpty() ? null : new ArrayList<>(selectedImages);
    }

    public void clearSelectedImages() {
        for (ImageItem item : selectedImages) {
            item.checkedNum = -1;
        }
        selectedImages.clear();
    }

    private void notifySelectedChange(int position, ImageItem item) {
        // Iterates over a copy so a listener may register others during notification without a
        // ConcurrentModificationException.
        for (OnImageSelectedChangeListener l : new ArrayList<>(selectedChangeListeners)) {
            l.onImageSelectedChange(position, item, selectedImages.size(), selectLimit);
        }
    }

    /**
     * 完成选择：把选中的图片(带上是否原图)交给监听
     */
    public void completeSelection(boolean origin) {
        List<ImageItem> images = new ArrayList<>(selectedImages);
        // The origin flag is written onto the shared item objects, not only into the copy.
        for (ImageItem item : images) {
            item.isOrigin = origin;
        }
        if (pickCompleteListener != null) {
            // A single image reaches the listener twice: first through onImagePicked, then inside
            // the list given to onImagePickComplete.
            if (images.size() == 1) {
                pickCompleteListener.onImagePicked(images.get(0));
            }
            pickCompleteListener.onImagePickComplete(images);
        }
        // Change listeners are dropped after each completion, so screens must register again; the
        // selection itself stays until the next startImagePicker.
        selectedChangeListeners.clear();
    }

    /**
     * 打开选择界面(多选)
     */
    public void startImagePicker(BaseUIFragment fragment, int selectFrom, boolean isOrigin,
                                 OnImagePickCompleteListener listener) {
        // Resets mode, origin flag, listener and selection before the grid is shown, since the
        // shared instance may still hold the previous session.
        selectMode = 1;
        this.isOrigin = isOrigin;
        pickCompleteListener = listener;
        clearSelectedImages();
        Bundle args = new Bundle();
        args.putInt("select_from", selectFrom);
        ImageGridFrameFragment frame = BaseUIFragment.newFragment(fragment.getActivity(), ImageGridFrameFragment.class);
        frame.setArguments(args);
        fragment.showFragment(frame);
    }

    /**
     * 拍照，照片存到 getTakeImagePath()
     */
    public void takePicture(Fragment fragment, int requestCode) {
        Context context = fragment.getContext();
        // The photo goes to the public Pictures directory under a millisecond-timestamped name,
        // and its path is kept for getTakeImagePath.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        takeImagePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through a content URI, and the write-permission flag lets it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, FILE_PROVIDER, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 让媒体库收录新拍的照片
     */
    public static void galleryAddPic(Context context, String path) {
        // Asks the media scanner to index the file so it shows up in media queries such as
        // LocalDataSource's.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(scanIntent);
    }
}

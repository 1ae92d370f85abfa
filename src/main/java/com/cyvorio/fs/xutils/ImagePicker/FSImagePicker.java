/*
 * Process-wide singleton that holds image-picking state: the list of selected items, the image
 * folders with the current folder index, select mode, limits and the original-image flag.
 * Selection changes flow through addSelectedImageItem, deleteSelectedImageItem and removeImage,
 * which renumber the items and notify the registered change listeners. The single completion
 * listener, installed by startImagePicker, receives a copy of the selection when the UI calls
 * notifyImagePickComplete. Camera support builds a timestamped output file, records its path in
 * cameraPath and wraps it in a URI suited to the Android version. openCamera launches the camera
 * directly when permission is held, and otherwise requests it and relaunches from a permission
 * listener.
 */
package com.cyvorio.fs.xutils.ImagePicker;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.xutils.FSUtils;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageSet;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 此类为全局上传图片控制类，包含图片选择上传需要的参照数据
 */

public class FSImagePicker {
    public int maxSize = 120;

    public interface Select_Mode {
    }

    public interface OnImageSelectedChangeListener {
        /**
         * 当图片选择状态发生变化
         * @param curPosition 当前图片的位置
         * @param curItem 当前图片
         * @param seletedCount 当前选择的图片数量
         * @param totolCount 总计可选的图片数量
         */
        void onImageSelectedChanged(int curPosition, FSImageItem curItem, int seletedCount, int totolCount);
    }

    public interface OnImageCropCompleteListener {
    }

    public interface OnImagePickCompleteListener {
        /**
         * 当图片选择完成时，返回选择的图片集合
         * @param imageItems 选择的图片列表
         */
        void onImagesPicked(List<FSImageItem> imageItems);
        void onImagePicked(FSImageItem item);
    }

    private static FSImagePicker instance;

    /**
     * 单例模式
     * @return ImagePicker
     */
    public static FSImagePicker getInstance() {
        if (instance == null) {
            synchronized (FSImagePicker.class) {
                if (instance == null) {
                    instance = new FSImagePicker();
                }
            }
        }
        return instance;
    }


    /**
     * Read by FSImageGridFrameFragment when its view is created; startImagePicker always resets it
     * to false.
     */
    public boolean multiSelect = false;
    /** 选图后是否裁剪 */
    public boolean cropEnabled = false;
    /** 图片列表第一格是否为拍照 */
    private boolean showCamera = true;

    public boolean isShowCamera() {
        return showCamera;
    }
    /**
     * 最多可对选择的图片数量
     */
    private int maxSelectCount = 9;

    public int getMaxSelectCount() { return maxSelectCount; }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    /**
     * 选择模式：0 简单模式，点击图片选择后即返回；1 多选模式，显示完成按钮
     */
    private int selectMode = 1;

    public int getSelectMode() {
        return selectMode;
    }

    private void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Defaults to true; FSImageGridFrameFragment shifts grid positions by one when this is set.
     */
    private boolean origin = true;

    public boolean isOrigin() {
        return origin;
    }
    public void setOrigin(boolean origin) {
        this.origin = origin;
    }

    /**
     * 系统拍照时图片保存路径
     */
    private String cameraPath;

    public String getCameraPath() {
        return cameraPath;
    }

    /**
     * 用于接收所有图片选择时的监听
     */
    private List<OnImageSelectedChangeListener> selectedChangeListeners;
    public void addOnImageSelectedChangeListener(OnImageSelectedChangeListener l) {
        if (selectedChangeListeners == null) {
            selectedChangeListeners = new ArrayList<>();
            Log.i("wutong", "=====create new ImageSelectedListener List");
        }
        // The same object added twice is notified twice.
        selectedChangeListeners.add(l);
        Log.i("wutong", "=====addOnImageSelectedChangeListener:" + l.getClass().toString());
    }
    public void removeOnImageSelectedChangeListener(OnImageSelectedChangeListener l) {
        // Removing before anything was ever added is a no-op.
        if (selectedChangeListeners == null) {
            return;
        }
        selectedChangeListeners.remove(l);
    }
    private void notifyImageSelectedChanged(int gridPosition, FSImageItem item, boolean isAdd) {
        // Notifications are skipped when an add leaves more than maxSelectCount items, or when a
        // removal leaves exactly maxSelectCount items; with the limit at 9, an add that reaches 10
        // and a delete that leaves 9 are both silent.
        if ((isAdd && getSelectedCount() > maxSelectCount) || (!isAdd && getSelectedCount() == maxSelectCount)) {
            Log.i("wutong", "=====ignore notifyImageSelectedChanged:isAdd?" + isAdd);
            return;
        }
        if (selectedChangeListeners == null) {
            return;
        }
        Log.i("wutong", "=====notify mImageSelectedChangeListeners:item=" + item.getPath());
        for (OnImageSelectedChangeListener l : selectedChangeListeners) {
            // Every listener receives the count after the change, not before it.
            l.onImageSelectedChanged(gridPosition, item, selectedItems.size(), maxSelectCount);
        }
    }

    /**
     * 用于接收所有图片裁剪完成时的监听
     */
    private List<OnImageCropCompleteListener> cropCompleteListeners;
    public void addOnImageCropCompleteListener(OnImageCropCompleteListener l) {
        if (cropCompleteListeners == null) {
            cropCompleteListeners = new ArrayList<>();
            Log.i("wutong", "=====create new ImageCropCompleteListener List");
        }
        cropCompleteListeners.add(l);
        Log.i("wutong", "=====addOnImageCropCompleteListener:" + l.getClass().toString());
    }
    public void removeOnImageCropCompleteListener(OnImageCropCompleteListener l) {
        if (cropCompleteListeners == null) {
            return;
        }
        cropCompleteListeners.remove(l);
        Log.i("wutong", "=====remove mImageCropCompleteListeners:" + l.getClass().toString());
    }

    public void setOnImagePickCompleteListener(OnImagePickCompleteListener l) {
        this.pickCompleteListener = l;
        // Only one completion listener is kept, and each call replaces the previous one; passing
        // null throws NullPointerException at this log call.
        Log.i("wutong", "=====setOnImagePickCompleteListener:" + l.getClass().toString());
    }
    private OnImagePickCompleteListener pickCompleteListener;
    public void notifySingleImagePicked(FSImageItem item) {
        if (pickCompleteListener != null) {
            pickCompleteListener.onImagePicked(item);
        }
    }

    /**
     * The listener gets a new list, but the item objects are shared, so setting isOriginal here
     * also changes the items still held in selectedItems. A false origin leaves existing flags
     * unchanged rather than clearing them.
     */
    public void notifyImagePickComplete(boolean origin) {
        if (pickCompleteListener != null) {
            List<FSImageItem> selectedItems = getSelectedImages();
            if(origin){
                for (int i=0;i<selectedItems.size();i++){
                    selectedItems.get(i).isOriginal = origin;
                }
            }
            Log.i("wutong", "=====notify mOnImagePickCompleteListener:selected size=" + selectedItems.size());
            pickCompleteListener.onImagesPicked(selectedItems);
        }
    }

    /**
     * 所有的图片文件夹
     */
    private List<FSImageSet> imageSets;
    /**
     * 当前选择的图片文件夹位置
     */
    private int currentSetIndex = 0;
    /**
     * Returns null until setImageSets has been called; an index past the end of the folder list
     * throws IndexOutOfBoundsException.
     */
    public List<FSImageItem> getCurrentImageList() {
        if (imageSets != null) {
            return imageSets.get(currentSetIndex).imageItems;
        }
        return null;
    }
    public void setImageSets(List<FSImageSet> imageSets) {
        this.imageSets = imageSets;
    }
    public void setCurrentSetIndex(int currentSetIndex) {
        this.currentSetIndex = currentSetIndex;
    }

    /**
     * 已选择图片的集合
     */
    List<FSImageItem> selectedItems = new ArrayList<>();
    /**
     * The item is appended, so its selectedIndex becomes the last position; duplicates are not
     * checked for.
     */
    public void addSelectedImageItem(int position, FSImageItem item) {
        selectedItems.add(item);
        refreshItemIndexes();
        Log.i("wutong", "=====addSelectedImageItem:" + item.getPath());
        notifyImageSelectedChanged(position, item, true);
    }
    public void deleteSelectedImageItem(int position, FSImageItem item) {
        // Removal matches by equals, and only the first match is removed.
        selectedItems.remove(item);
        refreshItemIndexes();
        Log.i("wutong", "=====deleteSelectedImageItem:" + item.getPath());
        notifyImageSelectedChanged(position, item, false);
    }

    /**
     * Keeps each item's selectedIndex equal to its position; for example, deleting the first of A,
     * B, C renumbers B to 0 and C to 1.
     */
    private void refreshItemIndexes() {
        for (int i = 0; i < selectedItems.size(); i++) {
            selectedItems.get(i).selectedIndex = i;
        }
    }

    /**
     * 获取已选择的图片数量
     * @return 图片数量
     */
    public int getSelectedCount() {
        if (selectedItems == null) {
            return 0;
        }
        return selectedItems.size();
    }

    /**
     * 获取已选择的图片集合
     * @return 已选择图片集合
     */
    public List<FSImageItem> getSelectedImages() {
        // A copy, so callers cannot change the picker's selection through the returned list.
        List<FSImageItem> newList = new ArrayList<>();
        newList.addAll(selectedItems);
        return newList;
    }

    /**
     * 从已选的图片中去掉这一张
     */
    public void removeImage(FSImageItem item) {
        if (selectedItems != null) {
            selectedItems.remove(item);
            refreshItemIndexes();
            List<FSImageItem> currentList = getCurrentImageList();
            // The position sent to listeners comes from the current folder's list, or is -1 when
            // no folders are set or the item is not in it.
            notifyImageSelectedChanged(currentList != null ? currentList.indexOf(item) : -1, item, false);
        }
    }

    /**
     * 清除所有已选择的图片
     */
    public void clearSelectedImages() {
        // Listeners are not notified here, so callers must refresh their own display.
        if (selectedItems != null) {
            selectedItems.clear();
            Log.i("wutong", "=====clear all selected images");
        }
    }

    /**
     * 调用系统相机拍照时，相机保存图片的路径
     * @return 图片路径文件
     */
    File createImageFile(Context context) {
        // The name has one-second resolution, so two calls within the same second yield the same
        // path. The File object is built from a path only and is not created on disk here. Without
        // mounted external storage, the system data directory is used instead of the public
        // pictures directory.
        File image;
        if (FSUtils.isExternalStorageMounted()) {
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            image = new File(storageDir, imageFileName + ".jpg");
            cameraPath = image.getAbsolutePath();
            Log.i("wutong", "=====camera path:" + cameraPath);
        } else {
            File dir = Environment.getDataDirectory();
            String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            image = new File(dir, imageFileName + ".jpg");
            cameraPath = image.getAbsolutePath();
            Log.i("wutong", "=====camera path:" + cameraPath);
        }
        return image;
    }

    Uri getCameraUri(Context context, File imageFile) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = "cn.cyvorio.rc.teacher.fileprovider";
            imageUri = FileProvider.getUriForFile(context, authority, imageFile);
        } else {
            // 使用以前的方式来传递图片uri给相机
            imageUri = Uri.fromFile(imageFile);
        }
        return imageUri;
    }

    /**
     * 打开系统相机拍照
     * @param activity Fragment
     * @param requestCode 调用系统相机ActivityResult请求码
     */
    public void openCamera(Fragment activity, int requestCode) {
        // A new grant listener is added on every call, so each later grant also relaunches the
        // camera from every listener registered by earlier calls.
        PermissionService permissionService = (PermissionService) activity.getActivity().getSystemService("service_permission");
        permissionService.getObserver().addListener(new PermissionRequestListener() {
            @Override
            public void onGranted(String permission) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // FLAG_ACTIVITY_CLEAR_TOP is set both here and in the direct launch below.
                cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (cameraIntent.resolveActivity(activity.getContext().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = createImageFile(activity.getContext());
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        Uri photoUri = getCameraUri(activity.getContext(), photoFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        Log.i("wutong", "=====file ready to take photo:" + photoFile.getAbsolutePath());
                    }
                }
                try {
                    activity.startActivityForResult(cameraIntent, requestCode);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRationale(String permission) {

            }

            @Override
            public void onDenied(String permission) {

            }
        });
        // If the permission is already held, the camera starts at once with the same steps as the
        // grant listener; otherwise the request's outcome reaches the listener registered above.
        if (permissionService.checkPermission(activity, Manifest.permission.CAMERA)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (cameraIntent.resolveActivity(activity.getContext().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = createImageFile(activity.getContext());
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    Uri photoUri = getCameraUri(activity.getContext(), photoFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    Log.i("wutong", "=====file ready to take photo:" + photoFile.getAbsolutePath());
                }
            }
            try {
                activity.startActivityForResult(cameraIntent, requestCode);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            permissionService.requestPermissions(activity, new String[] { Manifest.permission.CAMERA });
        }
    }

    /**
     * 扫描系统图片
     * @param context Context
     * @param path 图片路径
     */
    public static void scanMediaFile(Context context, String path) {
        // Sends a media-scanner broadcast so the file at path is indexed and shows up in gallery
        // queries.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
        Log.i("wutong", "=====MediaScan:" + path);
    }

    /**
     * 打开图片选择器，进行多张图片选择
     * @param activity BaseUIFragment
     * @param selectFrom 选择来源
     * @param isOrigin 是否原图
     * @param pickCompleteListener 完成图片挑选并返回选中的图片集合
     */
    public void startImagePicker(BaseUIFragment activity, int selectFrom, boolean isOrigin,
                                 OnImagePickCompleteListener pickCompleteListener) {
        // Always starts in select mode 1 with multiSelect off, so a grid tap is handed to the
        // frame's item handler instead of finishing a single pick.
        setSelectMode(1);
        setOrigin(isOrigin);
        setOnImagePickCompleteListener(pickCompleteListener);
        multiSelect = false;
        Bundle bundle = new Bundle();
        // Read by FSImageGridFrameFragment to choose between the send label (1) and the done label
        // (any other value).
        bundle.putInt("select_from", selectFrom);
        FSImageGridFrameFragment fragment = BaseUIFragment.newFragment(activity.getActivity(), FSImageGridFrameFragment.class);
        fragment.setArguments(bundle);
        activity.showFragment(fragment);
    }
}

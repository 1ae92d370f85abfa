/*
 * Builds the picker's album list from MediaStore. loadImages runs query on a new thread and hands
 * the result to the listener through UiThreadHandler. query calls read once per media kind, and
 * read fills both the all-items set and one set per parent directory. Dates added are kept in a
 * side map so that, when images and videos are both read, the merged lists can be re-sorted newest
 * first.
 */
package com.cyvorio.fs.xutils.ImagePicker.data.impl;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageSet;
import com.cyvorio.fs.xutils.ImagePicker.data.FSOnImagesLoadedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 从媒体库读出本机图片和视频，按所在目录分成相册，新的在前。
 * selectMode：0 图片和视频，1 只有图片，2 只有视频
 */
public class FSLocalDataSource {
    /**
     * Date added is the last column here and in the video projection; read relies on that.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
    };

    private final Activity activity;
    /**
     * Holds the date added for each item. It is synchronized because the loader thread fills it.
     * Keys are weak and compared by path, so items with the same path share one entry.
     */
    private final Map<FSImageItem, Long> addedTimes = Collections.synchronizedMap(new WeakHashMap<FSImageItem, Long>());

    public FSLocalDataSource(Activity activity, int selectMode) {
        this.activity = activity;
    }

    /** 在后台线程读取，结果在主线程交给listener */
    public void loadImages(int selectMode, final FSOnImagesLoadedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FSImageSet> sets = query(selectMode);
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImagesLoaded(sets);
                    }
                });
            }
        }, "FSLocalDataSource").start();
    }

    private List<FSImageSet> query(int selectMode) {
        FSImageSet all = new FSImageSet();
        all.name = selectMode == 2 ? "所有视频" : "所有图片";
        // Keeps folders in the order their first item was read, so image folders come before
        // folders that hold only videos.
        Map<String, FSImageSet> folders = new LinkedHashMap<>();
        if (selectMode != 2) {
            read(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, FSImageItem.TYPE_IMAGE, all, folders);
        }
        if (selectMode != 1) {
            read(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED}, FSImageItem.TYPE_VIDEO, all, folders);
        }
        // Each query already returns newest first, so only a mix of images and videos needs
        // another sort; after it, each folder's cover becomes its newest item.
        if (selectMode == 0) {
            Comparator<FSImageItem> newestFirst = new Comparator<FSImageItem>() {
                @Override
                public int compare(FSImageItem a, FSImageItem b) {
                    // The arguments are swapped to sort in descending order, so a date of 200
                    // comes before 100.
                    return Long.compare(addedTimes.get(b), addedTimes.get(a));
                }
            };
            Collections.sort(all.imageItems, newestFirst);
            for (FSImageSet folder : folders.values()) {
                Collections.sort(folder.imageItems, newestFirst);
                folder.cover = folder.imageItems.get(0);
            }
        }
        // With no items the all-items set has no cover; every folder holds at least its first
        // item.
        all.cover = all.imageItems.isEmpty() ? null : all.imageItems.get(0);
        List<FSImageSet> sets = new ArrayList<>();
        sets.add(all);
        sets.addAll(folders.values());
        return sets;
    }

    private void read(android.net.Uri uri, String[] projection, int type, FSImageSet all, Map<String, FSImageSet> folders) {
        Cursor cursor = activity.getContentResolver().query(uri, projection,
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    File file = path == null ? null : new File(path);
                    // Rows with no path, or whose file no longer exists, are skipped.
                    if (file == null || !file.exists()) {
                        continue;
                    }
                    FSImageItem item = new FSImageItem(path, cursor.getString(1));
                    item.size = cursor.getLong(2);
                    item.type = type;
                    // Images hold the date at index 3 and videos at index 4; for videos, index 3
                    // is the duration.
                    addedTimes.put(item, cursor.getLong(projection.length - 1));
                    if (type == FSImageItem.TYPE_VIDEO) {
                        item.duration = cursor.getLong(3);
                    }
                    all.imageItems.add(item);
                    // Items are grouped by parent directory path. The folder name is that
                    // directory's last segment, and the first item read becomes the cover.
                    String dir = file.getParent();
                    FSImageSet folder = folders.get(dir);
                    if (folder == null) {
                        folder = new FSImageSet();
                        folder.name = file.getParentFile().getName();
                        folder.path = dir;
                        folder.cover = item;
                        folders.put(dir, folder);
                    }
                    folder.imageItems.add(item);
                }
            } finally {
                // finally closes the cursor even if reading a row throws.
                cursor.close();
            }
        }
    }
}

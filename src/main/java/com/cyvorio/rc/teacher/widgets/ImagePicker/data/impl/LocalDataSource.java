/*
 * Reads image and/or video rows from the MediaStore on a background thread, sorts them newest
 * first by file modification time and groups them into albums by parent directory. The list starts
 * with an album holding every item, then one per folder; it is stored in the ImagePicker instance
 * and then passed to the listener on the main thread.
 */
package com.cyvorio.rc.teacher.widgets.ImagePicker.data.impl;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyvorio.rc.teacher.widgets.ImagePicker.ImagePicker;
import com.cyvorio.rc.teacher.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.rc.teacher.widgets.ImagePicker.bean.ImageSet;
import com.cyvorio.rc.teacher.widgets.ImagePicker.data.OnImagesLoadedListener;
import com.solsabex.framework.utils.UiThreadHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从媒体库读出本机的图片和视频，按所在目录分成相册，新的在前。
 * 来源类型：0 图片和视频，1 只有图片，2 只有视频
 */
public class LocalDataSource {

    private final Activity activity;

    public LocalDataSource(Activity activity, int sourceType) {
        this.activity = activity;
    }

    /** 在后台线程读取，结果在主线程交给 ImagePicker 和 listener */
    public void loadImages(final int sourceType, final OnImagesLoadedListener listener) {
        // A new thread per call keeps the blocking content-resolver query off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageSet> sets = query(sourceType);
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The picker is updated first, so the listener can already read the albums
                        // through ImagePicker.
                        ImagePicker.getInstance().setImageSets(sets);
                        listener.onImagesLoaded(sets);
                    }
                });
            }
        }, "LocalDataSource").start();
    }

    private List<ImageSet> query(int sourceType) {
        List<ImageItem> items = new ArrayList<>();
        // Type 2 skips images and type 1 skips videos; any other value reads both.
        if (sourceType != 2) {
            read(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageItem.TYPE_IMAGE, items);
        }
        if (sourceType != 1) {
            read(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ImageItem.TYPE_VIDEO, items);
        }
        Collections.sort(items, new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem a, ImageItem b) {
                // Comparing b before a puts the newest first; each comparison reads both file
                // times from disk again.
                return Long.compare(new File(b.getPath()).lastModified(), new File(a.getPath()).lastModified());
            }
        });
        ImageSet all = new ImageSet();
        // Only type 2 labels the combined album as videos; every other type uses the images label.
        all.name = sourceType == 2 ? "所有视频" : "所有图片";
        // LinkedHashMap keeps folders in the order first seen, which after sorting follows each
        // folder's newest item; that item also becomes the folder cover.
        Map<String, ImageSet> folders = new LinkedHashMap<>();
        for (ImageItem item : items) {
            all.imageItems.add(item);
            File file = new File(item.getPath());
            String dir = file.getParent();
            ImageSet folder = folders.get(dir);
            if (folder == null) {
                folder = new ImageSet();
                folder.name = file.getParentFile().getName();
                folder.path = dir;
                folder.cover = item;
                folders.put(dir, folder);
            }
            folder.imageItems.add(item);
        }
        // The combined album's cover is its newest item, or null when nothing was found.
        all.cover = all.imageItems.isEmpty() ? null : all.imageItems.get(0);
        List<ImageSet> sets = new ArrayList<>();
        sets.add(all);
        sets.addAll(folders.values());
        return sets;
    }

    private void read(Uri uri, int type, List<ImageItem> items) {
        // Column order matters: read takes the path from index 0, the name from 1 and, for videos,
        // the duration from 2.
        String[] projection = type == ImageItem.TYPE_VIDEO
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path or whose file no longer exists are dropped, so a stale media
                // index yields no missing files.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                ImageItem item = new ImageItem(path, cursor.getString(1));
                item.type = type;
                if (type == ImageItem.TYPE_VIDEO) {
                    item.duration = cursor.getLong(2);
                }
                items.add(item);
            }
        } finally {
            // Closes the cursor even if reading a row throws.
            cursor.close();
        }
    }
}

/*
 * Callback that receives the album list once device media has been read.
 */
package com.cyvorio.rc.teacher.widgets.ImagePicker.data;

import com.cyvorio.rc.teacher.widgets.ImagePicker.bean.ImageSet;

import java.util.List;

/**
 * 本机图片读完，第一个相册是全部图片
 */
public interface OnImagesLoadedListener {

    void onImagesLoaded(List<ImageSet> imageSets);
}

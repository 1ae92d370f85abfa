/*
 * Callback that receives the album list once FSLocalDataSource has finished reading.
 */
package com.cyvorio.fs.xutils.ImagePicker.data;

import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageSet;

import java.util.List;

public interface FSOnImagesLoadedListener {
    /** 第一个相册是全部图片 */
    void onImagesLoaded(List<FSImageSet> imageSets);
}

/*
 * One album: display name, directory path, cover item and its items, filled in by LocalDataSource.
 */
package com.cyvorio.rc.teacher.widgets.ImagePicker.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册：名字、封面（第一张）和其中的图片
 */
public class ImageSet {
    public String name;
    public String path;
    public ImageItem cover;
    public List<ImageItem> imageItems = new ArrayList<>();
}

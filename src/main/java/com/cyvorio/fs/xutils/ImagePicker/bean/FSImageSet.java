/*
 * Album filled by FSLocalDataSource. path holds the directory, and the item list starts empty so
 * items can be added to it.
 */
package com.cyvorio.fs.xutils.ImagePicker.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册：名字、封面（第一张）和其中的图片
 */
public class FSImageSet {
    public String name;
    public String path;
    public FSImageItem cover;
    public List<FSImageItem> imageItems = new ArrayList<>();
}

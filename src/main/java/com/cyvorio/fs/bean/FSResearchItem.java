/*
 * One research option: its type, position and text, plus an image that starts with an empty path
 * and title.
 */
package com.cyvorio.fs.bean;

import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;

import java.io.Serializable;

public class FSResearchItem implements Serializable {
    public int type;
    /** 选项的位置：0为A、1为B…… */
    public int index;

    public FSImageItem image = new FSImageItem("", "");

    public String text;
}

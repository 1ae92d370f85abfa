package com.cyvorio.fs.bean;

import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;

import java.io.Serializable;

public class FSResearchItem implements Serializable {
    public int type;

    /**
     * Starts non-null, with an empty path and title, while text starts null.
     */
    public FSImageItem image = new FSImageItem("", "");

    public String text;
}

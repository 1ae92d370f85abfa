package com.cyvorio.rc.commons.bean;

import cn.cyvorio.scanthing.Point;
import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Points hold the rectangle corners.
 */
public class OcrDetailCheckResult extends BaseObject implements Serializable {
    public List<Point> points = new ArrayList<>();//矩形顶点
    public boolean isEdited = false;//是否在修正模式进行过操作
    public boolean isVisible = true;//是否点击展示
}

/*
 * Holds one page of a photo-marking result. There is no parsing code, so every field is filled by
 * callers. Serializable lets the page pass between screens.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;
import java.util.ArrayList;

import cn.cyvorio.scanthing.Point;

/**
 * 拍照批改的一页结果：图片、页码、对错题数和每道题的位置标记
 */
public class OcrDetailCheckResult implements Serializable {
    public int imgId;
    public int totalCount;
    public int rightCount;
    public int wrongCount;
    public String picUrl;
    public String picUrlMini;
    public String pageNo;
    public boolean hasPage;
    public boolean isFeedback;
    public boolean selected;
    /**
     * Starts empty rather than null.
     */
    public ArrayList<Point> points = new ArrayList<>();
}

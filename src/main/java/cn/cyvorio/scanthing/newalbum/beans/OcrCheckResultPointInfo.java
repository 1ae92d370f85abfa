/*
 * Holds one OCR-checked box together with flags for how it is shown and edited. Every flag starts
 * true except judgedWrong.
 */
package cn.cyvorio.scanthing.newalbum.beans;

import cn.cyvorio.scanthing.Point;

import java.io.Serializable;

/**
 * 封装被Ocr检测后每个图片上选框的信息
 */
public class OcrCheckResultPointInfo implements Serializable {
    public Point point;
    public boolean visible = true;
    public boolean editable = true;
    /** 批改为对；index为1的框不算 */
    public boolean checked = true;
    /** 判为错，可以改判 */
    public boolean judgedWrong;
    public boolean changeable = true;
    public boolean showMask = true;
    public boolean showResult = true;
}

/*
 * Serializable value holder for a rectangle given by left, top, right and bottom edges, plus text,
 * image, label and result fields; the scaled helpers multiply by a zoom factor and truncate to
 * int.
 */
package cn.cyvorio.scanthing;

import java.io.Serializable;

public class Point implements Serializable{
    public float left;
    public float top;
    public float right;
    public float bottom;
    public String text;
    public String type;
    public int index = 0;
    public int width;
    public int height;
    public boolean selected;
    public String imageUri;
    public String path;
    public String label;
    /** 题目内容和批改结果 */
    public String content;
    public int resultType;
    public String errorName;
    public String errorReason;
    public String errorDescription;

    /**
     * The edge difference is multiplied by zoom and cast, so fractions drop toward zero; left 10,
     * right 30.5, zoom 2 gives 41.
     */
    public int scaledWidth(float zoom){
        return (int) ((right - left) * zoom);
    }

    public int scaledHeight(float zoom){
        return (int) ((bottom - top) * zoom);
    }

    public int scaledLeft(float zoom){
        return (int) (left * zoom);
    }

    public int scaledTop(float zoom){
        return (int) (top * zoom);
    }

    public int scaledRight(float zoom){
        return (int) ((1.0 - left) * zoom);
    }
}

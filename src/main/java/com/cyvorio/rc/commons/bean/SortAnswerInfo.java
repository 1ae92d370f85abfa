/*
 * Holds one sortable option's text, position, selection flag and correctness flag.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

/**
 * 排序题答案信息
 */
public class SortAnswerInfo implements Serializable {
    public String content;
    public int sortIndex;
    public boolean isSelected;
    public boolean isCorrect;
}

/*
 * Plain holder for one grade filter option; the constructor sets grade, name and bookType, and
 * selected stays false until a caller sets it.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean;

/**
 * 年级筛选项: 年级与册别(bookType), selected 为当前选中
 */
public class GradeSelectBean {
    public int grade;
    public String name;
    public int bookType;
    public boolean selected = false;

    public GradeSelectBean(int grade, String name, int bookType) {
        this.grade = grade;
        this.name = name;
        this.bookType = bookType;
    }
}

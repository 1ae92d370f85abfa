/*
 * A picker row that extends a unit option with a lesson id, a lesson name and a first-in-unit
 * flag; OnLineSelectLession builds these rows.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean;

public class TextSelectKeXueBean extends TextSelectBean {
    /**
     * -1 marks a row without a lesson, as created by the three-argument constructor.
     */
    public int courseId = -1;
    public String courseName;
    /**
     * A selection flag separate from the inherited selected; neither constructor sets it.
     */
    public boolean selected2 = false;
    public boolean first;//是否是第一项

    public TextSelectKeXueBean(int selectId, String name, boolean expandable) {
        super(selectId, name, expandable);
    }


    public TextSelectKeXueBean(int selectId, String name, boolean expandable, int courseId, String courseNameq, boolean first) {
        super(selectId, name, expandable);
        this.courseId = courseId;
        this.courseName = courseNameq;
        this.first = first;

    }
}

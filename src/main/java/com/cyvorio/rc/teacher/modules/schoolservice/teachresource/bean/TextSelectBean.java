/*
 * A selectable option with an id and a name. expandable is fixed at construction, and selected
 * starts false.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean;

public class TextSelectBean {
    public int selectId;
    public String name;
    public boolean expandable;
    public boolean selected = false;

    public TextSelectBean(int selectId, String name, boolean expandable) {
        this.selectId = selectId;
        this.name = name;
        this.expandable = expandable;

    }
}

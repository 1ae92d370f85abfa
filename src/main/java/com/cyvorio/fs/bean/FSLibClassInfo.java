/*
 * Plain serializable record of one class: its id, code, name and teacher name, plus a mutable
 * selected flag kept with the data.
 */
package com.cyvorio.fs.bean;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.widgets.recyclerviewadapter.entity.FSMultiItemEntity;

import java.io.Serializable;

/**
 * 题库作业发布添加班级
 */
public class FSLibClassInfo extends BaseObject implements FSMultiItemEntity, Serializable {

    public String classId;
    public String code;
    public String name;
    public String teacherName;
    public boolean selected;

}

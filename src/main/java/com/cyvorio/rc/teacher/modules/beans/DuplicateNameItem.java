/*
 * Serializable holder with no logic for one class in a duplicate-name filter. It carries ids and
 * names, a count, the list positions of the matching students, and a selected flag that starts as
 * true.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.util.ArrayList;

import java.io.Serializable;
import java.util.List;

/**
 * 重名学生班级筛选的班级列表item
 */
public class DuplicateNameItem implements Serializable {
    public String userName;
    public ArrayList<Integer> studentIds = new ArrayList<>();
    public String mobile;
    public String studentId;
    public String itemId;


    public String name;
    public String classId;
    public String displayName;
    public int count;
    //该班级有重名的学生在列表中的索引
    public List<Integer> indexes;
    //该班级是否选中
    public boolean selected = true;
}

/*
 * A Serializable grade entry filled from the gradeList of the class list response.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread.bean;

import java.io.Serializable;

public class GradeInfo implements Serializable {

    public String gradeName;
    public int grade;
    public boolean available;
}

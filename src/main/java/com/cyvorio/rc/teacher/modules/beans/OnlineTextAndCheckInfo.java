/*
 * Plain serializable holder for a text label, check flags and grade or class values, with no
 * parsing logic. toString prints only grade, classNumber, textName and checkable.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;

public class OnlineTextAndCheckInfo implements Serializable {
    public String text;
    public boolean checked;
    public String gradeId;
    public String value;


	public boolean checkable;
	public String textName, classNumber, grade;

	@Override
	public String toString() {
		return "OnlineTextAndCheckInfo{" +
				"grade='" + grade + '\'' +
				", classNumber='" + classNumber + '\'' +
				", textName='" + textName + '\'' +
				", checkable=" + checkable +
				'}';
	}
}

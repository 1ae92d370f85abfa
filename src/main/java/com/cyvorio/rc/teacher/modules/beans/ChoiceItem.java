/*
 * Plain holder for a choice option's code, text, content and label strings; it has no logic of its
 * own.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;

public class ChoiceItem implements Serializable {
    public String choice;
    public String itemCode;
    public String itemText;
    public String code;
    public String itemContent;
    public String text;

	public String content;
	public String label;
}

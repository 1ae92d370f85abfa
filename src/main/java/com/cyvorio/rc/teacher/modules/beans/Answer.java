/*
 * Plain data holder for one answer: blank id, sequence, text, image link and explanation, with no
 * logic.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;

public class Answer implements Serializable {
    public int blankId;
    public String content;
    public String choice;

	public int sequence;

	public String text;

	public String imageUrl;

	public String explanation;
}

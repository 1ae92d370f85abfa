/*
 * Plain holder for a check item's status, content, text, label and count.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;

public class CheckItemInfo implements Serializable{
    public int status;
    public String content;
    public String text;

    public String label;
    public int count;
}

/*
 * Serializable record that pairs a name with a count, alias, checked flag, timestamp and student
 * id.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

public class DuplicateNameItem implements Serializable {
    public String name;
    public int count;
    public String alias;
    public boolean checked;
    public long timestamp;
    public int studentId;
}

/*
 * Pairs a label with one check task detail and a position index, so they can be passed around as
 * one serializable object.
 */
package cn.cyvorio.scanthing.newalbum.beans;

import java.io.Serializable;

public class CheckItem implements Serializable {
    public String label;
    public CheckResult.TaskDetail taskDetail;
    public int index;

    public CheckItem(String label,CheckResult.TaskDetail taskDetail){
        // The index starts at -1 until a caller assigns a real position.
        index = -1;
        this.label = label;
        this.taskDetail = taskDetail;
    }
}

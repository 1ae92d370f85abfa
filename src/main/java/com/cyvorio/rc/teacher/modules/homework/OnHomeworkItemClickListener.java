/*
 * Contract for handling a tap on a homework row, given its position and item.
 */
package com.cyvorio.rc.teacher.modules.homework;

import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;

public interface OnHomeworkItemClickListener {
    void onItemClick(int position, OnlineHomeworkInfo.HomeworkItem item);
}

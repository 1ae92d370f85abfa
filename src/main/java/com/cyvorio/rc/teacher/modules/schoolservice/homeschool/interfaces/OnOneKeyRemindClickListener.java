/*
 * Marker interface with no methods, so implementing it adds no behaviour.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.interfaces;

public interface OnOneKeyRemindClickListener {
}

/*
 * Callback carrying a change kind and the item it applies to.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng;

public interface OnCallbackListener<T> {

    enum ChangedType{ADD, SELECTED, FEEDBACK,DELETE}

    void onChanged(ChangedType type, T t);

}

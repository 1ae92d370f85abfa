/*
 * Lets the queue tell a waiting dialog that its turn to show has come.
 */
package com.cyvorio.rc.teacher.modules.dialog.base;

public interface IDialog {

    public void showFromQueue();
}

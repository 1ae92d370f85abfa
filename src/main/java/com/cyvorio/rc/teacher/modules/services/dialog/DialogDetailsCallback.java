/*
 * Receives dialog details fetched by DialogService.fetchDialog, only when the response was
 * available.
 */
package com.cyvorio.rc.teacher.modules.services.dialog;

import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;

public interface DialogDetailsCallback {

    public void onDialogDetails(OnlineDialogInfo dialogInfo);
}

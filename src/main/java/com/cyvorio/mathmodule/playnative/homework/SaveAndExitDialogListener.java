/*
 * Dialog button listener that calls saveAndExit on the held fragment when button 0 is pressed and
 * dismisses the dialog for every button; the fragment field must be set first.
 */
package com.cyvorio.mathmodule.playnative.homework;

import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

class SaveAndExitDialogListener implements CommonDialogUtils.OnDialogButtonClickListener
{
    PlayHWFragment fragment;

    @Override
    public void onButtonClick(FrameDialog dialog, int which)
    {
        if(which ==0) {
            fragment.saveAndExit();
        }
        dialog.dismiss();
    }
}

/*
 * Dialog button handler that resets its owner to READY, delivers an empty result with overall 0,
 * then dismisses the owner's dialog; owner must be assigned first.
 */
package com.cyvorio.rc.commons.widgets;

import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

class ResetResultListener implements CommonDialogUtils.OnDialogButtonClickListener {

   EnBaseVoiceView owner;

    @Override
    public void onButtonClick(FrameDialog frameDialog, int id) {
        owner.setState(EnBaseVoiceView.VoxState.READY);
        owner.voxResult = new VoxResult();
        owner.voxResult.overall = 0;
        owner.onResult(owner.voxResult);
        owner.dialog.dismiss();
    }
}

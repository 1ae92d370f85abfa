/*
 * On result 0 it dismisses the dialog and, unless keepOpen is set, finishes the fragment. Any
 * other result does nothing.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

class FeedbackDismissListener implements FeedbackSubjectDialog.OnDialogListener {
  EnDictationPreviewFragment fragment;
  boolean keepOpen;
  
  @Override
  public void onResult(FrameDialog dialog, int result) {
    if (result == 0) {
      dialog.dismiss();
      if (!keepOpen)
        fragment.finish();
    }
  }
}

/*
 * Click listener tied to one ActivityDialog: it reports the click to VdsAgent, then dismisses that
 * dialog.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ActivityDialogDismissListener implements View.OnClickListener {
   ActivityDialog dialog = null;

   ActivityDialogDismissListener(ActivityDialog dialog) {
      this.dialog = dialog;
   }

   @Override
	@Instrumented
   public void onClick(View v) {
      VdsAgent.onClick(this,v);
      this.dialog.dismiss();
   }
}

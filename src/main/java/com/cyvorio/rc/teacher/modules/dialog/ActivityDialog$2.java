package com.cyvorio.rc.teacher.modules.dialog;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Click handler that only dismisses the dialog passed to its constructor.
 */
class ActivityDialog$2 implements View.OnClickListener {
   ActivityDialog dialog = null;

   ActivityDialog$2(ActivityDialog dialog) {
      this.dialog = dialog;
   }

   @Override
	@Instrumented
   public void onClick(View v) {
      VdsAgent.onClick(this,v);
      this.dialog.dismiss();
   }
}

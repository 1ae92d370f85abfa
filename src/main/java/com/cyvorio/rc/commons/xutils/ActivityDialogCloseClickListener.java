/*
 * Click handler that closes an exercise dialog. Each click is reported through VdsAgent.onClick,
 * then event AHC015 is logged with the current user's sex, grade and a status flag when a user
 * record is found, and finish is called on the dialog passed to the constructor.
 */
package com.cyvorio.rc.commons.xutils;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.database.bean.UserItem;
import com.cyvorio.rc.commons.dialog.ExerciseBaseDialog;

import java.util.HashMap;

final class ActivityDialogCloseClickListener implements View.OnClickListener {
    ExerciseBaseDialog dialog;

    ActivityDialogCloseClickListener(ExerciseBaseDialog exerciseBaseDialog) {
        this.dialog = exerciseBaseDialog;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        HashMap<String, String> map = new HashMap<String, String>();
        // The user record is looked up twice, and the map stays empty when no record matches.
        // status is "0" when isMember equals 3 and "1" for any other value.
        if (CommonDialogUtils.getCurrentUserItem() != null) {
            UserItem item = CommonDialogUtils.getCurrentUserItem();
            map.put("sexuality", item.sex);
            map.put("grade", item.grade + "");
            map.put("status", (item.isMember == 3 ? 0 : 1) + "");
        }
        BoxLogUtils.logEventWithParams("AHC015", map, false);
        this.dialog.finish();
    }
}

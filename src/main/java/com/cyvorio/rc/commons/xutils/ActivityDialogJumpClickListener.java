/*
 * Click handler for the jump button of an exercise dialog. It logs event AHC016 with the same user
 * fields as the close handler, opens the "web" scene with an H5 address when the card service
 * reports redirect type 2, and calls finish on the dialog whatever the outcome.
 */
package com.cyvorio.rc.commons.xutils;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.database.bean.UserItem;
import com.cyvorio.rc.commons.dialog.ExerciseBaseDialog;
import com.cyvorio.rc.commons.services.CardService;

import java.util.HashMap;

final class ActivityDialogJumpClickListener implements View.OnClickListener {
    BaseUIFragment activityFragment;
    CardService cardService;
    ExerciseBaseDialog dialog;

    ActivityDialogJumpClickListener(ExerciseBaseDialog exerciseBaseDialog, CardService cardService,
                        BaseUIFragment baseUIFragment) {
        this.dialog = exerciseBaseDialog;
        this.cardService = cardService;
        this.activityFragment = baseUIFragment;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        HashMap<String, String> map = new HashMap<String, String>();
        if (CommonDialogUtils.getCurrentUserItem() != null) {
            UserItem item = CommonDialogUtils.getCurrentUserItem();
            map.put("sexuality", item.sex);
            map.put("grade", item.grade + "");
            // Example: with isMember 3 the logged status is "0"; with isMember 1 it is "1".
            map.put("status", (item.isMember == 3 ? 0 : 1) + "");
        }
        BoxLogUtils.logEventWithParams("AHC016", map, false);
        // Only redirect type 2 opens a page; any other type goes straight to finish. The user
        // token is appended after "&" as it stands, without URL encoding, so BaseApp user info
        // must be set here.
        if (this.cardService.getActivityDialogRedirectType() == 2) {
            Bundle bundle = new Bundle();
            bundle.putString("weburl", this.cardService.getActivityDialogH5Redirect() + "&token=" + BaseApp.getUserInfo().token);
            // If no "web" scene is registered, the exception is only printed, dismiss is skipped,
            // and finish below still runs.
            try {
                this.activityFragment.getUIFragmentHelper().openScene("web", bundle);
                this.dialog.dismiss();
            } catch (SceneNotFoundException e) {
                e.printStackTrace();
            }
        }
        this.dialog.finish();
    }
}

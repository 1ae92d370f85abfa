// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): the consent activity's backdrop: an
// empty, full-screen frame the dialog shows over.
package com.mob.commons.dialog.layout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class DialogLayout {
    private final Context context;

    public DialogLayout(Context context) {
        this.context = context;
    }

    public View createView() {
        return new FrameLayout(context);
    }
}

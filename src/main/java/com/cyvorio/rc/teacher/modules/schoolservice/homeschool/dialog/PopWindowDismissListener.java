/*
 * Dismiss callback for a ShowConfigPopWindow that passes the event on to the popup's own
 * dismissListener field, reading that field only when dismissal happens.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.dialog;

import android.widget.PopupWindow;

class PopWindowDismissListener implements PopupWindow.OnDismissListener {
    ShowConfigPopWindow popWindow;

    PopWindowDismissListener(ShowConfigPopWindow popWindow) {
        this.popWindow = popWindow;
    }

    @Override
    public void onDismiss() {
        // The field may never be assigned, so the null check lets the popup close without a
        // callback.
        if (popWindow.dismissListener != null){
            popWindow.dismissListener.onDismissed();
        }
    }

}

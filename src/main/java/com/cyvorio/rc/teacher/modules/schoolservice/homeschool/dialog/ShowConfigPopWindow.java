/*
 * PopupWindow subclass that holds a package-visible callback, which PopWindowDismissListener
 * invokes when the popup is dismissed.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.dialog;

import android.widget.PopupWindow;

public class ShowConfigPopWindow extends PopupWindow {
    OnPopwindowOpenOrDissListener dismissListener;

    public interface OnPopwindowOpenOrDissListener {
        void onDismissed();
    }

}

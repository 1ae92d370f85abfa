/*
 * Variant of NewCommonDialog that uses its own layout with the parent's view binding and data
 * setup. After the parent hides any button whose text is empty, this class clears the horizontal
 * margins of the remaining button. That keeps a lone button from being pushed off-centre by
 * spacing meant for two.
 */
package com.cyvorio.rc.commons.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;

public class LandCommonDialog extends NewCommonDialog{

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_exit_in_homework_l, null);
        bindViews(view);
        return view;
    }

    @Override
    public void setDialogData(String content, String title, String confirmStr, String cancelStr, int icon,
                              final CommonDialogUtils.OnDialogButtonClickListener listener) {
        super.setDialogData(content, title, confirmStr, cancelStr, icon, listener);
        if (TextUtils.isEmpty(confirmStr)){
            // The cast requires both buttons to sit directly in a LinearLayout in this layout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
            params.rightMargin = 0;
            params.leftMargin = 0;
        }
        if (TextUtils.isEmpty(cancelStr)){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
            params.rightMargin = 0;
            params.leftMargin = 0;
        }
    }
}

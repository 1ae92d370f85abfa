/*
 * Wraps a PopupWindow that shows a text bubble from the guide layout, optionally with a custom
 * background, below an anchor view. The constructor builds the whole popup; show and dismiss only
 * act on it.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;

public class GuideBubblePopupWindow {

    private PopupWindow popupWindow;
    private TextView textView;

    public GuideBubblePopupWindow(Context context, String text, int drawableRes) {
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = View.inflate(context, R.layout.layout_guide_popu, null);
        popupWindow.setContentView(contentView);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it; the colour 0 keeps that background transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);

        textView = (TextView) popupWindow.getContentView().findViewById(R.id.txt_guide);
        // A value of 0 or less keeps the background defined in the layout.
        if (drawableRes > 0) {
            textView.setBackgroundResource(drawableRes);
        }
        textView.setText(text);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(View anchor, int xOffset, int yOffset) {
        if (popupWindow != null) {
            // showAsDropDown places the popup below the anchor's bottom-left corner, shifted by
            // the given pixel offsets.
            popupWindow.showAsDropDown(anchor, xOffset, yOffset);
        }
    }

}

/*
 * Category tab view: it inflates its layout, adds it as the single child, and drives its look from
 * the selected state. The label's selected flag follows that state, and the indicator is shown
 * only while selected.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.teacher.R;

public class CheckCategoryView extends FrameLayout {

    private TextView nameText;

    private View indicatorView;

    private View dividerView;

    public CheckCategoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View rootView = inflate(context, R.layout.check_category_view, null);

        nameText = (TextView) rootView.findViewById(R.id.category_name_text);
        indicatorView = rootView.findViewById(R.id.category_indicator_view);

        dividerView = rootView.findViewById(R.id.category_divider_view);

        // Called before the layout is added, so a new view starts unselected with the indicator
        // hidden.
        setSelected(false);

        addView(rootView);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // The null checks keep the override from failing if it runs when a child view was not
        // found or not yet assigned.
        if (nameText != null) {
            nameText.setSelected(selected);
        }

        if (indicatorView != null) {
            int visibility = selected ? VISIBLE : GONE;
            indicatorView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(indicatorView, visibility);
        }
    }

    public void setNameText(String name) {
        // Null names are ignored, keeping the current label.
        if (nameText != null && name != null) {
            nameText.setText(name);
        }
    }
}

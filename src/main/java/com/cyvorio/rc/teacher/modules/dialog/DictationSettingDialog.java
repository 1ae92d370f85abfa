/*
 * Option dialog for dictation settings. The arguments bundle chooses repeat count (type 0) or
 * speed (any other type) and the initially chosen index. onViewCreatedImpl sets the title and
 * builds one selectable TextView per option. Clicking an option updates index and selectedValue
 * and restyles the row. Confirm reports type, index and value to the listener and closes; close
 * just closes.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class DictationSettingDialog extends FrameDialog {
    /**
     * 0：代表次数 其他代表语速
     */
    private int type;
    /**
     * Position of the chosen option in the current list, updated by option clicks.
     */
    private int index;

    private String selectedValue;

    private LinearLayout optionsLayout;
    private TextView titleView;

    private String[] repeatOptions = {"1次", "2次", "3次"};
    private String[] speedOptions = {"慢速", "中速", "快速", "手动下一题"};

    private OnDictationSettingListener listener;

    @Override
    public View onCreateView(Bundle bundle) {
        // Bundle.getInt returns 0 for a missing key, so missing arguments mean the repeat-count
        // list with its first option. index must fit the chosen list, 0 to 2 for repeats or 0 to 3
        // for speeds, or the array lookup below throws.
        type = bundle.getInt("type");
        index = bundle.getInt("index");
        return View.inflate(getActivityIn(), R.layout.dialog_dictation_settings, null);
    }

    @Override
    public void onViewCreatedImpl(View root, Bundle savedInstanceState) {
        super.onViewCreatedImpl(root, savedInstanceState);
        titleView = (TextView) root.findViewById(R.id.title);
        optionsLayout = (LinearLayout) root.findViewById(R.id.layout);
        if (type == 0) {
            titleView.setText("重复次数");
            populateOptions(repeatOptions);
            // Holds the initial option's text, so confirming without a click reports it unchanged;
            // for example, type 0 with index 1 reports 2次.
            selectedValue = repeatOptions[index];
        } else {
            titleView.setText("听写速度");
            populateOptions(speedOptions);
            selectedValue = speedOptions[index];
        }

        root.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onSettingChanged(type, index, selectedValue);
                }
                finish();
            }
        });
        root.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    private void populateOptions(String[] options) {
        optionsLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UIUtils.dip2px(40));
        params.leftMargin = params.rightMargin = UIUtils.dip2px(5);
        // An option starts selected when its position equals index. The shared params give each
        // option a height of 40dp and 5dp side margins.
        for (int i = 0; i < options.length; i++) {
            final TextView optionView = new TextView(getContext());
            optionView.setText(options[i]);
            optionView.setBackgroundResource(R.drawable.selector_blue_gray_raduis_5);
            optionView.setTextColor(getResources().getColorStateList(R.color.selector_textcolor_blue_black));
            optionView.setGravity(Gravity.CENTER);
            optionView.setPadding(UIUtils.dip2px(13), UIUtils.dip2px(4), UIUtils.dip2px(13), UIUtils.dip2px(4));
            optionView.setTextSize(15);
            if (index == i) {
                optionView.setSelected(true);
            }
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The view's position in optionsLayout equals its option index, because the
                    // layout is cleared and then filled in array order.
                    index = optionsLayout.indexOfChild(v);
                    selectedValue = optionView.getText().toString();
                    refreshSelection();
                }
            });
            optionsLayout.addView(optionView, params);
        }
    }

    private void refreshSelection() {
        if (optionsLayout != null && optionsLayout.getChildCount() > 0) {
            for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                View childView = optionsLayout.getChildAt(i);
                // Only the child at index stays selected; every other child is cleared.
                childView.setSelected(i == index);
            }
        }
    }

    public void setDictationSettingListener(OnDictationSettingListener listener) {
        this.listener = listener;
    }

    public interface OnDictationSettingListener {
        void onSettingChanged(int type, int index, String selectedValue);
    }
}

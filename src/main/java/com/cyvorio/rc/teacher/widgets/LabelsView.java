/*
 * Builds one clickable TextView per data item inside the wrapping layout it extends, and tracks
 * which labels are selected according to the chosen SelectType. setLabels creates the children and
 * stores each data item as the label's tag. Clicks come back through onClick, and setSelects
 * changes the selection from code. Every selection change goes through changeSelect, which
 * restyles the label and reports its tag and child index to the listener. setLabelSelected alone
 * only restyles, so building the labels fires no callbacks. setSelectType clears the current
 * selections, so call it before setSelects.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;

import java.util.List;

/**
 * 标签组：每个数据一个可选的文字标签，按行自动换行；按选择方式(单选、多选...)维护选中状态
 */
public class LabelsView extends MultiAutoBreakLayout implements View.OnClickListener {

    public enum SelectType {
        /** 不可选 */
        NONE,
        /** 单选, 可取消 */
        SINGLE,
        /** 单选, 选中后不可取消 */
        SINGLE_IRREVOCABLY,
        /** 多选 */
        MULTI
    }

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChanged(TextView label, Object data, boolean isSelect, int position);
    }

    /**
     * Background of a selected label, which then gets white text; NORMAL_COLOR is the text color
     * of unselected labels.
     */
    private static final int SELECTED_COLOR = 0xff3ba3f3;
    private static final int NORMAL_COLOR = 0xff666666;

    /**
     * NONE by default, so labels ignore clicks until a select type is set.
     */
    private SelectType selectType = SelectType.NONE;
    private OnLabelSelectChangeListener onLabelSelectChangeListener;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 10 dp gap between labels, used by the parent layout both across a row and between
        // rows.
        setInterval(UIUtils.dip2px(context, 10));
    }

    public void setSelectType(SelectType selectType) {
        this.selectType = selectType;
        clearSelects();
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        onLabelSelectChangeListener = listener;
    }

    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        // Replaces all children; a null list leaves the view empty.
        removeAllViews();
        if (labels == null) {
            return;
        }
        int padH = UIUtils.dip2px(getContext(), 12);
        int padV = UIUtils.dip2px(getContext(), 5);
        for (int i = 0; i < labels.size(); i++) {
            TextView label = new TextView(getContext());
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setPadding(padH, padV, padH, padV);
            // The provider receives the TextView itself, so it may style it as well as return its
            // text.
            label.setText(provider.getLabelText(label, i, labels.get(i)));
            // The tag holds the data item, and it is what the listener receives as data.
            label.setTag(labels.get(i));
            label.setOnClickListener(this);
            addView(label);
            // Styles the new label as unselected without notifying the listener.
            setLabelSelected(label, false);
        }
    }

    /**
     * 选中这些位置的标签(单选时取第一个)，其余取消
     */
    public void setSelects(int... positions) {
        // Clears first, so any position not listed ends up unselected, and the listener hears one
        // deselect for each label that was selected.
        clearSelects();
        if (selectType == SelectType.NONE) {
            return;
        }
        // Out-of-range positions are skipped; for the single types the first valid position wins,
        // e.g. setSelects(-1, 2, 3) selects only index 2.
        for (int position : positions) {
            if (position >= 0 && position < getChildCount()) {
                changeSelect((TextView) getChildAt(position), true);
                if (selectType != SelectType.MULTI) {
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        TextView label = (TextView) v;
        boolean selected = label.isSelected();
        switch (selectType) {
            case SINGLE:
            case SINGLE_IRREVOCABLY:
                // Under SINGLE, clicking the selected label deselects it; under SINGLE_IRREVOCABLY
                // nothing happens. Clicking another label clears the old one first, so at most one
                // stays selected.
                if (selected) {
                    if (selectType == SelectType.SINGLE) {
                        changeSelect(label, false);
                    }
                    return;
                }
                clearSelects();
                changeSelect(label, true);
                break;
            case MULTI:
                // MULTI toggles only the clicked label.
                changeSelect(label, !selected);
                break;
            // NONE ignores clicks.
            default:
                break;
        }
    }

    /**
     * Changes only labels that are currently selected, so the listener hears one deselect per
     * selected label and nothing for the others.
     */
    private void clearSelects() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView label = (TextView) getChildAt(i);
            if (label.isSelected()) {
                changeSelect(label, false);
            }
        }
    }

    private void changeSelect(TextView label, boolean select) {
        setLabelSelected(label, select);
        if (onLabelSelectChangeListener != null) {
            // The position comes from indexOfChild, which is the label's current index among the
            // children.
            onLabelSelectChangeListener.onLabelSelectChanged(label, label.getTag(), select, indexOfChild(label));
        }
    }

    private void setLabelSelected(TextView label, boolean select) {
        label.setSelected(select);
        label.setTextColor(select ? Color.WHITE : NORMAL_COLOR);
        label.setBackgroundColor(select ? SELECTED_COLOR : 0xfff2f4f7);
    }
}

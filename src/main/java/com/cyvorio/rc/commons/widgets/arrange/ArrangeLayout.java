/*
 * Adds one SelectionLayout row for each content entry parsed from the question JSON and keeps
 * exactly one row active for input. loadSelections creates the rows and keys them by contentId. A
 * click or section callback disables every row and then enables the chosen one. fillSelectedAnswer
 * writes into the active row, moveToNextUnanswered moves focus to an empty row, and getAnswer
 * collects each row's answers by id. setOnKeyboardChange reaches only rows that already exist, so
 * it has to be called after loadSelections.
 */
package com.cyvorio.rc.commons.widgets.arrange;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.SelectionLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Description:对联排题布局</p>
 */
public class ArrangeLayout extends LinearLayout {

    /**
     * Keyed by contentId. LinkedHashMap keeps the sorted insertion order that moveToNextUnanswered
     * walks. A duplicate contentId replaces the earlier map entry, although both views stay added.
     */
    private Map<Integer, SelectionLayout> layoutMap = new LinkedHashMap<>();
    private Context context;
    /**
     * The single enabled row. It stays null until loadSelections adds a first row.
     */
    private SelectionLayout selectedLayout;
    private List<ArrangUtil.ContentInfo> contentInfos;

    public ArrangeLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only rows currently in layoutMap get the listener. Rows created by a later loadSelections do
     * not.
     */
    public void setOnKeyboardChange(SelectionLayout.OnKeyboardChange mOnKeyboardChange) {
        for (Map.Entry<Integer, SelectionLayout> entry : layoutMap.entrySet()) {
            entry.getValue().setOnKeyboardChange(mOnKeyboardChange);
        }
    }

    public interface OnSectionSelect {
        void onSectionSelected(SelectionLayout selectionLayout);
    }

    /**
     * answers goes through parseContentList, so rows appear in ascending id order. A second call
     * adds another set of views and overwrites map entries that share ids.
     */
    public void loadSelections(String answers, int gridMode) {
        contentInfos = ArrangUtil.parseContentList(answers);
        for (int i = 0; i < contentInfos.size(); i++) {
            final SelectionLayout selectionLayout = new SelectionLayout(context, contentInfos.get(i).content, gridMode, null, true);
            selectionLayout.setSectionSelect(new OnSectionSelect() {
                @Override
                public void onSectionSelected(SelectionLayout selectionLayout) {
                    // Every row is disabled first so that only the tapped row ends up enabled.
                    clearSelection();
                    ArrangeLayout.this.selectedLayout = selectionLayout;
                    ArrangeLayout.this.selectedLayout.enableSelection();
                }
            });

            selectionLayout.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // The listener is attached only to SelectionLayouts, and the check guards the
                    // cast.
                    if (view instanceof SelectionLayout) {
                        clearSelection();
                        selectedLayout = (SelectionLayout) view;
                        selectedLayout.enableSelection();
                    }
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = UIUtils.dip2px(15.0F);
            layoutParams.rightMargin = UIUtils.dip2px(15.0F);

            // Only the last row gets a bottom margin, which spaces the end of the list.
            if (i == contentInfos.size() - 1) {
                layoutParams.bottomMargin = UIUtils.dip2px(15.0F);
            }
            addView(selectionLayout, layoutParams);
            layoutMap.put(contentInfos.get(i).contentId, selectionLayout);
            // The first row starts active and every other row starts disabled.
            if (i == 0) {
                selectedLayout = selectionLayout;
                selectedLayout.enableSelection();
            } else {
                selectionLayout.disableSelection();
            }

        }
    }

    /**
     * Searches forward from the current row for a row whose answer list is empty. If none is
     * found, it searches from row 0 up to, but not including, the current row. If that also fails,
     * nextInd ends at curInd and focus stays. Example with 4 rows: current is 1, rows 2 and 3 are
     * answered and row 0 is empty. The forward search fails, so nextInd becomes 1, and the
     * backward search picks row 0.
     */
    public void moveToNextUnanswered() {
        clearSelection();
        List<SelectionLayout> selectionLayouts = new ArrayList<>();

        for (Map.Entry<Integer, SelectionLayout> entry : layoutMap.entrySet()) {
            selectionLayouts.add(entry.getValue());
        }
        // If selectedLayout is not found among the rows, for example when it is null, curInd stays
        // 0.
        int curInd = 0;

        for (int i = 0; i < selectionLayouts.size(); i++) {
            if (selectionLayouts.get(i) == selectedLayout) {
                curInd = i;
            }
        }

        int nextInd = curInd + 1;
        while (nextInd < selectionLayouts.size()) {
            if (selectionLayouts.get(nextInd).getAnswer().size() == 0) {
                break;
            } else {
                nextInd++;
            }
        }
        // nothing unanswered after the current one: stay on it and search from the start
        if (nextInd >= selectionLayouts.size()) {
            nextInd = curInd;
        }

        // Equality also arises when the forward search ran past the end, because nextInd was reset
        // to curInd just above.
        if (curInd == nextInd) {
            nextInd = 0;
            while (nextInd < curInd) {
                if (selectionLayouts.get(nextInd).getAnswer().size() == 0) {
                    break;
                } else {
                    nextInd++;
                }
            }
        }

        selectedLayout = selectionLayouts.get(nextInd);
        selectedLayout.enableSelection();
    }

    /**
     * Does nothing when no row is selected.
     */
    public void fillSelectedAnswer(String answer) {
        if (selectedLayout != null) {
            selectedLayout.addAnswer(answer);
        }
    }

    /**
     * Uses a HashMap, so the result does not keep row order. Each value is the list the row
     * returns.
     */
    public Map<Integer, List<String>> getAnswer() {
        Map<Integer, List<String>> answerMap = new HashMap<>();
        for (Map.Entry<Integer, SelectionLayout> entry : layoutMap.entrySet()) {
            List<String> answerList = entry.getValue().getAnswer();
            answerMap.put(entry.getKey(), answerList);
        }

        return answerMap;
    }

    private void clearSelection() {
        for (Map.Entry<Integer, SelectionLayout> entry : layoutMap.entrySet()) {
            entry.getValue().disableSelection();
        }
    }
}

/*
 * Shows a bottom-styled dialog where the user picks one of three difficulty rows and returns the
 * matching DifficultyType from a supplied list. newInstance stores the list in the arguments
 * Bundle. onCreateView reads the list back, reveals rows whose names appear in it and preselects
 * the first entry. Row clicks move the selection by name through selectDifficulty. OK turns that
 * name back into a list entry for the listener.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.TwentyFourPointTypeResult;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;

/**
 * 24点选择难度弹出框
 */

public class TwentyFourPointDifficultyPickerDialog extends FrameDialog {

    private View simpleLayout;

    private View middleLayout;

    private View difficultLayout;

    private TextView simpleText;

    private TextView middleText;

    private TextView difficultText;

    private ImageView simpleIcon;

    private ImageView middleIcon;

    private ImageView difficultIcon;

    /**
     * Current choice, held as a name rather than an index. It stays null until onCreateView gets a
     * non-empty list, and row clicks overwrite it with the row's displayed text.
     */
    private String selectedDifficulty;

    /**
     * Read back from the arguments in onCreateView and may be null or empty; in that case no row
     * is revealed or preselected, and OK only dismisses.
     */
    private ArrayList<TwentyFourPointTypeResult.DifficultyType> difficultyTypes;

    private OnDifficultyChangeListener changeListener;

    /**
     * The Bundle key here must match the one onCreateView reads, or the list comes back null.
     */
    public static TwentyFourPointDifficultyPickerDialog newInstance(Activity context, ArrayList<TwentyFourPointTypeResult.DifficultyType> types) {
        Bundle args = new Bundle();
        args.putSerializable("TWENTY_FOUR_POINT_DIFFICULTY_LIST", types);
        TwentyFourPointDifficultyPickerDialog dialog = TwentyFourPointDifficultyPickerDialog
                .create(context, TwentyFourPointDifficultyPickerDialog.class,
                        0, args);
        dialog.setAlign(12);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(Bundle args) {
        difficultyTypes = (ArrayList<TwentyFourPointTypeResult.DifficultyType>) args.getSerializable("TWENTY_FOUR_POINT_DIFFICULTY_LIST");
        View contentView = View.inflate(getActivityIn(), R.layout.dialog_twenty_four_point_difficulty_picker, null);
        simpleLayout = contentView.findViewById(R.id.layout_simple);
        middleLayout = contentView.findViewById(R.id.layout_middle);
        difficultLayout = contentView.findViewById(R.id.layout_difficult);
        simpleText = contentView.findViewById(R.id.tv_simple);
        middleText = contentView.findViewById(R.id.tv_middle);
        difficultText = contentView.findViewById(R.id.tv_difficult);
        simpleIcon = contentView.findViewById(R.id.iv_simple);
        middleIcon = contentView.findViewById(R.id.iv_middle);
        difficultIcon = contentView.findViewById(R.id.iv_difficult);
        // Each entry whose name equals one of the three literal labels makes its row visible.
        // Nothing here ever hides a row, so rows for absent names keep the visibility the inflated
        // layout gives them.
        if (difficultyTypes != null && difficultyTypes.size() > 0) {
            for (int i = 0; i < difficultyTypes.size(); i++) {
                if (TextUtils.equals(difficultyTypes.get(i).name, "简单")) {
                    simpleLayout.setVisibility(View.VISIBLE);
                }
                if (TextUtils.equals(difficultyTypes.get(i).name, "一般")) {
                    middleLayout.setVisibility(View.VISIBLE);
                }
                if (TextUtils.equals(difficultyTypes.get(i).name, "困难")) {
                    difficultLayout.setVisibility(View.VISIBLE);
                }
            }
            // Preselects the first entry by name. For a list of 一般 then 困难, this sets
            // selectedDifficulty to 一般 and shows only the middle check icon. If the first name
            // matches no label, no icon is shown.
            selectedDifficulty = difficultyTypes.get(0).name;
            selectDifficulty(selectedDifficulty);
        }
        View cancelView = contentView.findViewById(R.id.dialog_datepicker_time_cancel);
        cancelView.setOnClickListener(clickListener);

        View okView = contentView.findViewById(R.id.dialog_datepicker_time_ok);
        okView.setOnClickListener(clickListener);

        simpleLayout.setOnClickListener(clickListener);
        middleLayout.setOnClickListener(clickListener);
        difficultLayout.setOnClickListener(clickListener);

        return contentView;
    }

    /**
     * This initialiser runs when the dialog object is constructed, before onCreateView, so the
     * listener already exists when it is attached to the views there.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this,v);
            switch (v.getId()) {
                case R.id.dialog_datepicker_time_cancel:
                    TwentyFourPointDifficultyPickerDialog.this.dismiss();
                    break;
                case R.id.dialog_datepicker_time_ok:
                    // With no list to choose from, OK only closes the dialog.
                    if (difficultyTypes == null || difficultyTypes.isEmpty()) {
                        TwentyFourPointDifficultyPickerDialog.this.dismiss();
                        break;
                    }
                    // Resolves the stored name to a list entry. An empty or null name falls back
                    // to the first entry. The loop has no break, so with duplicate names the last
                    // match wins. A name found in no entry leaves difficultyType null, and the
                    // listener receives that null.
                    TwentyFourPointTypeResult.DifficultyType difficultyType = null;
                    if (TextUtils.isEmpty(selectedDifficulty)) {
                        difficultyType = difficultyTypes.get(0);
                    } else {
                        for (int i = 0; i < difficultyTypes.size(); i++) {
                            if (TextUtils.equals(difficultyTypes.get(i).name, selectedDifficulty)) {
                                difficultyType = difficultyTypes.get(i);
                            }
                        }
                    }
                    if (changeListener != null) {
                        changeListener.onDifficultyChanged(difficultyType);
                    }
                    TwentyFourPointDifficultyPickerDialog.this.dismiss();
                    break;
                // Row clicks pass the row's displayed text. That text must equal the literals
                // below and the list names for the check icon and the OK lookup to find it.
                case R.id.layout_simple:
                    selectDifficulty(simpleText.getText().toString());
                    break;
                case R.id.layout_middle:
                    selectDifficulty(middleText.getText().toString());
                    break;
                case R.id.layout_difficult:
                    selectDifficulty(difficultText.getText().toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Updates all three rows on every call, so at most one row is marked selected with its icon
     * visible. Any other string, including null, clears every row.
     */
    private void selectDifficulty(String difficulty) {
        selectedDifficulty = difficulty;
        if (TextUtils.equals(difficulty, "简单")) {
            simpleText.setSelected(true);
            simpleIcon.setVisibility(View.VISIBLE);
        } else {
            simpleText.setSelected(false);
            simpleIcon.setVisibility(View.GONE);
        }
        if (TextUtils.equals(difficulty, "一般")) {
            middleText.setSelected(true);
            middleIcon.setVisibility(View.VISIBLE);
        } else {
            middleText.setSelected(false);
            middleIcon.setVisibility(View.GONE);
        }
        if (TextUtils.equals(difficulty, "困难")) {
            difficultText.setSelected(true);
            difficultIcon.setVisibility(View.VISIBLE);
        } else {
            difficultText.setSelected(false);
            difficultIcon.setVisibility(View.GONE);
        }
    }

    public void setOnDifficultyChangeListener(OnDifficultyChangeListener listener) {
        changeListener = listener;
    }

    public interface OnDifficultyChangeListener {
        void onDifficultyChanged(TwentyFourPointTypeResult.DifficultyType difficultyType);
    }
}

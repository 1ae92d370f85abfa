/*
 * Lets a teacher build a sudoku match of one to three questions, pick each question's grid type,
 * and then either preview the match or create it. questionCount and estimatedMinutes follow the
 * visible question rows through the add, delete and type-change paths. Each of those paths also
 * rewrites the count and time labels and the practice-field title. Rows 2 and 3 are filled in
 * order: adding shows row 2 before row 3, and deleting row 2 moves row 3's type up into it. The
 * create button joins the chosen types into one string for CreateSudokuFragment, while the preview
 * button opens SudokuExperienceFragment with a match type taken from the practice switch.
 */
package com.cyvorio.rc.teacher.modules.homework.sudoku;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.dialog.SudokuTypeSelectDialog;
import com.cyvorio.rc.teacher.modules.homework.matches.CreateSudokuFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 数独设置对战页面
 */
public class SudokuSetFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private View question2Layout, question3Layout, addLayout;
    private TextView type1Text, type2Text, type3Text;
    private View deleteQuestion2, deleteQuestion3;
    private TextView countText, timeText;

    /**
     * The count starts at one question. The minutes start at 5, the cost charged for any type
     * other than 四宫格 (1 minute) or 六宫格 (3 minutes).
     */
    private int questionCount = 1;
    private int estimatedMinutes = 5;

    private View trainingSwitch;
    private TextView trainingText;
    private View addQuestionView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_sudoku_set, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("设置数独比赛");

        question2Layout = view.findViewById(R.id.question_layout_2);
        question3Layout = view.findViewById(R.id.question_layout_3);
        addLayout = view.findViewById(R.id.add_layout);

        type1Text = (TextView) view.findViewById(R.id.type_question_1);
        type2Text = (TextView) view.findViewById(R.id.type_question_2);
        type3Text = (TextView) view.findViewById(R.id.type_question_3);

        deleteQuestion2 = view.findViewById(R.id.delete_question_2);
        deleteQuestion3 = view.findViewById(R.id.delete_question_3);

        addQuestionView = view.findViewById(R.id.add_question);

        trainingSwitch = view.findViewById(R.id.switch_training);
        // The practice switch starts on, so both preview and create treat practice as enabled
        // until it is tapped.
        trainingSwitch.setSelected(true);
        trainingSwitch.setOnClickListener(this);

        trainingText = (TextView) view.findViewById(R.id.text_training);

        view.findViewById(R.id.create_sudoku).setOnClickListener(this);

        countText = (TextView) view.findViewById(R.id.count);
        timeText = (TextView) view.findViewById(R.id.time);
        countText.setText("已选1题");
        timeText.setText("预计" + estimatedMinutes + "分钟");

        view.findViewById(R.id.experience).setOnClickListener(this);
        addQuestionView.setOnClickListener(this);

        type1Text.setOnClickListener(this);
        type2Text.setOnClickListener(this);
        type3Text.setOnClickListener(this);
        deleteQuestion2.setOnClickListener(this);
        deleteQuestion3.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Bundle bundle;
        switch (v.getId()) {
            case R.id.add_question:
                // Row 2 is filled first, with 九宫格(简单) and its 5-minute cost, so one question at 5
                // minutes becomes two at 10.
                if (question2Layout.getVisibility() == View.GONE) {
                    question2Layout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(question2Layout, View.VISIBLE);
                    type2Text.setText("九宫格(简单)");
                    countText.setText("已选2题");
                    questionCount++;
                    estimatedMinutes += 5;
                    timeText.setText("预计" + estimatedMinutes + "分钟");
                } else if (question3Layout.getVisibility() == View.GONE) {
                    question3Layout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(question3Layout, View.VISIBLE);
                    type3Text.setText("九宫格(简单)");
                    addLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(addLayout, View.GONE);
                    countText.setText("已选3题");
                    questionCount++;
                    estimatedMinutes += 5;
                    timeText.setText("预计" + estimatedMinutes + "分钟");
                }
                updateTrainingTitle();
                break;
            case R.id.type_question_1:
            case R.id.type_question_2:
            case R.id.type_question_3:
                // The clicked label is the one whose text the selection dialog will replace.
                TextView view1 = (TextView)v;
                showTypeSelectDialog(view1);
                break;
            case R.id.delete_question_2:
                confirmDelete(R.id.delete_question_2);
                break;
            case R.id.delete_question_3:
                confirmDelete(R.id.delete_question_3);
                break;
            case R.id.switch_training:
                // Tapping only flips the selection. Preview and create read the value when they
                // are pressed.
                trainingSwitch.setSelected(!trainingSwitch.isSelected());
                break;
            case R.id.experience:
                BoxLogUtils.logEvent("hzxx310");
                bundle = new Bundle();
                // The switch on gives 0 and off gives 1, and 1 makes the preview hide arena 1.
                int matchType = 0;
                if (!trainingSwitch.isSelected()) {
                    matchType = 1;
                }
                bundle.putInt("TYPE_MATCH", matchType);
                SudokuExperienceFragment fragment = newFragment(getActivity(),
                        SudokuExperienceFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
                break;
            case R.id.create_sudoku:// 创建数独比赛
                BoxLogUtils.logEvent("hzxx311");
                StringBuilder typeStrBuilder = new StringBuilder();
                // Joins the visible labels with "#". Three rows give "四宫格#六宫格#九宫格(简单)", while one
                // row gives "四宫格#".
                typeStrBuilder.append(type1Text.getText().toString()).append("#");
                if (question2Layout.getVisibility() == View.VISIBLE) {
                    typeStrBuilder.append(type2Text.getText().toString()).append("#");
                }
                if (question3Layout.getVisibility() == View.VISIBLE) {
                    typeStrBuilder.append(type3Text.getText().toString());
                }

                bundle = new Bundle();
                // These key spellings are the ones CreateSudokuFragment must read.
                bundle.putInt("Susoku_time", estimatedMinutes);
                bundle.putBoolean("Sudoku_has_practice", trainingSwitch.isSelected());
                bundle.putString("Sudoku_list_str", typeStrBuilder.toString());
                CreateSudokuFragment createSudokuFragment = newFragment(getActivity(),
                        CreateSudokuFragment.class);
                createSudokuFragment.setArguments(bundle);
                showFragment(createSudokuFragment);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the largest grid among the visible rows. Row 1 is matched exactly against 四宫格 and 六宫格,
     * and anything else counts as 9. Rows 2 and 3 can only raise the flag: to 6 on an exact 六宫格,
     * or to 9 on any text containing 九. A 四宫格 in those rows leaves the flag unchanged. For
     * example, 四宫格, 六宫格 and 九宫格(简单) take the flag from 4 to 6 to 9 and show the nine-grid title.
     */
    private void updateTrainingTitle() {
        int flag;
        if (TextUtils.equals("四宫格", type1Text.getText().toString())) {
            flag = 4;
        } else if (TextUtils.equals("六宫格", type1Text.getText().toString())) {
            flag = 6;
        } else {
            flag = 9;
        }

        if (question2Layout.getVisibility() == View.VISIBLE) {
            if (TextUtils.equals("六宫格", type2Text.getText().toString())) {
                if (flag < 6) {
                    flag = 6;
                }
            } else if (type2Text.getText().toString().contains("九")) {
                flag = 9;
            }
        }

        if (question3Layout.getVisibility() == View.VISIBLE) {
            if (TextUtils.equals("六宫格", type3Text.getText().toString())) {
                if (flag < 6) {
                    flag = 6;
                }
            } else if (type3Text.getText().toString().contains("九")) {
                flag = 9;
            }
        }

        if (flag == 4) {
            trainingText.setText("练习场-四宫格");
        } else if (flag == 6) {
            trainingText.setText("练习场-六宫格");
        } else if ( flag == 9) {
            trainingText.setText("练习场-九宫格(简单)");
        }
    }

    /**
     * The dialog offers 取消 and 删除 buttons. A result of 1 is treated as confirming the deletion,
     * and the dialog is dismissed for every result.
     */
    private void confirmDelete(final int viewId) {
        String message = "确定删除？";
        if (viewId == R.id.delete_question_2) {
            message = "确定删除第 2 题？";
        } else if (viewId == R.id.delete_question_3) {
            message = "确定删除第 3 题？";
        }

        DialogUtils.showMessageDialog(getActivity(), "", "取消", "删除", message, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int result) {
                if (result == 1) {

                    if (viewId == R.id.delete_question_2) {
                        // When row 3 is visible, deleting row 2 keeps row 2's slot: row 3's type
                        // moves into it and row 3 is hidden, so the visible rows stay contiguous.
                        String deletedType = type2Text.getText().toString();
                        removeQuestion(deletedType);
                        if (question3Layout.getVisibility() == View.VISIBLE) {
                            type2Text.setText(type3Text.getText().toString());
                            question3Layout.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(question3Layout, View.GONE);
                        } else {
                            question2Layout.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(question2Layout, View.GONE);
                        }
                        // After any deletion fewer than three rows remain, so the add area is
                        // shown again.
                        addLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(addLayout, View.VISIBLE);
                    } else if (viewId == R.id.delete_question_3) {
                        String deletedType = type3Text.getText().toString();
                        removeQuestion(deletedType);
                        question3Layout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(question3Layout, View.GONE);
                        addLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(addLayout, View.VISIBLE);
                    }
                    // The title is recomputed only after the rows settle, so the deleted type no
                    // longer counts toward it.
                    updateTrainingTitle();
                }
                dialog.dismiss();
            }
        }).show(this);
    }

    /**
     * Subtracts the deleted type's cost and rewrites both labels from the fields. For example,
     * removing a 六宫格 from three questions at 13 minutes leaves two questions at 10 minutes.
     */
    private void removeQuestion(String type) {
        questionCount--;
        if (TextUtils.equals("四宫格", type)) {
            estimatedMinutes -= 1;
        } else if (TextUtils.equals("六宫格", type)) {
            estimatedMinutes -= 3;
        } else {
            estimatedMinutes -= 5;
        }
        countText.setText("已选" + questionCount + "题");
        timeText.setText("预计" + estimatedMinutes + "分钟");
    }

    private void showTypeSelectDialog(final TextView textView) {
        Bundle bundle = new Bundle();
        // The dialog receives the label's current text under "type_str".
        bundle.putString("type_str", textView.getText().toString());
        final SudokuTypeSelectDialog typeSelectDialog;
        typeSelectDialog = FrameDialog.createBottomDialog(getActivity(), SudokuTypeSelectDialog.class, 0, bundle);
        typeSelectDialog.setSelectListener(new SudokuTypeSelectDialog.SudokuTypeSelectListener() {
            @Override
            public void onTypeSelected(String oldType, String newType) {
                // The label is updated before the recomputations, so updateTrainingTitle sees the
                // new type.
                textView.setText(newType);
                updateEstimatedMinutes(oldType, newType);
                updateTrainingTitle();
            }
        });
        typeSelectDialog.setCanceledOnTouchOutside(false);
        typeSelectDialog.show(this);
    }

    /**
     * Swaps the old type's cost for the new type's cost. For example, changing 九宫格(简单) to 四宫格 at
     * 10 minutes gives 10 − 5 + 1 = 6. On both sides, any text that is not exactly 四宫格 or 六宫格
     * costs 5.
     */
    private void updateEstimatedMinutes(String oldType, String newType) {
        if (TextUtils.equals("四宫格", oldType)) {
            estimatedMinutes -= 1;
        } else if (TextUtils.equals("六宫格", oldType)) {
            estimatedMinutes -= 3;
        } else {
            estimatedMinutes -= 5;
        }

        if (TextUtils.equals("四宫格", newType)) {
            estimatedMinutes += 1;
        } else if (TextUtils.equals("六宫格", newType)) {
            estimatedMinutes += 3;
        } else {
            estimatedMinutes += 5;
        }

        timeText.setText("预计" + estimatedMinutes + "分钟");
    }

}

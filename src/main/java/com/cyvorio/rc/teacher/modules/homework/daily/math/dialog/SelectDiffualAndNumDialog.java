/*
 * Dialog for choosing a question count and, when enabled, a difficulty level, then passing both to
 * OnFinishedListener on confirm. Starting values come from the fragment arguments read in
 * onViewCreatedImpl. setSelection only sets the fields that those reads fall back to when a key is
 * absent. The count moves in steps of five, with a lower bound enforced by the minus button and an
 * upper bound of the smaller of the argument-supplied maximum and a preference limit. The close
 * icon dismisses without notifying the listener.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class SelectDiffualAndNumDialog extends FrameDialog implements View.OnClickListener{

    private OnFinishedListener onFinishedListener;

    private TextView titleText;
    private View modifyDifficultyLayout;
    private RadioGroup difficultyGroup;
    private TextView confirmButton;
    private ImageView removeQuestionIcon;
    private ImageView addQuestionIcon;
    private TextView questionCountText;

    /**
     * Preference limit, 100 when unset; the counter's ceiling is the smaller of this and maxCount.
     */
    private int maxQuestionCount;
    private boolean showDifficulty = true;
    /**
     * Levels 1 to 3 map to the three radio buttons; any other value leaves none checked but is
     * still passed on confirm.
     */
    private int difficulty;
    private int selectedCount;
    /**
     * Number of questions available, taken from the "questionNum" argument.
     */
    private int maxCount;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
    }

    @Override
    public View onCreateView(Bundle bundle) {
        return View.inflate(getActivityIn(), R.layout.layout_select_diffual_and_num, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleText = (TextView) view.findViewById(R.id.text_title);
        modifyDifficultyLayout = view.findViewById(R.id.layout_modify_diffcull);
        difficultyGroup = (RadioGroup) view.findViewById(R.id.rg_select_difficulty);

        // Each read falls back to the field's current value, so values from setSelection survive
        // when the caller omits a key. The arguments bundle is used without a null check, so it
        // must be set.
        Bundle bundle = getArguments();
        showDifficulty = bundle.getBoolean("isShowDiff", showDifficulty);
        difficulty = bundle.getInt("mDifficulty", difficulty);
        selectedCount = bundle.getInt("mSelectedCount", selectedCount);
        maxCount = bundle.getInt("questionNum", maxCount);

        if (showDifficulty) {
            titleText.setText("修改难度及题量");
            modifyDifficultyLayout.setVisibility(View.VISIBLE);
        } else {
            titleText.setText("修改题量");
            modifyDifficultyLayout.setVisibility(View.GONE);
        }


        switch (difficulty) {
            case 1:
                difficultyGroup.check(R.id.rb_difficulty_basic);
                break;
            case 2:
                difficultyGroup.check(R.id.rb_difficulty_advance);
                break;
            case 3:
                difficultyGroup.check(R.id.rb_difficulty_excellent);
                break;
        }

        // Attached after the initial check above, so that check does not trigger it; afterwards it
        // keeps difficulty in step with the chosen button.
        difficultyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_difficulty_basic:
                        difficulty = 1;
                        break;
                    case R.id.rb_difficulty_advance:
                        difficulty = 2;
                        break;
                    case R.id.rb_difficulty_excellent:
                        difficulty = 3;
                        break;
                }
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        confirmButton = (TextView) view.findViewById(R.id.tv_btn);
        confirmButton.setOnClickListener(this);

        questionCountText = (TextView) view.findViewById(R.id.question_count_text);
        questionCountText.setText(selectedCount + "");
        removeQuestionIcon = (ImageView) view.findViewById(R.id.remove_question_icon);
        addQuestionIcon = (ImageView) view.findViewById(R.id.add_question_icon);

        addQuestionIcon.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                BoxLogUtils.logEvent("600128");
                // Adds five only while the result stays strictly below the ceiling; otherwise it
                // snaps to the ceiling. Example: with maxCount 23 and limit 100, 15 goes to 20,
                // then 20 snaps to 23 because 25 is not below 23. A toast appears only when the
                // count was already at a bound.
                if (selectedCount + 5 < Math.min(maxCount, maxQuestionCount)) {
                    selectedCount = selectedCount + 5;
                } else {
                    // In count-only mode the message depends on which bound was reached. With
                    // difficulty shown, only reaching maxCount toasts, and hitting the preference
                    // limit is silent.
                    if (!showDifficulty) {
                        if (selectedCount == maxCount) {
                            ToastUtil.showToast(getContext(), "已添加该章节下全部题目");
                        } else if (selectedCount == maxQuestionCount) {
                            ToastUtil.showToast(getContext(), "题量选太多啦");
                        }
                    } else if (selectedCount >= maxCount) {
                        ToastUtil.showToast(getContext(), "题量选太多啦");
                    }
                    selectedCount = Math.min(maxCount, maxQuestionCount);
                }
                // The minus icon looks disabled once another tap could not stay above zero, that
                // is at a count of five or less.
                removeQuestionIcon.setImageResource((selectedCount - 5 > 0) ? R.drawable.reduce : R.drawable.btn_reduce_unable);
                questionCountText.setText(selectedCount + "");
            }
        });


        removeQuestionIcon.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                BoxLogUtils.logEvent("600129");
                // Subtracts five only if the result stays positive; for example 7 goes to 2, and
                // the next tap shows a toast and keeps 2.
                if (selectedCount - 5 > 0) {
                    selectedCount = selectedCount - 5;
                } else {
                    ToastUtil.showToast(getContext(), "再减就没有题啦");
                }
                removeQuestionIcon.setImageResource((selectedCount - 5 > 0) ? R.drawable.reduce : R.drawable.btn_reduce_unable);
                questionCountText.setText(selectedCount + "");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Confirm hands the current difficulty and count to the listener, if one is set, before
        // dismissing.
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_btn:
                BoxLogUtils.logEvent("600130");
                if (onFinishedListener != null) {
                    onFinishedListener.onFinished(difficulty, selectedCount);
                }
                dismiss();
                break;
        }
    }

    public interface OnFinishedListener {
        void onFinished(int difficulty, int count);
    }

    public void setOnFinishedListener(OnFinishedListener onFinishedListener) {
        this.onFinishedListener = onFinishedListener;
    }

    /**
     * Has effect only before the view is created: the values become defaults for the argument
     * reads, and views already shown are not refreshed.
     */
    public void setSelection(int difficulty, int selectedCount, int maxCount) {
        this.difficulty = difficulty;
        this.selectedCount = selectedCount;
        this.maxCount = maxCount;
    }

    @Override
    protected void initAllViews() {
        super.initAllViews();
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_40));
    }
}

/*
 * Lets the teacher pick a scene type (1 in-class, 2 improvement, 3 error-prone), a difficulty
 * (1–3) and a question count, then passes the three values to an OnFinishedListener. The caller
 * must call setSelectionState before the view is created, because onViewCreatedImpl reads those
 * fields to pre-check the radio buttons and show the starting count. The radio-group listeners and
 * the plus/minus icons change the fields in place. The finish button hands the values to onConfirm
 * and then dismisses the dialog, while the close icon only dismisses it.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

/**
 * 选择智能组卷的因子
 */
public class SelectIntelligentFactorDialog extends FrameDialog implements View.OnClickListener {
    private RadioGroup sceneGroup;
    private RadioGroup difficultyGroup;
    private OnFinishedListener onFinishedListener;
    private TextView confirmButton;

    //场景类型，1课内，2提升，3易错
    private int sceneType;
    //难度类型，1，2，3
    private int difficultyType;

    private TextView questionCountText;
    private ImageView removeQuestionIcon;
    private ImageView addQuestionIcon;

    //题目数量
    private int questionCount;

    /**
     * Overall upper bound on the count, read from preferences in onCreateImpl with a default of
     * 100. The add handler caps the count at the smaller of this and maxChapterQuestionCount.
     */
    private int maxQuestionCount;

    /**
     * Chapter-specific upper bound on the count, set only through setSelectionState.
     */
    private int maxChapterQuestionCount;

    public void setOnFinishedListener(OnFinishedListener listener) {
        onFinishedListener = listener;
    }

    /**
     * Stores the starting state, which onViewCreatedImpl later reads. Scene or difficulty values
     * outside 1–3 leave their radio group unchecked, and such a value is passed back unchanged on
     * confirm unless the user picks an option.
     */
    public void setSelectionState(int type, int difficulty, int count, int maxCount) {
        this.sceneType = type;
        this.difficultyType = difficulty;
        this.questionCount = count;
        this.maxChapterQuestionCount = maxCount;
    }
    @Override
    protected void initAllViews() {
        super.initAllViews();
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_40));
    }
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Reads the preference on every creation, so the value current at that moment is used.
        maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
    }

    @Override
    public View onCreateView(Bundle bundle) {
        return View.inflate(getActivityIn(), R.layout.layout_select_intelligent_factor, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        sceneGroup = (RadioGroup) view.findViewById(R.id.rg_select_scene);
        difficultyGroup = (RadioGroup) view.findViewById(R.id.rg_select_difficulty);
        // Pre-checks the buttons from the stored state; the default branch leaves nothing checked.
        switch (sceneType) {
            case 1:
                sceneGroup.check(R.id.rb_scene_inclass);
                break;
            case 2:
                sceneGroup.check(R.id.rb_scene_improvement);
                break;
            case 3:
                sceneGroup.check(R.id.rb_scene_fallibility);
                break;
            default:
                break;
        }

        switch (difficultyType) {
            case 1:
                difficultyGroup.check(R.id.rb_difficulty_basic);
                break;
            case 2:
                difficultyGroup.check(R.id.rb_difficulty_advance);
                break;
            case 3:
                difficultyGroup.check(R.id.rb_difficulty_excellent);
                break;
            default:
                break;
        }

        // This listener is attached after the pre-check, so the check() calls above do not fire it
        // or log an event.
        sceneGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                switch (checkedId) {
                    case R.id.rb_scene_inclass:
                        sceneType = 1;
                        break;
                    case R.id.rb_scene_improvement:
                        sceneType = 2;
                        break;
                    case R.id.rb_scene_fallibility:
                        sceneType = 3;
                        break;
                    default:
                        break;
                }
                // Logs the scene in effect after the change, which is the old value if the checked
                // id matched no case.
                HashMap<String, String> ids = new HashMap<>();
                ids.put("scene", "" + sceneType);
                BoxLogUtils.logEventWithParams("600126", ids, false);
            }
        });

        difficultyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                switch (checkedId) {
                    case R.id.rb_difficulty_basic:
                        difficultyType = 1;
                        break;
                    case R.id.rb_difficulty_advance:
                        difficultyType = 2;
                        break;
                    case R.id.rb_difficulty_excellent:
                        difficultyType = 3;
                        break;
                    default:
                        break;
                }
                HashMap<String, String> ids = new HashMap<>();
                ids.put("difficulty", "" + difficultyType);
                BoxLogUtils.logEventWithParams("600127", ids, false);
            }
        });

        View closeBtn = view.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(this);

        confirmButton = (TextView) view.findViewById(R.id.tv_btn);
        confirmButton.setText("完成");
        confirmButton.setOnClickListener(this);

        questionCountText = (TextView) view.findViewById(R.id.question_count_text);
        // Shows the starting count as given; it is not clamped to either bound here.
        questionCountText.setText("" + questionCount);

        removeQuestionIcon = (ImageView) view.findViewById(R.id.remove_question_icon);
        addQuestionIcon = (ImageView) view.findViewById(R.id.add_question_icon);
        addQuestionIcon.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                BoxLogUtils.logEvent("600128");
                // Adds 5 only while the result stays strictly below the smaller bound; otherwise
                // the count snaps to that bound. For example, with a count of 10 and bounds of 12
                // (chapter) and 100, 15 < 12 fails, neither toast fires, and the count becomes 12.
                // A second tap then finds the count equal to the chapter bound and shows that
                // toast.
                if (questionCount + 5 < Math.min(maxChapterQuestionCount, maxQuestionCount)) {
                    questionCount += 5;
                } else {
                    // When both bounds are equal, only the chapter message is shown because it is
                    // tested first.
                    if (questionCount == maxChapterQuestionCount) {
                        ToastUtil.showToast(getContext(), "已添加该章节下全部题目");
                    } else if (questionCount == maxQuestionCount) {
                        ToastUtil.showToast(getContext(), "题量选太多啦");
                    }
                    // Also pulls a starting count that is above the bound down to the bound.
                    questionCount = Math.min(maxChapterQuestionCount, maxQuestionCount);
                }
                // The reduce icon follows the same greying rule as the minus handler.
                removeQuestionIcon.setImageResource(questionCount - 5 > 0 ? R.drawable.reduce : R.drawable.btn_reduce_unable);
                questionCountText.setText("" + questionCount);
            }
        });

        removeQuestionIcon.setOnClickListener(new OnBaseClickListener() {

            @Override
            public void onBaseClick(View v) {
                BoxLogUtils.logEvent("600129");
                // Subtracts 5 only if the result stays above zero. A count of 5 therefore stays 5
                // and shows the toast, and a count of 7 becomes 2.
                if (questionCount - 5 > 0) {
                    questionCount -= 5;
                } else {
                    ToastUtil.showToast(getContext(), "再减就没有题啦");
                }
                // Grey icon when a further tap would not subtract. This only changes the image:
                // the icon stays clickable and a tap then shows the toast.
                removeQuestionIcon.setImageResource(questionCount - 5 > 0 ? R.drawable.reduce : R.drawable.btn_reduce_unable);
                questionCountText.setText("" + questionCount);
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The close icon and the finish button share this handler and are told apart by view id.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_btn:
                BoxLogUtils.logEvent("600130");
                // With no listener set, confirm only dismisses and the choices are dropped.
                if (onFinishedListener != null) {
                    onFinishedListener.onConfirm(sceneType, difficultyType, questionCount);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the scene type, difficulty and question count held when finish was tapped.
     */
    public interface OnFinishedListener {
        void onConfirm(int type, int difficulty, int questionCount);
    }
}

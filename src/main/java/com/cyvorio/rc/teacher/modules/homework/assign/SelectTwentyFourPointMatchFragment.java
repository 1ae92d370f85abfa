/*
 * Lets a teacher configure a 24-point match by grade, difficulty and question count, then either
 * create the match or try it in a play screen. onProcess fetches the available grade and
 * difficulty types, and onGet picks a default grade by matching the first locally stored class
 * against the grade names. The picker dialogs opened from onClick overwrite selectedGrade,
 * selectedDifficulty or questionNum and then call refreshViews. refreshViews redraws every label
 * and resets the difficulty whenever the grade changes. The create and try actions read only these
 * shared fields, so they stay inert until a load has produced a selection.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.mathmodule.playnative.MainPlayFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.TwentyFourPointTypeResult;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.TwentyFourPointDifficultyPickerDialog;
import com.cyvorio.rc.teacher.modules.dialog.TwentyFourPointGradePickerDialog;
import com.cyvorio.rc.teacher.modules.dialog.TwentyFourPointNumberPickerDialog;
import com.cyvorio.rc.teacher.modules.homework.matches.CreateTwentyFourPointMatchFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ClassNameUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectTwentyFourPointMatchFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private TwentyFourPointTypeResult typeResult;
    private RelativeLayout gradeLayout;
    private TextView gradeNameText;
    private RelativeLayout difficultyLayout;
    private TextView difficultyText;
    private RelativeLayout questionNumLayout;
    private TextView questionNumText;
    private TextView totalQuestionNumText;
    private TextView expectedTimeText;
    private TextView createMatchButton;
    private TextView experienceCompetitionButton;

    /**
     * Question count used both for the displayed total and for the expected time at one minute per
     * question. The count picker sets it to index + 1.
     */
    private int questionNum = 5;

    private TwentyFourPointTypeResult.GradeType selectedGrade;
    private TwentyFourPointTypeResult.DifficultyType selectedDifficulty;

    /**
     * The grade whose difficulty list refreshViews last applied. refreshViews compares its name
     * with selectedGrade to decide whether the chosen difficulty still belongs to the shown grade.
     */
    private TwentyFourPointTypeResult.GradeType displayedGrade;

    /**
     * Read only in onGet, to derive a default grade from the first stored class.
     */
    private ClassTable classTable;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_twenty_four_point_matches, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("设置24点比赛");
        gradeLayout = (RelativeLayout) view.findViewById(R.id.rl_select_grade);
        gradeNameText = (TextView) view.findViewById(R.id.tv_grade_name);
        difficultyLayout = (RelativeLayout) view.findViewById(R.id.rl_select_difficulty);
        difficultyText = (TextView) view.findViewById(R.id.tv_difficulty_level);
        questionNumLayout = (RelativeLayout) view.findViewById(R.id.rl_select_question_num);
        questionNumText = (TextView) view.findViewById(R.id.tv_question_num);
        totalQuestionNumText = (TextView) view.findViewById(R.id.tv_total_question_number);
        expectedTimeText = (TextView) view.findViewById(R.id.tv_expected_time);
        createMatchButton = (TextView) view.findViewById(R.id.tv_create_match);
        experienceCompetitionButton = (TextView) view.findViewById(R.id.tv_experience_competition);

        gradeLayout.setOnClickListener(this);
        difficultyLayout.setOnClickListener(this);
        questionNumLayout.setOnClickListener(this);
        createMatchButton.setOnClickListener(this);
        experienceCompetitionButton.setOnClickListener(this);

        classTable = DataBaseManager.getInstance().getTable(ClassTable.class);

        // Starts the fetch of point types, whose result is handled in onGet.
        loadData(0, 1);
    }

    @Override
    public BaseObject onProcess(int loadType, int pageNum, Object... params) {
        DataAcquirer<TwentyFourPointTypeResult> pointTypeResultDataAcquirer = new DataAcquirer<>();
        // Builds the point-types request into a fresh TwentyFourPointTypeResult, which onGet then
        // casts back to that type.
        return pointTypeResultDataAcquirer.get(OnlineServices.getPointTypesUrl(), new TwentyFourPointTypeResult());
    }

    @Override
    public void onGet(int loadType, int pageNum, BaseObject result, Object... params) {
        super.onGet(loadType, pageNum, result, params);

        typeResult = (TwentyFourPointTypeResult) result;

        // With no grade types nothing is selected and refreshViews is never called, so the layout
        // keeps its inflated text and every click branch that needs a selection returns early.
        if (typeResult.gradeTypes.size() > 0) {
            // Stays empty when the class table is missing or holds no classes, which skips the
            // name match and falls through to the first grade.
            String currentGrade = "";
            List<ClassItem> classes = new ArrayList<>();
            if (classTable != null) {
                classes = classTable.getAllClasses();
            }
            if (classes != null
                    && classes.size() > 0) {
                currentGrade = ClassNameUtils.getGradeName(classes.get(0).grade);
            }
            if (!TextUtils.isEmpty(currentGrade)) {
                for (int i = 0; i < typeResult.gradeTypes.size(); i++) {
                    // Substring match: the first grade type whose name contains the class's grade
                    // name wins, and its first difficulty becomes the default.
                    if (typeResult.gradeTypes.get(i).name.contains(currentGrade)) {
                        selectedGrade = typeResult.gradeTypes.get(i);
                        selectedDifficulty = selectedGrade.difficultyTypes.get(0);
                        break;
                    }
                }
            }
            // Both fields are set together above, so either being null means no grade matched. In
            // that case the first grade and its first difficulty are used.
            if (selectedGrade == null
                    || selectedDifficulty == null) {
                selectedGrade = typeResult.gradeTypes.get(0);
                selectedDifficulty = selectedGrade.difficultyTypes.get(0);
            }
            refreshViews();
        }
    }

    /**
     * Keeps the difficulty consistent with the grade. On the first call, or when the grade name
     * differs from displayedGrade, the difficulty resets to the new grade's first entry. Otherwise
     * the difficulty chosen in the picker is kept. For example, picking difficulty B and then
     * reselecting the same grade keeps B, while switching grades goes back to the first
     * difficulty.
     */
    private void refreshViews() {
        gradeNameText.setText(selectedGrade.name);
        if (displayedGrade == null
                || !TextUtils.equals(displayedGrade.name, selectedGrade.name)) {
            displayedGrade = selectedGrade;
            selectedDifficulty = selectedGrade.difficultyTypes.get(0);
        }
        difficultyText.setText(selectedDifficulty.name);
        questionNumText.setText(questionNum + "");
        totalQuestionNumText.setText("已选" + questionNum + "题");
        // Expected minutes equal the question count, so 5 questions show 预计5分钟.
        expectedTimeText.setText("预计" + questionNum + "分钟");
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.rl_select_grade:
                // typeResult is null until the first load succeeds, so nothing happens before then.
                if (typeResult == null || typeResult.gradeTypes.size() == 0) {
                    return;
                }
                // Offers every fetched grade. The listener only stores the choice, and
                // refreshViews handles resetting the difficulty.
                TwentyFourPointGradePickerDialog dialog = TwentyFourPointGradePickerDialog.newInstance(getActivity(), typeResult.gradeTypes);
                dialog.setOnGradeChangeListener(new TwentyFourPointGradePickerDialog.OnGradeChangeListener() {
                    @Override
                    public void onGradeChanged(TwentyFourPointTypeResult.GradeType selectedItem) {
                        selectedGrade = selectedItem;
                        refreshViews();
                    }
                });
                dialog.show(this);
                break;
            case R.id.rl_select_difficulty:
                if (selectedGrade == null
                        || selectedGrade.difficultyTypes.size() == 0) {
                    return;
                }
                // Only the difficulties of the current grade are offered, so a chosen difficulty
                // always belongs to selectedGrade.
                TwentyFourPointDifficultyPickerDialog difficultyPickerDialog = TwentyFourPointDifficultyPickerDialog.newInstance(getActivity(), selectedGrade.difficultyTypes);
                difficultyPickerDialog.setOnDifficultyChangeListener(new TwentyFourPointDifficultyPickerDialog.OnDifficultyChangeListener() {
                    @Override
                    public void onDifficultyChanged(TwentyFourPointTypeResult.DifficultyType selectedItem) {
                        selectedDifficulty = selectedItem;
                        refreshViews();
                    }
                });
                difficultyPickerDialog.show(this);
                break;
            case R.id.rl_select_question_num:
                // Nothing happens until a grade is selected, like the difficulty branch above.
                if (selectedGrade == null) {
                    return;
                }
                TwentyFourPointNumberPickerDialog questionNumPickerDialog = TwentyFourPointNumberPickerDialog.newInstance(getActivity(), selectedGrade.difficultyTypes);
                questionNumPickerDialog.setOnSelectedChangeListener(new TwentyFourPointNumberPickerDialog.OnSelectedChangeListener() {
                    @Override
                    public void onSelectedChanged(int selectedIndex) {
                        // The picker reports a zero-based index, so index 4 yields 5 questions.
                        questionNum = selectedIndex + 1;
                        refreshViews();
                    }
                });
                questionNumPickerDialog.show(this);
                break;
            case R.id.tv_create_match:
                if (selectedGrade == null || selectedDifficulty == null) {
                    return;
                }
                BoxLogUtils.logEvent("hzxx304");
                // Keeps the grade name up to and including the two characters of 年级. For 三年级上册,
                // indexOf gives 1 and substring(0, 3) gives 三年级. If 年级 is absent, indexOf gives -1
                // and only the first character is kept.
                int index = selectedGrade.name.indexOf("年级");
                String gradeName = selectedGrade.name.substring(0, index + 2);
                Bundle b = new Bundle();
                b.putInt("TWENTY_FOUR_POINT_QUESTION_NUM", questionNum);
                b.putString("TWENTY_FOUR_POINT_GRADE_NAME", gradeName);
                // The match is identified by the chosen difficulty's sectionId, together with the
                // count and the trimmed grade name.
                b.putString("TWENTY_FOUR_POINT_SECTION_ID", selectedDifficulty.sectionId);
                showFragment((CreateTwentyFourPointMatchFragment) Fragment.instantiate(getActivity(), CreateTwentyFourPointMatchFragment.class.getName(), b));
                break;
            case R.id.tv_experience_competition:
                // Only the difficulty is needed here, because the play screen is driven by its
                // sectionId and the question count.
                if (selectedDifficulty == null) {
                    return;
                }
                BoxLogUtils.logEvent("hzxx302");
                Bundle bundle = new Bundle();
                bundle.putInt("bundle_args_homework_type", 3001);
                bundle.putInt("bundle_args_scene", 1);
                bundle.putInt("homework_assign_type", 52);
                bundle.putString("bundle_args_from", "params_from_homework");
                // Section id and count come from the current selection, and the other entries are
                // fixed values for this play mode.
                bundle.putString("BUNDLE_ARGS_24POINT_SECTION_ID", selectedDifficulty.sectionId);
                bundle.putInt("BUNDLE_ARGS_24POINT_NUM", questionNum);
                bundle.putInt("bundle_args_subject_type", 0);
                MainPlayFragment playFragment = BaseUIFragment.newFragment(getActivity(), MainPlayFragment.class);
                playFragment.setArguments(bundle);
                // Opens without a transition animation, and the panel listener only logs an event
                // when the play screen's sliding panel reports it has closed.
                playFragment.setAnimationType(AnimType.ANIM_NONE);
                playFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View view, float v) {
                    }

                    @Override
                    public void onPanelOpened(View view) {
                    }

                    @Override
                    public void onPanelClosed(View view) {
                        BoxLogUtils.logEvent("hzxx303");
                    }
                });
                showFragment(playFragment);
                break;
        }
    }
}

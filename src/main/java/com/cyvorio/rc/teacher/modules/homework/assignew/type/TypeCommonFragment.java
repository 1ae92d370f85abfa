/*
 * Shows one course's knowledge-point words and homework type choices, and keeps the shared
 * homework service in step with the teacher's edits. The caller sets course and commonSection
 * before the view is built. onCreateViewImpl builds the widgets and wires the edit button.
 * onViewCreatedImpl then fetches the service from the activity and fills the title, word list and
 * type picker from course. Edited words replace course.words and re-add the course to the service,
 * while toggling any type checkbox removes the course's section from it.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.CommonSection;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.multicourse.EditQuestionRangeFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 作业类型中选选项
 */
public class TypeCommonFragment extends BaseUIFragment<UIFragmentHelper> {

    private String subjectType;//老师报的学科类型
    private TextView titleText;
    private MultiAutoBreakLayout wordsLayout;
    private TextView typeTitleText;
    private GridView chineseChecksGrid;
    private ListView englishChecksList;
    private ChineseTypeAdapter chineseAdapter;
    private EnglishGroupAdapter englishAdapter;

    /**
     * Looked up from the activity in onViewCreatedImpl, so the edit-button and checkbox callbacks
     * depend on that step having run first.
     */
    public HomeworkService homeworkService;//抽象的作业service
    public CommonSection commonSection;//对应的章节
    /**
     * Must be assigned before onViewCreatedImpl; when it is null that method returns early and the
     * widgets keep their layout defaults.
     */
    public OnlineCourseTree.Course course; //章节下的课程

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_type_common, null);
        titleText = (TextView)view.findViewById(R.id.area_title_text);
        view.findViewById(R.id.area_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The analytics event carries the subject and section name and is sent before the
                // empty check, so a tap is counted even when only the toast appears.
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("subject",subjectType);
                hashMap.put("courseSectionName",course.tabName);
                UmengUtils.onEvent("homework_topic_edit",hashMap);
                if(course.words == null || course.words.isEmpty()){
                    ToastUtil.showToast(getActivity(),"选题范围为空");
                }else {
                    EditQuestionRangeFragment fragment = BaseUIFragment.newFragment(getActivity(),
                            EditQuestionRangeFragment.class);
                    fragment.sectionName = course.tabName;
                    fragment.originalWords = course.words;
                    fragment.subject = subjectType;
                    // The editor works on course.words and hands back the edited list when it
                    // finishes.
                    fragment.setOnEditFinishListener(new EditQuestionRangeFragment.OnEditFinishListener() {
                        @Override
                        public void onFinish(ArrayList<OnlineCourseTree.Word> words) {
                            // course.words is replaced even when the result is null; only the
                            // redraw and the service update are skipped in that case.
                            course.words = words;
                            if(words != null){
                                showSelectedWords(course.words);
                                homeworkService.addCourseByTypes(course,commonSection);
                            }
                        }
                    });
                    showFragment(fragment);
                }
            }
        });
        wordsLayout = (MultiAutoBreakLayout)view.findViewById(R.id.area_words_layout);
        wordsLayout.setInterval(25);
        typeTitleText = (TextView)view.findViewById(R.id.type_title_text);

        chineseChecksGrid = (GridView)view.findViewById(R.id.chs_checks_layout);
        // Both the grid and the list get adapters here; onViewCreatedImpl later decides which one
        // is visible, based on what the course carries.
        chineseChecksGrid.setAdapter(chineseAdapter = new ChineseTypeAdapter(getActivity()));

        englishChecksList = (ListView)view.findViewById(R.id.eng_checks_layout);
        englishChecksList.setAdapter(englishAdapter = new EnglishGroupAdapter(getActivity()));

        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Read without a null check on the arguments, so this fragment needs an arguments bundle.
        subjectType = getArguments().getString("subject_type");
        if(course == null)return;
        if(course.categoryName != null){
            titleText.setText(course.categoryName);
        }
        if(course.words != null){
            // Counts the words in group "会认"; only when every word is in that group are all of
            // them forced on. For example, 3 of 3 in the group enables all three, while 2 of 3
            // leaves every enabled flag as it was. An empty list also matches (0 == 0), which
            // enables nothing and falls through to the placeholder.
            int size = 0;
            for(OnlineCourseTree.Word word : course.words){
                if("会认".equals(word.group)){
                    size++;
                }
            }
            if(size == course.words.size()){
                for(OnlineCourseTree.Word word : course.words){
                    word.enabled = true;
                }
            }
            showSelectedWords(course.words);
        }
        if(course.typeCategoryName != null){
            typeTitleText.setText("" + course.typeCategoryName);
        }
        // A flat types list takes precedence and uses the grid; grouped types use the list. When
        // both are empty, neither adapter gets items.
        if(course.types != null && !course.types.isEmpty()){
            englishChecksList.setVisibility(View.GONE);
            // Each visibility change is also reported to the GrowingIO agent, mirroring the call
            // above it.
            VdsAgent.onSetViewVisibility(englishChecksList, View.GONE);
            chineseChecksGrid.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(chineseChecksGrid, View.VISIBLE);
            chineseAdapter.setItems(course.types);
        }else if(course.typeGroups != null && !course.typeGroups.isEmpty()){
            chineseChecksGrid.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(chineseChecksGrid, View.GONE);
            englishChecksList.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(englishChecksList, View.VISIBLE);
            englishAdapter.setItems(course.typeGroups);
        }

    }

    /**
     * Rebuilds the word row from scratch on every call, so repeated calls don't stack views; the
     * words list must be non-null, which both callers check.
     */
    private void showSelectedWords(List<OnlineCourseTree.Word> words){
        wordsLayout.removeAllViews();
        wordsLayout.setDivider(getActivity().getResources().getColor(R.color.gray_c1c1c1), 1);
        for(OnlineCourseTree.Word word: words){
            if(word.enabled){
                wordsLayout.addView(createWordView(word, R.color.black));
            }
        }
        // When no word is enabled, a gray placeholder word is shown instead of leaving the row
        // blank.
        if(wordsLayout.getChildCount() == 0){
            OnlineCourseTree.Word word = new OnlineCourseTree.Word();
            word.itemName ="请选择知识点";
            wordsLayout.addView(createWordView(word, R.color.gray));
        }
    }

    /**
     * Builds one 14sp label with 3dp vertical padding; words in group "会写" are drawn bold and all
     * others in normal weight.
     */
    protected TextView createWordView(OnlineCourseTree.Word item, int color) {
        TextView textView = new TextView(getActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textView.setTextColor(getActivity().getResources().getColor(color));
        textView.setPadding(0, UIUtils.dip2px(3), 0, UIUtils.dip2px(3));
        if ("会写".equals(item.group)) {
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        if (item != null && item.itemName != null) {
            textView.setText(item.itemName);
        }
        return textView;
    }

    /**
     * Each grid cell is a freshly inflated layout wrapping a CheckTypeView of 70x90 dp;
     * convertView is not reused.
     */
    class ChineseTypeAdapter extends SingleTypeAdapter<OnlineCourseTree.Type> {

        public ChineseTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OnlineCourseTree.Type type = getItem(position);
            View view = View.inflate(context, R.layout.layout_adapter_type_chinese, null);
            CheckTypeView checkTypeView = new CheckTypeView(context);
            checkTypeView.setType(type);
            checkTypeView.setOnSelectListener(new CheckTypeView.OnSelectedChangeListener() {
                @Override
                public void onSelectedChanged(CheckTypeView view, boolean selected) {
                    homeworkService.removeCommonSection(course,commonSection);
                }
            });
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(UIUtils.dip2px(70), UIUtils.dip2px(90));
            ((ViewGroup) view).addView(checkTypeView, p);
            return view;
        }
    }

    /**
     * One row per type group, holding the group name, a horizontal set of checkboxes and a divider
     * line.
     */
    class EnglishGroupAdapter extends SingleTypeAdapter<OnlineCourseTree.TypeGroup> {

        public EnglishGroupAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OnlineCourseTree.TypeGroup group = getItem(position);
            View view = View.inflate(context, R.layout.layout_adapter_type_english, null);

            TextView groupNameText = (TextView)view.findViewById(R.id.group_name_text);
            ViewGroup groupContainerLayout = (ViewGroup)view.findViewById(R.id.group_container_layout);
            View groupDividerLine = view.findViewById(R.id.group_divider_line);

            if(group.name != null){
                groupNameText.setText(group.name);
            }

            if (null != group.types) {
                // Each type gets a 70x90 dp CheckTypeView with a 10dp left margin, and it reports
                // changes the same way as the grid adapter does.
                for (OnlineCourseTree.Type type : group.types) {
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(UIUtils.dip2px(70), UIUtils.dip2px(90));
                    p.leftMargin = UIUtils.dip2px(10);
                    CheckTypeView checkTypeView = new CheckTypeView(context);
                    checkTypeView.setType(type);
                        checkTypeView.setOnSelectListener(new CheckTypeView.OnSelectedChangeListener() {
                        @Override
                        public void onSelectedChanged(CheckTypeView view, boolean selected) {
                            homeworkService.removeCommonSection(course,commonSection);
                        }
                    });
                    groupContainerLayout.addView(checkTypeView,p);
                }
            }
            // The divider is hidden only on the last row; with 3 groups it shows at positions 0
            // and 1 and is hidden at 2.
            int visibility = (position == getItems().size() - 1) ? View.GONE : View.VISIBLE;
            groupDividerLine.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(groupDividerLine, visibility);
            return view;
        }
    }
}

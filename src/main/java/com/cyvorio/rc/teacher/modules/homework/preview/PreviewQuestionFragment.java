/*
 * Loads the preview questions for one subject and course selection, shows each returned section as
 * a tabbed page, and keeps a bottom bar in step with how many questions are selected. onCreateImpl
 * reads the arguments and builds the course parameter. onViewCreatedImpl binds the views,
 * registers a count listener on the shared HomeworkService and calls loadData. onProcess posts the
 * request and onGet receives the parsed result, turning each section into a child fragment chosen
 * by section name. Child pages fetch the same HomeworkService through the activity, so their
 * selection changes reach the bottom bar through the listener, which onDestroyImpl unregisters.
 * The select-class button forwards the loaded previewInfo to a class-selection fragment.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.BaseAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.EnSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.preview.utils.PlayAudioManager;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.slidingtab.SlidingTabLayout;
import com.cyvorio.rc.teacher.widgets.verticalviewpager.HorizontalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewQuestionFragment extends BaseUIFragment<UIFragmentHelper> {
    private HorizontalViewPager questionPager;
    private SlidingTabLayout tabLayout;
    private RelativeLayout rootLayout;
    /**
     * Opens the class-selection screen through selectClassClickListener; its clickability and
     * colour are switched by refreshSelectedCount.
     */
    private TextView selectClassView; //选择班级
    private TextView selectedCountView;//已选择多少道练习题
    private RelativeLayout bottomLayout;

    private String subjectType;
    /**
     * Sent as the course parameter of the preview request; either passed in directly or rebuilt
     * from sectionInfo in onCreateImpl.
     */
    private String selectedCourse;//已经选中的课程
    /**
     * Taken only from the arguments and shown by refreshTitleState after loading; later counts
     * come from the service listener instead of this field.
     */
    private int selectedQuestionNum;//一共以选中的题数

    /**
     * Forwarded to the class-selection fragment twice, once as a string and once as an int.
     */
    private int assignType;//布置作业的类型，选择班级时使用
    private OnlineSectionInfo.SectionInfo  sectionInfo;//课程小节信息
    /**
     * Null until onGet runs; the pager adapter's titles and the class-selection arguments both
     * read it.
     */
    public PreviewHomeworkQuestionInfo previewInfo;
    private HomeworkService homeworkService;
    private PlayAudioManager audioManager; //音频管理

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Obtained through getInstance and used here only to stop playback before leaving the
        // screen.
        audioManager = PlayAudioManager.getInstance(getContext());
        if (getArguments() != null) {
            if (getArguments().containsKey("subject_type")) {
                subjectType = getArguments().getString("subject_type");
            }
            if (getArguments().containsKey("bundle_args_selected_course")) {
                selectedCourse = getArguments().getString("bundle_args_selected_course");
            }
            if (getArguments().containsKey("bundle_args_selected_question_num")) {
                selectedQuestionNum = getArguments().getInt("bundle_args_selected_question_num");
            }
            if (getArguments().containsKey("homework_assign_type")) {
                assignType = getArguments().getInt("homework_assign_type");
            }
            // When a section is passed in, this replaces any selectedCourse set above, because it
            // runs after that check. The result is a one-element JSON array holding
            // courseSectionId. If put throws, the array stays empty and "[]" is sent.
            if (getArguments().containsKey("bundle_args_section_info")) {
                sectionInfo = (OnlineSectionInfo.SectionInfo) getArguments().getSerializable("bundle_args_section_info");
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("courseSectionId",sectionInfo.courseSectionId);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                selectedCourse = jsonArray.toString();
            }

        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.layout_preview_question, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Subject "2" gets the first title; every other value, including null, gets the second.
        if ("2".equals(subjectType)) {
            getTitleBar().setTitle("习题预览");
        } else {
            getTitleBar().setTitle("课前预习");
        }
        bottomLayout = (RelativeLayout) view.findViewById(R.id.layout_preview_bottom_id);
        // The service is looked up by this name on the activity, so every fragment in the activity
        // that uses the same name works on the same selection state.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Registered here and removed in onDestroyImpl; each count change from any child page
        // calls refreshSelectedCount.
        homeworkService.addOnCountChangedListener(countChangedListener);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.stl_preview_question);
        tabLayout.setCurrentTab(0, false);
        questionPager = (HorizontalViewPager) view.findViewById(R.id.hvp_preview_question);
        selectClassView = (TextView) view.findViewById(R.id.tv_preview_question);
        selectedCountView = (TextView) view.findViewById(R.id.tv_select_preview_has_selected);
        selectClassView.setOnClickListener(selectClassClickListener);
        // Starts the request; the bottom bar and pages stay unset until onGet.
        loadData(0, 1);
        // For subject "1" the button starts unclickable, and refreshSelectedCount makes it
        // clickable once the count is above zero.
        if ("1".equals(subjectType)) {
            selectClassView.setClickable(false);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregistering keeps the shared service from calling back into this fragment after it is
        // destroyed.
        homeworkService.removeOnCountChangedListener(countChangedListener);
    }

    @Override
    public BaseObject onProcess(int type, int param, Object... values) {
        // type and param are ignored, so every load sends the same request built from subjectType
        // and selectedCourse.
        String url = OnlineServices.GET_PREVIEW_QUESTIONS();
        return new DataAcquirer<PreviewHomeworkQuestionInfo>().post(url, OnlineServices.buildSectionParams2(subjectType, selectedCourse), new PreviewHomeworkQuestionInfo());
    }

    @Override
    public void onGet(int type, int param, BaseObject result, Object... values) {
        super.onGet(type, param, result, values);
        previewInfo = (PreviewHomeworkQuestionInfo) result;
        // Uses the count from the arguments, since no listener callback may have arrived yet.
        refreshTitleState();
        myPageAdapter adapter = new myPageAdapter(getChildFragmentManager());
        List fragments = new ArrayList<>();
        homeworkService.clearPreviewType("");
        // One page per section, in the order returned. getPageTitle indexes previewInfo.sections
        // by position, so the fragments list must keep the same order and length. Each child gets
        // the section and subject, and it gets no page animation. Sections whose names match none
        // of the listed ones fall through to PreviewBaseQuestionFragment, the same class used for
        // "全文朗读". A null sectionName would throw NullPointerException at the first equals.
        for (PreviewHomeworkQuestionInfo.PreviewSectionInfo sectionInfos : previewInfo.sections) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_args_preview_section_info", sectionInfos);
            bundle.putString("bundle_args_subject", subjectType);
            if (sectionInfos.sectionName.equals("听课文")) {
                ListenTextPreviewFragment questionFragment = BaseUIFragment.newFragment(getContext(), ListenTextPreviewFragment.class);
                questionFragment.setArguments(bundle);
                questionFragment.setAnimationType(AnimType.ANIM_NONE);
                fragments.add(questionFragment);
            } else if (sectionInfos.sectionName.equals("认读生字")) {
                BlankFragment questionFragment = BaseUIFragment.newFragment(getContext(), BlankFragment.class);
                questionFragment.setArguments(bundle);
                questionFragment.setAnimationType(AnimType.ANIM_NONE);
                fragments.add(questionFragment);
            } else if (sectionInfos.sectionName.equals("认读拼音")) {
                PinyinFragment questionFragment = BaseUIFragment.newFragment(getContext(), PinyinFragment.class);
                questionFragment.setArguments(bundle);
                questionFragment.setAnimationType(AnimType.ANIM_NONE);
                fragments.add(questionFragment);
            } else if (sectionInfos.sectionName.equals("全文朗读")) {
                PreviewBaseQuestionFragment questionFragment = BaseUIFragment.newFragment(getContext(), PreviewBaseQuestionFragment.class);
                questionFragment.setArguments(bundle);
                questionFragment.setAnimationType(AnimType.ANIM_NONE);
                fragments.add(questionFragment);
            } else if (sectionInfos.sectionName.equals("课前小题")) {
                QuestionBeforClassFragment questionFragment = BaseUIFragment.newFragment(getContext(), QuestionBeforClassFragment.class);
                questionFragment.setArguments(bundle);
                questionFragment.setAnimationType(AnimType.ANIM_NONE);
                fragments.add(questionFragment);
            } else if (sectionInfos.sectionName.equals("文学常识")) {
                LiteratureKnowledgeFragment questionFragment = BaseUIFragment.newFragment(getContext(), LiteratureKnowledgeFragment.class);
                questionFragment.setArguments(bundle);
                questionFragment.setAnimationType(AnimType.ANIM_NONE);
                fragments.add(questionFragment);
            } else {
                PreviewBaseQuestionFragment questionFragment = BaseUIFragment.newFragment(getContext(), PreviewBaseQuestionFragment.class);
                questionFragment.setArguments(bundle);
                questionFragment.setAnimationType(AnimType.ANIM_NONE);
                fragments.add(questionFragment);
            }
        }
        // The adapter is attached before tabLayout.setViewPager, so the tabs can read titles from
        // it.
        adapter.setFragments(fragments);
        questionPager.setAdapter(adapter);
        tabLayout.setViewPager(questionPager);
    }

    //选择班级
    private View.OnClickListener selectClassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The token parameter carries the current user id for the subject-specific log events
            // below. Subjects other than "1" and "2" log nothing.
            HashMap<String, String> params = new HashMap<>();
            params.put("token", Utils.getCurrentUserId());
            if ("1".equals(subjectType)) {
                UmengUtils.onEvent("preview_homework_select_class_chinese");
                BoxLogUtils.logEventWithParams("713", params, false);
                HashMap<String, String> params1 = new HashMap<>();
                params1.put("type", "课前预习");
                BoxLogUtils.logEventWithParams("hzxx075", params1, false);
            } else if ("2".equals(subjectType)) {
                UmengUtils.onEvent("preview_homework_select_class_english");
                BoxLogUtils.logEventWithParams("718", params, false);
            }
            // Playback from a child page is stopped so audio does not keep playing over the next
            // screen.
            if (audioManager != null && audioManager.isPlaying()) {
                audioManager.stopPlayback();
            }
            // When arguments exist, this bundle is the fragment's own, so the keys written below
            // are also added to this fragment's arguments.
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            args.putString("from", "homework_type_preview");
            args.putString("subject_type", subjectType);
            args.putString("homework_type", assignType + "");
            args.putInt("homework_assign_type", assignType);
            args.putSerializable("question_infos", previewInfo);
            BaseAssignHomeworkFragment fragment = null;
            // Subject "2" goes to EnSelectClassFragment. Every other subject goes to
            // SelectClassFragment, named after the section title when sectionInfo has been
            // passed in.
            if ("2".equals(subjectType)) {
                fragment = (BaseAssignHomeworkFragment) BaseUIFragment.newFragment(getActivity(), EnSelectClassFragment.class);
            } else {
                args.putSerializable("question_infos", previewInfo);
                if (sectionInfo != null) {
                    args.putString("homework_name", sectionInfo.title);
                }
                fragment = (BaseAssignHomeworkFragment) BaseUIFragment.newFragment(getActivity(), SelectClassFragment.class);
            }
            // fragment is non-null here because both branches above assign it.
            fragment.setArguments(args);
            showFragment(fragment);
        }
    };

    /**
     * 刷新底部栏的选择状态
     */
    private void refreshTitleState() {
        // The label is reset, the count text is built from selectedQuestionNum, and the bar is
        // enabled only above zero. With 0 the text reads "已选择0道练习" and the button turns #c1c4c8. A
        // non-zero count leaves the colour as the layout set it, and clickability is not touched.
        selectClassView.setText("选择班级");
        selectedCountView.setText("已选择" + selectedQuestionNum + "道练习");
        bottomLayout.setEnabled(selectedQuestionNum > 0);
        if (selectedQuestionNum == 0){
            selectClassView.setTextColor(Color.parseColor("#c1c4c8"));
        }
    }

    /**
     * 刷新已经选择的题的数目
     *
     * @param count 已选择的题数
     */
    private void refreshSelectedCount(int count) {
        // The full toggle driven by the service. A count of 3 shows "已选择3道练习" and makes the button
        // clickable in #01affe. A count of 0 makes it unclickable in #c1c4c8. The bottom bar is
        // enabled only when count is above zero.
        selectClassView.setText("选择班级");
        selectedCountView.setText("已选择" + count + "道练习");
        if (count == 0) {
            selectClassView.setClickable(false);
            selectClassView.setTextColor(Color.parseColor("#c1c4c8"));
        } else {
            selectClassView.setClickable(true);
            selectClassView.setTextColor(Color.parseColor("#01affe"));
        }
        bottomLayout.setEnabled(count > 0);
    }

    /**
     * Bridges HomeworkService count updates to refreshSelectedCount; the same instance is added
     * and removed so removal can find it.
     */
    private HomeworkService.OnCountChangedListener countChangedListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            refreshSelectedCount(count);
        }
    };

    /**
     * Page titles come from previewInfo, so this adapter is only valid after onGet has stored the
     * result, which is where it is created.
     */
    class myPageAdapter extends SimplePagerAdapter {

        public myPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return previewInfo.sections.get(position).sectionName;
        }
    }
}

/*
 * Shows a vertical pager of listen-text questions, with one ListenTextPreviewItemFragment per
 * question, built from the section being assigned or from a serialized list of homework details
 * passed in the arguments. onCreateImpl reads the arguments and fixes the mode. onViewCreatedImpl
 * binds the views and, when assigning, wires a select-all toggle that keeps each question's flag
 * and the HomeworkService selection in step. setupPages then builds the pages. Audio from the
 * shared PlayAudioManager is stopped on page change, when the fragment stops being visible, and on
 * stop.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.DotReadPageInfo;
import com.cyvorio.rc.teacher.modules.homework.preview.utils.PlayAudioManager;
import com.cyvorio.rc.teacher.widgets.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听课文预览页面
 */

public class ListenTextPreviewFragment extends BasePreviewFragmnet {

    /**
     * Fetched from the activity in onViewCreatedImpl; holds the per-section selection that the
     * select button reads and writes by section name.
     */
    public HomeworkService homeworkService;
    private ViewPager viewPager;
    private TextView chooseQuestionText;
    private TextView questionNumText;
    private TextView selectButton;
    private RelativeLayout titleSelectLayout;
    private View divider;

    /**
     * onCreateImpl assigns at most one of these two lists, chosen by fromAwait; setupPages reads
     * only the one matching the mode.
     */
    private List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> detailInfos;
    private List<OnlineHomeworkDetail.Question> awaitDetailInfos;

    /**
     * Page to open first; applied with setCurrentItem only after the adapter is set.
     */
    private int pageIndex;
    private boolean hasHomeworkDetails;
    private boolean fromAwait;
    /**
     * Last value given to setUserVisibleHint; the guide is offered only if this is already true
     * when the view is created.
     */
    private boolean userVisible;
    /**
     * Subject code from the arguments: "1" shows the title select bar and ListenTextGuidComponent,
     * "2" picks ListenTextEnglishGuidComponent.
     */
    private String subject;
    private PlayAudioManager audioManager;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments every flag stays false, so the fragment runs in assigning mode backed
        // by previewSectionInfo.
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("bundle_args_index");
            // Any other source value, including null, reads the list as multi-homework details.
            fromAwait = "sorce_from_await".equals(getArguments().getString("bundle_args_source"));
            if (fromAwait) {
                awaitDetailInfos = (List<OnlineHomeworkDetail.Question>) getArguments().getSerializable("bundle_args_homework_detail_infos");
            } else {
                detailInfos = (List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo>) getArguments().getSerializable("bundle_args_homework_detail_infos");
            }
            // True only when the chosen list was actually present; this decides the mode for every
            // later step.
            hasHomeworkDetails = (detailInfos != null || awaitDetailInfos != null);
            subject = getArguments().getString("bundle_args_subject");
        }

        if (hasHomeworkDetails) {
            setTitleStyle(0);
        }

        // Set here, after the arguments are read. setUserVisibleHint can run before this point,
        // which is why it checks for null.
        audioManager = PlayAudioManager.getInstance(getContext());
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_listen_text_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleSelectLayout = (RelativeLayout) view.findViewById(R.id.rl_title_select);
        questionNumText = (TextView) view.findViewById(R.id.tv_question_num);
        chooseQuestionText = (TextView) view.findViewById(R.id.tv_choose_question);
        selectButton = (TextView) view.findViewById(R.id.tv_select);
        divider = view.findViewById(R.id.listen_preview_divider);

        // The activity must answer this custom service name with a HomeworkService: another type
        // fails the cast, and null fails on first use below.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        viewPager = (VerticalViewPager) view.findViewById(R.id.vvp_listen_text_preview);
        // Only the vertical pager is used; the other pager in the layout is hidden.
        view.findViewById(R.id.vp_listen_text).setVisibility(View.GONE);

        if (!hasHomeworkDetails) {
            if (userVisible) {
                showGuide();
            }

            if ("1".equals(subject)) {
                titleSelectLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                titleSelectLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            selectButton.setSelected(false);
            selectButton.setText("选入");
            // questionNumText shows the section's question count, and chooseQuestionText shows the
            // count the service holds for the section name.
            questionNumText.setText(previewSectionInfo.questions.size() + "");
            chooseQuestionText.setText("" + homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName));
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selected means the whole section is chosen. Removing clears every question
                    // flag and the service entry, then shows 0. Adding sets every flag and hands
                    // the full list to the service, then re-reads the count from the service
                    // rather than assuming it.
                    if (selectButton.isSelected()) {
                        selectButton.setSelected(false);
                        selectButton.setText("选入");
                        for (int i = 0; i < previewSectionInfo.questions.size(); i++) {
                            previewSectionInfo.questions.get(i).selected = false;
                        }
                        homeworkService.clearPreviewType(previewSectionInfo.sectionName);
                        chooseQuestionText.setText("0");
                    } else {
                        selectButton.setSelected(true);
                        selectButton.setText("移除");
                        for (int i = 0; i < previewSectionInfo.questions.size(); i++) {
                            previewSectionInfo.questions.get(i).selected = true;
                        }
                        homeworkService.setPreviewQuestions(previewSectionInfo.sectionName, previewSectionInfo.questions);
                        chooseQuestionText.setText("" + homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName));
                    }
                }
            });
            // Starts in the remove state only when the section is non-empty and the service
            // already holds exactly as many questions. With 0 questions both counts are 0, so the
            // size check keeps the button on "选入".
            if (previewSectionInfo.questions.size() > 0 && homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName) == previewSectionInfo.questions.size()) {
                selectButton.setSelected(true);
                selectButton.setText("移除");
            }
        } else {
            getUIFragmentHelper().getBoxTitleBar().setTitle("听课文");
        }

        // Runs last because it needs viewPager bound.
        setupPages();
    }

    /**
     * 初始化页面
     */
    private void setupPages() {
        // Builds one item fragment per entry of whichever list the mode selects; the three loops
        // differ only in their source list.
        SimplePagerAdapter adapter = (SimplePagerAdapter) new SimplePagerAdapter(
                getChildFragmentManager());
        List<BaseUIFragment> pages = new ArrayList<BaseUIFragment>();

        if (!hasHomeworkDetails) {
            for (int i = 0; i < previewSectionInfo.questions.size(); i++) {
                Bundle args = new Bundle();
                DotReadPageInfo dotReadPageInfo = new DotReadPageInfo();
                try {
                    // Line breaks are stripped before parsing. On a JSONException the page still
                    // gets the unparsed DotReadPageInfo instead of being skipped, so indices and
                    // the total stay aligned with the list.
                    dotReadPageInfo.parse(new JSONObject(previewSectionInfo.questions.get(i).pageJson.replaceAll("\n", "").replaceAll("\r", "")));
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                args.putSerializable("bundle_args_page_info", dotReadPageInfo);
                // Key spelling must match what ListenTextPreviewItemFragment reads.
                args.putInt("bundle_args_page_inex", i);
                args.putInt("bundle_args_page_total_count", previewSectionInfo.questions.size());
                ListenTextPreviewItemFragment fragment = BaseUIFragment.newFragment(getContext(), ListenTextPreviewItemFragment.class);
                fragment.setArguments(args);
                fragment.setAnimationType(AnimType.ANIM_NONE);
                pages.add(fragment);
            }
        } else if (fromAwait) {
            // hasHomeworkDetails is true here, so the list chosen by fromAwait is the non-null
            // one.
            for (int i = 0; i < awaitDetailInfos.size(); i++) {
                Bundle args = new Bundle();
                DotReadPageInfo dotReadPageInfo = new DotReadPageInfo();
                try {
                    dotReadPageInfo.parse(new JSONObject(awaitDetailInfos.get(i).pageJson.replaceAll("\n", "").replaceAll("\r", "")));
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                args.putSerializable("bundle_args_page_info", dotReadPageInfo);
                args.putInt("bundle_args_page_inex", i);
                args.putInt("bundle_args_page_total_count", awaitDetailInfos.size());
                ListenTextPreviewItemFragment fragment = BaseUIFragment.newFragment(getContext(), ListenTextPreviewItemFragment.class);
                fragment.setArguments(args);
                fragment.setAnimationType(AnimType.ANIM_NONE);
                pages.add(fragment);
            }
        } else {
            for (int i = 0; i < detailInfos.size(); i++) {
                Bundle args = new Bundle();
                DotReadPageInfo dotReadPageInfo = new DotReadPageInfo();
                try {
                    dotReadPageInfo.parse(new JSONObject(detailInfos.get(i).pageJson.replaceAll("\n", "").replaceAll("\r", "")));
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                args.putSerializable("bundle_args_page_info", dotReadPageInfo);
                args.putInt("bundle_args_page_inex", i);
                args.putInt("bundle_args_page_total_count", detailInfos.size());
                ListenTextPreviewItemFragment fragment = BaseUIFragment.newFragment(getContext(), ListenTextPreviewItemFragment.class);
                fragment.setArguments(args);
                fragment.setAnimationType(AnimType.ANIM_NONE);
                pages.add(fragment);
            }
        }
        adapter.setFragments(pages);
        // Listener and starting page are applied only after the adapter exists.
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(pageIndex);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stops a clip started on the previous page, so it does not keep playing under the new
            // question.
            if (audioManager.isPlaying()) {
                audioManager.stopPlayback();
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Can arrive before onCreateImpl, while audioManager is still null. Becoming visible
        // resets suppressCompleted on the shared manager.
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (!isVisibleToUser) {
            if (audioManager != null) {
                if (audioManager.isPlaying()) {
                    audioManager.stopPlayback();
                }
            }
        } else {
            if (audioManager != null) {
                audioManager.suppressCompleted = false;
            }
        }

    }

    /**
     * 显示新手引导
     */
    private void showGuide() {
        // The key includes the user id, so the check is per user. The flag is set even when the
        // subject matches neither branch, so that user never sees the guide afterwards.
        if (!AppPreferences.getBoolean("pref_listen_text" + App.getUserInfo().userId,
                false)) {
            if (subject.equals("1")) {
                new GuideBuilder(getActivity()).addComponent(new ListenTextGuidComponent()).setTargetView(viewPager).setAlpha(180).show(getActivity());
            } else if (subject.equals("2")) {
                new GuideBuilder(getActivity()).addComponent(new ListenTextEnglishGuidComponent()).setTargetView(viewPager).setAlpha(180).show(getActivity());
            }
            AppPreferences.setValue("pref_listen_text"
                    + App.getUserInfo().userId, true);
        }
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();
        if (audioManager != null) {
            // Stops without checking isPlaying, unlike the page and visibility handlers.
            audioManager.stopPlayback();
        }
    }
}

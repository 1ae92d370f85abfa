/*
 * Previews the questions of one poem-reading section and lets the teacher select modules of it to
 * assign. The section's question and course-section ids arrive as arguments. onProcess fetches the
 * preview, and onGet shows the modules of the first returned item, which becomes currentItem.
 * Selection lives in the adapter: toggleSelectAll and the adapter's poemCallBack both refresh the
 * count text and the select-all button from adapter.getSelectedModules(). Assigning writes the
 * homework details into this fragment's own arguments bundle and hands that same bundle to
 * SelectClassFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.ChPoemReadNewInfo;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlinePoemReadInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.video.VideoPlayerFragment;

import java.util.ArrayList;
import java.util.List;

public class ChPoemReadPreviewHomeworkFragment extends BaseUIFragment<UIFragmentHelper> {
    @AttachViewId(R.id.lv_Preview)
    private ListView previewList;
    @AttachViewId(R.id.tv_btn)
    private TextView submitButton;
    @AttachViewId(R.id.all_select)
    private TextView selectAllButton;
    @AttachViewId(R.id.question_count)
    private TextView questionCountView;

    private ChPoemReadQuestionNewAdapter adapter;
    private String questionId;
    private String courseSectionId;
    private String homeworkName;
    private ChPoemReadNewInfo poemInfo;
    /**
     * First item of the fetched preview; null until onGet runs, and toggleSelectAll does nothing
     * while it is null.
     */
    private ChPoemReadNewInfo.PoemReadItemInfo currentItem;
    /**
     * Audio bus fetched in onCreateImpl and stopped before an intro video opens.
     */
    private PlayerBusService playerBus;

    ChPoemReadQuestionNewAdapter.PoemCallBack poemCallBack = new ChPoemReadQuestionNewAdapter.PoemCallBack() {
        @Override
        public void onIntroClick(OnlinePoemReadInfo.PoemModule poemModule) {
            playVideo(poemModule);
        }

        // Called by the adapter after a selection change. The button reads "移除" while anything is
        // selected and "全选" when nothing is, matching what toggleSelectAll does on the next tap.
        @Override
        public void onSelectionChanged() {
            refreshQuestionCount();

            selectAllButton.setText(adapter.getSelectedModules().size() > 0 ? "移除" : "全选");
            selectAllButton.setTextColor(adapter.getSelectedModules().size() > 0 ? getResources().getColor(R.color.blue_default):getResources().getColor(R.color.white));
            selectAllButton.setBackgroundResource(adapter.getSelectedModules().size() > 0 ? R.drawable.bg_select_button_grey_radius_50 : R.drawable.selector_btn_blue_radius_50);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        playerBus = (PlayerBusService) this.getSystemService("player_bus");
        // These keys are the ones ChPoemReadAssignHomeworkFragment writes when a section is
        // tapped.
        if (getArguments() != null) {
            questionId = getArguments().getString("intent_ch_poem_read_questionid");
            courseSectionId = getArguments().getString("intent_ch_poem_read_courseSectionId");
            homeworkName = getArguments().getString("homework_name");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_poem_read_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getBoxTitleBar().setTitle(homeworkName);
        submitButton.setText("布置练习");
        submitButton.setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);

        // The adapter starts with two empty lists and receives modules only once onGet runs.
        adapter = new ChPoemReadQuestionNewAdapter(getContext(), new ArrayList<>(), new ArrayList<>());
        adapter.setCallbackListener(callbackListener);
        adapter.setCallBack(poemCallBack);
        previewList.setAdapter(adapter);
        // onProcess ignores the action id and always fetches the same preview.
        loadDefaultData(1);
    }

    private void toggleSelectAll() {
        if (currentItem == null) {
            return;
        }
        // Works as a toggle. With nothing selected, every module of currentItem is selected;
        // otherwise the selection is replaced by an empty list, so a partial selection is cleared
        // rather than completed.
        List<OnlinePoemReadInfo.PoemModule> selectModules = new ArrayList<>();
        if (adapter.getSelectedModules().size() == 0){
            selectModules.addAll(currentItem.onlineReadInfo.modules);
        }
        adapter.setSelectedModules(selectModules);
        selectAllButton.setText(adapter.getSelectedModules().size() > 0 ? "移除" : "全选");
        selectAllButton.setTextColor(adapter.getSelectedModules().size() > 0 ? getResources().getColor(R.color.blue_default):getResources().getColor(R.color.white));
        selectAllButton.setBackgroundResource(adapter.getSelectedModules().size() > 0 ? R.drawable.bg_select_button_grey_radius_50 : R.drawable.selector_btn_blue_radius_50);
        refreshQuestionCount();
        adapter.notifyDataSetChanged();
    }

    private void refreshQuestionCount() {
        // Counts are in questions, not modules; e.g. 12 in total with two selected modules of 3
        // and 2 questions reads "共 12 题,已选 5 题".
        if (getSelectedCount() == 0) {
            questionCountView.setText("共 " + currentItem.questionCount + " 题");
        }else {
            questionCountView.setText("共 " + currentItem.questionCount + " 题,已选 " + getSelectedCount() + " 题");
        }
    }

    private int getSelectedCount() {
        int selectCount = 0;
        // Each selected module adds the size of its questionIds list, so an id repeated across
        // modules is counted again.
        for (OnlinePoemReadInfo.PoemModule poemModule : adapter.getSelectedModules()) {
            selectCount += poemModule.questionIds.size();
        }
        return selectCount;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // One listener serves both buttons and dispatches on the view id.
            switch (v.getId()) {
                case R.id.tv_btn:
                    BoxLogUtils.logEventWithParams("hzxx075", BoxLogUtils.ChineseSubjectLog.buildParams("精选古诗"), false);
                    assignHomework();
                    break;
                case R.id.all_select:
                    toggleSelectAll();
                    break;
            }
        }
    };

    private void playVideo(OnlinePoemReadInfo.PoemModule poemModule) {
        try {
            // A failure to stop the audio is printed and the video still opens.
            playerBus.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        VideoPlayerFragment playerFragment = BaseUIFragment.newFragment(getActivity(), VideoPlayerFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString(VideoPlayerFragment.pathUriKey, poemModule.videoUrl);
        bundle.putString(VideoPlayerFragment.titleExtraKey, poemModule.title);
        bundle.putBoolean("bundle_args_auto_record_seek", true);
        playerFragment.setArguments(bundle);
        showFragment(playerFragment);
    }

    private void assignHomework() {
        // With no questions selected, the toast is the only effect.
        if (getSelectedCount() == 0) {
            ToastUtil.showToast(getContext(), "您还没有选择习题");
            return;
        }
        // Audio is released before leaving the preview for class selection.
        getUIFragmentHelper().releaseAudio();
        // These puts write into this fragment's own arguments, so the ids received in onCreateImpl
        // travel on to SelectClassFragment too, and homework_name is overwritten with the fetched
        // item's name.
        getArguments().putInt("homework_assign_type", 24);
        getArguments().putString("homework_type", "homework_type_normal");
        getArguments().putString("from", "homework_type_poem_read");
        getArguments().putString("question_ids", buildQuestionIds());
        getArguments().putString("subject_type", "1");
        getArguments().putString("homework_name", currentItem.name);
        SelectClassFragment arithmeticHomeworkAssignFragment = newFragment(getActivity(), SelectClassFragment.class);
        arithmeticHomeworkAssignFragment.setArguments(getArguments());
        showFragment(arithmeticHomeworkAssignFragment);
    }

    private String buildQuestionIds() {
        // Each question id gets the section id and a pipe as a prefix, and List.toString joins
        // them; e.g. section "s" with ids "a" and "b" gives "[s|a, s|b]", brackets and comma-space
        // included.
        List<String> questions = new ArrayList<>();
        for (OnlinePoemReadInfo.PoemModule module : adapter.getSelectedModules()) {
            for (String id : module.questionIds){
                questions.add(courseSectionId + "|" + id);
            }
        }
        return questions.toString();
    }

    OnCallbackListener callbackListener = new OnCallbackListener() {
        @Override
        public void onQuestionPreview(MultiQuestionInfo multiQuestionInfo) {

        }

        @Override
        public void onQuestionClick(MultiQuestionInfo multiQuestionInfo, View view) {
        }

        @Override
        public void onQuestionRemove(MultiQuestionInfo multiQuestionInfo) {
        }

        // The only callback with an effect: it opens ErrorQuestionFeedbackFragment for the
        // question, with its subject type and with the assign-homework log flag off.
        @Override
        public void onQuestionFeedback(MultiQuestionInfo multiQuestionInfo) {
            Bundle args = new Bundle();
            args.putSerializable("question", multiQuestionInfo);
            args.putString("subject_type", multiQuestionInfo.subjectType);
            args.putBoolean("do_assign_homework_log", false);
            ErrorQuestionFeedbackFragment fragment = BaseUIFragment.newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);
        }
    };

    @Override
    public BaseObject onProcess(int actionId, int type, Object... objArrayParams) {
        // The URL depends only on the ids read from the arguments; actionId and the parameters are
        // not used.
        String url = OnlineServices.previewChinesePoetryQuestionListUrl(questionId, courseSectionId);
        return new DataAcquirer<ChPoemReadNewInfo>().get(url, new ChPoemReadNewInfo());
    }

    @Override
    public void onGet(int actionId, int serviceId, BaseObject result, Object... objArrayParams) {
        super.onGet(actionId, serviceId, result, objArrayParams);
        poemInfo = (ChPoemReadNewInfo) result;
        // Only the first item is shown. Its modules are copied into a new list for the adapter,
        // and the count text starts with no selection.
        currentItem = poemInfo.items.get(0);
        List<OnlinePoemReadInfo.PoemModule> modules = new ArrayList<>();
        modules.addAll(currentItem.onlineReadInfo.modules);
        adapter.setModules(modules);
        questionCountView.setText("共 " + currentItem.questionCount + " 题");
    }
}

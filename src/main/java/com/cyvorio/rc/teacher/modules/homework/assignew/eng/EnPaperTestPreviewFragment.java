/*
 * Previews a whole English exercise paper fetched from the server, and lets the teacher remove or
 * report single questions, try the paper, or go on to class selection. Arguments read in
 * onCreateImpl feed the request URL built in onProcess. onGet tags each question with its group
 * title and count and hands the list to the adapter. Tapping a question opens a popup through
 * callbackListener. Its items either delete the question from both paperQuestion and the adapter,
 * or open the error-report screen. The count listener refreshes the total and closes the page at
 * zero. The shared HomeworkService holds this fragment's count listener while the view exists and
 * has its selection state reset when the view is destroyed.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.xutils.ConstUtils;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.FeedbackInfo;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultPaperTestQuestion;
import com.cyvorio.rc.teacher.modules.homework.adapter.FeedbackEnAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.EnSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.QuestionEnHeaderAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * <pre>
 * 该类用来预览整套习题库试卷
 * </pre>
 */
public class EnPaperTestPreviewFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.listView)
    private ListView questionListView;
    @AttachViewId(R.id.tv_selected_num)
    private TextView selectedNumView;

    // 试题列表
    private QuestionEnHeaderAdapter adapter;
    /**
     * Set in onGet and null until the first successful load; the next-button handler and
     * buildQuestionIds check for that.
     */
    private OnlineResultPaperTestQuestion paperQuestion;

    /**
     * Both services are injected by the framework under the string keys given in the annotations.
     */
    @SystemService("com.knownbox.wb.teacher_assign_task_service")
    private HomeworkService homeworkService;
    @SystemService("com.cyvorio.module_manager")
    private ModuleManager moduleManager;

    private String homeworkType;
    /**
     * Used three ways: in the request URL, as the adapter's selected position, and as checkType in
     * logged events.
     */
    private int paperTestType;
    private String courseSectionId;
    private String paperId;
    private String bookId;
    /**
     * Only the exact value "上" maps to 1 in the request URL; anything else, including null, maps
     * to 2.
     */
    private String volume;

    // 报错相关
    private PopupWindow modificationPopup;
    private ListView modificationList;
    private FeedbackEnAdapter feedbackAdapter;
    /**
     * Fixed 35 dp per popup entry, used to estimate the popup's height before it is shown.
     */
    private int popupItemHeight;
    /**
     * Set by onQuestionClick just before the popup opens; the popup's item handler and the report
     * screen read it.
     */
    private MultiQuestionInfo currentQuestion;

    /**
     * onFeedbackItemClick handles 0 as remove and 4 as report.
     */
    private FeedbackInfo[] feedbackItems = {
            new FeedbackInfo("移   除", 0, R.drawable.ic_en_preview_delete),
            new FeedbackInfo("报   错", 4, R.drawable.ic_en_preview_wrong)
    };

    /**
     * The text is taken from the current question list size, and the count argument is only used
     * to close the page when it reaches zero.
     */
    private HomeworkService.OnCountChangedListener countChangedListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            selectedNumView.setText("共" + paperQuestion.questions.size() + "道题");
            if (count == 0) {
                finish();
            }
        }
    };

    /**
     * Only onQuestionClick acts; select, preview and remove callbacks from the adapter are ignored
     * here.
     */
    private OnCallbackListener callbackListener = new OnCallbackListener() {
        @Override
        public void onQuestionClick(MultiQuestionInfo question, View view) {
            currentQuestion = question;
            showModificationPopup(view);
        }

        @Override
        public void onQuestionSelect(MultiQuestionInfo question) {

        }

        @Override
        public void onQuestionPreview(MultiQuestionInfo question) {

        }

        @Override
        public void onQuestionRemove(MultiQuestionInfo question) {

        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Arguments are optional; without them the strings stay null and paperTestType stays 0.
        if(getArguments() != null){
            homeworkType = getArguments().getString("homework_type");
            paperTestType = getArguments().getInt("homework_paper_test_type");
            courseSectionId = getArguments().getString("course_section_id");
            paperId = getArguments().getString("paper_id");
            bookId = getArguments().getString("book_id");
            volume = getArguments().getString("volume");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_en_paper_test_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("习题预览");
        getUIFragmentHelper().getBoxTitleBar().getRightTextView().setTextColor(ContextCompat.getColor(getActivity(), R.color.blue_default));
        // The right title-bar text opens the trial player over the loaded questions.
        getUIFragmentHelper().getBoxTitleBar().setRightText("题目试做", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                startPlayFragment();
            }
        });

        view.findViewById(R.id.tv_btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Ignores taps before a paper has loaded.
                if (paperQuestion == null || paperQuestion.questions == null) {
                    return;
                }
                openSelectClass();
            }
        });

        // Built through a protected factory so a subclass can supply a different adapter; it
        // starts empty until onGet fills it.
        adapter = createAdapter();
        adapter.setCallbackListener(callbackListener);
        adapter.setHomeworkType(homeworkType);
        adapter.setSelectedPosition(paperTestType);
        questionListView.setAdapter(adapter);

        // Registered here and removed in onDestroyViewImpl, before the shared state is reset.
        homeworkService.addOnCountChangedListener(countChangedListener);

        loadDefaultData(1);

        // Built after the adapter; showModificationPopup returns early while the popup or its
        // adapter is null.
        initModificationPopup();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // If this listener were still registered when the reset below notifies a count of zero, it
        // would write to the text view and call finish().
        homeworkService.removeOnCountChangedListener(countChangedListener);
        homeworkService.clearSelectionAll();
        homeworkService.notifyCountChanged();
        homeworkService.initialize();
        homeworkService.loadReadingInfos();
        // Clears the section-change listener on the shared service so it does not keep a callback
        // past this view.
        homeworkService.setOnSelectedSectionChangeListener(null);
    }

    /**
     * The two empty lists are later replaced through setData in onGet.
     */
    protected QuestionEnHeaderAdapter createAdapter() {
        return new QuestionEnHeaderAdapter(getActivity(), new ArrayList<>(), new ArrayList<>());
    }

    @Override
    public BaseObject onProcess(int loadType, int requestType, Object... objects) {
        // For example, volume "上" requests volume 1, while "下" or a missing volume requests volume
        // 2, together with the type, book, section and paper ids.
        String url = OnlineServices.getEnPaperTestQuestionUrl(paperTestType, bookId, TextUtils.equals(volume, "上") ? 1 : 2, courseSectionId, paperId);
        DataAcquirer<OnlineResultPaperTestQuestion> acquirer = new DataAcquirer<OnlineResultPaperTestQuestion>();
        return acquirer.get(url, new OnlineResultPaperTestQuestion());
    }

    @Override
    public void onGet(int loadType, int requestType, BaseObject newResult, Object... objects) {
        super.onGet(loadType, requestType, newResult, objects);
        // A null result leaves the current list and views untouched.
        if (newResult == null) {
            return;
        }
        paperQuestion = (OnlineResultPaperTestQuestion) newResult;
        // A missing or empty question list shows the empty view instead of the list.
        if (paperQuestion.questions == null || paperQuestion.questions.size() <= 0) {
            showEmptyView();
        } else {
            // 题型行读 title (题型名) 和 count (该题型的题数)；同题型的题共用第一题的题型行 (groupRule)
            for (MultiQuestionInfo info : paperQuestion.questions) {
                info.title = info.questionCategoryItem;
                info.groupRule = info.questionCategoryItemId;
                for (MultiQuestionInfo other : paperQuestion.questions) {
                    info.count += TextUtils.equals(info.groupRule, other.questionCategoryItemId) ? 1 : 0;
                }
            }
            // Questions go in as the first list, with an empty second list.
            adapter.setData(paperQuestion.questions, new ArrayList<>());
            selectedNumView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(selectedNumView, View.VISIBLE);
            selectedNumView.setText("共" + paperQuestion.questions.size() + "道题");
            // Scrolls back to the first question after each load.
            questionListView.setSelection(0);
        }
    }

    protected void showEmptyView() {
        EmptyView emptyView = getEmptyView();
        // The empty view's layout params are read before showEmpty and set again after it.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) emptyView.getLayoutParams();
        emptyView.showEmpty("", "敬请期待");
        emptyView.setLayoutParams(lp);
    }

    private void initModificationPopup() {
        View container = View.inflate(getActivity(), R.layout.layout_preview_and_edit_modification, null);
        popupItemHeight = Const.DP_UNIT * 35;
        modificationPopup = new PopupWindow(container, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the outside-touchable setting takes effect and taps
        // outside dismiss the popup on older Android versions.
        modificationPopup.setOutsideTouchable(true);
        modificationPopup.setTouchable(true);
        modificationPopup.setBackgroundDrawable(new ColorDrawable());
        modificationList = (ListView) container.findViewById(R.id.preview_modification_list);
        feedbackAdapter = new FeedbackEnAdapter(getActivity());
        feedbackAdapter.setOnItemClickListener(new FeedbackEnAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The question is flagged as modified on any item tap, before the tag is checked.
                currentQuestion.isModified = true;
                // Only an Integer tag triggers an action; otherwise the popup just closes.
                if (view.getTag() != null && view.getTag() instanceof Integer) {
                    int index = (int) view.getTag();
                    onFeedbackItemClick(index, currentQuestion.questionId);
                }
                modificationPopup.dismiss();
            }
        });
        feedbackAdapter.setItems(Arrays.asList(feedbackItems));
        modificationList.setAdapter(feedbackAdapter);
    }

    private void showModificationPopup(View view) {
        // Fixed 15 dp allowance added to the per-item heights when estimating the popup's height.
        int customHeight = Const.DP_UNIT * 15;
        if (modificationPopup == null || feedbackAdapter == null) {
            return;
        }
        // Items are reset on every show, so the popup always lists exactly the two feedbackItems.
        feedbackAdapter.setItems(Arrays.asList(feedbackItems));

        int[] location = new int[2];
        int[] questionListViewPos = new int[2];

        view.getLocationOnScreen(location);
        questionListView.getLocationInWindow(questionListViewPos);

        // Space from the tapped view's top to the list's bottom. Example: list top 200 px, height
        // 1000 px, view top 1000 px gives 200 px. With DP_UNIT at 3, the popup needs 45 + 2 × 105
        // = 255 px, so it opens upward.
        int maxHeight = questionListViewPos[1] + questionListView.getHeight() - location[1];
        int popupHeight = customHeight + feedbackAdapter.getItems().size() * popupItemHeight;
        // When the popup would run past the list bottom it opens upward, offset by its full
        // height plus the tapped view's, with a background drawn for that direction.
        if (popupHeight > maxHeight) {
            modificationList.setBackgroundResource(R.drawable.bg_prview_modification_down);
            modificationPopup.showAsDropDown(view, 0, -(popupHeight + view.getHeight()));
            VdsAgent.showAsDropDown(modificationPopup, view, 0, -(popupHeight + view.getHeight()));
        } else {
            modificationList.setBackgroundResource(R.drawable.bg_prview_modification);
            modificationPopup.showAsDropDown(view);
            VdsAgent.showAsDropDown(modificationPopup, view);
        }

    }

    private void onFeedbackItemClick(int index, String questionId) {
        // Indices other than 0 and 4 do nothing.
        switch (index) {
            case 0:
                BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.DELETE_QUESTION, new HashMap<String, String>(), false);
                removeQuestion(questionId);
                break;
            case 4:
                // The event carries the subject, homework type and paper test type.
                HashMap<String, String> wrongMap = new HashMap<>();
                wrongMap.put("subject", "2");
                wrongMap.put("type", "" + homeworkType);
                wrongMap.put("checkType", "" + paperTestType);
                BoxLogUtils.logEventWithParams("8108", wrongMap, false);

                // The report screen receives the tapped question itself, serialized into its
                // arguments.
                Bundle bundle = new Bundle();
                bundle.putSerializable("question", currentQuestion);
                bundle.putString("subject_type", "2");
                bundle.putBoolean("do_assign_homework_log", false);
                ErrorQuestionFeedbackFragment fragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
                break;
        }
    }

    private void removeQuestion(String questionId) {
        int index = 0;
        for (int i = 0; i < paperQuestion.questions.size(); i++) {
            MultiQuestionInfo item = paperQuestion.questions.get(i);
            if (TextUtils.equals(item.questionId, questionId)) {
                index = i;
                break;
            }
        }
        // The question is removed from the backing list first and then from the adapter by id.
        // Calling the count listener directly updates the total and finishes the page when the
        // last question is gone.
        paperQuestion.questions.remove(index);
        adapter.removeQuestion(questionId);
        countChangedListener.onCountChanged(paperQuestion.questions.size());
    }

    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);
        // Stops the shared audio player whenever the page is hidden; any exception from the lookup
        // or the stop is printed and ignored.
        if (!isVisible) {
            try {
                PlayerBusService playerService = (PlayerBusService) App.getAppContext().getSystemService("player_bus");
                playerService.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses an open popup but is still passed on to super, so it can also close the
        // page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (modificationPopup != null && modificationPopup.isShowing()) {
                modificationPopup.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        homeworkService.removeOnCountChangedListener(countChangedListener);
    }

    private void startPlayFragment() {
        Bundle bundle = new Bundle();
        // Keys expected by the trial player module; the question ids go as a JSON array string.
        bundle.putString("bundle_args_client", "teacher");
        bundle.putInt(ConstUtils.subjectTypeKey, 2);
        bundle.putString("bundle_args_questionIds", buildQuestionIds());
        bundle.putString("bundle_args_question_type", "3");
        bundle.putInt("bundle_args_scene", 1);
        moduleManager.showModuleWithArg(this, "enmodule", "MainPlayFragment", bundle);
    }

    /**
     * Returns a JSON array of "type|id" strings, skipping excluded questions: type 1 with id "q7"
     * gives ["1|q7"]. Before a paper loads it returns "[]".
     */
    private String buildQuestionIds() {
        JSONArray ids = new JSONArray();
        if (paperQuestion != null && paperQuestion.questions != null) {
            for (MultiQuestionInfo info : paperQuestion.questions) {
                if (info.isExcluded) {
                    continue;
                }
                ids.put(info.questionType + "|" + info.questionId);
            }
        }
        return ids.toString();
    }

    /**
     * 打开选班级页面
     */
    private void openSelectClass() {
        HashMap<String, String> map = new HashMap<>();
        map.put("subject", "2");
        map.put("type", "" + homeworkType);
        map.put("checkType", "" + paperTestType);
        BoxLogUtils.logEventWithParams("8109", map, false);

        // The bundle this fragment received is extended and passed on, so its original keys such
        // as book_id and paper_id reach the class-selection screen too.
        Bundle args = getArguments();
        args.putString("from", homeworkType);
        args.putString("subject_type", "2");
        // Passes the paper as currently edited, so questions removed here are absent.
        args.putSerializable("homework_paper_test_question", paperQuestion);
        EnSelectClassFragment fragment = newFragment(getActivity(), EnSelectClassFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
    }
}

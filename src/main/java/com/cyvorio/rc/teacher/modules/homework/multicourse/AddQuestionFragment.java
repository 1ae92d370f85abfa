/*
 * Lets a teacher pick extra questions. Pages are fetched through the framework's loadData,
 * onProcess and onGet cycle. Each page is trimmed of IDs listed in deleteRepeat and of questions
 * already in resultQuestion, then shown through AddQuestionAdapter. Taps toggle a question's
 * isSelected flag and keep selectedQuestions, keyed by questionId, in step; the confirm button
 * passes the chosen questions to OnCallbackListener and closes. Package mode makes one action-8
 * request with paging off, while other loads page by a minQuestionId cursor.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiQuestionsAdd;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddQuestionFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * JSON object text used as the request body of every non-package load. onProcess adds
     * minQuestionId to it, and text that fails to parse sends the call on to super.onProcess.
     */
    private String dataJson;
    private String titleName;
    /**
     * Comma-separated IDs removed by filterDeleted; that method states the matching rule.
     */
    private String deleteRepeatIds;
    /**
     * Compared with "1" to choose the POST request and the second package URL. It is also stamped
     * onto each kept question and sent with the save event.
     */
    private String subjectType;
    /**
     * Package mode: data comes from a single action-8 request, lastItemListener refuses paging,
     * and filterDeleted is skipped.
     */
    private boolean addPackageQuestion;
    private boolean addChReview;

    private LoadMoreListView questionListView;
    private TextView selectedNumView;
    private TextView wordView;
    private TextView nextButton;

    private AddQuestionAdapter adapter;
    private HomeworkService homeworkService;
    private OnCallbackListener callbackListener;

    /**
     * Keyed by questionId, so selecting the same ID twice keeps one entry. A non-empty map makes
     * finish ask before leaving.
     */
    private HashMap<String, MultiQuestionInfo> selectedQuestions = new HashMap<>();

    /**
     * Created on the first response and grown by every page that keeps at least one question. Its
     * names come from that first response only and feed the header; an empty question list here
     * means nothing has been shown yet.
     */
    private OnlineMultiQuestionsAdd cachedQuestions;
    private OnlineResultQuestion resultQuestion;
    /**
     * Read only when either package flag is set. Action 8 reads its sectionId and questionId, so
     * that path needs it.
     */
    private MultiQuestionInfo packageInfo;

    /**
     * Set once a page comes back empty, which stops further paging.
     */
    private boolean noMoreData = false;

    /**
     * The questionId of the last question received from the server, before filtering.
     */
    private String lastFetchedQuestionId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            dataJson = getArguments().getString("data");
            titleName = getArguments().getString("name");
            deleteRepeatIds = getArguments().getString("deleteRepeat");
            subjectType = getArguments().getString("subject_type");
            addPackageQuestion = getArguments().getBoolean("add_package_question", false);
            addChReview = getArguments().getBoolean("add_ch_review", false);
            if (addPackageQuestion || addChReview) {
                packageInfo = (MultiQuestionInfo) getArguments().getSerializable("add_package_info");
            }
        }
        // Looked up once by name. The action-8 request takes its generic question groups and
        // selected keys from this service.
        homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_add_question, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("添加习题");
        view.findViewById(R.id.tv_btn).setVisibility(View.GONE);
        selectedNumView = (TextView) view.findViewById(R.id.tv_selected_num);
        selectedNumView.setVisibility(View.VISIBLE);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText("确认添加");

        selectedNumView.setText("已选0道习题");
        wordView = (TextView) view.findViewById(R.id.tv_word);
        questionListView = (LoadMoreListView) view.findViewById(R.id.lv_questions);
        questionListView.setOnLastItemVisibleListener(lastItemListener);

        questionListView.setAdapter(adapter = new AddQuestionAdapter(getActivity()));
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Every row tap and select-mark tap lands here. The flag flipped belongs to the same
        // object the adapter shows, so notifyDataSetChanged redraws the mark. For example, tapping
        // question A twice puts A into the map and then removes it, and the counter returns to 0.
        adapter.setCallbackListener(new com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener() {
            @Override
            public void onQuestionSelect(MultiQuestionInfo questionInfo) {
                questionInfo.isSelected = !questionInfo.isSelected;
                if (questionInfo.isSelected) {
                    if (!selectedQuestions.containsKey(questionInfo.questionId)) {
                        selectedQuestions.put(questionInfo.questionId, questionInfo);
                    }
                } else {
                    if (selectedQuestions.containsKey(questionInfo.questionId)) {
                        selectedQuestions.remove(questionInfo.questionId);
                    }
                }
                adapter.notifyDataSetChanged();
                selectedNumView.setText("已选择" + selectedQuestions.size() + "道练习");
            }

            @Override
            public void onQuestionPreview(MultiQuestionInfo questionInfo) {

            }

            @Override
            public void onQuestionClick(MultiQuestionInfo questionInfo, View view) {

            }

            @Override
            public void onQuestionFeedback(MultiQuestionInfo info) {
                // The tapped question goes to the feedback screen as a serializable argument under
                // "question".
                Bundle args = new Bundle();
                args.putSerializable("question", info);
                ErrorQuestionFeedbackFragment feedbackFragment = newFragment(getActivity(),
                        ErrorQuestionFeedbackFragment.class);
                feedbackFragment.setArguments(args);
                showFragment(feedbackFragment);
            }
        });
        // Package mode starts with action 8 and load type 1. Otherwise loadDefaultData starts with
        // load type 1, which onProcess treats as the first page, cursor "0".
        if (addPackageQuestion) {
            loadData(8, 1);
        } else {
            loadDefaultData(1);
        }

    }

    /**
     * filterExisting removes matches only if this was set before a page arrives. Pages received
     * earlier are not filtered again.
     */
    public void setResultQuestion(OnlineResultQuestion resultQuestion) {
        this.resultQuestion = resultQuestion;
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is wired to this handler. The map is cleared after the hand-over
        // so the finish call below does not show the discard prompt. With no listener set, the
        // selections are dropped but the map is still cleared.
        if (!selectedQuestions.isEmpty()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            UmengUtils.logEvent(UmengUtils.homeworkReviewAddSave, map);
            BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.addQuestionSave, map, false);
            if (callbackListener != null) {
                // The list follows the HashMap's iteration order, which need not match the order
                // of the rows.
                Iterator<MultiQuestionInfo> iterator = selectedQuestions.values().iterator();
                List<MultiQuestionInfo> infos = new ArrayList<>();
                while (iterator.hasNext()) {
                    infos.add(iterator.next());
                }
                callbackListener.onQuestionsChosen(infos);
            }
            selectedQuestions.clear();
        }
        finish();
    }

    @Override
    public void finish() {
        // Pending selections trigger a confirmation. Result 0 closes through super.finish, so this
        // override is not entered again, and the dialog is dismissed whatever the result.
        // Cancelling keeps the selections.
        if (!selectedQuestions.isEmpty()) {
            DialogUtils.showMessageDialog(getActivity(), "确认放弃添加的题目吗？", "确认", "取消", "", new DialogUtils.OnDialogListener() {
                @Override
                public void onDialogResult(FrameDialog dialog, int result) {
                    if (result == 0) {
                        AddQuestionFragment.super.finish();
                    }
                    dialog.dismiss();
                }
            }).show(this);
        } else {
            super.finish();
        }
    }

    @Override
    public void onPreAction(int actionType, int loadType) {
        // Action 1, which paging uses, skips the superclass pre-action hook; action 8 and every
        // other action run it.
        switch (actionType) {
            case 1:
                break;
            case 8:
                super.onPreAction(actionType, loadType);
                break;
            default:
                super.onPreAction(actionType, loadType);
        }
    }

    @Override
    public BaseObject onProcess(int actionType, int loadType, Object... objects) {
        // Action 8 builds up to three URLs and requests only the last. For example, subject "2"
        // without addChReview gets the package URL from groups 0 and 1, and subject "1" without
        // addChReview gets the one from groups 2 and 3. With addChReview, the review URL from
        // groups 2 and 3 is used for any subject.
        if (actionType == 8) {
            String onlineName1 = OnlineServices.getPackageQuestionsUrl(subjectType, packageInfo.sectionId,
                    homeworkService.getGenericQuestions(0, packageInfo.questionId, homeworkService.getSelectedKeys()),
                    homeworkService.getGenericQuestions(1, packageInfo.questionId, homeworkService.getSelectedKeys()));

            String onlineName2 = "";
            if (TextUtils.equals("1", subjectType)) {
                onlineName2 = OnlineServices.getPackageQuestionsUrl(subjectType, packageInfo.sectionId,
                        homeworkService.getGenericQuestions(2, packageInfo.questionId, homeworkService.getSelectedKeys()),
                        homeworkService.getGenericQuestions(3, packageInfo.questionId, homeworkService.getSelectedKeys()));
            } else {
                onlineName2 = onlineName1;
            }

            String onlineName3 = "";
            if (addChReview) {
                onlineName3 = OnlineServices.getReviewQuestionsUrl(subjectType, packageInfo.sectionId,
                        homeworkService.getGenericQuestions(2, packageInfo.questionId, homeworkService.getSelectedKeys()),
                        homeworkService.getGenericQuestions(3, packageInfo.questionId, homeworkService.getSelectedKeys()));
            } else {
                onlineName3 = onlineName2;
            }

            DataAcquirer<OnlineMultiQuestionsAdd> acquirer1 = new DataAcquirer<>();
            return acquirer1.get(onlineName3, new OnlineMultiQuestionsAdd(subjectType));
        }


        try {
            JSONObject requestBody = new JSONObject(dataJson);
            // The paging cursor is the questionId of the last question received, or else of the
            // last row shown. "0" means the first page, which is also used when the list is empty.
            String questionId = "0";
            if (loadType == 1) {
                questionId = "0";
            } else {
                if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                    questionId = adapter.getItem(adapter.getItems().size() - 1).questionId;
                }
                // For example, if the last row shown is 105 but the server's last question, 110,
                // was filtered out, the cursor is 110. The filtered IDs are then not fetched
                // again.
                if (lastFetchedQuestionId != null) {
                    questionId = lastFetchedQuestionId;
                }
            }
            requestBody.put("minQuestionId", questionId);
            String onlineName = OnlineServices.getAddQuestionUrl(subjectType, requestBody.toString());
            // Subject "1" posts the body. Other subjects use a GET on the URL built from the same
            // body.
            if (TextUtils.equals(subjectType, "1")) {
                String chineseUrl = OnlineServices.getAddQuestionUrl(subjectType, requestBody.toString());
                DataAcquirer<OnlineMultiQuestionsAdd> acquirer = new DataAcquirer<>();
                return acquirer.post(chineseUrl, requestBody.toString(),
                        new OnlineMultiQuestionsAdd(subjectType));
            } else {
                DataAcquirer<OnlineMultiQuestionsAdd> acquirer = new DataAcquirer<>();
                return acquirer.get(onlineName, new OnlineMultiQuestionsAdd(subjectType));
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and control falls through to super.onProcess.
            e.printStackTrace();
        }
        return super.onProcess(actionType, loadType, objects);
    }

    @Override
    public void onGet(int actionType, int loadType, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, loadType, baseObject, objects);
        OnlineMultiQuestionsAdd questionsAdd = (OnlineMultiQuestionsAdd) baseObject;
        if (cachedQuestions == null) {
            cachedQuestions = new OnlineMultiQuestionsAdd(subjectType);
            cachedQuestions.names.addAll(questionsAdd.names);
        }
        String lastFetchedId = null;
        // The last ID is taken from the raw page before either filter runs, so the cursor moves
        // past questions that get filtered out. An empty raw page leaves the cursor unchanged.
        for (MultiQuestionInfo fetched : questionsAdd.questions) {
            lastFetchedId = fetched.questionId;
        }
        if (lastFetchedId != null) {
            lastFetchedQuestionId = lastFetchedId;
        }
        // In package mode filterDeleted is skipped, so those questions are neither checked against
        // deleteRepeatIds nor stamped with subjectType and isAddQuestion.
        if (!addPackageQuestion) {
            filterDeleted(questionsAdd);
        }
        filterExisting(questionsAdd);

        // The page can be empty after filtering. If the server did send questions, the next page
        // is requested. Otherwise the empty view shows only if nothing was loaded before, and
        // paging stops.
        if (questionsAdd.questions.isEmpty()) {
            // Skipping a fully filtered page starts this cycle again with action 1 and load type
            // 2. It repeats until a page keeps a question or the server sends an empty page.
            if (!addPackageQuestion && lastFetchedId != null) {
                loadData(1, 2);
                return;
            }
            //已添加全部，无更多（可能都删了）
            if (cachedQuestions.questions.isEmpty()) {
                getUIFragmentHelper().getBoxEmptyView()
                        .showEmpty(R.drawable.icon_empty_default, "已添加全部题目，暂无更多");
            }
            questionListView.setLoadingFootVisible(false);
            noMoreData = true;
            return;
        } else {
            cachedQuestions.questions.addAll(questionsAdd.questions);
            if (cachedQuestions.questions.isEmpty()) {
                getUIFragmentHelper().getBoxEmptyView()
                        .showEmpty(R.drawable.icon_empty_default, "已添加全部题目，暂无更多");
                return;
            }
        }

        // The header is rebuilt on each page that keeps a question. Example: titleName "Unit 1"
        // with names ["a", "b"] builds "Unit 1(a/b/", drops the trailing slash and closes it to
        // "Unit 1(a/b)".
        if (cachedQuestions.names.isEmpty()) {
            wordView.setText(titleName);
        } else {
            StringBuffer titleNameBuffer = new StringBuffer();
            titleNameBuffer.append(titleName + "(");
            Iterator<String> names = cachedQuestions.names.iterator();
            while (names.hasNext()) {
                String name = names.next();
                titleNameBuffer.append(name + "/");
            }
            String title = titleNameBuffer.toString().substring(
                    0, titleNameBuffer.toString().length() - 1);
            wordView.setText(title + ")");
        }

        // Load type 2 appends this page; any other load type replaces the list. Pages that end
        // empty have already returned above, so the list is never replaced with an empty one.
        if (loadType == 2) {
            adapter.addItems(questionsAdd.questions);
        } else {
            adapter.setItems(questionsAdd.questions);
        }
    }

    /**
     * Sets subjectType and isAddQuestion on every question it checks, including ones it then
     * removes. Each ID in deleteRepeatIds, the last one included, must be followed by a comma:
     * with "11,12", ID 12 would not match.
     */
    private void filterDeleted(OnlineMultiQuestionsAdd questionsAdd) {
        if (questionsAdd.questions.isEmpty()) {
            return;
        }
        Iterator<MultiQuestionInfo> iterator = questionsAdd.questions.iterator();
        while (iterator.hasNext()) {
            MultiQuestionInfo info = iterator.next();
            info.subjectType = subjectType;
            info.isAddQuestion = true;
            // deleteRepeatIds is a comma-joined list ("11,12,"), so whole IDs are matched.
            if (("," + deleteRepeatIds).contains("," + info.questionId + ",")) {
                iterator.remove();
            }
        }
    }

    /**
     * Drops each question whose non-empty questionId equals one in resultQuestion.questionList.
     * With no resultQuestion or list, nothing is removed. The cost grows with page size times list
     * size.
     */
    private void filterExisting(OnlineMultiQuestionsAdd questionsAdd) {
        if (questionsAdd == null || questionsAdd.questions == null || questionsAdd.questions.isEmpty()) {
            return;
        }
        Iterator<MultiQuestionInfo> iterator = questionsAdd.questions.iterator();
        while (iterator.hasNext()) {
            MultiQuestionInfo info = iterator.next();
            if (resultQuestion == null || resultQuestion.questionList == null) {
                return;
            }
            for (MultiQuestionInfo storeInfo : resultQuestion.questionList) {
                if (!TextUtils.isEmpty(storeInfo.questionId)
                        && !TextUtils.isEmpty(info.questionId)
                        && storeInfo.questionId.equals(info.questionId)) {
                    // Several stored entries can share an ID, so the loop stops at the first
                    // match and remove() is called once per element.
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Called when the list's last row becomes visible. Once noMoreData is set, paging stops for
     * good because the shown code never resets it, and paging never runs in package mode.
     */
    private LoadMoreListView.OnLastItemVisibleListener lastItemListener = new LoadMoreListView.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            if (noMoreData) {
                return;
            }
            if (addPackageQuestion) {
                return;
            }
            loadData(1, 2);
        }
    };

    /**
     * Read only when confirm is pressed, so it can be set at any time before then.
     */
    public void setCallbackListener(OnCallbackListener listener) {
        this.callbackListener = listener;
    }

    /**
     * Called at most once per confirm, and only with a non-empty list, because onClick checks the
     * map first.
     */
    public interface OnCallbackListener {
        void onQuestionsChosen(List<MultiQuestionInfo> questions);
    }
}

/*
 * Shows one wrong-answered question of a knowledge point at a time, with the number of students
 * who got it wrong and their wrong answers, and steps to the previous or next question.
 * onCreateImpl reads the selected question and a map from index to question, then finds the
 * selection's index by question id. Each step records a pending direction in indexStep and
 * requests the neighbouring question through loadDefaultData. Only onGet commits that step to
 * currentIndex, and onFail discards it. The first load during view creation has a step of zero, so
 * it fills the page for the current question.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkErrorOverviewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkErrorOverviewQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkAnalysisErrorOverviewQuestionAdapter;
import com.cyvorio.rc.teacher.modules.main.base.BoxLoadingView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class HomeworkAnalysisErrorOverviewForQuestionFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private TextView preQuestionView;
    private TextView nextQuestionView;
    private ListView listView;
    private String knowPointName;
    private int knowPointId;
    private QuestionTextView questionTextView;
    private HomeworkAnalysisErrorOverviewQuestionAdapter overviewAdapter;
    private View headerView;
    private OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem selectedItem;
    /**
     * Keys are used as positions 0 to size - 1: navigation reads infoMap.get(currentIndex ± 1) and
     * treats size - 1 as the last question.
     */
    private HashMap<Integer, OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem> infoMap;
    // 0不切换 -1上一题 1下一题
    private int indexStep;
    private TextView titleView;
    private TextView errorCountView;
    /**
     * The infoMap index of the question on screen; it stays 0 if no entry matches the selected
     * question's id.
     */
    private int currentIndex;
    private String homeworkId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            knowPointName = bundle.getString("analysis_overview_know_point_name");
            homeworkId = bundle.getString("analysis_overview_homework_id");
            knowPointId = bundle.getInt("analysis_overview_know_point_id");
            selectedItem = (OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem) bundle.getSerializable("analysis_overview_selected_info");
            infoMap = (HashMap<Integer, OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem>) bundle.getSerializable("analysis_overview_info_list");
            if (selectedItem != null && infoMap != null) {
                //按题目id找到当前选中题目的位置
                for (Map.Entry<Integer, OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem> entry : infoMap.entrySet()) {
                    int key = entry.getKey();
                    OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem item = entry.getValue();
                    // Matches by ocrQuestionId, and the first match wins.
                    if (selectedItem.ocrQuestionId == item.ocrQuestionId) {
                        currentIndex = key;
                        break;
                    }
                }
            }

        }
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objects) {
        if (result != null) {
            OnlineHomeworkErrorOverviewQuestionInfo info = (OnlineHomeworkErrorOverviewQuestionInfo) result;
            // The pending step is applied only now that the data has arrived. For example,
            // currentIndex 2 with a step of 1 becomes 3, and the step is then cleared so the next
            // load does not reuse it.
            currentIndex += indexStep;
            indexStep = 0;

            errorCountView.setText(info.errorCount + "人做错");
            // selectedItem follows the committed index, so the error count, the adapter and the
            // question view all describe the new question.
            selectedItem = infoMap.get(currentIndex);

            overviewAdapter.setQuestionInfo(selectedItem.question, selectedItem.answer);
            overviewAdapter.setItems(info.errorQuestions);
            // The same rendering as in onViewCreatedImpl, redone for the newly selected question.
            questionTextView.getPageBuilder(selectedItem.question).setEditable(false).setTextSize(UIUtils.dip2px(17.0F)).setTextColor(0xFF333333).build();
            updateNavigation(currentIndex, infoMap.size());
        }
        super.onGet(action, type, result, objects);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // objects holds the loadDefaultData arguments in order: question id, homework id and
        // knowledge point id.
        String url = OnlineServices.getErrorOverviewQuestionUrl((int) objects[0], (String) objects[1], (int) objects[2]);
        return new DataAcquirer<OnlineHomeworkErrorOverviewQuestionInfo>().get(url, new OnlineHomeworkErrorOverviewQuestionInfo());
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... objects) {
        // Hides the loading view and shows the server's error text; currentIndex is left
        // unchanged.
        BoxLoadingView view = getUIFragmentHelper().getBoxLoadingView();
        view.setVisibility(View.GONE);
        ToastUtil.showToast(getActivity(), result.getErrorDescription());
        //失败的时候，重置步进，
        indexStep = 0;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_homework_analysis_error_overview_question, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("错题详情");
        listView = (ListView) view.findViewById(R.id.list_view);
        preQuestionView = (TextView) view.findViewById(R.id.txt_pre_question);
        nextQuestionView = (TextView) view.findViewById(R.id.txt_next_question);
        preQuestionView.setOnClickListener(this);
        nextQuestionView.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.list_view);
        headerView = View.inflate(getActivity(), R.layout.homework_analysis_error_overview_question_item_header, null);
        titleView = (TextView) headerView.findViewById(R.id.txt_title);
        titleView.setText(knowPointName);
        errorCountView = (TextView) headerView.findViewById(R.id.txt_error_count);
        questionTextView = (QuestionTextView) headerView.findViewById(R.id.question_text_view);
        // selectedItem must be supplied in the arguments, because the header and adapter read it
        // before the check below.
        questionTextView.getPageBuilder(selectedItem.question).setEditable(false).setTextSize(UIUtils.dip2px(17.0F)).setTextColor(0xFF333333).build();
        listView.addHeaderView(headerView);
        overviewAdapter = new HomeworkAnalysisErrorOverviewQuestionAdapter(getActivity());
        overviewAdapter.setQuestionInfo(selectedItem.question, selectedItem.answer);
        listView.setAdapter(overviewAdapter);
        if (selectedItem != null) {
            // The first load runs with indexStep 0, so onGet keeps currentIndex and fills in the
            // error count and the wrong answers.
            loadDefaultData(1, selectedItem.ocrQuestionId, homeworkId, knowPointId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_pre_question:
                if (currentIndex == 0) {
                    //第一题禁止修改position 不进行切换
                    indexStep = 0;
                    return;
                }
                BoxLogUtils.logEvent("600423");
                // Sets the previous button's colours straight away; updateNavigation recomputes
                // both buttons once the load succeeds.
                preQuestionView.setTextColor(0xFF01AFFE);
                preQuestionView.setBackgroundColor(0xFFFFFFFF);
                indexStep = -1;
                // Requests the previous question; currentIndex moves only when onGet receives it.
                loadQuestion(currentIndex + indexStep);
                break;

            case R.id.txt_next_question:
                // Without a map only the previous button's bound is checked; loadQuestion then
                // does nothing because of its own null check.
                if (infoMap != null && currentIndex == infoMap.size() - 1) {
                    //最后一题禁止修改position 不进行切换
                    indexStep = 0;
                    return;
                }
                BoxLogUtils.logEvent("600424");
                indexStep = 1;
                loadQuestion(currentIndex + indexStep);
                break;
        }
    }

    /**
     * Resets both buttons to the same colours, then changes the previous button's text colour at
     * index 0 and the next button's background at the last index. For example, index 4 of 5
     * changes only the next button.
     */
    public void updateNavigation(int indexPosition, int total) {
        nextQuestionView.setBackgroundColor(0xFF01AFFE);
        preQuestionView.setTextColor(0xFF01AFFE);
        if (indexPosition == 0) {
            //第一题
            preQuestionView.setTextColor(0xFFC0C4C9);
        }
        if (indexPosition >= total - 1) {
            //最后一题
            nextQuestionView.setBackgroundColor(0xFFDEE3E6);
        }
    }

    public void loadQuestion(int i) {
        // Skips the load when the map is missing or i is not below its size. indexStep then stays
        // pending until the next click overwrites it.
        if (infoMap != null && infoMap.size() > i) {
            loadDefaultData(1, infoMap.get(i).ocrQuestionId, homeworkId, knowPointId);
        }
    }

}

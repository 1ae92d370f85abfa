/*
 * Shows answer statistics for one homework question passed in through the arguments. onCreateImpl
 * reads the question and the homework id and type. The view setup binds every widget and starts a
 * load, and onProcess fetches choice or fill statistics depending on questionType. onGet renders
 * the count rows, question body, answer note, analysis and average rate. totalCount is filled in
 * onGet and read by onClick, which forwards it to MathQuestionDetailFragment, while the title
 * bar's 报错 action sends the question to ErrorQuestionFeedbackFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineChoiceQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineFillQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.QuestionStatisticsProgress;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 统计的题目详情
 */

public class QuestionStatisticsFragment extends BaseUIFragment<UIFragmentHelper> implements
        View.OnClickListener {

    /**
     * 作业类型
     */
    private int homeworkType;
    /**
     * 作业id
     */
    private String homeworkId;
    /**
     * Comes from the "question" argument. onGet reads its questionType to choose a branch and, for
     * H5 requests, overwrites its text, answer, options and selectedIndex from the response.
     */
    private OnlineBaseQuestions question;//题目数据
    /**
     * Each statistics row is inflated into this container and then fetched back by child index, so
     * onGet relies on it holding no earlier children.
     */
    private LinearLayout statisticsContainer;//统计结果容器

    private QuestionTextView questionView;//题目
    private QuestionTextView analysisView;//解析
    /**
     * 竖排题目与解析
     */
    private QuestionTextView verticalQuestionView, analysisVerticalView;
    private View verticalQuestionScrollView;
    private LinearLayout twentyFourPointLayout;
    private View analysisVerticalScrollView;
    /**
     * 选项
     */
    private LinearLayout questionSelectLayout;
    /**
     * 组词选项
     */
    private MultiAutoBreakLayout optionsLayout;
    private ViewGroup containerLayout;
    private TextView rateText;//平均正确率

    private TextView questionDescText;//答案说明

    private LinearLayout checkDetailLayout;//查看详情布局

    private View line, line1, line2, topline;

    /**
     * Set only in onGet, either as the server's choice total or as the sum of the fill counts, and
     * read by onClick; it stays 0 until a result has been rendered.
     */
    private int totalCount;//总数

    private ArrangeResultLayout questionArrangeLayout;
    private ArrangeResultLayout selectArrangeLayout;
    private TextView makeSentenceText;
    /**
     * 是否来自H5请求
     */
    private boolean requestFromH5;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // All four values come from the arguments. Without a bundle, question stays null and
        // onProcess returns no request; request_from_h5 defaults to false when absent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            homeworkType = bundle.getInt("math_homework_type");
            homeworkId = bundle.getString("homework_id");
            question = (OnlineBaseQuestions) bundle.getSerializable("question");
            requestFromH5 = bundle.getBoolean("request_from_h5", false);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_question_statistics, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("答题详情");
        getUIFragmentHelper().getTitleBar().getRightTextView().setTextColor(getResources().getColor(R.color.blue_default));
        getUIFragmentHelper().getTitleBar().setRightText("报错", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The report action does nothing unless arguments exist. The subject is sent as
                // the homework type turned into a string, so type 2 becomes "2".
                if (getArguments() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("question", question);
                    bundle.putString("subject", "" + homeworkType);
                    bundle.putString("homework_id", homeworkId);
                    ErrorQuestionFeedbackFragment fragment =
                            newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            }
        });

        checkDetailLayout = (LinearLayout) view.findViewById(R.id.ll_check_detail);
        checkDetailLayout.setOnClickListener(this);

        statisticsContainer = (LinearLayout) view.findViewById(R.id.ll_qs_container);
        questionView = (QuestionTextView) view.findViewById(R.id.qtv_question);
        analysisView = (QuestionTextView) view.findViewById(R.id.qtv_analysis);
        verticalQuestionView = (QuestionTextView) view.findViewById(R.id.qtv_vertical);
        analysisVerticalView = (QuestionTextView) view.findViewById(R.id.qtv_analysis_qtv_vertical);
        verticalQuestionScrollView = view.findViewById(R.id.qtv_question_vertical_scrollview);
        twentyFourPointLayout = (LinearLayout) view.findViewById(R.id.hw_question_twenty_four_point);
        analysisVerticalScrollView = view.findViewById(R.id.qtv_analysis_vertical_scrollview);
        questionSelectLayout = (LinearLayout) view.findViewById(R.id.ll_question_select);
        optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options);
        containerLayout = (ViewGroup) view.findViewById(R.id.ll_container);
        rateText = (TextView) view.findViewById(R.id.tv_rate);
        topline = view.findViewById(R.id.vw_topline);
        line = view.findViewById(R.id.vw_line);
        line1 = view.findViewById(R.id.vw_line_1);
        line2 = view.findViewById(R.id.vw_line_2);
        questionArrangeLayout = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
        selectArrangeLayout = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);
        makeSentenceText = (TextView) view.findViewById(R.id.tv_make_sentence);
        questionDescText = (TextView) view.findViewById(R.id.tv_question_desc);
        // Called only after every field above is bound, because the rendering in onGet writes
        // straight into these views.
        loadDefaultData(1);
    }

    /**
     * Builds the statistics URL from the homework id, question id and homework type, then fetches
     * it through DataAcquirer into an empty result object of the matching class.
     */
    @Override
    public BaseObject onProcess(int type, int flag, Object... objects) {
        // With no question there is nothing to ask for, so no data object is returned.
        if (question == null) {
            return null;
        }
        // questionType 1 picks the choice URL and OnlineChoiceQuestionInfo; any other value
        // picks the fill URL. onGet casts baseObject by the same test, so both checks must stay in
        // step.
        if (question.questionType == 1) {
            String url = OnlineServices.getChoiceQuestionUrl(homeworkId, question.questionId, homeworkType);
            return new DataAcquirer<OnlineChoiceQuestionInfo>().acquire(url, new OnlineChoiceQuestionInfo(), -1);
        } else {
            String url = OnlineServices.getFillinQuestionUrl(homeworkId, question.questionId, homeworkType);
            return new DataAcquirer<OnlineFillQuestionInfo>().acquire(url, new OnlineFillQuestionInfo(), -1);
        }
    }

    /**
     * Renders one loaded result in a fixed order. It resets the optional views, fills the
     * statistics rows and the question body by question type, then shows the analysis and finally
     * the average rate taken from question.selectedIndex.
     */
    @Override
    public void onGet(int type, int flag, BaseObject baseObject, Object... objects) {
        super.onGet(type, flag, baseObject, objects);
        // These three views start hidden on every call. Only the type 2 branch shows
        // makeSentenceText again, and nothing in this method shows the two arrange layouts. Each
        // visibility change is mirrored to VdsAgent right after it is made.
        makeSentenceText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(makeSentenceText, View.GONE);
        questionArrangeLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(questionArrangeLayout, View.GONE);
        selectArrangeLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(selectArrangeLayout, View.GONE);
        String analysis = "";
        if (question.questionType == 1) {
            OnlineChoiceQuestionInfo data = (OnlineChoiceQuestionInfo) baseObject;
            // For H5 requests the question fields are refilled from the response. The rate must be
            // set before the rate text at the end of onGet.
            if (requestFromH5) {
                question.choiceItems = data.questionItemList;
                question.question = data.question;
                question.rightAnswer = data.rightAnswer;
                question.selectedIndex = data.rate;
            }
            String rightAnswer = "";
            // rightAnswer is the "choice" field of the first element of the JSON array; if parsing
            // throws, it stays empty.
            try {
                rightAnswer = new JSONArray(data.rightAnswer).optJSONObject(0).optString("choice");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            totalCount = data.totalCount;
            // One row is added per choice. The item layout is inflated straight into
            // statisticsContainer, and row i is read back as child i, which lines up only while
            // the container started empty.
            for (int i = 0; i < data.choiceList.size(); i++) {
                LayoutInflater.from(getContext()).inflate(R.layout.question_statistcs_item, statisticsContainer);
                View view = statisticsContainer.getChildAt(i);
                QuestionStatisticsProgress statisticsProgress = (QuestionStatisticsProgress) view.findViewById(R.id.qp);
                TextView countView = (TextView) view.findViewById(R.id.tv_count);
                OnlineChoiceQuestionInfo.ChoiceItem item = data.choiceList.get(i);
                // An option counts as right when its letter appears in the answer string. With
                // answer "AC", rows A and C get the blue colour and correct icon, and B and D the
                // red wrong icon.
                boolean isRight = rightAnswer.contains(item.answer);
                int color = isRight ? R.color.color_00b0ff : R.color.red_fd5464;
                int res = isRight ? R.drawable.icon_correct : R.drawable.icon_wrong;
                // Bars are scaled against the total count, the same value stored in totalCount.
                statisticsProgress.setStatistics(item.answer, item.num, data.totalCount, color, res);
                // The label shows the raw count followed by 人, so 12 becomes "12人".
                countView.setText(item.num + "人");
            }

            // Choice questions render their body into questionView, with the options in
            // questionSelectLayout.
            QuestionFactory.dispatchQuestionWithSubView(question, questionView, null, null, questionSelectLayout, null);

            // More than one character means several accepted answers. Letters are listed in A-to-D
            // order whatever the stored order, so "CA" gives "(一题多解 A或C）", and letters other than
            // A to D are left out.
            if (rightAnswer.length() > 1) {
                questionDescText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(questionDescText, View.VISIBLE);
                StringBuffer answers = new StringBuffer();
                if (rightAnswer.contains("A")) {
                    answers.append("A");
                }
                if (rightAnswer.contains("B")) {
                    if (answers.length() > 0) {
                        answers.append("或");
                    }
                    answers.append("B");
                }
                if (rightAnswer.contains("C")) {
                    if (answers.length() > 0) {
                        answers.append("或");
                    }
                    answers.append("C");
                }
                if (rightAnswer.contains("D")) {
                    if (answers.length() > 0) {
                        answers.append("或");
                    }
                    answers.append("D");
                }
                questionDescText.setText("(一题多解 " + answers.toString() + "）");
            }
            analysis = data.answerExplain;
        } else {
            OnlineFillQuestionInfo data = (OnlineFillQuestionInfo) baseObject;
            // As in the choice branch, these overwrites happen before the question is dispatched
            // below, so for H5 requests the body drawn is the server's version.
            if (requestFromH5) {
                question.question = data.question;
                question.rightAnswer = data.rightAnswer;
                question.choiceItems = data.choiceItems;
                question.selectedIndex = data.rate;
            }
            // index points at the row being filled. Rows run right first, then half right for
            // types 29 and 70, then wrong, so the wrong row is child 1 or child 2.
            int index = 0;
            // Rows are scaled against the sum of the counts shown. For example, 10 right and 5 wrong
            // give 15; with 3 half right on types 29 or 70, that becomes 18.
            totalCount = data.wrongCount + data.rightCount;
            //做对
            LayoutInflater.from(getContext()).inflate(R.layout.question_statistcs_item, statisticsContainer);
            //做错
            LayoutInflater.from(getContext()).inflate(R.layout.question_statistcs_item, statisticsContainer);
            //半对布局
            if (question.questionType == 29 || question.questionType == 70) {
                totalCount = totalCount + data.halfRightCount;
                LayoutInflater.from(getContext()).inflate(R.layout.question_statistcs_item, statisticsContainer);
            }

            // Every row uses the same layout, so what each row means is fixed only by the child
            // index each value is written to below.
            View view = statisticsContainer.getChildAt(index);
            QuestionStatisticsProgress statisticsProgress = (QuestionStatisticsProgress) view.findViewById(R.id.qp);
            TextView countView = (TextView) view.findViewById(R.id.tv_count);
            statisticsProgress.setStatistics("正确", data.rightCount, totalCount, R.color.color_00b0ff, R.drawable.icon_correct);
            countView.setText(data.rightCount + "人");

            // The half-right row exists only when the extra row was inflated above, so both checks
            // must test the same types, 29 and 70.
            if (question.questionType == 29 || question.questionType == 70) {
                index += 1;
                view = statisticsContainer.getChildAt(index);
                statisticsProgress = (QuestionStatisticsProgress) view.findViewById(R.id.qp);
                countView = (TextView) view.findViewById(R.id.tv_count);
                statisticsProgress.setStatistics("半对", data.halfRightCount, totalCount, R.color.color_fdbf50, R.drawable.icon_half_right);
                countView.setText(data.halfRightCount + "人");
            }

            // This step lands on the wrong row: child 1 normally, or child 2 when a half-right row
            // sits in between.
            index += 1;
            view = statisticsContainer.getChildAt(index);
            statisticsProgress = (QuestionStatisticsProgress) view.findViewById(R.id.qp);
            countView = (TextView) view.findViewById(R.id.tv_count);
            statisticsProgress.setStatistics("错误", data.wrongCount, totalCount, R.color.red_fd5464, R.drawable.icon_wrong);
            countView.setText(data.wrongCount + "人");
            // Types 12 and 72 render their sub views into containerLayout instead of
            // questionSelectLayout. This is the only branch in this method that makes the
            // statistics container, the check-detail row and the divider lines visible.
            if (question.questionType == 12 || question.questionType == 72) {
                    QuestionFactory.dispatchQuestionWithSubView(question, questionView, null, null,
                            containerLayout, null);
                    statisticsContainer.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(statisticsContainer, View.VISIBLE);
                    checkDetailLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(checkDetailLayout, View.VISIBLE);
                    topline.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(topline, View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(line, View.VISIBLE);
                    line1.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(line1, View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(line2, View.VISIBLE);
            } else if (question.questionType == 2) {//组词
                optionsLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(optionsLayout, View.VISIBLE);
                makeSentenceText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(makeSentenceText, View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(question, questionView, null, null,
                        null, optionsLayout);
            } else if (question.questionType == 69) {//竖排显示
                verticalQuestionScrollView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(verticalQuestionScrollView, View.VISIBLE);
                questionView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(questionView, View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(question, verticalQuestionView, null, null, questionSelectLayout, null);
            } else if (question.questionType == 32) {
                twentyFourPointLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(twentyFourPointLayout, View.VISIBLE);
                questionView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(questionView, View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(question, null, null, null, twentyFourPointLayout, null);
            } else {
                QuestionFactory.dispatchQuestionWithSubView(question, questionView, null, null, questionSelectLayout, null);
            }

            // Type 7 reads its answer from the fill data, and joins every character with "、".
            // For example, "ACD" shows "(多选题 A、C、D）", and a parse failure shows "(多选题 ）".
            if (question.questionType == 7) {
                questionDescText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(questionDescText, View.VISIBLE);
                String rightAnswer = "";
                try {
                    rightAnswer = new JSONArray(data.rightAnswer).optJSONObject(0).optString("choice");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StringBuffer answers = new StringBuffer();
                answers.append("(多选题 ");
                for (int i = 0; i < rightAnswer.length(); i++) {
                    if (i != 0) {
                        answers.append("、");
                    }
                    answers.append(rightAnswer.charAt(i));
                }
                answers.append("）");
                questionDescText.setText(answers.toString());
            }

            analysis = data.answerExplain;
        }
        // An empty explanation hides the normal analysis view. Otherwise type 69 uses the vertical
        // view and all other types the normal one, each with the other view hidden.
        if (analysis.isEmpty()) {
            analysisView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(analysisView, View.GONE);
        } else if (question.questionType == 69) {//竖排显示
            analysisVerticalScrollView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(analysisVerticalScrollView, View.VISIBLE);
            analysisView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(analysisView, View.GONE);
            // Both analysis branches build read-only text at 14 dp in the same grey, so a style
            // change has to be made in both.
            analysisVerticalView.getPageBuilder(analysis)
                    .setEditable(false)
                    .setTextSize(14 * Const.DP)
                    .setTextColor(0xFF6D7887)
                    .build();
        } else {
            analysisVerticalScrollView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(analysisVerticalScrollView, View.GONE);
            analysisView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(analysisView, View.VISIBLE);
            analysisView.getPageBuilder(analysis)
                    .setEditable(false)
                    .setTextSize(14 * Const.DP)
                    .setTextColor(0xFF6D7887)
                    .build();
        }
        // selectedIndex carries the average correct rate as a whole percentage: 85 shows
        // "平均正确率85%", and any negative value shows that no student has submitted. For H5 requests
        // it has just been replaced by data.rate.
        int p = question.selectedIndex;
        rateText.setText(p < 0 ? "暂无学生提交" : "平均正确率" + p + "%");
    }

    /**
     * Reacts only to the check-detail row. It opens MathQuestionDetailFragment with the homework
     * type and id, the question's type and id, and the totalCount from the last onGet, which is
     * still 0 if no result has been shown.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.ll_check_detail) {
            Bundle bundle = new Bundle();
            bundle.putInt("math_homework_type", homeworkType);
            bundle.putString("homework_id", homeworkId);
            bundle.putInt("total_count", totalCount);
            bundle.putInt("homework_question_type", question.questionType);
            bundle.putString("question_Id", question.questionId);
            MathQuestionDetailFragment questionDetailFragment = (MathQuestionDetailFragment)
                    Fragment.instantiate(getContext(), MathQuestionDetailFragment.class.getName(), bundle);
            showFragment(questionDetailFragment);
        }
    }
}

/*
 * Shows how students answered one spoken-English exam question in a homework, split into a
 * wrong-answer list and a right-answer list. The homework id and question come from the arguments.
 * `loadDefaultData(1)` starts the load whose request is built in `onProcess` and whose result
 * arrives in `onGet`, which stores it in `examQuestionInfo` and binds the rates, student list,
 * index text and question view. Taps on the two header panels swap the adapter's list, and
 * `showingError` tracks which one is shown. For question type 39 the question view is capped at
 * 160dp, with a toggle that expands and collapses it.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnExamQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.EngSpeakQuestionDetailsAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.eng.EngSpeakExamQuestionView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

/**
 * 英语口语考试单题详情页面
 */
public class EngSpeakQuestionDetailFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private EngSpeakExamQuestionView questionView;
    private View rightLayout;
    private View errorLayout;
    private EngSpeakQuestionDetailsAdapter detailsAdapter;
    /**
     * Starts true because `bindData` first fills the adapter with the wrong answers; `onClick`
     * relies on it to ignore taps on the panel already shown.
     */
    private boolean showingError = true;
    private String homeworkId;
    private TextView rightRateText;
    private TextView errorRateText;
    private OnlineEnExamQuestionInfo examQuestionInfo;
    /**
     * Taken from the activity in `onCreateImpl` and stopped in `onStopImpl`, so any playing audio
     * halts when the page stops.
     */
    private PlayerBusService playerBusService;
    private OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo question;
    private TextView expandText;
    /**
     * False matches the collapsed 160dp height that `adjustQuestionViewHeight` applies; each tap
     * on `expandText` flips it.
     */
    private boolean expanded = false;
    private TextView questionIndexText;

    /**
     * "player_bus" is not one of the platform's service-name constants, hence the lint suppression
     * on `getSystemService`.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        playerBusService = (PlayerBusService) getActivity().getSystemService("player_bus");
        readArguments();
    }

    /**
     * `onProcess` reads `question.questionId`, so this fragment must be created with a "question"
     * argument as well as "homework_id".
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            homeworkId = bundle.getString("homework_id");
            question = (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) bundle.getSerializable("question");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_eng_speak_question_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("答题分布");
        getUIFragmentHelper().getBoxTitleBar().getRightTextView().setTextColor(getResources().getColor(R.color.color_right_answer));
        // The right-hand title text opens the error feedback page for this question.
        getUIFragmentHelper().getBoxTitleBar().setRightText("报错", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                openErrorFeedback();
            }
        });

        initViews(view);

        // Runs after `initViews`, because the load ends in `bindData`, which writes into the views
        // found there.
        loadDefaultData(1);
    }

    /**
     * The rate texts, both panels, the index text and the expand toggle sit in a list header, so
     * they scroll with the student rows; the question view sits outside the list.
     */
    private void initViews(View contentView) {
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        View headerView = View.inflate(getContext(), R.layout.header_eng_speak_question_detial, null);
        listView.addHeaderView(headerView);
        detailsAdapter = new EngSpeakQuestionDetailsAdapter(getContext());
        listView.setAdapter(detailsAdapter);

        questionView = (EngSpeakExamQuestionView) contentView.findViewById(R.id.speak_question_view);
        errorLayout = headerView.findViewById(R.id.ll_error);
        rightLayout = headerView.findViewById(R.id.ll_right);
        expandText = (TextView) headerView.findViewById(R.id.tv_cat_question_details);

        errorRateText = (TextView) headerView.findViewById(R.id.tv_error_rate);
        rightRateText = (TextView) headerView.findViewById(R.id.tv_right_rate);
        questionIndexText = (TextView) headerView.findViewById(R.id.tv_question_index);

        rightLayout.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
    }

    @Override
    public BaseObject onProcess(int action, int pageNo, Object... arrayParams) {
        String url = OnlineServices.getEngQuestionDetailUrl(homeworkId, question.questionId);
        DataAcquirer<OnlineEnExamQuestionInfo> dataAcquire = new DataAcquirer<OnlineEnExamQuestionInfo>();
        // The request fills the given empty `OnlineEnExamQuestionInfo` instance with the response.
        return dataAcquire.get(url, new OnlineEnExamQuestionInfo());
    }

    @Override
    public void onGet(int action, int pageNo, BaseObject object, Object... arrayParams) {
        super.onGet(action, pageNo, object, arrayParams);
        // A null result leaves `examQuestionInfo` null, and `bindData` then returns without
        // touching the views.
        examQuestionInfo = (OnlineEnExamQuestionInfo) object;
        bindData();
    }

    private void bindData() {
        if (examQuestionInfo == null) {
            return;
        }
        // An empty rate is shown as "0%", not as a bare "%". If rightAnswers or wrongAnswers itself is
        // null, this line throws; only switchErrorRight checks for that.
        String rightRate = (TextUtils.isEmpty(examQuestionInfo.rightAnswers.rate) ? "0" : examQuestionInfo.rightAnswers.rate) + "%";
        String errorRate = (TextUtils.isEmpty(examQuestionInfo.wrongAnswers.rate) ? "0" : examQuestionInfo.wrongAnswers.rate) + "%";
        rightRateText.setText(rightRate);
        errorRateText.setText(errorRate);
        // The wrong-answer students are listed first, which is why `showingError` starts as true.
        detailsAdapter.setItems(examQuestionInfo.wrongAnswers.students);
        questionView.setData(examQuestionInfo.examQuestion);
        // The numerator is the size of the list shown and the total covers both lists. For
        // example, 3 wrong and 7 right gives "3/10".
        updateIndexText(examQuestionInfo.wrongAnswers.students.size(), examQuestionInfo.wrongAnswers.students.size() + examQuestionInfo.rightAnswers.students.size());
        // Runs after `setData`, so the height check sees the question content that was just bound.
        adjustQuestionViewHeight();
    }

    /**
     * Colors only the digits of `num`. For example, num 12 and total 30 give "12/30" with
     * characters 0 to 2 colored. The click listener on `expandText` is replaced on every call, not
     * added again, so the toggle only starts working once data has been bound.
     */
    private void updateIndexText(int num, int total) {
        String indexLabel = num + "/" + total;
        SpannableString spannableString = new SpannableString(indexLabel);
        ForegroundColorSpan spannable = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_FF6232));
        spannableString.setSpan(spannable, 0, String.valueOf(num).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        questionIndexText.setText(spannableString);
        expandText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                expanded = !expanded;
                updateExpandState();
            }
        });
    }

    @Override
    public void onFail(int action, int pageNo, BaseObject object, Object... arrayParams) {
        super.onFail(action, pageNo, object, arrayParams);
    }

    /**
     * Any exception from stopping playback is printed and swallowed, so it cannot break the stop
     * sequence.
     */
    @Override
    public void onStopImpl() {
        super.onStopImpl();
        try {
            playerBusService.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }


    /**
     * Only acts when this fragment has arguments. It passes a fresh bundle holding the question
     * and homework id under the same keys this fragment reads.
     */
    private void openErrorFeedback() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Bundle bundle1 = new Bundle();
            bundle1.putSerializable("question", question);
            bundle1.putString("homework_id", homeworkId);

            ErrorQuestionFeedbackFragment fragment = BaseUIFragment.newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            fragment.setArguments(bundle1);
            showFragment(fragment);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Before the data arrives, taps are ignored, so the flag and the panels stay in agreement.
        if (examQuestionInfo == null || examQuestionInfo.wrongAnswers == null || examQuestionInfo.rightAnswers == null) {
            return;
        }
        // `switchErrorRight` branches on the current flag, so the flag must flip after the call.
        // Flipping it first would re-show the same list.
        if (id == R.id.ll_error) {
            if (showingError) {
                return;
            }
            switchErrorRight();
            showingError = true;

        } else if (id == R.id.ll_right) {
            if (!showingError) {
                return;
            }
            switchErrorRight();
            showingError = false;
        }
    }


    /**
     * Moves to whichever list is not currently shown, highlights the newly chosen panel, and sets
     * the other panel to white. The index numerator becomes the chosen list's size while the total
     * stays the same.
     */
    private void switchErrorRight() {
        if (showingError) {
            detailsAdapter.setItems(examQuestionInfo.rightAnswers.students);
            rightLayout.setBackgroundResource(R.color.color_FFE8ED);
            errorLayout.setBackgroundResource(R.color.white);
            updateIndexText(examQuestionInfo.rightAnswers.students.size(), examQuestionInfo.wrongAnswers.students.size() + examQuestionInfo.rightAnswers.students.size());
        } else {
            detailsAdapter.setItems(examQuestionInfo.wrongAnswers.students);
            errorLayout.setBackgroundResource(R.color.color_FFE8ED);
            rightLayout.setBackgroundResource(R.color.white);
            updateIndexText(examQuestionInfo.wrongAnswers.students.size(), examQuestionInfo.wrongAnswers.students.size() + examQuestionInfo.rightAnswers.students.size());
        }

    }


    /**
     * Only question type 39 is capped. The work is posted to the UI thread so it runs after the
     * current pass, when the view may already have a measured height.
     */
    private void adjustQuestionViewHeight() {
        if (examQuestionInfo == null) {
            return;
        }
        if (examQuestionInfo.examQuestion.questionType != 39) {
            return;
        }
        //口语考试题的题干高度不能超过160dp
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (questionView.getMeasuredHeight() <= 0) {
                    // If the view has not been measured yet, it is measured with a very large
                    // AT_MOST bound on both axes so it reports its natural height.
                    int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
                    questionView.measure(heightSpec, heightSpec);
                }
                // Content at or under 160dp needs no toggle, so `expandText` is hidden and the
                // height is left alone.
                if (questionView.getMeasuredHeight() <= UIUtils.dip2px(160f)) {
                    expandText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(expandText, View.GONE);
                    return;
                }
                // Taller content is cut to 160dp and the toggle is shown; `expanded` is still
                // false, which matches this collapsed state.
                ViewGroup.LayoutParams layoutParams = questionView.getLayoutParams();
                layoutParams.height = UIUtils.dip2px(160f);
                questionView.setLayoutParams(layoutParams);
                expandText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(expandText, View.VISIBLE);

            }
        });
    }

    /**
     * Expanded uses wrap_content with the collapse text and up icon; collapsed goes back to 160dp
     * with the expand text and drop-arrow icon.
     */
    private void updateExpandState() {
        ViewGroup.LayoutParams layoutParams = questionView.getLayoutParams();
        Drawable drawable;
        if (expanded) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            expandText.setText(getString(R.string.tv_close_article));
            drawable = getResources().getDrawable(R.drawable.up);
        } else {
            layoutParams.height = UIUtils.dip2px(160f);
            expandText.setText(getString(R.string.tv_expand_article));
            drawable = getResources().getDrawable(R.drawable.arrow_drop);
        }
        questionView.setLayoutParams(layoutParams);
        // `setCompoundDrawables` draws nothing for a drawable without bounds, so the drawable's
        // minimum size is set first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        expandText.setCompoundDrawables(null, null, drawable, null);
    }

}

/*
 * Shows every answer to one short-answer survey question under a count header. onCreateImpl reads
 * the notice id and the question from the arguments. onViewCreatedImpl builds the list with an
 * empty ShortQuestionAdapter and starts page 1 through loadDefaultData. onProcess then fetches the
 * answer detail from a URL built from both ids, and onGet stores the result and refreshes the
 * header and the list. The question must be set before onProcess runs, since its id is read there
 * without a null check.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiSurveyDetailInfoBase;
import com.cyvorio.rc.teacher.modules.beans.OnlineShortQuestionDetail;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class ShortQuestionDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.tv_answer_count)
    private TextView answerCountText;

    @AttachViewId(R.id.recycleView)
    private RecyclerView recyclerView;

    private ShortQuestionAdapter shortAdapter;

    private OnlineMultiSurveyDetailInfoBase.ResearchQuestion question;
    private String noticeId;

    private OnlineShortQuestionDetail detail;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(AnimType.ANIM_NONE);
        // With no arguments, both noticeId and question stay null, and onProcess would then fail
        // on question.id.
        if (getArguments() != null) {
            noticeId = getArguments().getString("noticeId");
            question = (OnlineMultiSurveyDetailInfoBase.ResearchQuestion) getArguments().getSerializable("question");

        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View layout = View.inflate(getActivity(), R.layout.layout_multi_survey_short_question_detail, null);
        return layout;
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        getTitleBar().setTitle("答案详情");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts without data; the answers arrive later through setNewData in
        // refreshAnswers.
        shortAdapter = new ShortQuestionAdapter(null);
        shortAdapter.bindToRecyclerView(recyclerView);
        shortAdapter.setEmptyView(R.layout.layout_empty_notice);
        recyclerView.setAdapter(shortAdapter);
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int type, int pageNo, Object... objects) {
        // The type and pageNo parameters are ignored, so every load fetches the same full answer
        // list.
        String url = OnlineServices.getShortQuestionDetailUrl(noticeId, question.id);
        BaseObject detail = new DataAcquirer<>().get(url, new OnlineShortQuestionDetail());
        return detail;
    }

    @Override
    public void onGet(int type, int pageNo, BaseObject baseObject, Object... objects) {
        super.onGet(type, pageNo, baseObject, objects);
        // This assumes a non-null result of the answer type. A null answers list would throw in
        // refreshAnswers.
        detail = (OnlineShortQuestionDetail)baseObject;
        refreshAnswers();
    }

    private void refreshAnswers(){
        // For 3 answers, the header reads "3个回答：".
        answerCountText.setText( detail.answers.size() + "个回答：");
        shortAdapter.setNewData(detail.answers);
    }

}

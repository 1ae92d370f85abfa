/*
 * Lists the questions of the survey detail passed in the "detail" argument, one row per question
 * through ResearchQuestionAdapter, and turns row clicks into navigation. A question click opens
 * ShortQuestionDetailFragment, and an option click opens OptionDetailFragment. Each receives the
 * detail's noticeId plus the clicked question or option. An image click opens a picture preview of
 * that URL. The detail is read once in onCreateImpl; the view code only reads it afterwards.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiSurveyDetailInfoBase;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

/**
 * 多题调查的投票结果: 每题一行, 点题目看简答详情, 点选项看选择该项的家长
 */
public class MultiSurveyDetailListFragment extends BaseUIFragment<UIFragmentHelper> {

    private OnlineMultiSurveyDetailInfoBase detailInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(AnimType.ANIM_NONE);
        // Read in onCreateImpl, so the "detail" argument must be set before the fragment is
        // created. onViewCreatedImpl uses detailInfo.questions with no null check.
        detailInfo = (OnlineMultiSurveyDetailInfoBase) getArguments().getSerializable("detail");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_multi_survey_unread_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows come straight from the detail's questions list. The listener is set before binding,
        // so clicks on any row go to the three callbacks below.
        ResearchQuestionAdapter adapter = new ResearchQuestionAdapter(detailInfo.questions);
        adapter.setAdapterListener(new ResearchQuestionAdapter.QuestionAdapterListener() {
            @Override
            public void onQuestionClick(OnlineMultiSurveyDetailInfoBase.ResearchQuestion question) {
                // Both detail screens are keyed by the survey's noticeId, not by the question or
                // option itself, which travels alongside as a serialized object.
                Bundle bundle = new Bundle();
                bundle.putString("noticeId", detailInfo.noticeId);
                bundle.putSerializable("question", question);
                ShortQuestionDetailFragment fragment = newFragment(getActivity(), ShortQuestionDetailFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }

            @Override
            public void onImageClick(String imageUrl) {
                getUIFragmentHelper().showPicPreview(false, imageUrl);
            }

            @Override
            public void onOptionClick(OnlineMultiSurveyDetailInfoBase.Option option) {
                Bundle bundle = new Bundle();
                bundle.putString("noticeId", detailInfo.noticeId);
                bundle.putSerializable("option", option);
                OptionDetailFragment fragment = newFragment(getActivity(), OptionDetailFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });
        // Bound first, then given the empty-notice layout, which stands in for rows when the
        // survey has no questions.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.layout_empty_notice);
        recyclerView.setAdapter(adapter);
    }
}

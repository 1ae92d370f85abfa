/*
 * Shows a classmate's dubbing practice overview. The homework id, student id and student name come
 * from the arguments, and the view hides the operation panel, sets an empty adapter and requests
 * data. onProcess fetches the classmate's homework with its answers, and onGet sets the video,
 * adds a respond header that shows the student name and fills the adapter with the first answer's
 * sub-questions.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.enmodule.base.bean.OnlineDubbingInfo;
import com.cyvorio.enmodule.playnative.homework.dubbing.adapter.EnDubbingPreviewAdapter;
import com.cyvorio.enmodule.playnative.homework.dubbing.view.EnDubbingRespondHeaderView;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;

@Scene("EnDubbingPersonalFragment")
public class EnDubbingPersonalFragment extends EnDubbingVideoBaseFragment {


    private String mHomeworkId;
    private String mStudentId;
    private String mStudentName;
    private EnDubbingPreviewAdapter mAdapter;
    /**
     * Mirrors the homework's top flag after onGet; before that it is false.
     */
    public boolean mIsSticky;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        if (getArguments() != null) {
            mHomeworkId = getArguments().getString("bundle_args_homeworkId");
            mStudentId = getArguments().getString("bundle_args_student_id");
            mStudentName = getArguments().getString("bundle_args_student_name");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The title is the student name followed by a fixed suffix.
        getUIFragmentHelper().getTitleBar().setTitle(mStudentName + "练习概览");

        mLlOperationPanel.setVisibility(View.GONE);
        // The adapter is attached before the data arrives, so onGet only has to fill its items.
        mAdapter = new EnDubbingPreviewAdapter(getActivity());

        mListView.setAdapter(mAdapter);
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... objects) {
        // Type and flag are ignored; every request fetches the same URL.
        String url = EnOnlineServices.getClassmateHomeworkWithAnswerUrl(mHomeworkId, mStudentId);
        return new DataAcquirer<OnlineDubbingInfo>().get(url, new OnlineDubbingInfo());
    }

    @Override
    public void onGet(int type, int flag, BaseObject baseObject, Object... values){
        super.onGet(type, flag, baseObject, values);
        // The cast assumes the OnlineDubbingInfo returned by onProcess.
        OnlineDubbingInfo answerInfo = (OnlineDubbingInfo) baseObject;
        OnlineHomeworkInfo.HomeworkInfo info = answerInfo.homeworkInfo;
        if (info != null) {
            setVideoData(info.videoUrl, info.videoCoverImg, info.videoName);
            mIsSticky = info.top;
            EnDubbingRespondHeaderView enDubbingRespondHeaderView = new EnDubbingRespondHeaderView(getContext());
            enDubbingRespondHeaderView.bindInfo(info, info.top);
            enDubbingRespondHeaderView.showAnonymousName(mStudentName);
            // Uses the default selectable header, unlike the other header views here, which pass
            // false.
            mListView.addHeaderView(enDubbingRespondHeaderView);
        }

        if (answerInfo.answers != null && answerInfo.answers.size() > 0) {
            OnlineDubbingInfo.DubbingAnswerInfo dubbingAnswerInfo = answerInfo.answers.get(0);
            // Only the first answer is shown, and its subQuestions are used rather than the
            // stepQuestions used in the match overview.
            mAdapter.setItems(dubbingAnswerInfo.subQuestions);
        }
    }
}

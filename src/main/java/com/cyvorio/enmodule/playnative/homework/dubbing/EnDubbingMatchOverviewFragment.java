/*
 * Shows the overview of a dubbing match homework in one of two modes, chosen by the "from"
 * argument. Coming from the rank list, it shows a video header, the match's commit rank list and a
 * start button; otherwise it shows one student's dubbing answers under a respond header.
 * onViewCreatedImpl picks an action code and calls loadData, onProcess fetches the URL for that
 * code, and onGet builds the header and adapter from the result. The start button pauses the
 * video, opens the match scene and finishes this fragment.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.OnlineDubbingInfo;
import com.cyvorio.enmodule.playnative.homework.dubbing.adapter.EnDubbingOverviewAnsweredAdapter;
import com.cyvorio.enmodule.playnative.homework.dubbing.adapter.EnDubbingPreviewAdapter;
import com.cyvorio.enmodule.playnative.homework.dubbing.view.EnDubbingRespondHeaderView;
import com.cyvorio.enmodule.playnative.homework.dubbing.view.EnDubbingVideoHeaderView;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.cyvorio.rc.commons.bean.OnlineRankInfo;
import com.cyvorio.rc.commons.utils.AudioPlayHelper;

import java.util.List;

@Scene("EnDubbingMatchOverviewFragment")
public class EnDubbingMatchOverviewFragment extends EnDubbingVideoBaseFragment implements View.OnClickListener {

    /**
     * Action codes go to loadData and come back as the type in onProcess and onGet; any type other
     * than 2 is handled as the result-by-student request.
     */
    private static final int ACTION_HOMEWORD_RESULT_BY_STUDENT = 1;
    private static final int ACTION_HOMEWORK_WITH_COMMIT_RANK = 2;
    private String mHomeworkId;
    private String mStudentId;
    private String mClassId;
    private String mFrom;
    private String mMatchId;
    /**
     * getInt gives 0 when the key is absent.
     */
    private int mIsReMatch;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        if (getArguments() != null) {
            mStudentId = getArguments().getString("bundle_args_student_id");
            mMatchId = getArguments().getString("bundle_args_match_id");
            mFrom = getArguments().getString("bundle_args_from");
            mHomeworkId = getArguments().getString("bundle_args_homeworkId");


           // These keys use a different prefix from the ones above; absent keys leave null here.
           mClassId = getArguments().getString("english_match_classid");
           mIsReMatch = getArguments().getInt("english_match_isrematch");

        }
    }

    @Override
    protected void setTitleBar() {
        super.setTitleBar();
        // The title is set here only in rank mode; in the other mode onGet sets it from the loaded
        // username.
        if(TextUtils.equals(mFrom, "bundle_args_from_rank")){
            getUIFragmentHelper().getTitleBar().setTitle("配音概览");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if(TextUtils.equals(mFrom, "bundle_args_from_rank")){
            mLlOperationPanel.setVisibility(View.VISIBLE);
            mTvModify.setVisibility(View.GONE);
            mTvSubmit.setVisibility(View.GONE);
            mTvStart.setVisibility(View.VISIBLE);
            mTvStart.setOnClickListener(this);
            // Only rank mode wires the start button, so onClick fires only in this mode.
            loadData(ACTION_HOMEWORK_WITH_COMMIT_RANK, 1);
        }else {
            mLlOperationPanel.setVisibility(View.GONE);
            loadData(ACTION_HOMEWORD_RESULT_BY_STUDENT, 1);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Background audio is paused when the view goes away, since it is not tied to this
        // fragment's view.
        AudioPlayHelper.pauseBackgroundAudio();
    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... objects) {
        if(type == ACTION_HOMEWORK_WITH_COMMIT_RANK){
            // The rank request needs the homework and match ids, and the student request needs the
            // student and match ids, so each mode relies on its own arguments.
            String url = EnOnlineServices.getMatchHomeworkCommitRankUrl(mHomeworkId,mMatchId);
            return new DataAcquirer<OnlineRankInfo>().acquire(url, new OnlineRankInfo(), -1);
        }else{
            String url = EnOnlineServices.getMatchHomeworkResultByStudentUrl(mStudentId,mMatchId);
            return new DataAcquirer<OnlineDubbingInfo>().acquire(url, new OnlineDubbingInfo(), -1);
        }
    }

    @Override
    public void onGet(int type, int flag, BaseObject baseObject, Object... values){
        super.onGet(type, flag, baseObject, values);
        OnlineHomeworkInfo.HomeworkInfo homeworkInfo = null;
        if(type == ACTION_HOMEWORK_WITH_COMMIT_RANK){
            // The cast matches what onProcess returned for the same type; a null result returns
            // silently and nothing is bound.
            OnlineRankInfo info = (OnlineRankInfo) baseObject;
            if(info == null){
                return;
            }
            homeworkInfo = info.homeworkInfo;
            if(homeworkInfo == null){
                return;
            }
            setVideoData(homeworkInfo.videoUrl, homeworkInfo.videoCoverImg, homeworkInfo.videoName);
            // The flag feeds the header and decides whether the adapter is filled; the adapter is
            // set even when the list is empty.
            boolean hasRankItem = (info.rankList != null && info.rankList.size() > 0);
            EnDubbingVideoHeaderView headerView = new EnDubbingVideoHeaderView(getContext());
            headerView.setHeaderData(homeworkInfo.videoName, homeworkInfo.difficulty, homeworkInfo.source, homeworkInfo.knowledges, hasRankItem);
            headerView.setRankTitle(homeworkInfo.matchName);
            // The header is added before setAdapter below.
            mListView.addHeaderView(headerView, null, false);
            EnDubbingOverviewAnsweredAdapter adapter = new EnDubbingOverviewAnsweredAdapter(getContext());
            adapter.setHideArrow(true);
            mListView.setAdapter(adapter);

            if(hasRankItem){
                adapter.setItems(info.rankList);
            }
        }else{
            OnlineDubbingInfo info = (OnlineDubbingInfo) baseObject;
            if(info == null){
                return;
            }
            homeworkInfo = info.homeworkInfo;
            if(homeworkInfo != null){
                getUIFragmentHelper().getTitleBar().setTitle(homeworkInfo.username + "的配音概览");
                setVideoData(homeworkInfo.videoUrl, homeworkInfo.videoCoverImg, homeworkInfo.videoName);

                EnDubbingRespondHeaderView respondHeaderView = new EnDubbingRespondHeaderView(getContext());
                mListView.addHeaderView(respondHeaderView, null, false);
                // Passes false for the top flag here, unlike the other fragments, which pass the
                // homework's own flag.
                respondHeaderView.bindInfo(homeworkInfo, false);
                respondHeaderView.hideAnswerIndex();
                respondHeaderView.setUserName(homeworkInfo.username);
            }
            // Dividers are removed even when the homework info is missing.
            mListView.setDividerHeight(0);
            List<OnlineDubbingInfo.DubbingAnswerInfo> answerList = info.answers;
            // Only the first answer's stepQuestions are shown; with three answers, entries 1 and 2
            // are ignored.
            if(answerList != null && answerList.size() > 0 && answerList.get(0).stepQuestions != null){
                EnDubbingPreviewAdapter adapter = new EnDubbingPreviewAdapter(getContext());
                adapter.setItems(info.answers.get(0).stepQuestions);
                mListView.setAdapter(adapter);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_dubbing_start){
            onPauseVideo();
            showEnglishMatchScene(mHomeworkId, mMatchId, mClassId, mIsReMatch);
        }
    }

    /**
     * The parameter named errorInfo receives the match id from onClick; the scene is started first
     * and this fragment finished afterwards.
     */
    private void showEnglishMatchScene(String homeWorkId, String errorInfo, String classId, int isReMatch) {
        getUIFragmentHelper().startMatchScene(
                homeWorkId, errorInfo, classId, 2, "params_from_match", "41", isReMatch, null);
        finish();
    }
}

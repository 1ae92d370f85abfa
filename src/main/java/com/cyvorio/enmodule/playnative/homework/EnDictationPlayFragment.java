/*
 * Runs a dictation homework on top of the play flow of PlayEnHwBaseFragment, branching on
 * homeworkQuestionType2. Type "3005" is an on-screen dictation that mostly defers to the base
 * class; type "3006" is a paper dictation whose answer is a set of uploaded photos. Setup inflates
 * a custom title, hides the default top bar and starts downloading any audio not yet cached.
 * Question 0 is reached only through a transition fragment. For "3006", pressing next on the last
 * question opens a shooting fragment whose uploaded URLs feed buildSubmitData, and onProcess posts
 * that data to a separate OCR answer URL.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.EnThroughResultInfo;
import com.cyvorio.enmodule.playnative.homework.dictation.EnDictationOnlineQuestionView;
import com.cyvorio.enmodule.playnative.homework.dictation.EnDictationPaperQuestionView;
import com.cyvorio.enmodule.playnative.homework.dictation.EnDictationTransitionFragment;
import com.cyvorio.enmodule.playnative.homework.dictation.EnShootFragment;
import com.cyvorio.enmodule.playnative.homework.dictation.OnTimeFinishListener;
import com.cyvorio.enmodule.playnative.homework.dictation.OnUploadFinishListener;
import com.cyvorio.enmodule.playnative.homework.phonics.OnNextBtnEnableChangeListener;
import com.cyvorio.enmodule.utils.EnConstUtils;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 听写作业
 * <p>
 */
@Scene("EnDictationPlayFragment")
public class EnDictationPlayFragment extends PlayEnHwBaseFragment {
    @AttachViewStrId("rl_content_root")
    public RelativeLayout rootLayout;
    @AttachViewStrId("rl_play_homework_top")
    public View playHomeworkTopView;
    @AttachViewStrId("rl_play_homework_progress")
    public View rlProgressPanel;
    @AttachViewStrId("viewstub_dictation_title")
    public ViewStub vsDictationTitle;

    public TextView topTitle;
    public View mBackView;

    /**
     * Swaps the next button's background between an enabled and a disabled drawable;
     * buildQuestionView gives this listener only to the "3005" view, and onNextBtnReset does
     * nothing.
     */
    private OnNextBtnEnableChangeListener onNextBtnEnableChangeListener = new OnNextBtnEnableChangeListener() {
        @Override
        public void onNextBtnReset() {

        }

        @Override
        public void onNextBtnEnableChanged(boolean enable) {
            mTvNextBtn.setBackgroundResource(enable ? R.drawable.ic_play_common_next : R.drawable.phonics_unenable_btn);
        }
    };


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // The annotated fields are filled first so the code below can use them; the title ViewStub
        // must be inflated before its children can be found, and topTitle and mBackView are set
        // before super.onViewCreatedImpl runs.
        EnUtils.injectViews(getClass(), this);
        vsDictationTitle.inflate();
        topTitle = (TextView) view.findViewById(R.id.tv_dictation_title);
        mBackView = view.findViewById(R.id.iv_dictation_back);
        super.onViewCreatedImpl(view, savedInstanceState);
        rootLayout.setBackgroundResource(R.color.color_f1f5f9);
        playHomeworkTopView.setVisibility(View.GONE);
        // Mirrors the setVisibility call to the GrowingIO agent so its tracking sees the change.
        VdsAgent.onSetViewVisibility(playHomeworkTopView, View.GONE);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // The progress panel's params are edited in place to get a 45 dp top margin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlProgressPanel.getLayoutParams();
        layoutParams.setMargins(0, UIUtils.dip2px(45.0F), 0, 0);
        // Gathers each shared dictation audio URL and each question's English audio that is not
        // cached yet, then passes the whole list to one download call with a null second argument;
        // the cast assumes every question is an EnQuestionInfo.
        List<String> mList = new ArrayList<>();
        for (String filUrl : EnConstUtils.dictationAudioUrls) {
            if (!EnAudioDownloadHelper.getInstance().isAudioCached(filUrl)) {
                mList.add(filUrl);
            }
        }
        if (mOnlineQuestionIf.questions != null) {
            for (QuestionInfo questionInfo : mOnlineQuestionIf.questions) {
                String audioUrl = ((EnQuestionInfo) questionInfo).englishAudio;
                if (!EnAudioDownloadHelper.getInstance().isAudioCached(audioUrl)) {
                    mList.add(audioUrl);
                }
            }
        }
        EnAudioDownloadHelper.getInstance().downloadAudios(mList, null);
    }

    @Override
    protected View buildQuestionView(IQuestionView questionView, QuestionInfo questionInfo) {
        // Both types move on through nextClick when their timer ends. "3005" binds the question
        // and receives the next-button listener; "3006" inflates its view and gets its position
        // out of questionCount. The casts follow getQuestionView's switch, and any other type
        // returns null.
        View view = null;
        switch (mOnlineQuestionIf.homeworkQuestionType2) {
            case "3005":
                EnDictationOnlineQuestionView onlineQuestionView = (EnDictationOnlineQuestionView) questionView;
                onlineQuestionView.setOnTimeFinishListener(new OnTimeFinishListener() {
                    @Override
                    public void onTimeFinished() {
                        nextClick();
                    }
                });
                view = onlineQuestionView.bindQuestion((EnQuestionInfo) questionInfo);
                onlineQuestionView.setOnNextBtnEnableChangeListener(onNextBtnEnableChangeListener);
                topTitle.setText(R.string.en_dictation_online_title);
                break;
            case "3006":
                EnDictationPaperQuestionView paperQuestionView = (EnDictationPaperQuestionView) questionView;
                paperQuestionView.setOnTimeFinishListener(new OnTimeFinishListener() {
                    @Override
                    public void onTimeFinished() {
                        nextClick();
                    }
                });
                view = paperQuestionView.inflateView((EnQuestionInfo) questionInfo);
                paperQuestionView.setIndex(mCurrentIndex, mOnlineQuestionIf.questionCount);
                topTitle.setText(R.string.en_dictation_paper_title);
                break;
        }
        return view;
    }

    @Override
    protected void playAnswerHint(boolean isRight, QuestionInfo questionInfo) {
        // Only the on-screen dictation plays the right or wrong hint; the paper dictation plays
        // none.
        if (TextUtils.equals("3005", mOnlineQuestionIf.homeworkQuestionType2)) {
            super.playAnswerHint(isRight, questionInfo);
        }
    }

    @Override
    public BaseObject onProcess(int type, int what, Object... params) {
        // For the paper dictation, request type 0 is replaced: the submit JSON and the OCR answer
        // URL are stored in mCurrentParam and mCurrentUrl, and the reply is parsed into
        // EnThroughResultInfo. Every other case goes to the base.
        if (type == 0 && TextUtils.equals("3006", mOnlineQuestionIf.homeworkQuestionType2)) {
            mCurrentParam = buildSubmitData(false);
            mCurrentUrl = EnOnlineServices.getPutEnglishOcrHomeworkAnswerUrl();
            DataAcquirer<EnThroughResultInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.post(mCurrentUrl, mCurrentParam, new EnThroughResultInfo());
        }
        return super.onProcess(type, what, params);
    }

    private void toUploadPhoto() {
        // Opens the shooting page with no animation. A null URL list means nothing is submitted;
        // otherwise the list is kept for buildSubmitData before onSubmit(false) is called.
        EnShootFragment enShootFragment = BaseUIFragment.newFragment(getActivity(), EnShootFragment.class);
        enShootFragment.setAnimationType(AnimType.ANIM_NONE);
        enShootFragment.setOnUploadFinishListener(new OnUploadFinishListener() {
            @Override
            public void onUploadFinished(List<String> urlList) {
                if (urlList == null) {
                    return;
                }
                mRemoteUrlList = urlList;
                onSubmit(false);
            }
        });
        showFragment(enShootFragment);
    }

    /**
     * Holds the photo URLs from the last upload; the "3006" branch of buildSubmitData iterates
     * this list, so it has to be set first.
     */
    private List<String> mRemoteUrlList;

    @Override
    public String buildSubmitData(boolean isReSubmit) {
        // "3005" keeps the base submit format. Other types build JSON with homeworkId, spendTime
        // (this session plus mOldCostTime) and answer, which is a JSON array serialized into a
        // string, for example two URLs become one string value holding a two-item array. A
        // JSONException returns null.
        if (TextUtils.equals("3005", mOnlineQuestionIf.homeworkQuestionType2)) {
            return super.buildSubmitData(isReSubmit);
        }
        try {
            JSONObject object = EnOnlineServices.buildCommonJsonParams();
            object.put("homeworkId", mHomeworkId);
            object.put("spendTime", getDuration() + mOldCostTime);
            JSONArray answerArr = new JSONArray();
            for (String item : mRemoteUrlList) {
                answerArr.put(item);
            }
            object.put("answer", answerArr.toString());
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void updateSingelScoreBar(int index, boolean isAllRight) {
        mScoreBar.setResult(index, isAllRight);
    }

    @Override
    protected IQuestionView getQuestionView(QuestionInfo questionInfo) {
        // "3005" and "3006" each get their own view and other types fall back to the base;
        // buildQuestionView casts by the same type, so the two switches must stay in step.
        IQuestionView questionView = null;
        switch (mOnlineQuestionIf.homeworkQuestionType2) {

            case "3005":
                questionView = new EnDictationOnlineQuestionView(getContext(), null);
                break;
            case "3006":
                questionView = new EnDictationPaperQuestionView(getContext());
                break;
            default:
                questionView = super.getQuestionView(questionInfo);
                break;
        }
        return questionView;
    }

    @Override
    protected void showQuestion(int index) {
        // Index 0 is intercepted so the transition page shows first; the first question is then
        // shown from the transition's onNext, not here.
        if (index == 0) {
            //添加一个过渡页
            showTransition();
        } else {
            super.showQuestion(index);
            setQuestionIndex(index);
        }
    }

    private void setQuestionIndex(int pageNo) {
        // On the last page of a paper dictation, for example pageNo 4 of 5 questions, the next
        // button's text becomes a fixed upload label, because nextClickImpl opens the photo upload
        // at that point. Both callers run this right after the base showQuestion.
        if (TextUtils.equals("3006", mOnlineQuestionIf.homeworkQuestionType2)) {
            if (pageNo == mQuestionIfList.size() - 1) {
                mTvNextBtn.setText("拍照上传纸质听写");
            }
            EnDictationPaperQuestionView paperQuestionView = (EnDictationPaperQuestionView) mCurrentQuestionView;
            paperQuestionView.setIndex(pageNo, mOnlineQuestionIf.questionCount);

        } else if (TextUtils.equals("3005", mOnlineQuestionIf.homeworkQuestionType2)) {
            EnDictationOnlineQuestionView onlineQuestionView = (EnDictationOnlineQuestionView) mCurrentQuestionView;
            onlineQuestionView.setPageIndex(pageNo, mOnlineQuestionIf.questionCount);
        }
    }

    private void playVoice(String remoteUrl) {
        // An empty URL plays nothing. A cached URL plays from its local cache file; otherwise the
        // Song is built to stream the remote URL with an empty path. Playback errors are only
        // printed.
        if (!TextUtils.isEmpty(remoteUrl)) {
            Song song = null;
            if (EnAudioDownloadHelper.getInstance().isAudioCached(remoteUrl)) {
                song = new Song(false, remoteUrl, FileUtils.getCacheFilePath(remoteUrl));
            } else {
                song = new Song(true, remoteUrl, "");
            }
            try {
                mPlayerBusService.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void nextClickImpl() {
        mCurrentKeyBoardType = 7;
        // While questions remain, the paper dictation moves forward and plays a fixed prompt
        // sound. For example, with 3 questions, indices 0 and 1 advance and index 2 opens the
        // photo upload. Other types use the base behavior.
        if (TextUtils.equals("3006", mOnlineQuestionIf.homeworkQuestionType2)) {
            if (mCurrentIndex + 1 < mQuestionIfList.size()) {
                showQuestion(mCurrentIndex + 1);
                playVoice("https://appd.cyvorio.cn/ss/enAudio/next.mp3");
            } else {
                //有图片上传
                toUploadPhoto();
            }
        } else {
            super.nextClickImpl();
        }
    }

    //恢复状态
    @Override
    protected int calculateRestoreIndex() {
        // Replays saved answers in order into mAnswerMap, mCostTsMap and the score bar. If there
        // are more saved answers than questions, the record is cleared and restoring starts at 0.
        // When the homework comes from an exam, every restored slot is marked right.
        List<RestoreAnswerInfo> restoreAnswerInfoList = mRestoreHomeworkIf.answerList;
        if (restoreAnswerInfoList != null) {
            int num = mOnlineQuestionIf.questions.size();
            if (restoreAnswerInfoList.size() > num) {
                //清除历史信息
                mRestoreHomeworkIf.answerList.clear();
                restoreAnswerInfoList.clear();
            }
            int index = 0;
            long answerOldCostTime = 0;
            for (RestoreAnswerInfo restoreAnswerInfo : restoreAnswerInfoList) {
                String answer = restoreAnswerInfo.answer;
                long costTime = restoreAnswerInfo.cost;
                mAnswerMap.put(restoreAnswerInfo.questionId, answer);
                mCostTsMap.put(restoreAnswerInfo.questionId, costTime);
                mScoreBar.setResult(index, isFromExam() ? true : restoreAnswerInfo.isRight);
                index++;
                answerOldCostTime += costTime;
            }
            // The saved time not attributed to any answer goes to mSingleOldCostTime; for example,
            // mOldCostTime 120 with answer costs 30 and 50 leaves 40.
            mSingleOldCostTime = mOldCostTime - answerOldCostTime;
            int restoreIndex = index;
            // The index normally points at the first unanswered question. When the answer count
            // equals the restored questionList size, it steps back to the last question, so 4
            // saved answers out of 4 questions return 3.
            if (restoreAnswerInfoList.size() > 0 && restoreIndex == mRestoreHomeworkIf.questionList.size())
                restoreIndex -= 1;
            return restoreIndex;
        }
        // With no saved answer list, restoring starts at the first question.
        return 0;
    }

    private void showTransition() {
        // The dictation type is passed to the transition page in its arguments.
        EnDictationTransitionFragment fragment = BaseUIFragment.newFragment(getActivity(), EnDictationTransitionFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_dictation_homework_type", mOnlineQuestionIf.homeworkQuestionType2);
        fragment.setArguments(bundle);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        fragment.setOnFragmentFinshListener(new EnDictationTransitionFragment.OnFragmentFinishListener() {
            @Override
            public void onNext() {
                // This calls the base showQuestion directly, because this class's override would
                // open the transition again for index 0.
                EnDictationPlayFragment.super.showQuestion(0);
                setQuestionIndex(0);
            }

            @Override
            public void onExit() {
                doExit();
            }
        });
        showFragment(fragment);
    }

    @Override
    public void doExit() {
        // The base exit runs first, then the current question view is released; the view is null
        // if no question has been shown yet.
        super.doExit();
        if (mCurrentQuestionView != null) {
            mCurrentQuestionView.release();
        }
    }

    @Override
    protected boolean isCustmoziedView(QuestionInfo questionInfo) {
        // Returns true for every question regardless of its type.
        return true;
    }
}

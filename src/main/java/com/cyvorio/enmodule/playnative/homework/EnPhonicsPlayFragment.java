/*
 * Runs a phonics homework session on top of PlayEnHwBaseFragment: it restyles the inherited
 * screen, creates one of four custom question views for question types 50 to 53, and connects each
 * view's next-button callbacks to the shared mTvNextBtn. showQuestion decides for each index
 * whether to call the base class directly or to push an EnPhonicsTransitionFragment first. For
 * index 0, the transition is followed by an EnPhonicsSkillCatalogueFragment that lists the type-50
 * questions, and the catalogue's onStudyStart callback then shows question 0. Scoring plays a
 * right or wrong sound, and type-50 answers are submitted as right. Pausing or exiting stops or
 * releases audio on the current question view.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.EnUIFragmentHelper;
import com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsExerciseReadQuestionView;
import com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsSkillCatalogueFragment;
import com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsSkillQuestionView;
import com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsSortQuestionView;
import com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsTransitionFragment;
import com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsWorldGameQuestionView;
import com.cyvorio.enmodule.playnative.homework.phonics.OnNextBtnEnableChangeListener;
import com.cyvorio.enmodule.utils.EnConstUtils;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Scene("EnPhonicsPlayFragment")
public class EnPhonicsPlayFragment extends PlayEnHwBaseFragment {

    /**
     * EnUtils.injectViews fills the annotated fields at the start of onViewCreatedImpl, so they
     * must not be used before that call.
     */
    @AttachViewStrId("viewstub_phonics_bg")
    public ViewStub vsPhonicsBg;
    @AttachViewStrId("viewstub_phonics_title")
    public ViewStub vsPhonicsTitle;
    @AttachViewStrId("rl_play_homework_progress")
    public View rlProgressPanel;
    @AttachViewStrId("view_divider")
    public View dividerView;
    @AttachViewStrId("rl_content_root")
    public RelativeLayout rootLayout;
    @AttachViewStrId("rl_play_homework_top")
    public View playHomeworkTopView;

    /**
     * These three are found with findViewById only after both stubs have been inflated in
     * onViewCreatedImpl.
     */
    public TextView phonicsTitle;
    public View phonicsBackView;
    public TextView mPhonicsHelp;
    /**
     * This list is replaced on every transition. It is filled with the type-50 questions of
     * mQuestionIfList only when the transition is for index 0; otherwise it stays empty.
     */
    private List<QuestionInfo> mPhonicsSkillQuesitonList;

    @Override
    protected void addQuestionView(IQuestionView questionView, QuestionInfo questionInfo) {
        super.addQuestionView(questionView, questionInfo);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Injection and stub inflation come first, so that the title, back and help views exist
        // for the lookups below.
        EnUtils.injectViews(this.getClass(), this);
        vsPhonicsBg.inflate();
        vsPhonicsTitle.inflate();

        phonicsTitle = view.findViewById(R.id.tv_phonics_title);
        phonicsBackView = view.findViewById(R.id.iv_phonics_back);
        mPhonicsHelp = view.findViewById(R.id.tv_phonics_help);
        // The restyling after this call runs once the base setup is done, so it is applied on top
        // of whatever the base set.
        super.onViewCreatedImpl(view, savedInstanceState);
        rootLayout.setBackgroundResource(R.color.color_75bf74);
        playHomeworkTopView.setVisibility(View.GONE);

        phonicsBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The next button starts with the disabled-look background until a question view reports
        // through onNextBtnEnableChanged.
        mTvNextBtn.setBackgroundResource(R.drawable.phonics_unenable_btn);
        // 进度条
        rlProgressPanel.setBackgroundResource(R.color.transparent);
        dividerView.setBackgroundResource(R.color.transparent);
        mScoreBar.setRightColor(getResources().getColor(R.color.color_fadc58));
        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) dividerView.getLayoutParams();
        // The divider is pushed 49dp down from the top of its parent.
        dividerParams.setMargins(0, UIUtils.dip2px(49), 0, 0);


        ((LinearLayout) mllPlayCommonNext).setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTvNextBtn.getLayoutParams();
        // Weight 0 with a fixed 170dp width stops the button from stretching across the row, so
        // the centred gravity set above can take effect.
        layoutParams.weight = 0;
        layoutParams.width = UIUtils.dip2px(170);
        // 预先下载本地还没有的音频
        List<String> downloadList = new ArrayList<>();
        // Only guide audio URLs that are not yet cached are collected, so the download list is
        // empty when every URL is already cached.
        for (int i = 0; i < EnConstUtils.phonicsGuideAudioUrls.length; i++) {
            String url = EnConstUtils.phonicsGuideAudioUrls[i];
            if (!(EnAudioDownloadHelper.getInstance().isAudioCached(url))) {
                downloadList.add(url);
            }
        }
        EnAudioDownloadHelper.getInstance().downloadAudios(downloadList, null);
    }

    @Override
    protected View buildQuestionView(IQuestionView questionView, QuestionInfo questionInfo) {

        // Each branch casts questionView to the class that getQuestionView creates for the same
        // type, attaches the shared next-button listener, builds the view and sets the title.
        // Types 51 and 52 share one title. Each class uses a different build method name.
        if (questionInfo.questionType == 51) {
            EnPhonicsExerciseReadQuestionView exerciseReadQuestionView = (EnPhonicsExerciseReadQuestionView) questionView;
            exerciseReadQuestionView.setOnNextBtnEnableChangeListener(onNextBtnEnableChangeListener);
            View view = exerciseReadQuestionView.createView((EnQuestionInfo) questionInfo);
            phonicsTitle.setText(R.string.en_phonics_fun_ch);
            return view;
        } else if (questionInfo.questionType == 52) {
            EnPhonicsSortQuestionView sortQuestionView = (EnPhonicsSortQuestionView) questionView;
            sortQuestionView.setOnNextBtnEnableChangeListener(onNextBtnEnableChangeListener);
            View view = sortQuestionView.bindQuestion((EnQuestionInfo) questionInfo);
            phonicsTitle.setText(R.string.en_phonics_fun_ch);
            return view;
        } else if (questionInfo.questionType == 50) {
            EnPhonicsSkillQuestionView skillQuestionView = (EnPhonicsSkillQuestionView) questionView;
            skillQuestionView.setOnNextBtnEnableChangeListener(onNextBtnEnableChangeListener);
            View view = skillQuestionView.buildView((EnQuestionInfo) questionInfo);
            phonicsTitle.setText(R.string.en_phonics_skill_ch);
            return view;
        } else if (questionInfo.questionType == 53) {
            EnPhonicsWorldGameQuestionView gameQuestionView = (EnPhonicsWorldGameQuestionView) questionView;
            gameQuestionView.setOnNextBtnEnableChangeListener(onNextBtnEnableChangeListener);
            View view = gameQuestionView.getView((EnQuestionInfo) questionInfo);
            phonicsTitle.setText(R.string.en_phonics_word_games_ch);
            return view;
        }
        // Any other type returns null. getQuestionView hands such types to the base class.
        return null;
    }


    /**
     * One listener instance is shared by all four question view classes. Enabling shows the title
     * and the button and swaps the background to match the enabled state, so the look and the
     * clickability always change together.
     */
    private OnNextBtnEnableChangeListener onNextBtnEnableChangeListener = new OnNextBtnEnableChangeListener() {
        @Override
        public void onNextBtnEnableChanged(boolean enable) {
            //展示底边栏
            phonicsTitle.setVisibility(View.VISIBLE);
            mTvNextBtn.setVisibility(View.VISIBLE);
            //改变下一题是否可以点击状态
            mTvNextBtn.setEnabled(enable);
            mTvNextBtn.setBackgroundResource(enable ? R.drawable.phonics_btn : R.drawable.phonics_unenable_btn);
        }

        @Override
        public void onNextBtnReset() {
            //隐藏下一题按钮和标题
            mTvNextBtn.setVisibility(View.INVISIBLE);
            // INVISIBLE, rather than GONE, keeps the space of the button and the title, so the
            // layout does not shift when they come back.
            phonicsTitle.setVisibility(View.INVISIBLE);

        }
    };

    @Override
    protected IQuestionView getQuestionView(QuestionInfo questionInfo) {
        // These cases must stay in step with buildQuestionView, which casts the view back to the
        // class chosen here for the same type.
        switch (questionInfo.questionType) {
            case 50:
                return new EnPhonicsSkillQuestionView(getContext());
            case 51:
                return new EnPhonicsExerciseReadQuestionView(getContext());
            case 52:
                return new EnPhonicsSortQuestionView(getContext());
            case 53:
                return new EnPhonicsWorldGameQuestionView(getContext());
            default:
                return super.getQuestionView(questionInfo);

        }
    }


    @Override
    protected void showQuestion(final int index) {
        // A transition is shown at index 0 and whenever the type changes. Types 51 and 52 count as
        // the same group. For example, 51 then 52 goes straight to the question, while 52 then 53
        // shows a transition first.
        boolean isNeedSwitch = true;
        boolean playGuideFlag = true;
        EnQuestionInfo enQuestionInfo = (EnQuestionInfo) getQuestionIf(index);
        if (index > 0) {
            EnQuestionInfo dataFragmentInfo = (EnQuestionInfo) getQuestionIf(index - 1);
            if (dataFragmentInfo.questionType == enQuestionInfo.questionType
                    || (dataFragmentInfo.questionType == 51 && enQuestionInfo.questionType == 52)
                    || (dataFragmentInfo.questionType == 52 && enQuestionInfo.questionType == 51)) {
                // 同类题目之间切换时不显示转场
                isNeedSwitch = false;
            } else {
                isNeedSwitch = true;
            }
            // At index 0 there is no previous question, so playGuideFlag stays true.
            playGuideFlag = judgePlayGuide(dataFragmentInfo, enQuestionInfo);
        } else {
            isNeedSwitch = true;
        }
        if (enQuestionInfo.phonicsInfo != null) {
            // The guide flag is carried to the question through phonicsInfo.hasItemList. It is
            // skipped when phonicsInfo is null.
            enQuestionInfo.phonicsInfo.hasItemList = playGuideFlag;
        }
        if (isNeedSwitch) {
            // When no transition is needed, the base class shows the question at once.
            showTransition(enQuestionInfo, index);
        } else {
            super.showQuestion(index);
        }
    }


    /**
     * Returns false only when both questions share a type and, for type 53, their choice lists are
     * the same size. For example, 50 then 50 gives false, 53 with 4 choices then 53 with 3 choices
     * gives true, and 51 then 52 gives true. Both choice lists are read only for two consecutive
     * type-53 questions.
     */
    private boolean judgePlayGuide(EnQuestionInfo preInfo, EnQuestionInfo currentInfo) {
        List<EnQuestionInfo.PhonicsChoiceInfo> preChoiceInfos = preInfo.choiceList;
        List<EnQuestionInfo.PhonicsChoiceInfo> currentChoiceInfos = currentInfo.choiceList;
        return !(preInfo.questionType == currentInfo.questionType
                && (currentInfo.questionType != 53 || preChoiceInfos.size() == currentChoiceInfos.size()));
    }


    @Override
    protected JSONObject buildSubmitData(QuestionInfo questionInfo, String userAnswer,
                                         String result, long costTime, boolean isRight) {
        //题型50无论对错都按正确提交
        if (questionInfo.questionType == 50) {
            // Only isRight is overridden; the answer, result and time are passed through
            // unchanged.
            isRight = true;
        }

        return super.buildSubmitData(questionInfo, userAnswer, result, costTime, isRight);
    }

    @Override
    protected void updateSingelScoreBar(int index, boolean resultRight) {
        // The slot for index on the score bar is marked first, then the matching right or wrong
        // sound is played.
        mScoreBar.setResult(index, resultRight);
        String url;
        if (resultRight) {
            url = "https://audio.example/ss/enAudio/phonics_right_audio.mp3";
        } else {
            url = "https://audio.example/ss/enAudio/phonics_wrong_audio.mp3";
        }
        playVoice(url);
    }


    private void playVoice(String url) {
        // A null or empty URL plays nothing. A cached file is played from its local path from
        // FileUtils.getCacheFilePath; otherwise the Song gets the flag true and an empty path.
        if (!TextUtils.isEmpty(url)) {
            Song song = null;
            if (EnAudioDownloadHelper.getInstance().isAudioCached(url)) {
                LogUtil.d("StatusCode", "AudioExist in local file");
                song = new Song(false, url, FileUtils.getCacheFilePath(url));
            } else {
                song = new Song(true, url, "");
            }
            // Any exception from play is printed and swallowed, so a failing sound does not
            // interrupt scoring.
            try {
                mPlayerBusService.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void playAnswerHint(boolean isRight, QuestionInfo questionInfo) {
        //phonics不需要提示语
        return;
    }


    @Override
    protected void updateLevel(QuestionInfo questionInfo) {
        super.updateLevel(questionInfo);
    }

    @Override
    protected boolean isCustmoziedView(QuestionInfo questionInfo) {
        // Every question is reported as customised, whatever its type.
        return true;
    }

    //显示转场页，结束后进入技能目录或题目
    private void showTransition(final EnQuestionInfo enQuestionInfo, final int index) {

        mPhonicsSkillQuesitonList = new ArrayList<>();
        // Only the first transition collects the skill list, because only that transition leads to
        // the catalogue.
        if (index == 0) {
            for (QuestionInfo questionInfo : mQuestionIfList) {
                if (questionInfo.questionType == 50) {
                    mPhonicsSkillQuesitonList.add(questionInfo);
                }
            }

        }

        EnPhonicsTransitionFragment fragment = BaseUIFragment.newFragment(getActivity(),
                EnPhonicsTransitionFragment.class);
        Bundle bundle = new Bundle();
        // The transition screen receives the type of the question it introduces.
        bundle.putInt("bundle_args_transition_type", enQuestionInfo.questionType);
        fragment.setArguments(bundle);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        fragment.setOnFragmentFinshListener(new EnPhonicsTransitionFragment.OnFragmentFinishListener() {
            @Override
            public void onFinished() {
                //index == 0表示第一道题，需要先进行技能目录展示，技能目录结束后进入第一道题
                if (index == 0) {
                    showCatelogue(mPhonicsSkillQuesitonList);
                } else {
                    // The call goes to the base showQuestion, bypassing this class's override, so
                    // the transition is not shown a second time for the same index.
                    EnPhonicsPlayFragment.super.showQuestion(index);
                }
            }
        });
        showFragment(fragment);
    }

    public void showCatelogue(List<QuestionInfo> list) {
        EnPhonicsSkillCatalogueFragment fragment = BaseUIFragment.newFragment(getActivity(),
                EnPhonicsSkillCatalogueFragment.class);
        Bundle bundle = new Bundle();
        // The cast works because showTransition passes the ArrayList it built.
        bundle.putSerializable("bundle_args_phonics_skill_list", (Serializable) list);
        fragment.setArguments(bundle);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        fragment.setFinishListener(new EnPhonicsSkillCatalogueFragment.OnFragmentFinishListener() {
            @Override
            public void onExit() {
                // Leaving the catalogue exits the whole session through this class's doExit.
                doExit();
            }

            @Override
            public void onStudyStart() {
                // The study starts at question 0 through the base showQuestion, skipping this
                // class's override so the transition does not run again.
                EnPhonicsPlayFragment.super.showQuestion(0);
            }
        });
        showFragment(fragment);
    }

    @Override
    public void doExit() {
        // After the base exit, an event is logged and the current question view is released if one
        // exists.
        super.doExit();
        BoxLogUtils.logEventWithParams("8204", null, false);
        if (mCurrentQuestionView != null) {
            mCurrentQuestionView.release();
        }
    }

    @Override
    protected void showVoiceHelp() {
        // The help button is made visible and gets its click handler each time this method runs.
        mPhonicsHelp.setVisibility(View.VISIBLE);
        mPhonicsHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLogUtils.logEventWithParams("dya04", null, false);
                // The timer is paused while the help page is open and resumed only when that web
                // scene reports it has closed.
                pauseTimer();
                Bundle bundle = new Bundle();
                bundle.putString("weburl", EnOnlineServices.getWebApiUrl("/student/static-web/english-answer-skill.html"));
                getUIFragmentHelper().openWebFragment(bundle, null, null, new EnUIFragmentHelper.SceneCloseListener() {
                    @Override
                    public void onSceneClosed(BaseObject object) {
                        resumeTimer();
                    }
                });
            }
        });
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // After the base pause, the current view's audio is stopped or paused with the method its
        // class provides. Other view types and a null view are left alone.
        if (mCurrentQuestionView != null && mCurrentQuestionView instanceof EnPhonicsSkillQuestionView) {
            ((EnPhonicsSkillQuestionView) mCurrentQuestionView).resetPlayback();
        } else if (mCurrentQuestionView != null && mCurrentQuestionView instanceof EnPhonicsWorldGameQuestionView) {
            ((EnPhonicsWorldGameQuestionView) mCurrentQuestionView).pauseVoice();
        } else if (mCurrentQuestionView != null && mCurrentQuestionView instanceof EnPhonicsSortQuestionView) {
            ((EnPhonicsSortQuestionView) mCurrentQuestionView).stopAudio();
        } else if (mCurrentQuestionView != null && mCurrentQuestionView instanceof EnPhonicsExerciseReadQuestionView) {
            ((EnPhonicsExerciseReadQuestionView) mCurrentQuestionView).stopAudio();
        }
    }
}

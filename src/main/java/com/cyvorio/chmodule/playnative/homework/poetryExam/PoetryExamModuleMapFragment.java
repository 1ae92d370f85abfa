/*
 * Shows a six-slot map of poem study modules and opens them in one of two modes. When
 * "intent_exam_type" is "C", action 2 loads a challenge list, showModuleMap binds each challenge
 * to a slot by sortIndex, and tapping an open slot starts that challenge through
 * startModuleChallenge. Otherwise action 1 loads the homework's questions, showPoemModules locks
 * slots after the module of the first unanswered question using locally saved answers, and taps go
 * to OnExamModuleListener. After a challenge closes, a PoetryExamResultFragment is shown, and its
 * callback can start another challenge or close this screen.
 */
package com.cyvorio.chmodule.playnative.homework.poetryExam;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.base.ChUIFragmentHelper;
import com.cyvorio.chmodule.base.bean.OnlinePoetryModuleMapInfo;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.chmodule.widgets.PoetryModuleItemView;
import com.cyvorio.rc.commons.bean.OnlinePoemReadInfo;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreAnswerInfo;
import com.cyvorio.rc.commons.bean.RestoreHomeworkInfo;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.services.restore.QuestionRestoreService;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.List;

public class PoetryExamModuleMapFragment extends ChBaseUIFragment {
    /**
     * Homework id from the arguments; used in the question-list URL and, joined with the current
     * user id, as the key of the locally saved answers.
     */
    private String homeworkId;
    private String matchId;
    private String examType;
    /**
     * Goes into the challenge-list URL and into level play, and grows by one after the last
     * challenge of the map is passed, so the following reload requests the list for the new
     * number.
     */
    private int challengeNo;
    private TextView poetryTitleTv;
    private PoetryModuleItemView infoItem, backgroundItem, readItem, reciteItem, expansionItem, exerciseItem;
    /**
     * Receives taps in non-"C" mode and a notice after each challenge result; with no listener
     * set, taps on unlocked slots do nothing in either mode.
     */
    private OnExamModuleListener examModuleListener;
    private OnlinePoetryModuleMapInfo moduleMapInfo;
    private OnlinePoemReadInfo poemReadInfo;
    private OnlineQuestionInfo questionInfo;
    /**
     * Index given to the latest startModuleChallenge call; the close callback and sceneListener
     * compare it with the challenge count to tell the final challenge from the others.
     */
    private int moduleIndex;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        homeworkId = getArguments().getString("bundle_args_homeworkId");
        examType = getArguments().getString("intent_exam_type");
        matchId = getArguments().getString("matchId");
        challengeNo = getArguments().getInt("intent_challenge_no");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_poetry_exam_module_map, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("诗词大会");
        poetryTitleTv = (TextView) view.findViewById(R.id.map_poetry_title);
        infoItem = (PoetryModuleItemView) view.findViewById(R.id.module_item_info);
        backgroundItem = (PoetryModuleItemView) view.findViewById(R.id.module_item_background);
        readItem = (PoetryModuleItemView) view.findViewById(R.id.module_item_read);
        reciteItem = (PoetryModuleItemView) view.findViewById(R.id.module_item_recite);
        expansionItem = (PoetryModuleItemView) view.findViewById(R.id.module_item_expansion);
        exerciseItem = (PoetryModuleItemView) view.findViewById(R.id.module_item_exercise);

        infoItem.setOnClickListener(moduleClickListener);
        backgroundItem.setOnClickListener(moduleClickListener);
        readItem.setOnClickListener(moduleClickListener);
        reciteItem.setOnClickListener(moduleClickListener);
        expansionItem.setOnClickListener(moduleClickListener);
        exerciseItem.setOnClickListener(moduleClickListener);


        // "C" selects the challenge-map mode (action 2); any other value, null included, loads the
        // question list (action 1).
        if (TextUtils.equals("C", examType)) {
            loadData(2, 1);
        } else {
            loadData(1, 1);
        }
    }

    View.OnClickListener moduleClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (v instanceof PoetryModuleItemView) {
                PoetryModuleItemView itemView = (PoetryModuleItemView) v;
                // The finished state is tested before the unlocked state, so a slot reporting both
                // takes the first branch; slots that are neither show the last toast.
                if (itemView.isFinished()) {
                    ToastUtils.showShortToast(getActivity(), "该关卡尚未开启");
                } else if (itemView.isUnlocked()) {
                    if (examModuleListener != null) {
                        // In "C" mode the slot's stored homework id and level number start a
                        // challenge directly; in the other mode the choice is left to the
                        // listener.
                        if (TextUtils.equals("C", examType)) {
                            startModuleChallenge(itemView.getHomeworkId(), itemView.getLevelNo());
                        } else {
                            examModuleListener.onModuleClick();
                        }
                    }
                } else {
                    ToastUtils.showShortToast(getActivity(), "该关卡已完成");
                }
            }
        }
    };

    private void showPoemModules()
    {
        // Needed because setVisibleToUser can call this before the question list arrives, and in
        // "C" mode poemReadInfo is never set.
        if (poemReadInfo == null) {
            return;
        }
        poetryTitleTv.setText(poemReadInfo.title);
        if (poemReadInfo.modules == null) {
            return;
        }
        int currentModuleType = getCurrentModuleType();
        for (int i = 0; i < poemReadInfo.modules.size(); i++) {
            OnlinePoemReadInfo.PoemModule module = poemReadInfo.modules.get(i);
            // With a current type of 3, types 1 and 2 are neither locked nor finished, type 3 is
            // marked finished and types 4 to 6 are locked; types outside 1 to 6 are skipped by the
            // switch.
            boolean isLock = module.type > currentModuleType;
            boolean isFinish = currentModuleType == module.type;
            switch (module.type) {
                case 1:
                    infoItem.bindData(module.title, R.drawable.icon_poetry_info, R.drawable.icon_poetry_info_s, isLock, isFinish);
                    break;
                case 2:
                    backgroundItem.bindData(module.title, R.drawable.icon_poetry_background, R.drawable.icon_poetry_background_s, isLock, isFinish);
                    break;
                case 3:
                    readItem.bindData(module.title, R.drawable.icon_poetry_read, R.drawable.icon_poetry_read_s, isLock, isFinish);
                    break;
                case 4:
                    reciteItem.bindData(module.title, R.drawable.icon_poetry_recite, R.drawable.icon_poetry_recite_s, isLock, isFinish);
                    break;
                case 5:
                    expansionItem.bindData(module.title, R.drawable.icon_poetry_expansion, R.drawable.icon_poetry_expansion_s, isLock, isFinish);
                    break;
                case 6:
                    exerciseItem.bindData(module.title, R.drawable.icon_poetry_exerceise, R.drawable.icon_poetry_exerceise_s, isLock, isFinish);
                    break;
            }
        }
    }

    // 根据本地保存的已答题数确定当前所在模块
    private int getCurrentModuleType() {
        // Answers are counted under the "submitHomework" key with homeworkId plus user id. No
        // saved answers gives type 1, as many answers as questions gives the last module's type,
        // and otherwise the question at index questionSize, the first unanswered one, decides. For
        // example, 5 saved answers out of 12 questions inspects questions.get(5).
        QuestionRestoreService service = (QuestionRestoreService) getActivity().getSystemService("com.cyvorio.rc.service_questionRestore");
        RestoreHomeworkInfo restoreHomeworkInfo = service.getRestoreInfo("submitHomework", homeworkId + Utils.getCurrentUserId());
        List<RestoreAnswerInfo> restoreAnswerInfo = null;
        int questionSize = 0;
        if (restoreHomeworkInfo != null) {
            restoreAnswerInfo = restoreHomeworkInfo.answerList;
            if (restoreAnswerInfo != null) {
                questionSize = restoreAnswerInfo.size();
            }
        }

        if (questionSize == 0) {
            return 1;
        }
        // questionInfo is non-null here whenever poemReadInfo is, because onGet sets both
        // together.
        if (questionSize == questionInfo.questions.size()) {
            return poemReadInfo.modules.get(poemReadInfo.modules.size() - 1).type;
        }

        int moduleType = 1;
        QuestionInfo questionInfo = this.questionInfo.questions.get(questionSize);
        // Type 67 questions carry their own poemModule; other questions use the module whose list
        // contains them, and type 1 is kept when none does. The local questionInfo shadows the
        // field, hence this.questionInfo above.
        if (questionInfo.questionType == 67) {
            moduleType = questionInfo.poemModule.type;
        } else {
            for (int i = 0; i < poemReadInfo.modules.size(); i++) {
                OnlinePoemReadInfo.PoemModule module = poemReadInfo.modules.get(i);
                if (module.questions.contains(questionInfo)) {
                    moduleType = module.type;
                    break;
                }
            }
        }
        return moduleType;
    }

    private void showModuleMap(OnlinePoetryModuleMapInfo moduleMap) {
        // An empty challenge list leaves the slots as laid out.
        if (moduleMap == null || moduleMap.challenges.size() <= 0) {
            return;
        }
        poetryTitleTv.setText(moduleMap.poetryName);
        for (int i = 0; i < moduleMap.challenges.size(); i++) {
            OnlinePoetryModuleMapInfo.ModuleChallenge challenge = moduleMap.challenges.get(i);
            String title = challenge.challengeName;
            boolean unitLock = !challenge.open;
            // Locking follows open alone, and a starCount of -1 alone marks the slot finished, so
            // a slot can be both.
            boolean unitFinish = challenge.starCount == -1;
            switch (challenge.sortIndex) {
                case 1:
                    infoItem.bindData(title, R.drawable.icon_poetry_info, R.drawable.icon_poetry_info_s, unitLock, unitFinish);
                    // Stores the challenge's homework id and number on the slot so the click
                    // listener can read them back.
                    infoItem.setHomework(challenge.homeworkId, challenge.challengeNo);
                    break;
                case 2:
                    backgroundItem.bindData(title, R.drawable.icon_poetry_background, R.drawable.icon_poetry_background_s, unitLock, unitFinish);
                    backgroundItem.setHomework(challenge.homeworkId, challenge.challengeNo);
                    break;
                case 3:
                    readItem.bindData(title, R.drawable.icon_poetry_read, R.drawable.icon_poetry_read_s, unitLock, unitFinish);
                    readItem.setHomework(challenge.homeworkId, challenge.challengeNo);
                    break;
                case 4:
                    reciteItem.bindData(title, R.drawable.icon_poetry_recite, R.drawable.icon_poetry_recite_s, unitLock, unitFinish);
                    reciteItem.setHomework(challenge.homeworkId, challenge.challengeNo);
                    break;
                case 5:
                    expansionItem.bindData(title, R.drawable.icon_poetry_expansion, R.drawable.icon_poetry_expansion_s, unitLock, unitFinish);
                    expansionItem.setHomework(challenge.homeworkId, challenge.challengeNo);
                    break;
                case 6:
                    exerciseItem.bindData(title, R.drawable.icon_poetry_exerceise, R.drawable.icon_poetry_exerceise_s, unitLock, unitFinish);
                    exerciseItem.setHomework(challenge.homeworkId, challenge.challengeNo);
                    break;
            }
        }
    }

    private void startModuleChallenge(String questionId, final int index) {
        // Kept in a field because sceneListener is created once and needs the index of the most
        // recent challenge.
        moduleIndex = index;
        // Opens level play with the fixed question type "1007", the same code later put into the
        // result fragment's arguments.
        getUIFragmentHelper().openLevelPlay(questionId, "", 1, "params_from_homework", "1007", challengeNo, new ChUIFragmentHelper.SceneCloseListener() {
            @Override
            public void onSceneClosed(BaseObject result) {
                // Closing with no result, or with a result that is not ThroughResultInfo, leaves
                // this screen unchanged.
                if (result == null) {
                    return;
                }
                if (result instanceof ThroughResultInfo) {

                    if (examModuleListener != null) {
                        examModuleListener.onModuleFinished();
                    }

                    // Passing the final challenge, whose index equals the count, with a
                    // resultStatus other than -1 raises challengeNo before the reload. For six
                    // challenges, finishing index 6 with status 1 moves challengeNo from 2 to 3,
                    // and that new number goes into the reload and into "challenge_no".
                    if (moduleIndex == moduleMapInfo.challenges.size() && ((ThroughResultInfo)result).resultStatus != -1) {
                        challengeNo ++;
                    }
                    loadData(2, 2);

                    // This fragment's own argument bundle is reused and extended, so these keys
                    // also remain on this fragment's arguments.
                    Bundle bundle = getArguments();
                    bundle.putSerializable("submit_result", (ThroughResultInfo) result);
                    bundle.putInt("challenge_no", challengeNo);
                    // False only for the final challenge.
                    bundle.putBoolean("is_module_challenge", index != moduleMapInfo.challenges.size());
                    bundle.putString("intent_exam_type", examType);
                    bundle.putString("homework_question_type", "1007");
                    bundle.putInt("module_type", index);
                    PoetryExamResultFragment resultFragment = BaseUIFragment.newFragment(getActivity(), PoetryExamResultFragment.class);
                    resultFragment.setArguments(bundle);
                    // Lets the result screen call back into sceneListener.
                    resultFragment.sceneListener = sceneListener;
                    showFragment(resultFragment);
                }
            }
        });
    }

    private PoetryExamResultFragment.OpenSceneListener sceneListener = new PoetryExamResultFragment.OpenSceneListener() {
        @Override
        public void onSceneResult(String result) {
            // After the final challenge, a result of "-1" closes this screen and any other result
            // keeps it open. After an earlier one, challenges.get(moduleIndex) is zero-based, so
            // index 2 picks the third entry, and that entry's challengeNo becomes the new index.
            if (moduleIndex == moduleMapInfo.challenges.size()) {
                if ("-1".equals(result)) {
                    finish();
                }
            } else {
                OnlinePoetryModuleMapInfo.ModuleChallenge challenge = moduleMapInfo.challenges.get(moduleIndex);
                startModuleChallenge(challenge.homeworkId, challenge.challengeNo);
            }
        }
    };

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Each time the fragment becomes visible, the saved answers are read again, so the locks
        // reflect questions answered in the meantime.
        if (isVisibleToUser) {
            showPoemModules();
        }
    }

    @Override
    public BaseObject onProcess(int action, int itemId, Object... objects) {
        super.onProcess(action, itemId, objects);
        // Action 1 fetches the homework's question list and action 2 the challenge list for
        // matchId and the current challengeNo; other actions return null.
        if(action == 1){
            String url = ChOnlineServices.getMatchQuestionListUrl(homeworkId, "1");
            return new DataAcquirer<OnlineQuestionInfo>().get(url, new OnlineQuestionInfo());
        }else if (action == 2) {
            String url = ChOnlineServices.getPoetryChallengeListUrl(matchId, challengeNo + "");
            return new DataAcquirer<OnlinePoetryModuleMapInfo>().get(url, new OnlinePoetryModuleMapInfo());
        }
        return null;
    }

    @Override
    public void onGet(int action, int itemId, BaseObject result, Object... objects) {
        super.onGet(action, itemId, result, objects);
        if (action == 1) {
            OnlineQuestionInfo onlineQuestionInfo = (OnlineQuestionInfo) result;
            poemReadInfo = onlineQuestionInfo.poemReadInfo;
            questionInfo =  onlineQuestionInfo;
            showPoemModules();
        } else if (action == 2) {
            // Kept so the close callback and sceneListener can compare indexes with the challenge
            // count; each reload after a challenge replaces it.
            moduleMapInfo = (OnlinePoetryModuleMapInfo) result;
            showModuleMap(moduleMapInfo);
        }
    }

    public void setOnExamModuleListener(OnExamModuleListener listener) {
        examModuleListener = listener;
    }

    /**
     * onModuleClick handles taps on unlocked slots outside "C" mode; onModuleFinished is called
     * each time a challenge closes with a ThroughResultInfo result.
     */
    public interface OnExamModuleListener {
        void onModuleClick();
        void onModuleFinished();
    }
}

/*
 * Runs an interactive lesson in landscape: a sequence of cells grouped under notes, where each
 * cell is a video, a question, or a video followed by a question. The mode chosen at creation
 * selects the data source. Playback walks a fixed cell list passed in the arguments. The other
 * modes ask AIHomeworkService for the current and next cell under a cache key, record each
 * submitted cell in the restore info, and post the recorded answers when the last note ends.
 * Display state, the per-cell countdown and the pause-aware timers are shared between the show,
 * submit and move methods, all driven through one main-looper handler.
 */
package com.cyvorio.rc.commons.ai;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.ai.bean.AIRestoreHomeworkInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAICellInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAIHomeworkInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAIHomeworkResultInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAINoteInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAIQuestionInfo;
import com.cyvorio.rc.commons.ai.services.AIHomeworkService;
import com.cyvorio.rc.commons.ai.view.AIVideoPlayerDelegate;
import com.cyvorio.rc.commons.ai.view.AIVideoPlayerView;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.dialog.LandCommonDialog;
import com.cyvorio.rc.commons.player.keyboard.ArrangeKeyboardView;
import com.cyvorio.rc.commons.player.keyboard.ChoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.KeyBoardFactory;
import com.cyvorio.rc.commons.player.question.ArrangeQuestionView;
import com.cyvorio.rc.commons.player.question.BasicQuestionView;
import com.cyvorio.rc.commons.player.question.ChoiceQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.player.utils.PlayListener;
import com.cyvorio.rc.commons.player.utils.ViewUtil;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.widgets.ScoreInfoBar;
import com.cyvorio.rc.commons.widgets.ScoreProgressBar;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.QuestionUtils;
import com.cyvorio.rc.commons.xutils.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AI 课堂
 */
public class PlayAiNativeFragment extends BaseUIFragment<CommonUIFragmentHelper> implements View.OnClickListener{

    /**
     * 答题区域父布局
     */
    private RelativeLayout noneLayout;

    /**
     * 键盘父布局
     */
    private RelativeLayout keyboardContainer;

    /**
     * 讲义页
     */
    private RelativeLayout notePage;

    /**
     * 讲义页图片
     */
    private ImageView noteImage;

    /**
     * 讲义页标题
     */
    private TextView noteName;

    /**
     * 讲义页描述
     */
    private TextView noteDesc;

    /**
     * 讲义页开始学习按钮
     */
    private TextView noteStart;

    /**
     * 讲义页时间
     */
    private TextView noteTime;

    /**
     * 结果图片
     */
    private ImageView resultImage;

    /**
     * 结果布局
     */
    private View resultLayout;

    /**
     * 键盘遮罩
     */
    private View keyboardCover;

    /**
     * 视频播放代理
     */
    private AIVideoPlayerDelegate videoDelegate;

    /**
     * 当前题目的questionView
     */
    private IQuestionView questionView;

    /**
     * 课堂进度服务
     */
    @SystemService("com.cyvorio.rc.service_aiHomeworkRestore")
    private AIHomeworkService homeworkService;

    /**
     * Which screen is up: 1 while a video shows, 2 while a question shows, 3 while the note page
     * shows; submitAnswer only grades in state 2 and scheduleNext only delays after state 2.
     */
    private int displayState;

    /**
     * Time already spent on the restored cell minus startTime; adjustStartTime subtracts it from
     * cellStartTime so a resumed cell keeps counting from where it stopped.
     */
    private long timeOffset;

    /**
     * 当前键盘
     */
    protected IKeyBoardView keyboardView;

    /**
     * 播放音频的服务
     */
    @SystemService("srv_bg_audio_graded")
    protected AudioServiceGraded audioService;

    /**
     * Added to totalTime on exit and subtracted when computing timeOffset; it is only read here
     * and keeps its value of 0 unless set from outside.
     */
    protected long startTime;

    /**
     * Clock reading (elapsedRealtime) at which the current cell started; submitAnswer measures
     * spendTime from it and then moves it to the submit time.
     */
    protected long cellStartTime;

    /**
     * Receives the outcome callbacks; every notify method does nothing while it is null.
     */
    protected PlayListener playListener;

    //nodeId
    private String nodeId;

    //question的相关key
    private String cacheKey;

    //当前cell和note信息
    private OnlineAICellInfo currentCell;

    /**
     * Note that owns currentCell; moveToNextNote advances it through noteInfos and the service
     * uses it to find the next cell and the countdown.
     */
    private OnlineAINoteInfo currentNote;

    /**
     * Position in cellInfos, used only in playback mode, where it runs from 0 to cellInfos.size()
     * - 1.
     */
    private int cellIndex;

    /**
     * Playback-only bar with one slot per cell, marked right or wrong as each cell is shown.
     */
    private ScoreInfoBar scoreInfoBar;

    /**
     * Playback-only bar whose maximum is set to the number of cells.
     */
    private ScoreProgressBar progressBar;

    /**
     * videoplayer
     */
    private AIVideoPlayerView videoPlayer;

    /**
     * Holds the playback progress bars; hidden in every other mode.
     */
    private RelativeLayout progressLayout;

    /**
     * 题目布局和倒计时时间
     */
    private View questionLayout;

    /**
     * Shows the remaining seconds of the question countdown as minutes and seconds; hidden when
     * the cell has no countdown.
     */
    private TextView countdownText;

    /**
     * Style handed to the choice and basic question views when they are created.
     */
    protected CoreTextBlockBuilder.ParagraphStyle paragraphStyle = CoreTextBlockBuilder.ParagraphStyle.EDIT_DEFAULT;

    /**
     * 课堂信息
     */
    private OnlineAIHomeworkInfo questionInfo = null;

    /**
     * Saved progress of this session under cacheKey: the recorded cells, the current note and cell
     * ids and the total time, written to disk through message 0x3.
     */
    private AIRestoreHomeworkInfo restoreInfo = null;

    /**
     * Notes of the lesson in order; set to null only when the service returns none, which also
     * makes finish() skip the exit dialog.
     */
    private List<OnlineAINoteInfo> noteInfos = new ArrayList<>();

    /**
     * Cells supplied in the arguments for playback mode; a non-empty list is what selects that
     * mode.
     */
    private List<OnlineAICellInfo> cellInfos = new ArrayList<>();

    //当前键盘
    protected int keyboardType = 7;

    //当前是否显示了讲义页
    private boolean noteShown = false;
    //handler
    protected Handler handler = null;
    //用户答题起始时间
    protected long pageStartTime = SystemClock.elapsedRealtime();

    /**
     * Clock reading when pauseTimer started the current pause, or -1 while no pause is running.
     */
    private long pauseStartTs = -1;

    /**
     * Sum of all pauses in the session; never reset, so getElapsedTime subtracts every pause since
     * the page opened.
     */
    private long totalPauseDuration = 0;

    /**
     * Pauses that fall within the current cell; subtracted from the cell's spendTime and reset to
     * 0 by clearPauseTimer after each submit.
     */
    protected long pauseDuration = 0;

    /**
     * Makes pauseTimer ignore repeated calls so a second call cannot overwrite the start of a
     * running pause.
     */
    private boolean paused = false;

    //倒计时
    private int countdown = 100;

    /**
     * Defaults to DO_PLAY; onCreateImpl may replace it with DO_PLAY_BACK or DO_REPLAY, so setMode
     * is only kept for other modes such as DO_PREVIEW.
     */
    private AIHomeworkService.AIMode mode = AIHomeworkService.AIMode.DO_PLAY;

    /**
     * Forwards each key press to the current question view; the second argument is true except for
     * the keyboard types listed in isSpecialKeyboard.
     */
    protected IKeyBoardView.KeyDownListener keyDownListener = new IKeyBoardView.KeyDownListener() {

        @Override
        public void onKeyDown(String input) {
            // Playback only shows stored answers, so input is dropped here as well as blocked by
            // the keyboard cover.
            if (mode == AIHomeworkService.AIMode.DO_PLAY_BACK) {
                return;
            }
            if(questionView != null){
                boolean isSpecial = isSpecialKeyboard();
                questionView.onKeyDown(input, !isSpecial);
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The question info is needed in every mode except playback, which reads question data
        // from each cell instead.
        questionInfo = (OnlineAIHomeworkInfo) getArguments().getSerializable("bundle_args_question_info");
        nodeId = getArguments().getString("bundle_args_nodeId");
        cellInfos = (ArrayList<OnlineAICellInfo>) getArguments().getSerializable("bundle_args_cellInfos");
        // A non-empty cell list wins over nodeId; with neither, the mode keeps its default or the
        // value given through setMode.
        if(cellInfos != null && cellInfos.size() > 0){
            mode = AIHomeworkService.AIMode.DO_PLAY_BACK;
        }else if(!TextUtils.isEmpty(nodeId)){
            mode = AIHomeworkService.AIMode.DO_REPLAY;
        }
        AppPreferences.setValue("ai_video_download_tip", false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The orientation is set back to portrait in onDestroyImpl.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return View.inflate(getActivity(), R.layout.layout_play_ai_l, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Every timer, countdown and save message goes through this main-looper handler; it must
        // exist before loadHomework, which starts the tick at once.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMessage2(msg);
            }
        };

        // The views must be bound before the video delegate is made, because the delegate takes
        // videoPlayer.
        bindViews(view);

        videoDelegate = new AIVideoPlayerDelegate(getActivity(),videoPlayer);
        videoPlayer.setVideoPlayerDelegate(videoDelegate);
        videoPlayer.setAiMode(mode);
        if (mode == AIHomeworkService.AIMode.DO_PLAY_BACK) {
            initPlayBack();
        } else {
            if (mode == AIHomeworkService.AIMode.DO_PLAY || mode == AIHomeworkService.AIMode.DO_PREVIEW) {
                // The cache key joins homeworkId and the user id, with nodeId between them in
                // replay mode; for example homework "h1", node "n2" and user "u3" give "h1n2u3",
                // so each node of a replay is saved on its own.
                cacheKey = questionInfo.homeworkId + Utils.getCurrentUserId();
            } else {
                cacheKey = questionInfo.homeworkId + nodeId + Utils.getCurrentUserId();
            }
            loadHomework();
        }
    }

    /**
     * Looks up every view the fragment uses and sets the mode-dependent parts; it reads mode, so
     * the mode must be final before the view is created.
     */
    private void bindViews(View view){
        scoreInfoBar = (ScoreInfoBar) view.findViewById(R.id.sib_play_homework_progress);
        progressBar = view.findViewById(R.id.spb_play_homework_progress);

        videoPlayer = view.findViewById(R.id.videoplayer);
        progressLayout = view.findViewById(R.id.rl_play_homework_progress);
        questionLayout = view.findViewById(R.id.ll_question_layout);
        countdownText = view.findViewById(R.id.tv_question_countdown);

        noneLayout = view.findViewById(R.id.rl_play_common_question_none);
        keyboardContainer = view.findViewById(R.id.rl_play_common_keyboard);
        notePage = view.findViewById(R.id.rl_ai_play_note_page);
        noteImage = view.findViewById(R.id.iv_note_image);
        noteName = view.findViewById(R.id.tv_note_name);
        noteDesc = view.findViewById(R.id.tv_note_desc);
        noteStart = view.findViewById(R.id.tv_note_start);
        noteTime = view.findViewById(R.id.tv_note_time);
        resultImage = view.findViewById(R.id.iv_play_homework_result);
        resultLayout = view.findViewById(R.id.rl_play_homework_result);
        keyboardCover = view.findViewById(R.id.keyboard_cover);

        // In playback the keyboard cover takes every tap through an empty listener so the keyboard
        // below cannot be used.
        if (mode == AIHomeworkService.AIMode.DO_PLAY_BACK) {
            progressLayout.setVisibility(View.VISIBLE);
            keyboardCover.setVisibility(View.VISIBLE);
            keyboardCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //拦截键盘点击事件
                }
            });
            TextView nextText = view.findViewById(R.id.tv_play_common_next);
            nextText.setText("下一步");
        } else {
            progressLayout.setVisibility(View.GONE);
        }

        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_play_common_next).setOnClickListener(this);
    }

    /**
     * Starts playback at the first cell; cellInfos is known to be non-empty because that is what
     * chose playback mode.
     */
    private void initPlayBack(){
        cellIndex = 0;
        currentCell = cellInfos.get(cellIndex);
        scoreInfoBar.setMaxValue(cellInfos.size());
        progressBar.setProgressColor(getResources().getColor(R.color.color_main));
        progressBar.setBackgroundColor(Color.WHITE);
        progressBar.setIsLeft2Right(true);
        progressBar.setMaxValue(cellInfos.size());
        showCurrentCell();
    }

    /**
     * 加载课堂
     */
    private void loadHomework(){
        //如果为恢复课堂
        restoreInfo = homeworkService.getHomework(cacheKey);
        // No saved progress under this key means a fresh start, so a new restore record is made
        // and tagged with the key used to find it later.
        if (restoreInfo == null) {
            restoreInfo = homeworkService.addHomework(questionInfo);
            restoreInfo.homeworkIdWithToken = cacheKey;
        }

        noteInfos = homeworkService.getNoteList(cacheKey);
        // Without a note list the session cannot run, so the user is told and the page closes;
        // finish() then closes at once because noteInfos is null.
        if(noteInfos == null){
            ToastUtils.showShortToast(getActivity(), "数据异常，请稍后再试！");
            finish();
            return;
        }
        currentNote = homeworkService.getCurrentNote(cacheKey);
        currentCell = homeworkService.getCurrentCell(cacheKey,currentNote);
        // A missing current cell means no cell is left to play, so the answers are posted
        // immediately.
        if(currentCell == null){
            //状态异常， 直接result接口
            finishSession();
            return;
        }
        // The video step is reset so a restored video-then-question cell starts again from its
        // video.
        currentCell.videoStep = 0;
        cellStartTime = SystemClock.elapsedRealtime();
        // pageStartTime takes the time before adjustStartTime, so the session total excludes
        // restored time while the cell time includes it.
        pageStartTime = cellStartTime;
        // For example, with elapsedTime 30000 ms and startTime 0, cellStartTime is moved 30000 ms
        // earlier and the cell's spendTime on submit includes those 30 seconds.
        timeOffset = currentCell.elapsedTime - startTime;
        adjustStartTime();
        startTimerTick();
        showCurrentCell();
    }

    /**
     * 展示当前题目
     */
    private void showCurrentCell(){
        // Shows the note page once per note before its first eligible cell, otherwise the cell
        // itself; the note start button and moveToNext both come back here.
        if(currentCell == null){
            return;
        }
        // noteShown is set at once so the tap on the note page's start button takes the else
        // branch and opens the cell.
        if(currentNote != null && currentNote.notePageFlag == 1 && currentCell.showNote && !noteShown){
            showNotePage();
            noteShown = true;
        }else{
            // A type 2 cell is shown twice: the first call plays the video and sets step 1,
            // moveToNext sees step 1 and calls back, and the second call shows the question and
            // sets step 2.
            if (currentCell.cellType == 2) {
                //先视频后题目
                if(currentCell.videoStep == 0){
                    currentCell.videoStep = 1;
                    showVideo();
                }else{
                    showQuestion();
                    currentCell.videoStep = 2;
                }
            } else if (currentCell.cellType == 1) {
                //微课
                showVideo();
            } else {
                //题目
                showQuestion();
            }

            // Ends the pause begun on the note page, so time spent reading the note is added to
            // pauseDuration rather than to the cell.
            resumeTimer();
            if (mode == AIHomeworkService.AIMode.DO_PLAY_BACK) {
                scoreInfoBar.setResult(cellIndex, currentCell.isRight);
            }
        }
    }

    /**
     * 展示讲义页
     */
    private void showNotePage() {
        // Fills the note page, hides the video and question areas, and pauses the timers until the
        // start button is tapped.
        displayState = 3;
        notePage.setVisibility(View.VISIBLE);
        questionLayout.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.GONE);
        ImageFetcher.getInstance().loadImage(currentNote.imgCover, noteImage, 0);
        noteName.setText(currentNote.nodeName);
        noteDesc.setText(currentNote.brief);
        noteStart.setOnClickListener(this);
        // Integer division drops the seconds: a timeLength of 125 gives "2" minutes.
        int minutes = currentNote.timeLength / 60;
        String text = "预计学习时长：" + minutes + "分";
        SpannableString sp = new SpannableString(text);
        // Colours only the minute digits; the prefix has no digits, so indexOf finds the number
        // itself, for example "2" in "预计学习时长：2分".
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_2a96f9)), text.indexOf(String.valueOf(minutes)), text.indexOf(String.valueOf(minutes)) + String.valueOf(minutes).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noteTime.setText(sp);
        pauseTimer();
    }

    /**
     * 展示视频
     */
    private void showVideo(){
        // Replaces the listener each time so the callbacks act on the current cell.
        displayState = 1;
        videoPlayer.setVideoUrl(currentCell.videoUrl);
        videoPlayer.setVisibility(View.VISIBLE);
        questionLayout.setVisibility(View.GONE);
        notePage.setVisibility(View.GONE);
        videoPlayer.setOnAIVideoPlayStatusListener(new AIVideoPlayerView.OnAIVideoPlayStatusListener() {
            @Override
            public void onPauseClicked() {
                //提交答案（交卷）
                videoPlayer.resumeVideo();
                submitAnswer();
            }

            @Override
            public void onPlayClicked() {

            }
        });
    }

    /**
     * 展示题目
     */
    private void showQuestion(){
        // Builds a question view and a matching keyboard for the current cell and starts its
        // countdown if the service gives one.
        displayState = 2;
        videoPlayer.setVisibility(View.GONE);
        questionLayout.setVisibility(View.VISIBLE);
        notePage.setVisibility(View.GONE);

        questionView = createQuestionView(currentCell);

        // attachQuestionView casts the view by question type, so it must get a view just made by
        // createQuestionView for the same cell.
        attachQuestionView(questionView,currentCell);

        // Step 0 picks the keyboard for the question's first step.
        keyboardType = getKeyboardType(currentCell, 0);
        keyboardView = createKeyBoard(keyboardType, currentCell);
        if (keyboardView != null) {
            keyboardView.setKeyDownListener(keyDownListener);
            // Old keyboards are removed so only the current cell's keyboard remains.
            keyboardContainer.removeAllViews();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            keyboardContainer.addView(keyboardView.getView(), params);
        }
        // When the arrange view changes its text, the matching key is marked on the arrange
        // keyboard so both stay in step.
        if(questionView instanceof ArrangeQuestionView){
            ((ArrangeQuestionView) questionView).setOnKeyboardChangeListener(new ArrangeQuestionView.OnKeyboardChangeListener() {
                @Override
                public void onKeyboardInput(String inputText) {
                    if (keyboardView != null && keyboardView instanceof ArrangeKeyboardView) {
                        ((ArrangeKeyboardView) keyboardView).selectKey(inputText);
                    }

                }
            });
        }
        // When the choice view sets an answer, the same choice is marked on the choice keyboard.
        if(questionView instanceof ChoiceQuestionView){
            ((ChoiceQuestionView) questionView).setOnSetAnswerListener(new ChoiceQuestionView.OnSetAnswerListener() {
                @Override
                public void onAnswerSet(String value) {
                    if (keyboardView != null && keyboardView instanceof ChoiceKeyBoard) {
                        ((ChoiceKeyBoard) keyboardView).selectChoice(value);
                    }
                }
            });
        }
        // Playback shows the answer given when the lesson was taken.
        if(mode == AIHomeworkService.AIMode.DO_PLAY_BACK){
            questionView.setAnswer(currentCell.historyAnswer);
        }

        //倒计时
        if (mode == AIHomeworkService.AIMode.DO_PLAY_BACK) {
            //回看模式，不显示倒计时
            countdown = 180;
            countdownText.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(2, 1000);
        } else {
            //正常模式，具有倒计时
            countdown = homeworkService.getCellActionValue(cacheKey,currentCell, currentNote);
            if (countdown == -1) {
                countdownText.setVisibility(View.GONE);
            } else {
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(DateUtil.formatMinutesSeconds(countdown));
                //题目倒计时
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }

    /**
     * Clears the answer area and adds the content of the given view; it does nothing when the cell
     * has no question info.
     */
    private void attachQuestionView(IQuestionView iQuestionView,OnlineAICellInfo info) {
        if(noneLayout == null){
            return;
        }
        noneLayout.removeAllViews();
        OnlineAIQuestionInfo questionInfo = getQuestionInfo(info);
        if (questionInfo == null) {
            return;
        }
        View questionContent = null;
        // The type codes here must match createQuestionView, since each branch casts the view to
        // the class made for that code.
        switch (questionInfo.questionType) {
            case 12:
            case 72:
                questionContent = ((ArrangeQuestionView) iQuestionView).createView(QuestionUtils.toArrangeQuestionInfo
                        (questionInfo));
                break;
            case 1:
            case 63:
                questionContent = ((ChoiceQuestionView) iQuestionView).bindQuestion(QuestionUtils.toChoiceQuestionInfo(questionInfo));
                break;
            default:
                questionContent = ((BasicQuestionView) iQuestionView).bindQuestion(QuestionUtils.toBasicQuestionInfo(questionInfo));
                break;
        }
        if (questionContent == null) {
            return;
        }
        final View finalView = questionContent;
        // The content is redrawn once 200 ms after it is attached.
        questionContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                finalView.invalidate();
            }
        }, 200);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noneLayout.addView(questionContent, layoutParams);
    }

    /**
     * 动画播放
     */
    private void showResultAnimation(){
        // Uses the isRight value that submitAnswer has just set for this cell.
        boolean isRight = currentCell.isRight;
        resultImage.setImageResource(isRight ? R.drawable.icon_ai_result_right : R.drawable.icon_ai_result_wrong);
        // An empty answer, as left by a countdown that ran out before anything was typed, plays
        // the overtime sound instead of the right or wrong one.
        if(TextUtils.isEmpty(currentCell.answer)){
            if(audioService != null && getClass() != null){
                audioService.play(getClass().getName(), "ai/music/ai_vo_sys_overtime.mp3", false);
            }
        }else{
            if(audioService != null && getClass() != null){
                audioService.play(getClass().getName(), isRight ? "ai/music/ai_vo_sys_win.mp3" :
                        "ai/music/ai_vo_sys_error.mp3", false);
            }
        }
        // The result badge grows from zero to full size over 200 ms, is made visible when the
        // animation starts and hidden 400 ms after it ends or is cancelled.
        ViewHelper.setScaleX(resultLayout, 0);
        ViewHelper.setScaleY(resultLayout, 0);
        ViewPropertyAnimator.animate(resultLayout)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200)
                .scaleX(1.0f).scaleY(1.0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        UiThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resultLayout.setVisibility(View.GONE);
                            }
                        }, 400);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resultLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        UiThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resultLayout.setVisibility(View.GONE);
                            }
                        }, 400);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                }).start();
    }

    /**
     * 根据题目和当前步骤获取键盘类型
     *
     * @param cellInfo 题目信息
     * @param step     当前步骤
     */
    protected int getKeyboardType(OnlineAICellInfo cellInfo, int step) {
        // The factory picks the type from the question and the step, so a question with more steps
        // can use different keyboards.
        OnlineAIQuestionInfo questionInfo = getQuestionInfo(cellInfo);
        return KeyBoardFactory.getInstance().getKeyboardTypeAt(questionInfo, step);
    }

    /**
     * 创建键盘
     *
     * @param keyboardType 待创建的键盘的类型
     * @param cellInfo     题目对象
     * @return 构造出来的键盘对象
     */
    protected IKeyBoardView createKeyBoard(int keyboardType, OnlineAICellInfo cellInfo) {
        OnlineAIQuestionInfo questionInfo = getQuestionInfo(cellInfo);
        // The keyboard is built 252 dp tall for the given type, and its key icons are set
        // afterwards.
        IKeyBoardView keyboardView = KeyBoardFactory.getInstance().createKeyBoard(getContext(),
                keyboardType, questionInfo, UIUtils.dip2px(252), 0.75f);
        ViewUtil.setKeyboardIcons(keyboardView, keyboardType);
        return keyboardView;
    }

    /**
     * 创建题型
     *
     * @param cellInfo 题目对象
     * @return 构造出来的题型对象
     */
    private IQuestionView createQuestionView(OnlineAICellInfo cellInfo) {
        // Codes 12 and 72 give an arrange view, 1 and 63 a choice view, and any other code a basic
        // view; attachQuestionView uses the same grouping.
        OnlineAIQuestionInfo questionInfo = getQuestionInfo(cellInfo);
        switch (questionInfo.questionType) {
            case 12:
            case 72:
                return new ArrangeQuestionView(getContext());
            case 1:
            case 63:
                return new ChoiceQuestionView(getContext(), paragraphStyle);
        }

        return new BasicQuestionView(getContext(), paragraphStyle);
    }

    /**
     * In playback the next button just moves on; otherwise the question view may use it for its
     * own next step and only submits when next() returns false.
     */
    private void onNextClick() {
        if (mode == AIHomeworkService.AIMode.DO_PLAY_BACK) {
            submitAnswer();
        } else {
            if (questionView != null) {
                if (!questionView.next()) {
                    questionView.release();
                    submitAnswer();
                }
            }
        }
    }

    /**
     * 提交答案
     */
    private void submitAnswer(){
        // Grades and records the current cell, stops its countdown, and moves on; playback skips
        // the grading and the recording.
        if (currentCell == null) {
            return;
        }
        if(videoPlayer != null){
            videoPlayer.resumeVideo();
        }
        // The countdown must stop here, or its ticks would carry on and run out on the next cell.
        handler.removeMessages(2);
        if (mode == AIHomeworkService.AIMode.DO_PLAY_BACK) {
            moveToNext();
        } else {
            // Only a question on screen is graded; a video step skips straight to the time
            // accounting.
            if(displayState == 2){
                // A countdown of 0 means time ran out, so the answer in the view is not read and
                // the cell's answer fields stay as they were.
                if (countdown != 0) {
                    String answer = questionView.getAnswer();
                    try {
                        StringBuffer answerBuffer = new StringBuffer();
                        if (!TextUtils.isEmpty(answer)) {
                            // The answer is read as a JSON array whose items give a choice,
                            // combine, content or result value; the values of each item are joined
                            // and the items are separated by commas, so
                            // [{"choice":"A"},{"content":"12"}] gives "A,12".
                            JSONArray array = new JSONArray(answer);
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    if (obj.has("choice")) {
                                        answerBuffer.append(obj.optString("choice"));
                                    }
                                    if (obj.has("combine")) {
                                        answerBuffer.append(obj.optString("combine"));
                                    }
                                    if (obj.has("content")) {
                                        answerBuffer.append(obj.optString("content"));
                                    }
                                    if (obj.has("result")) {
                                        answerBuffer.append(obj.optString("result"));
                                    }
                                    answerBuffer.append(",");
                                }
                            }
                            // The last comma added by the loop is removed, so "A,12," becomes
                            // "A,12".
                            if (answerBuffer.length() > 0) {
                                answerBuffer.deleteCharAt(answerBuffer.length() - 1);
                            }
                        }

                        currentCell.answerText = answerBuffer.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The raw JSON answer is stored even when parsing failed and answerText was
                    // left unchanged.
                    currentCell.answer = answer;
                }
                // A question with alwaysRight set to 1 counts as right whatever was entered.
                if(currentCell.questionInfo != null && currentCell.questionInfo.alwaysRight == 1){
                    currentCell.isRight = true;
                }else{
                    currentCell.isRight = questionView.isRight();
                }

                showResultAnimation();
            }

            // A video-only cell always counts as right.
            if(currentCell.cellType == 1){
                currentCell.isRight = true;
            }

            long endTime = SystemClock.elapsedRealtime();
            // Time on the cell minus its pauses: started at 10000, submitted at 70000 with 15000
            // paused gives a spendTime of 45000.
            long spendTime = endTime - cellStartTime - pauseDuration;
            currentCell.elapsedTime = spendTime;
            currentCell.spendTime = spendTime;

            // The next cell or step is timed from this submit.
            cellStartTime = endTime;

            // A video-then-question cell is recorded only once its question step (videoStep 2) is
            // submitted; the list order becomes orderNumber when submitted.
            if(!(currentCell.cellType == 2 && currentCell.videoStep != 2)){
                restoreInfo.cellList.add(currentCell);
            }

            // The pause total belongs to the cell just recorded, so it is cleared before the next
            // one starts.
            clearPauseTimer();

            moveToNext();
        }

    }

    /**
     * Decides what follows the current cell: the question step of a type 2 cell, the next cell of
     * the list or of the note, the next note, or the end of the session.
     */
    private void moveToNext(){
        if(currentCell == null){
            return;
        }
        if(currentCell.cellType == 2 && currentCell.videoStep == 1){
            //视频播放完后展示本环节的题目
            showCurrentCell();
        }else{
            if(mode == AIHomeworkService.AIMode.DO_PLAY_BACK){
                // The last index ends playback; any other moves to the next stored cell.
                if(cellIndex < (cellInfos.size() - 1)){
                    cellIndex++;
                    currentCell = cellInfos.get(cellIndex);
                    showCurrentCell();
                }else{
                    finishSession();
                }
            }else{
                // The service finds the next cell of the current note; null means the note is
                // done.
                OnlineAICellInfo cellInfo = homeworkService.getNextCell(cacheKey,currentCell, currentNote);
                if(cellInfo == null){
                    //进入下一个讲义
                    moveToNextNote();
                    return;
                }
                if(cellInfo != null){
                    currentCell = cellInfo;
                    // The restore record tracks the current cell so a later session can resume
                    // here.
                    restoreInfo.currentCellId = currentCell.cellId;
                    scheduleNext();
                }
            }

        }

    }

    private void scheduleNext(){
        // After a question the next cell waits 400 ms so the result animation can be seen before
        // the question is replaced.
        if(displayState == 2){
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCurrentCell();
                }
            }, 400);
        }else{
            showCurrentCell();
        }
    }

    private void moveToNextNote(){
        // For the last note the session ends; otherwise the next note opens at its entry cell.
        int index = noteInfos.indexOf(currentNote);
        if(index == noteInfos.size() - 1){
            finishSession();
        }else{
            // If currentNote is not in the list, indexOf gives -1 and this picks the first note.
            currentNote = noteInfos.get(index + 1);
            if(currentNote.cellList != null){
                // The loop keeps the last cell with entryFlag 1; if none has it, currentCell stays
                // the cell just finished.
                for(int i =0;i < currentNote.cellList.size();i++){
                    if(currentNote.cellList.get(i).entryFlag == 1){
                        currentCell = currentNote.cellList.get(i);
                    }
                }
            }
            restoreInfo.currentNoteId = currentNote.nodeId;
            restoreInfo.currentCellId = currentCell.cellId;
            // Cleared so the new note's page can be shown before its entry cell.
            noteShown = false;
            scheduleNext();
        }
    }

    /**
     * 完成并提交答案
     */
    private void finishSession(){
        if(videoPlayer != null){
            videoPlayer.resumeVideo();
        }
        // DO_PLAY posts with type 1 and DO_REPLAY with type 2, the two values onProcess handles;
        // preview and playback post nothing and only show a closing dialog.
        if (mode == AIHomeworkService.AIMode.DO_PLAY) {
            loadData(1, 2);
        } else if(mode == AIHomeworkService.AIMode.DO_REPLAY){
            loadData(2, 2);
        }else if(mode == AIHomeworkService.AIMode.DO_PREVIEW){
            showPreviewCompleteDialog();
        } else {
            showBrowseCompleteDialog();
        }
    }

    /**
     * 清除时长统计
     */
    protected void clearPauseTimer() {
        // Resets only the per-cell pause; totalPauseDuration is kept for the session time.
        LogUtil.d("clearAnswerPauseTs", "pauseTimer");
        pauseDuration = 0;
        pauseStartTs = -1;
    }

    private void adjustStartTime() {
        // Moves the cell start back by the restored time; it relies on timeOffset being set just
        // before.
        cellStartTime -= timeOffset;
    }

    /**
     * 暂停开始计时
     */
    protected void pauseTimer() {
        // A second call while paused returns early so the first pause start is kept.
        if (paused) {
            return;
        }
        paused = true;
        pauseStartTs = SystemClock.elapsedRealtime();
        LogUtil.d("pauseTimer", "mPauseTs " + pauseStartTs);
        stopTimerTick();
    }

    /**
     * 恢复开始计时
     */
    protected void resumeTimer() {
        // A pause of 3000 ms, started at 5000 and ended at 8000, adds 3000 to both the session
        // total and the current cell total.
        if (pauseStartTs > 0) {
            long pauseDuration = SystemClock.elapsedRealtime() - pauseStartTs;
            totalPauseDuration += pauseDuration;
            this.pauseDuration += pauseDuration;
            LogUtil.d("resumeTimer", "mTotalPauseDuration" + totalPauseDuration);
        }
        pauseStartTs = -1;
        paused = false;
        startTimerTick();
        LogUtil.d("resumeTimer", "resumeTimer");
    }

    /**
     * 开启计时
     */
    protected void startTimerTick() {
        // Sends tick 0x1 now; the tick only sends itself again while shouldTick returns true.
        handler.obtainMessage(0x1).sendToTarget();
    }

    /**
     * 暂停计时
     */
    protected void stopTimerTick() {
        if (handler != null) {
            handler.removeMessages(0x1);
        }
    }

    /**
     * Handles the main-looper messages: 0x1 is the timer tick, 0x2 a countdown second and 0x3 a
     * save of the restore record.
     */
    protected void handleMessage2(Message msg) {
        switch (msg.what) {
            case 0x1:
                if (shouldTick()) {
                    handler.sendEmptyMessageDelayed(0x1, 500);
                }
                break;
            case 0x2:
                // Each tick takes one second off; reaching 0 submits the cell, which then skips
                // reading the answer.
                countdown--;
                if(countdown == 0){
                    submitAnswer();
                }else{
                    countdownText.setText(DateUtil.formatMinutesSeconds(countdown));
                    handler.sendEmptyMessageDelayed(0x2, 1000);
                }
                break;
            case 0x03:
                if(restoreInfo != null){
                    // The restore record is saved on the handler's thread, after exitAfterConfirm
                    // has set its final times.
                    restoreInfo.saveRestoreFile();
                }
                break;
        }
    }

    public long getElapsedTime() {
        // Session time since the first cell was loaded, minus every pause.
        return SystemClock.elapsedRealtime() - pageStartTime - totalPauseDuration;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if(videoPlayer != null){
            videoPlayer.resumeVideo();
            videoPlayer.release();
        }
        // All three message types are removed so no tick, countdown or save runs after the page is
        // destroyed.
        if (handler != null) {
            handler.removeMessages(0x2);
            handler.removeMessages(0x1);
            handler.removeMessages(0x03);
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void finish(){
        // Playback and preview save nothing, so they close without asking.
        if (mode == AIHomeworkService.AIMode.DO_PLAY_BACK || mode == AIHomeworkService.AIMode.DO_PREVIEW) {
            super.finish();
        } else {
            // A null note list means loading failed and nothing was started, so the page closes
            // without the exit dialog.
            if (noteInfos == null) {
                //如果为开始退出的，无需提示
                super.finish();
            } else {
                //询问是否退出
                showExitDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_note_start) {
            //点击开始答题
            showCurrentCell();
        } else if (id == R.id.tv_play_common_next) {
            //点击下一步
            onNextClick();
        } else if (id == R.id.iv_back) {
            //点击回退按钮
            finish();
        }
    }

    private void showBrowseCompleteDialog(){
        // The first button (which 0) closes the page; finish() closes directly in playback mode,
        // and in any mode whose note list is null.
        LandCommonDialog dialog = CommonDialogUtils.showLandCommonDialog(getActivity(), "浏览完成", "您已经完成习题浏览", "知道了", "", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    finish();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(this);
    }

    private void showPreviewCompleteDialog(){
        // Shown when a preview session ends; the first button closes the page.
        LandCommonDialog dialog = CommonDialogUtils.showLandCommonDialog(getActivity(), "预览完成", "您已经完成预览,去布置本课程吧", "知道了", "", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    finish();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(this);
    }

    /**
     * 退出对话框
     */
    private void showExitDialog(){
        // Confirming saves progress through exitAfterConfirm; cancelling only closes the dialog
        // and keeps the lesson running.
        LandCommonDialog dialog = CommonDialogUtils.showLandCommonDialog(getActivity(), "确认退出?", "退出课程下次进入可继续做答", "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    exitAfterConfirm();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(this);
    }

    /**
     * 确认退出
     */
    private void exitAfterConfirm(){
        if(restoreInfo != null){
            // totalTime is the session time plus startTime, both cast to int milliseconds.
            restoreInfo.totalTime = (int)getElapsedTime() + (int)startTime;
        }
        if(currentCell != null){
            //更新当前环节用时
            long spentTime = SystemClock.elapsedRealtime() - cellStartTime - pauseDuration;
            currentCell.elapsedTime = spentTime;
        }
        // Any pending save is dropped before a new one is sent, so only one save is queued.
        handler.removeMessages(0x3);
        handler.obtainMessage(0x3).sendToTarget();
        notifyDismiss();
    }

    @Override
    public BaseObject onProcess(int type, int mode, Object... params) {
        super.onProcess(type, mode, params);
        // Type 1, from DO_PLAY, posts the answers to the storage key URL; type 2, from DO_REPLAY,
        // also sends nodeId and posts to the base URL.
        if (type == 1) {
            try {
                JSONObject jsonObject = CommonOnlineServices.buildCommonJsonParams();
                JSONArray answerList = buildAnswerList();
                // The homework id is sent under both spellings of the key.
                jsonObject.put("homeworkId", questionInfo.homeworkId);
                jsonObject.put("homeworkID", questionInfo.homeworkId);
                jsonObject.put("version", VersionUtils.getVersionName(getActivity()));
                jsonObject.put("list", answerList);
                String url = null;
                url = homeworkService.getStorageKey();
                DataAcquirer<ThroughResultInfo> dataAcquirer = new DataAcquirer<ThroughResultInfo>();
                ThroughResultInfo throughResultInfo = new ThroughResultInfo();
                return dataAcquirer.post(url, jsonObject.toString(), throughResultInfo);
            } catch (JSONException e) {
                // A JSON error leaves this branch and the method returns null.
                e.printStackTrace();
            }
        } else if(type == 2){
            try {
                JSONObject jsonObject = CommonOnlineServices.buildCommonJsonParams();
                JSONArray answerList = buildAnswerList();
                jsonObject.put("homeworkId", questionInfo.homeworkId);
                jsonObject.put("homeworkID", questionInfo.homeworkId);
                jsonObject.put("nodeId", nodeId);
                jsonObject.put("version", VersionUtils.getVersionName(getActivity()));
                jsonObject.put("list", answerList);
                String url = null;
                url = homeworkService.getBaseUrl();
                DataAcquirer<OnlineAIHomeworkResultInfo> dataAcquirer = new DataAcquirer<>();
                OnlineAIHomeworkResultInfo information = new OnlineAIHomeworkResultInfo();
                return dataAcquirer.post(url, jsonObject.toString(), information);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void onGet(int type, int mode, BaseObject baseObject, Object... params) {
        super.onGet(type, mode, baseObject, params);
        // After a type 1 post the saved progress is removed and the result goes to the listener;
        // after type 2 it is removed and notifyFinished is called; both stop the tick.
        if(type == 1){
            // The cached homework is removed on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(homeworkService != null){
                        homeworkService.removeHomework(cacheKey);
                    }
                }
            });
            notifyLoaded(baseObject);
            stopTimerTick();
        }else if(type == 2){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(homeworkService != null){
                        homeworkService.removeHomework(cacheKey);
                    }
                }
            });
            notifyFinished();
            stopTimerTick();
        }
    }

    /**
     * Turns each recorded cell, in the order it was submitted, into one answer object.
     */
    private JSONArray buildAnswerList() {
        JSONArray answerList = new JSONArray();
        List<OnlineAICellInfo> cellInfos = restoreInfo.cellList;
        for(int i = 0;i<cellInfos.size();i++){
            JSONObject obj = new JSONObject();
            OnlineAICellInfo cellInfo = cellInfos.get(i);
            try {
                obj.put("cellId", cellInfo.cellId);
                obj.put("nodeId", cellInfo.noteId);
                obj.put("answer", cellInfo.answer);
                obj.put("cellType", cellInfo.cellType);
                obj.put("orderNumber", i);
                obj.put("spendTime", cellInfo.spendTime);
                obj.put("isRight", (cellInfo.isRight ? "1" :  0));
                obj.put("type", cellInfo.type);
            } catch (JSONException e) {
                // A JSON error leaves the object part-filled, but it is still added to the list.
                e.printStackTrace();
            }
            answerList.put(obj);
        }
        return answerList;
    }

    protected boolean isSpecialKeyboard() {
        // For these keyboard types the key listener passes false as the second argument of
        // onKeyDown; all others pass true.
        return keyboardType == 5 || keyboardType == 1 || keyboardType == 10 ||
                keyboardType == 8 || keyboardType == 11 || keyboardType == 12 ||
                keyboardType == 13 || keyboardType == 18;
    }

    public void notifyLoaded(BaseObject result) {
        if (playListener != null) {
            // The homework id is added to the fragment's own arguments bundle before that bundle
            // is passed to the listener.
            getArguments().putString("HomeWorkId", questionInfo.homeworkId);
            playListener.onComplete(getArguments(), result);
        }
    }

    private void notifyFinished() {
        if (playListener != null) {
            playListener.onError(null);
        }
    }

    public void notifyDismiss() {
        if (playListener != null) {
            playListener.onStart();
        }
    }

    /**
     * 设置模式
     */
    public void setMode(AIHomeworkService.AIMode mode) {
        this.mode = mode;
    }

    private boolean shouldTick() {
        return false;
    }

    /**
     * Playback cells carry their question info; in other modes it is looked up in questionInfo's
     * questionMap by questionId and can be null if the id is absent.
     */
    private OnlineAIQuestionInfo getQuestionInfo(OnlineAICellInfo cellInfo) {
        OnlineAIQuestionInfo questionInfo;
        if (mode == AIHomeworkService.AIMode.DO_PLAY_BACK) {
            questionInfo = cellInfo.questionInfo;
        } else {
            questionInfo = this.questionInfo.questionMap.get(cellInfo.questionId);
        }
        return questionInfo;
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // The video is handed back whenever the fragment pauses, as it is before every submit and
        // on destroy.
        if(videoPlayer != null){
            videoPlayer.resumeVideo();
        }
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Hiding the fragment treats the video the same way as onPauseImpl does.
        if(!visible){
            if(videoPlayer != null){
                videoPlayer.resumeVideo();
            }
        }
    }
}

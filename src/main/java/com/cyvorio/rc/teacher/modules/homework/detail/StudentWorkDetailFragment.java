/*
 * Shows one student's results for one homework: a header with name, portrait, accuracy, rank and
 * time, a list of question sections fetched from the server, and a recorded voice comment.
 * onCreateImpl reads the student, homework, subject and question type from the arguments.
 * onViewCreatedImpl binds the header and picks a numbered load action; onProcess turns that action
 * into a request URL and onGet turns the result into a list adapter. Nested adapters draw each
 * section as a grid or list of questions, and a tap on a question opens a detail fragment with a
 * copy of this fragment's arguments. A player service, a status handler and an animator share
 * isPlaying and tipAnimator to play the recording and animate its bubble.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.app.widget.AccuracListView;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.HomeworkRankItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineStudentReadingHomeworkOverviewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineStudentWorkInfo;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem;
import com.cyvorio.rc.teacher.modules.beans.ReadingHomeworkOverviewData;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.homework.adapter.ReadingOverviewListAdapter;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoPlayFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses can reshape the header through onHeaderInflated and getAccuracyText, and can take
 * over the result for question type "48" through onDataLoaded. Here the first two hooks do nothing
 * extra and getAccuracyText gives the default accuracy line.
 */
public class StudentWorkDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Inflated in onViewCreatedImpl and added as the list's first header. The reading branch of
     * onGet counts on it being there when it checks the header count.
     */
    protected View headerView;

    /**
     * Read from the "homework_id" argument. Together with rankItem.studentId it goes into every
     * request URL that onProcess builds.
     */
    protected String homeworkId;

    /** 看作业的学生所在的成绩排名 */
    protected HomeworkRankItem rankItem = new HomeworkRankItem();

    /**
     * Holds headerView and, for reading results, one extra group header. Its adapter is replaced
     * on every successful load.
     */
    protected LoadMoreListView listView;

    protected SwipeRefreshLayout swipeRefresh;

    /**
     * Compared as a string against fixed codes. It chooses the load action, hides header items,
     * toggles the divider, and decides whether onDataLoaded receives the result.
     */
    protected String questionType;

    /**
     * Read from the arguments and only passed on, to the reading question detail opened from the
     * fragment-level reading list.
     */
    protected int homeworkType;

    /**
     * Read with a default of true when the student argument is present. If no arguments with a
     * student arrive, it keeps Java's default of false and the record bar is hidden.
     */
    private boolean isSelf;

    /**
     * Tapping it opens the recorder. It is hidden when the student is not the viewer's own, and
     * again once a recording URL exists.
     */
    private View bottomBar;
    /**
     * 该字段用于区分作业的学科类型
     * 英语 : subject_type = 2
     */
    public String subjectType = "0";

    protected View placeholderView;

    private ImageView studentPortrait;
    private TextView studentName;
    protected TextView rateText;
    protected TextView rankText;
    protected View divider;
    protected TextView speedTimeText;

    /**
     * Container for the playable comment bubble. It is made visible only when recorderUrl is
     * non-empty.
     */
    private View commentResultView;
    /**
     * Doubles as the play button. Its image level 2 is the resting picture, and levels 0 to 2
     * cycle while the recording plays.
     */
    private ImageView commentResultTips;
    private TextView commentResultTime;

    /**
     * Start value comes from rankItem. onFriendsDataChange replaces it, and a non-empty value
     * switches the bottom area from the record bar to the comment bubble.
     */
    private String recorderUrl;
    /**
     * Recording length in seconds. The animator multiplies it by 1000 to get milliseconds, and the
     * bubble label shows it followed by a double quote, so 12 reads 12".
     */
    private int recorderTime;

    private PlayerBusService playerBus;
    /**
     * True only between a successful play call and the next stop or terminal status. It decides
     * whether a tap on the bubble starts or stops playback, and whether stopPlayback calls the
     * player at all.
     */
    private boolean isPlaying = false;

    /**
     * Teacher-set display names keyed by student id, loaded once from the local database. A
     * non-empty entry replaces the user name in the title and header.
     */
    private Map<String, String> remarksMap;

    /**
     * Created lazily on the first playback with the duration known at that moment, and then
     * reused.
     */
    private ValueAnimator tipAnimator;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * view changes in handleMessage run there and not on the caller's thread.
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Statuses -1, 5, 6 and 7 all end the animation and mark playback stopped; any
                // other status is ignored. The bubble returns to level 2 so it looks the same as
                // after a manual stop.
                case -1:
                case 5:
                case 6:
                case 7:
                    if (tipAnimator != null && tipAnimator.isRunning()) {
                        tipAnimator.cancel();
                    }
                    commentResultTips.setImageLevel(2);
                    isPlaying = false;
                    break;
            }
        }
    };

    /**
     * Forwards every status reported by the player to statusHandler as a message, leaving it to
     * the handler to act on it.
     */
    PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(Song song, int status) {
            Message msg = new Message();
            msg.what = status;
            statusHandler.sendMessage(msg);
        }

    };

    /**
     * All argument parsing sits inside the key check. Without a "homework_detail_studentid"
     * argument, rankItem stays an empty HomeworkRankItem and the ids, types and recording stay
     * unset.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        super.setSlideable(true);
        Bundle bundle = getArguments();
        if (bundle != null&&bundle.containsKey("homework_detail_studentid")) {
            // Replaces the default rankItem. The recording fields are copied out so later updates
            // can change them without touching rankItem.
            rankItem = (HomeworkRankItem) bundle.getSerializable("homework_detail_studentid");
            recorderUrl = rankItem.recorderUrl;
            recorderTime = rankItem.recorderTime;
            homeworkId = bundle.getString("homework_id");
            subjectType = bundle.getString("subject_type");
            questionType = bundle.getString("homework_question_type");
            homeworkType = bundle.getInt("homework_type");
            // A missing or empty subject falls back to "0", so the string comparisons in the load
            // dispatch never see null.
            if(TextUtils.isEmpty(subjectType))
                subjectType = "0";
            isSelf = bundle.getBoolean("isSelf", true);
        }
        // The listener is added here and kept for the fragment's lifetime. onDestroyImpl stops the
        // player and removes the listener.
        playerBus = (PlayerBusService) getActivity().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        // Bubble width limits in pixels, read before any view exists because refreshCommentResult
        // needs them through calcBubbleWidth.
        maxResultLength = getResources().getDimensionPixelSize(R.dimen.comment_result_max_length);
        minResultLength = getResources().getDimensionPixelSize(R.dimen.comment_result_min_length);
        // Loaded here, before the view is built, because onViewCreatedImpl reads it right away to
        // pick the displayed name.
        remarksMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_student_rank_detail_multi, null);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        String name;
        // An empty or missing remark falls back to the account's user name. The same name fills
        // both the title bar and the header.
        if (TextUtils.isEmpty(remarksMap.get(rankItem.studentId))) {
            name = rankItem.userName;
        } else {
            name = remarksMap.get(rankItem.studentId);
        }
        getUIFragmentHelper().getBoxTitleBar().setTitle(name + " 练习概览");
        headerView = View.inflate(getActivity(), R.layout.layout_student_rank_detail_header, null);

        studentPortrait = (ImageView) headerView.findViewById(R.id.student_portrait);
        ImageUtil.displayRoundImage(rankItem.headPhoto, studentPortrait,
                R.drawable.default_headphoto_img);
        studentName = (TextView) headerView.findViewById(R.id.student_name);
        studentName.setText(name);

        rateText = (TextView) headerView.findViewById(R.id.right_rate_text);
        // Goes through the overridable getAccuracyText so subclasses can replace the accuracy line
        // before the Html parsing.
        String ruleText = getAccuracyText();
        rateText.setText(Html.fromHtml(ruleText));

        rankText = (TextView) headerView
                .findViewById(R.id.rank_text);
        // The rank is put into simple font markup and parsed by the framework's Html class, so the
        // label and number share one text view.
        String rank = String.format("<font color=\"#535353\">名次 </font><b><font color=\"#535353\">第 %s 名</font></b>",
                rankItem.rank);
        rankText.setText(Html.fromHtml(rank));

        divider = headerView.findViewById(R.id.divider);

        speedTimeText = (TextView) headerView.findViewById(R.id.speed_time_text);

        // Only a non-negative spendTime is shown. A negative value leaves the time view with
        // whatever text its layout gives it.
        if (rankItem.spendTime >= 0) {
            String timeText = String.format("<font color=\"#535353\">用时 </font><b><font color=\"#535353\">%s</font></b>",
                    DateUtils.formatDuration(rankItem.spendTime));
            speedTimeText.setText(Html.fromHtml(timeText));
        }

        // The hook runs after the base header fields are bound but before the "3006" check below.
        // For that type, the rate and rank views end up invisible even if a subclass changed them.
        onHeaderInflated(headerView);

        if(TextUtils.equals(questionType, "3006")){
            rateText.setVisibility(View.INVISIBLE);
            rankText.setVisibility(View.INVISIBLE);
        }

        swipeRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeColors(ContextCompat
                .getColor(getActivity(), R.color.blue_default));
        // Maps the same question and subject codes to actions as the first load below, with two
        // differences. Reading types are checked first and load action 2, and most branches pass
        // load type 2 so onPreAction shows content at once instead of a loading state.
        swipeRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // First match wins, so a reading type takes action 2 even when its subject
                        // or question code would match a later branch.
                        if(Utils.isReadingType(questionType)) {
                            loadData(2, 2);
                        } else if(Utils.isSectionQuestionType(questionType) || TextUtils.equals(questionType, "1003")) {
                            loadData(6,2);
                        } else if(TextUtils.equals(subjectType, "1")){
                            loadQuestions(2);
                        } else if(TextUtils.equals(subjectType, "2")){
                            if (TextUtils.equals(questionType, "35")) {
                                loadData(3, 2);
                            } else if(TextUtils.equals(questionType, "3006") || TextUtils.equals(questionType, "3009")){
                                loadData(9, 2);
                            } else {
                                loadData(4, 2);
                            }
                        } else if(TextUtils.equals(subjectType, "10")){
                            loadData(5, 1);
                        } else if(TextUtils.equals(questionType, "2002") || TextUtils.equals(questionType, "2003") || TextUtils.equals(questionType, "2001")) {
                            loadData(10, 1);
                        }
                        else {
                            loadData(1, 2);
                        }
                    }
                });
        listView = (LoadMoreListView) view.findViewById(R.id.homework_list);
        // Added before any adapter is set, so the header shows as the list's first row from the
        // start.
        listView.addHeaderView(headerView);
        bottomBar = view.findViewById(R.id.rl_bottom);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecorder();
            }
        });

        // Hiding the bar here blocks recording for other students. refreshCommentResult can still
        // hide it, but nothing here shows it again.
        if(!isSelf){
            bottomBar.setVisibility(View.GONE);
        }

        commentResultView = view.findViewById(R.id.comment_result);
        commentResultTips = (ImageView) view.findViewById(R.id.comment_result_tips);
        // One view works as both play and stop: isPlaying decides which, and stopPlayback resets
        // it.
        commentResultTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying) {
                    startPlayback();
                } else {
                    stopPlayback();
                }
            }
        });
        commentResultTime = (TextView) view.findViewById(R.id.comment_result_time);
        // Unlike the checks above, type "3005" also shows the divider, while only "3006" hides
        // rate and rank.
        if(TextUtils.equals(questionType, "3005") || TextUtils.equals(questionType, "3006")) {
            divider.setVisibility(View.VISIBLE);
        }
        /** 刷新评论语 */
        refreshCommentResult();
        // First load. It skips the reading-type branch that the refresh listener has, and uses
        // load type 1 except for the section, "1003", "3006" and "3009" cases, which use type 2.
        if(Utils.isSectionQuestionType(questionType) || TextUtils.equals(questionType, "1003")) {
            loadData(6,2);
        } else if(TextUtils.equals(subjectType, "1")){
            loadQuestions(1);
        }
        else if(TextUtils.equals(subjectType, "2")){
            if(TextUtils.equals(questionType, "35")) {
                loadData(3, 1);
            } else if(TextUtils.equals(questionType, "3006")|| TextUtils.equals(questionType, "3009")) {
                loadData(9, 2);
            } else {
                loadData(4, 1);
            }
        } else if(TextUtils.equals(subjectType, "10")) {
            loadData(5, 1);
        } else if(TextUtils.equals(questionType, "2002") || TextUtils.equals(questionType, "2003") || TextUtils.equals(questionType, "2001")) {
            loadData(10, 1);
        } else {
            loadData(1, 1);
        }
    }

    /**
     * For loads of type 2 (pull-to-refresh and some first loads) the content view is shown right
     * away, so the list stays on screen while data is fetched.
     */
    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        if (type == 2) {
            showContent();
        }
    }

    /**
     * Each handled action builds a URL from the student and homework ids and fetches it into a new
     * result object of the type onGet casts to. Actions 1, 3, 5, 6 and 10 yield
     * OnlineStudentWorkInfo; 2, 7 and 8 yield the reading overview. Any action without a case
     * returns null.
     */
    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        super.onProcess(action, type, objects);
        switch (action) {
            case 1: { // 获取作答信息
                String url = OnlineServices.buildHomeworkResultUrl(rankItem.studentId,
                        homeworkId);
                return new DataAcquirer<OnlineStudentWorkInfo>().get(url,
                        new OnlineStudentWorkInfo());
            }
            case 2: { // 获得学生阅读作答情况
                String url = OnlineServices.buildReadingResultUrl(
                        rankItem.studentId, homeworkId);
                return new DataAcquirer<OnlineStudentReadingHomeworkOverviewInfo>().get(url,
                        new OnlineStudentReadingHomeworkOverviewInfo());
            }
            case 3: { // 获取作答信息
                String url = OnlineServices.buildChineseEnglishHomeworkResultUrl(rankItem.studentId, homeworkId);
                return new DataAcquirer<OnlineStudentWorkInfo>().get(url,
                        new OnlineStudentWorkInfo());
            }case 5: {
                String url = OnlineServices.buildScienceHomeworkResultUrl(rankItem.studentId, homeworkId);
                return new DataAcquirer<OnlineStudentWorkInfo>().get(url,
                        new OnlineStudentWorkInfo());
            }case 6: {
                String url = OnlineServices.getHomeworkResultByStudentUrl(rankItem.studentId, homeworkId);
                return new DataAcquirer<OnlineStudentWorkInfo>().get(url,
                        new OnlineStudentWorkInfo());
            }case 7:// 班级阅读
            { // 获得学生阅读作答情况
                String url = OnlineServices.buildClassReadingResultUrl(
                        rankItem.studentId, homeworkId);
                return new DataAcquirer<OnlineStudentReadingHomeworkOverviewInfo>().get(url,
                        new OnlineStudentReadingHomeworkOverviewInfo());
            }case 8:// 个性阅读
            { // 获得个性阅读作答情况
                String url = OnlineServices.buildReadingHomeworkResultUrl(
                        rankItem.studentId, homeworkId);
                return new DataAcquirer<OnlineStudentReadingHomeworkOverviewInfo>().get(url,
                        new OnlineStudentReadingHomeworkOverviewInfo());
            }case 10:{
                String url = OnlineServices.getHomeworkResultByStudentUrl2(rankItem.studentId, homeworkId);
                return new DataAcquirer<OnlineStudentWorkInfo>().get(url,
                        new OnlineStudentWorkInfo());
            }
        }
        return null;
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objects) {
        super.onGet(action, type, result, objects);
        // Success and failure both end the swipe spinner, so a refresh never leaves it spinning.
        if(swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(false);
        }
        switch (action){
            case 1:
            case 3:
            case 5:
            case 6:
            case 10:{
                // For question type "48" the raw result goes to onDataLoaded and no adapter is
                // set. That does nothing here, so only a subclass fills the list for this type.
                if (TextUtils.equals(questionType, "48")) {
                    onDataLoaded(result);
                    break;
                }
                OnlineStudentWorkInfo workInfo = (OnlineStudentWorkInfo) result;
                // A new adapter on every load drops the old rows, so a refresh replaces the
                // sections instead of appending them.
                QuestionAdapter adapter = new QuestionAdapter(getActivity());
                listView.setAdapter(adapter);
                adapter.setItems(workInfo.sections);
                break;
            }case 2:
            case 7:
            case 8:{
            OnlineStudentReadingHomeworkOverviewInfo overviewInfo = (OnlineStudentReadingHomeworkOverviewInfo) result;
            // headerView is header one. The reading group header is added only while the count is
            // below two, so repeated refreshes keep a single group header, though its count text
            // stays from the first load.
            if(listView.getHeaderViewsCount() < 2){
                View root = View.inflate(getContext(), R.layout.question_type_group_item, null);
                TextView typeName = (TextView) root.findViewById(R.id.model_name);
                TextView countTv = (TextView) root.findViewById(R.id.question_count);
                if(action == 8){
                    typeName.setText("个性阅读");
                }else if(action == 7){
                    typeName.setText("班级阅读");
                }else{
                    typeName.setText("阅读练习");
                }
                // The text is the right count, a slash, the total and a fixed suffix. The spans
                // below give the right count one color and 15dp, and everything after it another
                // color and 12dp.
                SpannableString ss = new SpannableString(overviewInfo.rightCount + "/" + overviewInfo.totalCount + "道正确");
                // The first spans cover exactly the digits of the right count. With "12/20道正确"
                // they cover "12", and with "5/20道正确" they cover "5".
                int rightLen = String.valueOf(overviewInfo.rightCount).length();
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4f6171)), 0, rightLen, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(15, true), 0, rightLen, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_728ca3)), rightLen, ss.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                ss.setSpan(new AbsoluteSizeSpan(12, true), rightLen, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                countTv.setText(ss);
                listView.addHeaderView(root);
            }
            // The same reading overview adapter that the section list uses for reading modules,
            // created with the argument 2 in both places.
            ReadingOverviewListAdapter adapter = new ReadingOverviewListAdapter(getContext(), 2);
            listView.setAdapter(adapter);
            final ArrayList<ReadingHomeworkOverviewData> items = overviewInfo.overviewItems;
            adapter.setItems(items);
            // p is the passage group and pos the question within it. The group list is final so
            // the listener sees the loaded items.
            adapter.setOnGridItemClickListener(new ReadingOverviewListAdapter.OnGridItemClickListener() {
                @Override
                public void onGridItemClick(int p, int pos) {
                    // Copies the fragment's own arguments so the detail screen gets the student
                    // and homework keys, then adds its own keys on top.
                    Bundle bundle = new Bundle(getArguments());
                    // Counts one slot per earlier group plus that group's questions, starting from
                    // 1. With group sizes 3 and 4 and a tap at p=2, pos=0: 1 becomes 2 then 5,
                    // then 6 then 10, and readingNo is 10+1+0 = 11.
                    int index = 1;
                    for(int i = 0; i < p; i++){
                        index++;
                        ReadingHomeworkOverviewData data1 = items.get(i);
                        index += data1.questions.size();
                    }
                    bundle.putInt("readingNo", index + 1 + pos);
                    bundle.putString("homework_question_type", questionType);
                    bundle.putString("subject_type", subjectType);
                    bundle.putInt("homework_type", homeworkType);
                    StudentQuestionsDetailFragment fragment = newFragment(getActivity(), StudentQuestionsDetailFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            });
            break;
            }
        }
    }

    /**
     * Only the spinner is reset; the list keeps whatever it showed before the failed request.
     */
    @Override
    public void onFail(int action, int type, BaseObject result, Object... objects) {
        super.onFail(action, type, result, objects);
        if(swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Extras with recorderUrl and recorderTime replace the current recording and redraw the
     * bubble. A missing recorderTime reads as 0, which gives the minimum bubble width.
     */
    @Override
    public void onFriendsDataChange(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            recorderUrl = bundle.getString("recorderUrl");
            recorderTime = bundle.getInt("recorderTime");
            refreshCommentResult();
        }
    }

    /**
     * Redraws the bubble each time the fragment becomes visible, so a recording made in another
     * screen shows when the user comes back.
     */
    @Override
    public void setVisibleToUser(boolean userHint) {
        super.setVisibleToUser(userHint);
        if (userHint) {
            refreshCommentResult();
        }
    }

    /**
     * Stops sound and animation when the fragment leaves the screen. stopPlayback calls the player
     * only when this fragment started it.
     */
    @Override
    public void onStopImpl() {
        super.onStopImpl();
        stopPlayback();
    }

    /**
     * Pixel bounds from dimension resources, set in onCreateImpl; calcBubbleWidth scales between
     * them.
     */
    private int maxResultLength;
    private int minResultLength;

    /**
     * 刷新评语
     */
    private void refreshCommentResult() {
        // Works one way only. An empty URL leaves both views as they are, so once a bubble is
        // shown this method never brings back the record bar.
        if (!TextUtils.isEmpty(recorderUrl)) {
            bottomBar.setVisibility(View.GONE);
            commentResultView.setVisibility(View.VISIBLE);

            commentResultTips.setImageLevel(2);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentResultTips
                    .getLayoutParams();
            // The bubble width grows with the recording length, so longer comments show wider
            // bubbles.
            params.width = calcBubbleWidth(recorderTime);
            commentResultTips.setLayoutParams(params);

            commentResultTime.setText(recorderTime + "\"");
        }
    }

    /**
     * Scales linearly so that 60 seconds gives maxResultLength. If the maximum were 240 px, 30
     * seconds would give 120 px, and 5 seconds would give 20 px, which is raised to
     * minResultLength when that is larger. The float cast keeps short times from becoming zero
     * through integer division.
     */
    private int calcBubbleWidth(int time){
        int width = (int) ((float)time / 60f * maxResultLength);
        return width <= minResultLength ? minResultLength : width;
    }

    /**
     * 打开录音
     */
    private void openRecorder() {
        // The recorder gets the associated homework id and the student id from rankItem, and opens
        // as a pop fragment over this screen.
        Bundle args = new Bundle();
        args.putString("associatedHomeworkId", rankItem.associatedHomeworkId);
        args.putString("studentID", rankItem.studentId);
        RecorderFragment fragment = (RecorderFragment) RecorderFragment
                .instantiate(getActivity(), RecorderFragment.class.getName(),
                        args);
        showPopFragment(fragment);
        UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuCommentRecord);
    }

    /**
     * 点击语音播放
     */
    private void startPlayback() {
        // Values run from 0 to the recording length in milliseconds over that same time with a
        // linear interpolator, so the animated value tracks elapsed milliseconds.
        if (tipAnimator == null) {
            tipAnimator = ValueAnimator.ofInt(new int[]{0, recorderTime * 1000});
            tipAnimator.setDuration(recorderTime * 1000);
            tipAnimator.setInterpolator(new LinearInterpolator());
            tipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Switches the image level every 300 ms through 0, 1, 2 and back. At 700 ms,
                    // 700/300 = 2, so level 2; at 1000 ms, 3 % 3 gives level 0.
                    int index = (int) valueAnimator.getAnimatedValue();
                    int currentIndex = (index / 300) % 3;
                    commentResultTips.setImageLevel(currentIndex);
                }
            });
        }
        // A running animator means playback is already under way, so a second start is ignored
        // instead of restarting the player.
        if (tipAnimator.isRunning()) {
            return;
        }
        tipAnimator.start();
        // The local path is the MD5 of the URL plus ".mp3" in the music directory, so the same URL
        // always maps to the same file name.
        File file = new File(MusicDir.getMusicDir(), MD5Util.md5(recorderUrl) + ".mp3");
        Song song = new Song(true, recorderUrl, file.getAbsolutePath());
        // A failure in play leaves isPlaying false, stops the animation, resets the bubble and
        // tells the user.
        try {
            playerBus.play(song);
            isPlaying = true;
            UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuRecordPlay);
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback();
            Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The isPlaying guard keeps the player from being stopped when this fragment did not start it.
     * Any exception is swallowed, because onStopImpl and the playback failure path both call this
     * method.
     */
    private void stopPlayback() {
        try {
            if (isPlaying) {
                playerBus.stop();
                isPlaying = false;
            }
            if(tipAnimator != null && tipAnimator.isRunning()){
                tipAnimator.cancel();
            }
            // Sets the resting level whether or not anything was playing, so the bubble always
            // ends on the same picture.
            commentResultTips.setImageLevel(2);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the listener registered in onCreateImpl, so statusHandler gets no more statuses
     * after the views are gone. The player is stopped whether or not isPlaying is set, and a
     * failure is only logged.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        if(tipAnimator != null && tipAnimator.isRunning()){
            tipAnimator.cancel();
        }
        try {
            playerBus.stop();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once from onViewCreatedImpl with the inflated header, after the base fields are
     * bound.
     */
    protected void onHeaderInflated(View header) {

    }

    /**
     * Gets the raw result for question type "48" in onGet instead of the standard section adapter.
     */
    protected void onDataLoaded(BaseObject result) {

    }

    /**
     * Used only for subject "1": "1001" loads action 8, "1002" loads action 7, and any other type
     * loads action 3, with the caller's load type passed through.
     */
    private void loadQuestions(int loadType){
        if (TextUtils.equals(questionType, "1001"))
            loadData(8, loadType);
        else if (TextUtils.equals(questionType, "1002"))
            loadData(7, loadType);
        else
            loadData(3, loadType);
    }

    /**
     * Adds " %" after the rate, so a rightRate of 85 shows as 85 % in bold after the label.
     */
    protected String getAccuracyText() {
        String ruleText = String.format("<font color=\"#535353\">正确率 </font><b><font color=\"#535353\">%s</font></b>",
                rankItem.rightRate + " %");
        return ruleText;
    }

    /**
     * Does nothing when the section has no video info. It opens the video player with the
     * section's video id and the video's URL, cover and title.
     */
    private void playVideo(QuestionSectionItem item){
        if (item.videoInfo == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("video_id", item.videoId);
        bundle.putString("video_url", item.videoInfo.videoUrl);
        bundle.putString("video_cover_img", item.videoInfo.coverUrl);
        bundle.putString("video_title_name", item.videoInfo.title);
        // The subject passed to the player is always "1", whatever this fragment's subjectType is.
        bundle.putString("subject_type", "1");
        VideoPlayFragment fragemnt = VideoPlayFragment.newFragment(getActivity(), VideoPlayFragment.class);
        fragemnt.setArguments(bundle);
        showFragment(fragemnt);
    }

    /**
     * One holder type for all four adapters. Each adapter fills only the fields its own row layout
     * has and leaves the rest null.
     */
    class ViewHolder {
        public ImageView videoPic;
        public TextView videoName;
        public TextView videoRightRate;
        public TextView videoTime;
        public TextView videoSelectCount;
        public  TextView videoCount;
        public RelativeLayout videoRoot;
        public AccuracGridView questionGrid;
        public AccuracListView questionList;
        public View footerView;

        public TextView modelName;

        public TextView questionCount;

        public TextView questionIndex;

        public ImageView statusIcon;

        public ImageView step1Icon, step2Icon, step3Icon;

        public View step1To2Line, step2To3Line;

        public TextView step1Text, step2Text, step3Text;

        public View groupView, extraView;

        public View rootView;

        public View literaryRoot;
        public TextView literaryTitle;
        public TextView literaryVideo;
        public TextView literaryRate;

        public View dividerLine;

        public View headLeftLine;
        public View modelLayout;

        public TextView courseSectionName;
    }

    /**
     * One row per question section. The row's inner question area is a step list, a reading list,
     * a spelling list or a grid of status icons, chosen by section and module type.
     */
    public class QuestionAdapter extends SingleTypeAdapter<QuestionSectionItem> {

        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            // Views are looked up only when a row is first inflated. Recycled rows reuse the
            // holder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(),
                        R.layout.layout_student_questions_item, null);
                holder.modelName = (TextView) view.findViewById(R.id.tv_item_model_name);
                holder.questionCount = (TextView) view.findViewById(R.id.question_count);
                holder.questionGrid = (AccuracGridView) view.findViewById(R.id.question_grid);
                holder.questionList = (AccuracListView) view.findViewById(R.id.question_list);

                holder.videoRoot = (RelativeLayout) view.findViewById(R.id.rl_video_item_root);

                holder.videoPic = (ImageView) view.findViewById(R.id.iv_video_pic);
                holder.videoName = (TextView) view.findViewById(R.id.tv_video_name);
                holder.videoRightRate = (TextView) view.findViewById(R.id.tv_video_right_rate);
                holder.videoTime = (TextView) view.findViewById(R.id.tv_video_time);
                holder.videoCount = (TextView) view.findViewById(R.id.tv_video_count);
                holder.videoSelectCount = (TextView) view.findViewById(R.id.tv_video_select_count);
                holder.courseSectionName = (TextView) view.findViewById(R.id.tv_courseSectionName);
                holder.headLeftLine = view.findViewById(R.id.head_left_line);
                holder.modelLayout = view.findViewById(R.id.model_layout);

                holder.literaryRoot = view.findViewById(R.id.ll_literary_item_root);
                holder.literaryTitle = (TextView) view.findViewById(R.id.tv_literary_title);
                holder.literaryVideo = (TextView) view.findViewById(R.id.tv_literary_video);
                holder.literaryRate = (TextView) view.findViewById(R.id.tv_literary_rate);

                holder.dividerLine = view.findViewById(R.id.divider_line);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // Every visibility the row uses is set again below, because a recycled row still
            // carries the state of the section it showed before.
            final QuestionSectionItem sectionItem = (QuestionSectionItem) getItem(position);
            holder.modelName.setText(sectionItem.sectionName);
            holder.questionCount.setText(sectionItem.rightNum + "/" + sectionItem.questionNum + "道正确");

            // An empty course section name hides its view, so a recycled row does not keep an old
            // name.
            if (!TextUtils.isEmpty(sectionItem.courseSectionName)) {
                holder.courseSectionName.setVisibility(View.VISIBLE);
                holder.courseSectionName.setText(sectionItem.courseSectionName);
            } else {
                holder.courseSectionName.setVisibility(View.GONE);
            }

            // Resets to the default layout before the type checks, which may hide or swap these
            // views.
            holder.modelLayout.setVisibility(View.VISIBLE);
            holder.literaryRoot.setVisibility(View.GONE);
            // Section type 118 shows the video block with name, rate, counts, duration and cover.
            // Other types hide it.
            if (sectionItem.sectionType == 118) {
                holder.videoRoot.setVisibility(View.VISIBLE);
                holder.videoName.setText(sectionItem.videoName);
                if (!TextUtils.isEmpty(sectionItem.rightNum) && !TextUtils.isEmpty(sectionItem.questionNum)) {
                    // Both counts are numeric strings. With 7 right out of 9, the rate is 77.77…
                    // and rounding up at two decimals gives 77.78; with 1 out of 2 it shows 50.0%.
                    float rate = Float.valueOf(sectionItem.rightNum) * 100 / Float.valueOf(sectionItem.questionNum);
                    BigDecimal data = new BigDecimal(rate).setScale(2, RoundingMode.UP);
                    holder.videoRightRate.setText("正确率" + data.doubleValue() + "%");
                }
                holder.videoCount.setText(Html.fromHtml(getString(R.string.right_question_count, sectionItem.rightNum, sectionItem.questionNum)));
                // Without video info, the duration and cover keep their previous content.
                if (sectionItem.videoInfo != null) {
                    holder.videoTime.setText(DateUtils.formatClock(sectionItem.videoInfo.duration));
                    ImageUtil.displayImage(sectionItem.videoInfo.coverUrl, holder.videoPic, R.drawable.default_headphoto_img);
                }
            } else {
                holder.videoRoot.setVisibility(View.GONE);
            }

            // Module type 66 replaces the model header with the literary block, whose video link
            // calls playVideo for this section.
            if (sectionItem.moduleType == 66) {
                holder.literaryRoot.setVisibility(View.VISIBLE);
                holder.modelLayout.setVisibility(View.GONE);
                holder.literaryTitle.setText(sectionItem.sectionName);
                holder.literaryVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(sectionItem);
                    }
                });
                holder.literaryRate.setText(sectionItem.rightNum + "/" + sectionItem.questionNum + "道正确");
                holder.literaryRate.setVisibility(View.VISIBLE);
                // The literary divider shows only above the first row.
                if (position == 0) {
                    holder.dividerLine.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerLine.setVisibility(View.GONE);
                }
            } else {
                holder.literaryRoot.setVisibility(View.GONE);
            }

            // Checked in order, so a section of type 21 uses the step list even when its module
            // type matches a later branch.
            if (sectionItem.sectionType == 21) {
                holder.questionGrid.setVisibility(View.GONE);
                holder.questionList.setVisibility(View.VISIBLE);
                StepTypeAdapter adapter = new StepTypeAdapter(getActivity());
                adapter.setItems(sectionItem.questions);
                holder.questionList.setAdapter(adapter);
            } else if (sectionItem.moduleType == 13
                    || sectionItem.moduleType == 43
                    || sectionItem.moduleType == 36 || sectionItem.moduleType == 44) {
                holder.questionGrid.setVisibility(View.GONE);
                holder.questionList.setVisibility(View.VISIBLE);
                ReadingOverviewListAdapter adapter = new ReadingOverviewListAdapter(StudentWorkDetailFragment.this.getContext(), 2);
                holder.questionList.setAdapter(adapter);
                adapter.setItems(sectionItem.readingList);
                adapter.setOnGridItemClickListener(new ReadingOverviewListAdapter.OnGridItemClickListener() {
                    @Override
                    public void onGridItemClick(int p, int pos) {
                        Bundle bundle = new Bundle(getArguments());
                        // Same counting as the fragment-level reading list: 1 plus, for each
                        // earlier group, one slot and its question count. readingNo is that total
                        // plus 1 plus pos.
                        int index = 1;
                        for(int i = 0; i < p; i++){
                            index++;
                            ReadingHomeworkOverviewData data1 = sectionItem.readingList.get(i);
                            index += data1.questions.size();
                        }
                        // Unlike the fragment-level reading list, this path also passes the tapped
                        // question's own number and leaves out homework_type.
                        bundle.putString("questionNo", sectionItem.readingList.get(p).questions.get(pos).questionNo);
                        bundle.putInt("readingNo", index + 1 + pos);
                        bundle.putString("homework_question_type", questionType);
                        bundle.putString("subject_type", subjectType);
                        StudentQuestionsDetailFragment fragment = newFragment(getActivity(), StudentQuestionsDetailFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    }
                });
            } else if(sectionItem.moduleType == 115 || sectionItem.moduleType == 116){
                holder.questionGrid.setVisibility(View.GONE);
                holder.questionList.setVisibility(View.VISIBLE);
                SpellAdapter adapter = new SpellAdapter(getActivity());
                adapter.setItems(sectionItem.questions);
                holder.questionList.setAdapter(adapter);
            }
            else {
                holder.questionGrid.setVisibility(View.VISIBLE);
                holder.questionList.setVisibility(View.GONE);
                CommonTypeAdapter adapter = new CommonTypeAdapter(getActivity());
                adapter.setItems(sectionItem.questions);
                holder.questionGrid.setAdapter(adapter);
            }
            // Checked after the branches above, so section type 128 always hides the model header,
            // including for a literary row.
            if (128 == sectionItem.sectionType) {
                holder.modelLayout.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Draws a question as three step icons linked by two lines. rightStage tells how many steps
     * were answered right before the first error.
     */
    public class StepTypeAdapter extends SingleTypeAdapter<QuestionSectionItem.QuestionItem> {

        public StepTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(),
                        R.layout.layout_student_question_step_item, null);
                holder.questionIndex = (TextView) view.findViewById(R.id.question_index);

                holder.step1Icon = (ImageView) view.findViewById(R.id.step_1);
                holder.step2Icon = (ImageView) view.findViewById(R.id.step_2);
                holder.step3Icon = (ImageView) view.findViewById(R.id.step_3);
                holder.step1Text = (TextView) view.findViewById(R.id.step_1_text);
                holder.step2Text = (TextView) view.findViewById(R.id.step_2_text);
                holder.step3Text = (TextView) view.findViewById(R.id.step_3_text);
                holder.step1To2Line = view.findViewById(R.id.step_1_to_2);
                holder.step2To3Line = view.findViewById(R.id.step_2_to_3);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            final QuestionSectionItem.QuestionItem questionItem = (QuestionSectionItem.QuestionItem) getItem(position);
            holder.questionIndex.setText(questionItem.questionNo);
            // A tap opens the generic question detail with a copy of this fragment's arguments,
            // the question number and the subject.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle arguments = getArguments();
                    Bundle bundle = new Bundle(arguments);
                    bundle.putString("questionNo", questionItem.questionNo);
                    bundle.putString("subject_type", subjectType);
                    StudentQuestionsDetailFragment fragment = newFragment(getActivity(), StudentQuestionsDetailFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);

                }
            });

            // rightStage -1 leaves all steps empty. For 0 to 2, the first rightStage steps are
            // right, the next one is an error and the rest are empty; 3 marks all three right. A
            // connecting line gets the highlight color once the step before it is right, so for
            // stage 2 both lines are highlighted.
            if(questionItem.rightStage == -1){ // 该步骤没有数据
                holder.step1Icon.setImageResource(R.drawable.icon_student_question_step_null);
                holder.step2Icon.setImageResource(R.drawable.icon_student_question_step_null);
                holder.step3Icon.setImageResource(R.drawable.icon_student_question_step_null);

                holder.step1To2Line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_line));
                holder.step2To3Line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_line));

            }else if(questionItem.rightStage == 0){
                holder.step1Icon.setImageResource(R.drawable.icon_student_question_step_error);
                holder.step2Icon.setImageResource(R.drawable.icon_student_question_step_null);
                holder.step3Icon.setImageResource(R.drawable.icon_student_question_step_null);

                holder.step1To2Line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_line));
                holder.step2To3Line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_line));

            }else if(questionItem.rightStage == 1){
                holder.step1Icon.setImageResource(R.drawable.icon_student_question_step_right);
                holder.step2Icon.setImageResource(R.drawable.icon_student_question_step_error);
                holder.step3Icon.setImageResource(R.drawable.icon_student_question_step_null);

                holder.step1To2Line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e7f4dd));
                holder.step2To3Line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_line));
            }else if(questionItem.rightStage == 2){
                holder.step1Icon.setImageResource(R.drawable.icon_student_question_step_right);
                holder.step2Icon.setImageResource(R.drawable.icon_student_question_step_right);
                holder.step3Icon.setImageResource(R.drawable.icon_student_question_step_error);

                holder.step1To2Line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e7f4dd));
                holder.step2To3Line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e7f4dd));
            }else if(questionItem.rightStage == 3){
                holder.step1Icon.setImageResource(R.drawable.icon_student_question_step_right);
                holder.step2Icon.setImageResource(R.drawable.icon_student_question_step_right);
                holder.step3Icon.setImageResource(R.drawable.icon_student_question_step_right);

                holder.step1To2Line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e7f4dd));
                holder.step2To3Line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_e7f4dd));
            }
            return view;
        }
    }

    /**
     * One status icon and number per question, with a tap on the icon opening the detail screen.
     * SpellAdapter uses it for sub-questions as well as for plain sections.
     */
    public class CommonTypeAdapter extends SingleTypeAdapter<QuestionSectionItem.QuestionItem> {

        public CommonTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(),
                        R.layout.layout_student_question_common_item, null);
                holder.statusIcon = (ImageView) view.findViewById(R.id.status);
                holder.questionIndex = (TextView) view.findViewById(R.id.question_index);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            final QuestionSectionItem.QuestionItem questionItem = (QuestionSectionItem.QuestionItem) getItem(position);

            // 题型 29、70 按得分显示，其他按作答结果显示
            if(questionItem.questionType == 29 || questionItem.questionType == 70){
                // A score of exactly 100 counts as right and exactly 0 as wrong; any other score,
                // for example 60, gets the half-right icon.
                if(questionItem.correctScore == 100){
                    holder.statusIcon.setImageResource(R.drawable.icon_student_question_right);
                }else if(questionItem.correctScore == 0){
                    holder.statusIcon.setImageResource(R.drawable.icon_student_question_error);
                }else{
                    holder.statusIcon.setImageResource(R.drawable.icon_student_question_right_half);
                }
            }else{
                // For other question types only isRight decides: any positive value is right, and
                // zero or a negative value is wrong.
                if(questionItem.isRight > 0)
                    holder.statusIcon.setImageResource(R.drawable.icon_student_question_right);
                else
                    holder.statusIcon.setImageResource(R.drawable.icon_student_question_error);
            }
            holder.questionIndex.setText(questionItem.questionNo);
            if(!TextUtils.isEmpty(questionItem.questionNo)){// 有展示序号时优先显示
                holder.questionIndex.setText(questionItem.questionNo);
            }
            // The tap is logged with subject and question type before the detail opens, on a copy
            // of this fragment's arguments plus the question number and types.
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> event = new HashMap<>();
                    event.put("subject", subjectType);
                    event.put("questionType", questionType + "");
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.QUESTION_STATUS_CLICK, event, false);
                    Bundle arguments = getArguments();
                    Bundle bundle = new Bundle(arguments);
                    bundle.putString("questionNo", questionItem.questionNo);
                    if(questionItem.questionNo != null){// 有展示序号时传展示序号
                        bundle.putString("questionNo", questionItem.questionNo);
                    }
                    bundle.putString("homework_question_type", questionType);
                    bundle.putString("subject_type", subjectType);
                    StudentQuestionsDetailFragment fragment;
                    // Subject "2" opens the English detail fragment, which is assignable to
                    // StudentQuestionsDetailFragment; every other subject opens the generic one.
                    if (TextUtils.equals(subjectType,"2")) {
                        fragment = (StudentQuestionsDetailFragment) newFragment(getActivity(), StudentEnglishQuestionDetailFragment.class);
                    } else {
                        fragment = newFragment(getActivity(), StudentQuestionsDetailFragment.class);
                    }

                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            });
            return view;
        }
    }

    /**
     * Each row is a question title over its own grid. Its adapter is rebuilt on every getView, so
     * recycled rows always show the current question's items.
     */
    public class SpellAdapter extends SingleTypeAdapter<QuestionSectionItem.QuestionItem> {

        public SpellAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(),
                        R.layout.layout_student_question_spell_item, null);
                holder.questionGrid = (AccuracGridView) view.findViewById(R.id.question_grid);
                holder.questionIndex = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            final QuestionSectionItem.QuestionItem item = (QuestionSectionItem.QuestionItem) getItem(position);
            CommonTypeAdapter adapter = new CommonTypeAdapter(getActivity());
            // Sub-questions fill the grid when there are any. Otherwise the question itself
            // becomes the only cell, so a row is never left empty.
            if(item.subQuestions != null && item.subQuestions.size() > 0){
                adapter.setItems(item.subQuestions);
            }else{
                ArrayList<QuestionSectionItem.QuestionItem> datas = new ArrayList<>();
                datas.add(item);
                adapter.setItems(datas);
            }
            holder.questionGrid.setAdapter(adapter);
            holder.questionIndex.setText(item.title);

            return view;
        }
    }
}

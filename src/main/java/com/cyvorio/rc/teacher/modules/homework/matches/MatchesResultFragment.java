/*
 * Shows the result page of a timed oral-arithmetic match. Static details come from the match item
 * passed in the arguments, while live status, submit counts, accuracy, coin reward and the student
 * ranking come from the match result request. Loads go through loadData: onProcess fetches, onGet
 * stores the result in resultInfo and hands off to updateViews, and onFail reports errors.
 * updateViews lays out the header for not started (0), running (1) or ended (2) and schedules
 * follow-up refreshes on statusHandler, whose messages re-enter loadData as state refreshes. Rank
 * rows open a student's answer detail, and the assign-again button reuses the match.
 */
package com.cyvorio.rc.teacher.modules.homework.matches;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextPaint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.HomeworkRankItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineCoinReceiveInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMatchesResultInfo;
import com.cyvorio.rc.teacher.modules.dialog.HomeworkCoinGainedDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.MatchesStudentRankListAdapter;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkMultiDetailFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.GradientDrawableBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 比赛结果页面
 */
public class MatchesResultFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{

    /**
     * Set only from the "homework_detail" argument in onCreateImpl; onViewCreatedImpl dereferences
     * it without a check, so the fragment must be created with that argument.
     */
    private OnlineHomeworkInfo.HomeworkMatchesItem matchesItem; //比赛信息
    /**
     * Replaced as a whole by every successful load in onGet and null until the first one, which is
     * why updateCoinView and onClick check it before use.
     */
    private OnlineMatchesResultInfo resultInfo; //比赛结果详情信息

    private TextView typeText; //作业类型
    private RelativeLayout detailHeadView;  //结果视图
    private TextView timeText; //比赛时段
    private TextView endTimeText; //答题限时
    private TextView questionTotalText; //题目数量
    private TextView  gainedCoinText; //可获得金币数
    private TextView  gainedCoinSubtitle; //可获得金币注释
    private TextView knowledgePoint; //知识点
    private TextView avgRightRateText; //平均正确率
    private TextView rightRatePerCent;//平均正确率= %
    private TextView rightRateLabel, submitNumberText, totalNumberText; //完成人数
    private View  submitNumberLayout, dividerLayout;  //完成人数视图
    private View coinLayout;
    private View noOneSubmitView; //没人提交
    private TextView assignAgainButton; //再布置一次
    private ListView rankListView; //排行列表
    private MatchesStudentRankListAdapter rankAdapter;
    private View matchUrlLayout; //比赛连接视图
    private TextView matchUrlText, matchUrlClick;
    private View noStartLayout; //未开始视图
    private TextView startTimeText, noStartQuestionsText;
    private boolean refreshScheduled = false; //单次状态刷新控制
    /**
     * These codes serve twice: as the loadData action that picks the request in onProcess, and as
     * statusHandler message codes and loadData steps, which onGet passes to updateViews as its
     * what argument so it can tell a poll from a start-time check.
     */
    private static final int LOAD_DATA = 1;  //加载数据
    private static final int LOAD_DATA_FOR_STATE = 2;  //刷新比赛状态
    private static final int LOAD_COIN_INFO = 3;  //领取金币奖励
    /**
     * Bound to the looper of the thread that creates the fragment. Messages are only sent from
     * updateViews after a load succeeded or from this handler itself, so resultInfo is set
     * whenever one arrives. Running with time left: each LOAD_DATA message reloads and rearms
     * itself every 5 s. Not started: LOAD_COIN_INFO reloads and lets updateViews decide whether to
     * wait again. Any other case: each message reloads once, plus at most one extra reload 5 s
     * later for the fragment's lifetime.
     */
    @SuppressLint("HandlerLeak")
    private Handler statusHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (resultInfo.matchStatus == 1 && resultInfo.leftTime >= 0) {
                if (msg.what == LOAD_DATA) { //进行中每5秒刷新一次状态
                    // Step LOAD_DATA with action LOAD_DATA_FOR_STATE keeps updateViews from arming
                    // a second timer, since this branch rearms on its own right after.
                    loadData(LOAD_DATA_FOR_STATE, LOAD_DATA);
                    statusHandler.sendEmptyMessageDelayed(LOAD_DATA, 5000);
                }
            } else if (resultInfo.matchStatus == 0) {
                if (msg.what == LOAD_COIN_INFO) { //到开始时间后刷新状态
                    // LOAD_COIN_INFO as the step marks this as the start-time check: updateViews
                    // starts the 5 s poll if the match is now running, or retries after 200 ms if
                    // it is still at status 0.
                    loadData(LOAD_DATA_FOR_STATE, LOAD_COIN_INFO);
                }
            } else {
                loadData(LOAD_DATA_FOR_STATE, LOAD_DATA);
                //比赛结束状态单次刷新
                if (!refreshScheduled) {
                    refreshScheduled = true;
                    // obtainMessage() carries what 0, which matches none of the three codes, so
                    // when it comes back it falls into this same branch unless the match is
                    // running with time left or not started; onDestroyImpl removes that code too.
                    statusHandler.sendMessageDelayed(statusHandler.obtainMessage(), 5000);
                }
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle bundle = getArguments();
        // Without this key matchesItem stays null.
        if (bundle != null && bundle.containsKey("homework_detail")) {
            matchesItem = (OnlineHomeworkInfo.HomeworkMatchesItem) bundle.getSerializable("homework_detail");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_matches_homework_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("比赛概览");
        getUIFragmentHelper().getBoxTitleBar().setSubTitle(matchesItem.className, ContextCompat.getColor(App.getAppContext(), R.color.color_90969e));
        getUIFragmentHelper().getBoxTitleBar().getRightTextView().setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.blue_default));
        // Opens the question-explanation web page for this homework id in a WebFragment.
        getUIFragmentHelper().getBoxTitleBar().setRightText("课堂讲题", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchesItem != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(WebFragment.WEBURL, OnlineServices.getExplainQuestionUrl(matchesItem.homeworkId));
                    WebFragment webFragment = BaseUIFragment.newFragment(getContext(), WebFragment.class);
                    webFragment.setArguments(bundle);
                    showFragment(webFragment);

                }
            }
        });

        View headView = View.inflate(getActivity(), R.layout.layout_match_homework_detail, null);
        detailHeadView = headView.findViewById(R.id.match_detail_headview);
        knowledgePoint = headView.findViewById(R.id.matches_knowledge_point);
        // append keeps any text the layout already holds in front of the knowledge point.
        knowledgePoint.append(matchesItem.knowledgePoint);
        timeText = headView.findViewById(R.id.homework_detail_time);
        endTimeText = headView.findViewById(R.id.homework_detail_end_time);
        questionTotalText = headView.findViewById(R.id.homework_detail_question_total);
        typeText = headView.findViewById(R.id.homework_detail_type);
        typeText.setText("口算比赛");
        // Orange tag with 4 dp rounded corners behind the match type label.
        applyRoundedBackground(typeText, Color.rgb(255, 180, 19));
        questionTotalText.setText(matchesItem.questionCount + "道题");
        // Match times are in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
        // so large second counts cannot overflow int.
        timeText.setText("比赛时段：" + formatTimeRange(matchesItem.startTime * 1000L, matchesItem.endTime * 1000L));
        // The limit is in seconds and shown as whole minutes, e.g. 600 gives 10分钟; zero or less
        // shows 未知.
        endTimeText.setText("答题限时：" + (matchesItem.timeLimit > 0 ? matchesItem.timeLimit / 60 + "分钟" : "未知"));
        //没人提交
        noOneSubmitView = headView.findViewById(R.id.no_one_submit);
        //平均正确率布局
        avgRightRateText = headView.findViewById(R.id.avg_right_rate_text);
        rightRatePerCent = headView.findViewById(R.id.right_rate_per_cent);
        rightRateLabel = headView.findViewById(R.id.right_rate_label);
        //完成人数布局
        submitNumberLayout = headView.findViewById(R.id.submit_number_layout);
        submitNumberText = headView.findViewById(R.id.submit_number_text);
        totalNumberText = headView.findViewById(R.id.total_number_text);
        dividerLayout = headView.findViewById(R.id.divider_layout);
        //本次赠币布局
        coinLayout = headView.findViewById(R.id.layout_homework_coin);
        gainedCoinText = headView.findViewById(R.id.homework_gained_coin);
        gainedCoinSubtitle = headView.findViewById(R.id.homework_gained_coin_subtitle);
        //比赛连接布局
        matchUrlLayout = headView.findViewById(R.id.match_url_layout);
        matchUrlText = headView.findViewById(R.id.match_url);
        matchUrlClick = headView.findViewById(R.id.match_url_click);
        //未开始布局
        noStartLayout = headView.findViewById(R.id.match_no_start_layout);
        startTimeText = headView.findViewById(R.id.match_start_time);
        noStartQuestionsText = headView.findViewById(R.id.match_total_time_questions_nostart);
        rankListView = view.findViewById(R.id.rank_listview);
        // The header scrolls with the list and takes position 0, so rank rows start after
        // getHeaderViewsCount(), which the item click listener relies on.
        rankListView.addHeaderView(headView);
        rankAdapter = new MatchesStudentRankListAdapter(getActivity());
        rankListView.setAdapter(rankAdapter);
        rankListView.setOnItemClickListener(rankItemClickListener);
        assignAgainButton = view.findViewById(R.id.btn_assign_again);
        // Only when isSelf is true is the button shown and wired to onClick.
        if (matchesItem.isSelf) {
            assignAgainButton.setVisibility(View.VISIBLE);
            assignAgainButton.setOnClickListener(this);
        } else {
            assignAgainButton.setVisibility(View.GONE);
        }
        View divider = view.findViewById(R.id.divider);
        // The shared result layout's divider and detail button stay hidden on this page.
        divider.setVisibility(View.GONE);
        View detailBtnView = view.findViewById(R.id.homework_detail_btn);
        detailBtnView.setVisibility(View.GONE);

        // Step 1 equals LOAD_DATA, so updateViews treats this as a first load and arms the status
        // timer for a running or not-started match.
        loadData(LOAD_DATA, 1);
    }

    /** 更新视图
     */
    private void updateViews(int type, final int what) {
        // type is the loadData action and what is its step. Counts refresh on every call, but the
        // rank list only when the result has ranks, so a null or empty list leaves the previous
        // rows shown.
        submitNumberText.setText(String.valueOf(resultInfo.submitNum));
        totalNumberText.setText("/" + resultInfo.studentNum);
        if (resultInfo.studentRanks !=null && !resultInfo.studentRanks.isEmpty()) {
            //更新排行
            rankAdapter.setItems(resultInfo.studentRanks);
        }

        // Header height depends on status: 227 dp running, 262 dp ended, and for a match not yet
        // started the visible window height minus 51 dp. Any other status changes only counts and
        // ranks.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) detailHeadView.getLayoutParams();
        if (resultInfo.matchStatus == 1) {  //比赛进行中
            layoutParams.height = UIUtils.dip2px(227);
            if (resultInfo.submitNum > 0) {
                avgRightRateText.setVisibility(View.VISIBLE);
                rightRatePerCent.setVisibility(View.VISIBLE);
                rightRateLabel.setVisibility(View.VISIBLE);
                // rightRate is shown as received; the percent sign and label are separate views
                // toggled with it.
                avgRightRateText.setText(resultInfo.rightRate);
                noOneSubmitView.setVisibility(View.GONE);
            } else {
                avgRightRateText.setVisibility(View.GONE);
                rightRatePerCent.setVisibility(View.GONE);
                rightRateLabel.setVisibility(View.GONE);
                noOneSubmitView.setVisibility(View.VISIBLE);
            }
            submitNumberLayout.setVisibility(View.VISIBLE);
            dividerLayout.setVisibility(View.VISIBLE);
            matchUrlLayout.setVisibility(View.GONE);
            noStartLayout.setVisibility(View.GONE);
            //奖励金币
            updateCoinView();

            // Arms the 5 s poll only on a first load or when the start-time check finds the match
            // running; polls started by the handler rearm themselves, so this keeps a single timer
            // chain.
            if (type == LOAD_DATA || what == LOAD_COIN_INFO) {
                statusHandler.sendEmptyMessageDelayed(LOAD_DATA,5000);
            }
        } else if (resultInfo.matchStatus == 2) { //比赛结束
            layoutParams.height = UIUtils.dip2px(262);
            if (resultInfo.submitNum > 0) {
                avgRightRateText.setVisibility(View.VISIBLE);
                rightRatePerCent.setVisibility(View.VISIBLE);
                rightRateLabel.setVisibility(View.VISIBLE);
                avgRightRateText.setText(resultInfo.rightRate);
                noOneSubmitView.setVisibility(View.GONE);
            } else {
                avgRightRateText.setVisibility(View.GONE);
                rightRatePerCent.setVisibility(View.GONE);
                rightRateLabel.setVisibility(View.GONE);
                noOneSubmitView.setVisibility(View.VISIBLE);
            }
            submitNumberLayout.setVisibility(View.VISIBLE);
            dividerLayout.setVisibility(View.VISIBLE);
            matchUrlLayout.setVisibility(View.GONE);
            noStartLayout.setVisibility(View.GONE);
            //奖励金币
            updateCoinView();
        } else if (resultInfo.matchStatus == 0) { //比赛未开始
            Rect r = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            layoutParams.height = r.height() - UIUtils.dip2px(51);
            // The link row shows only when the match item has a URL, and tapping anywhere on the
            // row copies it.
            if (matchesItem.matchUrl != null) {
                matchUrlLayout.setVisibility(View.VISIBLE);
                matchUrlText.setText(matchesItem.matchUrl);
                matchUrlClick.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
                matchUrlLayout.setOnClickListener(copyUrlListener);
            } else {
                matchUrlLayout.setVisibility(View.GONE);
            }
            noStartLayout.setVisibility(View.VISIBLE);
            // The string resource is filled with the limit in minutes and the question count, e.g.
            // timeLimit 300 and 20 questions give 5 and 20, then rendered through Html.fromHtml.
            noStartQuestionsText.setText(Html.fromHtml(String.format(getString(R.string.match_ongoing_question), matchesItem.timeLimit / 60, matchesItem.questionCount)));
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
            startTimeText.setText("将于" + sdf.format(new Date(resultInfo.startTime * 1000L)) + "开始");
            avgRightRateText.setVisibility(View.GONE);
            rightRatePerCent.setVisibility(View.GONE);
            rightRateLabel.setVisibility(View.GONE);
            submitNumberLayout.setVisibility(View.GONE);
            dividerLayout.setVisibility(View.GONE);
            noOneSubmitView.setVisibility(View.VISIBLE);

            // A first load waits until the start time, e.g. a start 90 s ahead gives a 90000 ms
            // delay, and a start already past gives a negative delay, which Handler treats as 0.
            // Later checks that still see status 0 retry every 200 ms until another status comes
            // back.
            if (type == LOAD_DATA) {
                statusHandler.sendEmptyMessageDelayed(LOAD_COIN_INFO, resultInfo.startTime * 1000L - System.currentTimeMillis());
            } else {
                statusHandler.sendEmptyMessageDelayed(LOAD_COIN_INFO, 200);
            }
        }
    }

    /** 奖励信息视图
     */
    private void updateCoinView() {
        // Status 1 with a positive count shows the count and its description, status 2 says the
        // reward went to the home page red packet, anything else hides the row. coinCount is
        // parsed only when status is 1, and Integer.parseInt throws NumberFormatException for
        // non-numeric text.
        if (resultInfo != null) {
            int status = resultInfo.assignHomeworkCoinStatus;
            if (status == 1 &&
                    Integer.parseInt(resultInfo.coinCount) > 0) {
                coinLayout.setVisibility(View.VISIBLE);
                gainedCoinSubtitle.setVisibility(View.VISIBLE);
                gainedCoinText.setText("当前可得金币数：" + resultInfo.coinCount);
                gainedCoinSubtitle.setText(resultInfo.assignHomeworkCoinDesc);
            } else if (status == 2) { //已发放
                coinLayout.setVisibility(View.VISIBLE);
                gainedCoinSubtitle.setVisibility(View.GONE);
                gainedCoinText.setText("奖励已发放至首页红包");
            } else {
                coinLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPreAction(int action, int step) {
        super.onPreAction(action, step);
        // State refreshes call showContent before the request; the first load keeps the base
        // class's pre-action handling alone.
        if (action == LOAD_DATA_FOR_STATE) {
            showContent();
        }
    }

    @Override
    public BaseObject onProcess(int action, int step, Object... objects) {
        super.onProcess(action, step, objects);
        // Both load actions GET the same full match result for the homework id, so a status
        // refresh also refreshes counts, coins and ranks. A LOAD_COIN_INFO action instead POSTs
        // the claim parameters to the coin endpoint; any other action yields null.
        if (action == LOAD_DATA || action == LOAD_DATA_FOR_STATE) {
            String requester = OnlineServices.matchResultUrl(matchesItem.homeworkId);
            return new DataAcquirer<OnlineMatchesResultInfo>().get(requester, new OnlineMatchesResultInfo());
        } else if (action == LOAD_COIN_INFO) { //请求奖励信息
            String requester = OnlineServices.getReceiveCoinUrl();
            return new DataAcquirer<OnlineCoinReceiveInfo>().post(requester, OnlineServices.getReceiveCoinParams(matchesItem.homeworkId), new OnlineCoinReceiveInfo());
        }
        return null;
    }

    @Override
    public void onGet(int action, int step, BaseObject baseObject, Object... objects) {
        super.onGet(action, step, baseObject, objects);
        if (action == LOAD_DATA || action == LOAD_DATA_FOR_STATE) {
            OnlineMatchesResultInfo info = (OnlineMatchesResultInfo) baseObject;
            // The new result replaces the old one, and the step is forwarded as updateViews' what.
            resultInfo = info;
            updateViews(action, step);
        } else if (action == LOAD_COIN_INFO) { //请求奖励信息
            OnlineCoinReceiveInfo coinReceiveInfo = (OnlineCoinReceiveInfo) baseObject;
            // Copies the claimed count and status into the current result so updateCoinView shows
            // them without a reload; resultInfo must already hold a loaded result here.
            resultInfo.coinCount = coinReceiveInfo.coinCount;
            resultInfo.assignHomeworkCoinStatus = coinReceiveInfo.coinStatus;

            // Shows the claimed coin count in a dialog with no animation.
            HomeworkCoinGainedDialog dialog = newFragment(getActivity(), HomeworkCoinGainedDialog.class);
            dialog.setAnimationType(AnimType.ANIM_NONE);
            Bundle bundle = new Bundle();
            bundle.putString("coin_count", coinReceiveInfo.coinCount);
            dialog.setArguments(bundle);
            showFragment(dialog);

            updateCoinView();
            ActionUtils.sendHomeworkChange();
        }
    }

    @Override
    public void onFail(int action, int step, BaseObject baseObject, Object... objects) {
        super.onFail(action, step, baseObject, objects);
        // Failed loads show the mapped error hint as a toast. A running match keeps polling after
        // a failed refresh because the handler rearms itself regardless of the result.
        if (action == LOAD_DATA || action == LOAD_DATA_FOR_STATE) {
            showContent();
            String message = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
            ToastUtil.showToast(getActivity(), message);

            // Only the first load retries, every 5 s until it succeeds, posted through
            // UiThreadHandler rather than statusHandler.
            if (action == LOAD_DATA) {
                UiThreadHandler.postDelayed(new Runnable() { //首次加载失败5秒后重试
                    @Override
                    public void run() {
                        loadData(LOAD_DATA, 1);
                    }
                }, 5000);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Sends the same homework-change notice on leaving that onGet sends after a coin claim.
        ActionUtils.sendHomeworkChange();
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        // Reloads as a first load when the returned intent carries extras.
        if (data.getExtras() != null) {
            //返回更新数据
            loadData(LOAD_DATA, 1);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Clears pending poll, start-time and one-shot messages so no reload is fired from
        // statusHandler after destruction; obtainMessage().what is 0, the code of the one-shot
        // refresh.
        if (statusHandler != null) {
            statusHandler.removeMessages(LOAD_DATA);
            statusHandler.removeMessages(LOAD_DATA_FOR_STATE);
            statusHandler.removeMessages(LOAD_COIN_INFO);
            statusHandler.removeMessages(statusHandler.obtainMessage().what);
        }
    }

    //复制比赛链接
    private View.OnClickListener copyUrlListener = new View.OnClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // Copies matchUrl to the clipboard as plain text with an empty label.
            if (v.getId() == R.id.match_url_layout) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", matchesItem.matchUrl);
                clipboard.setPrimaryClip(clip);
                ToastUtil.showToast(getActivity(), "已复制到剪贴板");
            }
        }
    };

    /** 点击跳转单个学生
     */
    private AdapterView.OnItemClickListener rankItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int headerPosition, long id) {
            // Converts list position to adapter index by removing header rows: with one header,
            // position 3 becomes index 2 and rank "3"; tapping the header gives -1, which the
            // bounds check ignores.
            int i = headerPosition - rankListView.getHeaderViewsCount();
            if (i >= 0 && i < rankAdapter.getCount()) {
                OnlineMatchesResultInfo.StudentRankItem rankItem = (OnlineMatchesResultInfo.StudentRankItem) rankAdapter.getItem(i);

                // Combines the tapped rank row with the match's id and question count into the
                // item the detail page reads.
                HomeworkRankItem item = new HomeworkRankItem();
                item.homeworkId = matchesItem.homeworkId;
                item.questionCount = String.valueOf(matchesItem.questionCount);
                item.submitTime = rankItem.submitTime;
                item.rightRate = rankItem.rightRate;
                item.spendTime = rankItem.spendTime;
                item.studentId = rankItem.studentId;
                item.userName = rankItem.studentName;
                item.rightCount = rankItem.rightCount;
                item.wrongCount = rankItem.wrongCount;
                item.headPhoto = rankItem.headPhoto;
                item.rank = (i + 1) + "";
                // Students with joinStatus 1 open the multi-question detail with the question
                // type, subject and isSelf flag; any other status only shows a toast.
                if (rankItem.joinStatus == 1) { //跳转已考试学生详解
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homework_detail_studentid", item);
                    bundle.putString("homework_question_type", matchesItem.questionType);
                    bundle.putString("homework_id", matchesItem.homeworkId);
                    bundle.putString("subject_type", matchesItem.subjectType);
                    bundle.putBoolean("isSelf", matchesItem.isSelf);
                    HomeworkMultiDetailFragment detailFragment = (HomeworkMultiDetailFragment) Fragment.instantiate(getActivity(),
                            HomeworkMultiDetailFragment.class.getName(), bundle);
                    showFragment(detailFragment);
                } else {
                    ToastUtil.showToast(getActivity(), "该学生还没有参加比赛");
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Opens CreateMatchesFragment in reuse mode, prefilled with this match's id, class and
        // question count.
        if (v.getId() == R.id.btn_assign_again && resultInfo != null) { //再次布置
            Bundle bundle = new Bundle();
            // resultInfo is null until the first load succeeds; the button does nothing until then.
            bundle.putInt("question_num", resultInfo.questionNum);
            bundle.putString("assigned_class_id", matchesItem.classId);
            bundle.putBoolean("is_from_reuse", true);
            bundle.putString("match_id", matchesItem.homeworkId);
            CreateMatchesFragment createMatchesFragment = (CreateMatchesFragment) Fragment.instantiate(getActivity(),
                    CreateMatchesFragment.class.getName(), bundle);
            showFragment(createMatchesFragment);
        }
    }

    /**
     * Takes epoch milliseconds and compares calendar fields in the default time zone. Same day as
     * today gives 今天 HH:mm - HH:mm; same day otherwise gives the month and day once, then both
     * times; different days give month, day and time on each side. Calendar.MONTH is zero-based,
     * hence the +1, so index 0 prints as 1. The today check looks only at the start date.
     */
    private String formatTimeRange(long startTime, long endTime) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(new Date(startTime)); // 设置时间为作业开始时间
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(new Date(endTime)); // 设置时间为作业结束时间
        boolean sameDay = startCalendar.get(Calendar.DAY_OF_MONTH) == endCalendar.get(Calendar.DAY_OF_MONTH)
                && startCalendar.get(Calendar.MONTH) == endCalendar.get(Calendar.MONTH)
                && startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR);
        if (sameDay) { //同一天
            Calendar currentCalendar = Calendar.getInstance();
            boolean todayFlag = startCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH)
                    && startCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
                    && startCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR);

            return todayFlag ? "今天 " + DateUtils.format(startTime, "HH:mm") + " - " + DateUtils.format(endTime, "HH:mm") :
                    (startCalendar.get(Calendar.MONTH) + 1) + "月" + startCalendar.get(Calendar.DAY_OF_MONTH) + "日 " +
                            DateUtils.format(startTime, "HH:mm") + " - " + DateUtils.format(endTime, "HH:mm");
        } else {
            return (startCalendar.get(Calendar.MONTH) + 1) + "月" + startCalendar.get(Calendar.DAY_OF_MONTH) + "日 " +
                    DateUtils.format(startTime, "HH:mm") + " - " +
                    (endCalendar.get(Calendar.MONTH) + 1) + "月" + endCalendar.get(Calendar.DAY_OF_MONTH) + "日 " +
                    DateUtils.format(endTime, "HH:mm");
        }
    }

    private void applyRoundedBackground(View target, int color) {
        GradientDrawable gradientDrawable = new GradientDrawableBuilder()
                .start(getContext()).setColor(color).setCornerRadius((float) UIUtils.dip2px(4)).build();
        // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            target.setBackground(gradientDrawable);
        } else {
            target.setBackgroundDrawable(gradientDrawable);
        }
    }
}

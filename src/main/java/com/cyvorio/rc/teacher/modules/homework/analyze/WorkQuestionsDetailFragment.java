/*
 * Shows the results of one homework, question by question, as a vertical list of question cards. A
 * horizontal strip of question numbers sits beside the list, follows its position and can also
 * move it. Arguments choose the subject, the homework and the question type. onViewCreatedImpl
 * builds both adapters and posts a delayed first load. onProcess picks a result URL from those
 * types and fetches it, and onGet stores the questions and navigation items, fills both views and
 * wires the handlers that open detail, statistics, reading or video screens. The shared fields
 * currentIndex (list row) and selectedIndex (strip cell) keep the two views in step: in total mode
 * they are matched by question id, and in reading lists they differ by one because of a header
 * row.
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.ChineseExameQuestionList;
import com.cyvorio.rc.teacher.modules.beans.HomeworkDetailQuestionList;
import com.cyvorio.rc.teacher.modules.beans.HomeworkDetailQuestionListNew;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlinePoemReadInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem.QuestionItem;
import com.cyvorio.rc.teacher.modules.beans.ReadingQuestionItem;
import com.cyvorio.rc.teacher.modules.homework.adapter.QuestionAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.ReadingSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoPlayFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.QuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.QuestionStatisticsFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.SolvingQuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.dialog.ListeningPracticeTipsDialog;
import com.cyvorio.rc.teacher.modules.homework.exam.ReadEssayFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.QuestionIndexGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.poety.OriginPoetyFragment;
import com.cyvorio.rc.teacher.modules.homework.poety.PoemVideoFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.TypefaceUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.NewListView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WorkQuestionsDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Read from the arguments in onViewCreatedImpl and passed into every result URL and into the
     * bundles of the detail screens.
     */
    protected String homeworkId;

    /**
     * Set in onCreateImpl; isTotalMode treats the values "0" and "5" as total mode, and both event
     * logs send it.
     */
    protected String homeworkType;

    /**
     * When true the list adapter is built without edit mode and the title changes. For subjects
     * other than "1", onGet also hides the number strip instead of filling it.
     */
    private boolean fromAwait;

    /**
     * Rows of the vertical list, replaced as a whole by onGet. List click positions and
     * currentIndex index into this list.
     */
    public List<OnlineHomeworkDetail.Question> questions = new ArrayList<OnlineHomeworkDetail.Question>();
    /**
     * Cells of the horizontal strip, replaced by onGet. In total mode their order can differ from
     * questions, so the two lists are matched by questionId instead of by position.
     */
    public List<QuestionItem> questionItems = new ArrayList<>();

    /**
     * Adapter of the vertical list, made through createAdapter so subclasses can supply their own.
     */
    protected QuestionAdapter adapter;

    protected NewListView listView;

    protected RecyclerView recyclerView;

    /**
     * Feeds the horizontal strip; its selected position is kept equal to selectedIndex.
     */
    protected HomeworkTotalAdapter totalAdapter;

    protected String subjectType;

    /**
     * Chooses the URL in onProcess and whether the list gets a header row; together with
     * subjectType it also decides total mode.
     */
    protected String homeworkQuestionType;

    /**
     * Question number to open at. setupList compares it with each navigation item's questionNo;
     * onViewCreatedImpl overwrites this default from the arguments.
     */
    protected String questionNo = "1";

    /**
     * Set once the first data change has jumped the list to currentIndex, so later data changes,
     * including refreshes, leave the scroll position alone.
     */
    protected boolean initialSelectionDone;

    /**
     * For reading-type lists, setupList uses this value directly as the starting list row instead
     * of searching questionItems.
     */
    private int readingNo;

    /**
     * Passed to the list adapter as its number offset; the value 9 also stops list clicks from
     * opening detail screens for subjects "1" and "2".
     */
    private int homeworkKind;

    /**
     * Defaults to 0 when the argument is absent; the refresh listener reloads only when it is
     * positive.
     */
    private int submitNum;

    private QuestionIndexScroller indexScroller;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Reads the subject, homework type and kind from the arguments; without arguments they stay
     * null and 0.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);

        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            homeworkType = getArguments().getString("homework_type");
            homeworkKind = getArguments().getInt("HomeWorkKind");
        }

        // Any exception while loading the typeface is printed and swallowed, so fragment creation
        // goes on.
        try {
            TypefaceUtils.loadPrimaryTypeface();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(),
                R.layout.fragment_homework_questions_detail, null);
    }

    /**
     * Sets up the title bar and views. Only when arguments exist does it read the remaining
     * arguments, build both adapters and schedule the first load, so without arguments nothing is
     * fetched.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("题目概览");
        BoxLogUtils.logEvent("hzxx138");
        indexScroller = (QuestionIndexScroller) view.findViewById(R.id.index_scroll);
        indexScroller.setVisibility(View.GONE);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.id_question_total_rv);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.blue_default));
        refreshLayout.setOnRefreshListener(refreshListener);

        listView = (NewListView) view.findViewById(R.id.loadmore_listview);
        if (getArguments() != null) {
            // Passed to createAdapter and to the statistics and detail screens; 0 when the
            // argument is absent.
            mathHomeworkType = getArguments().getInt("math_homework_type");
            submitNum = getArguments().getInt("submitNum",0);
            homeworkId = getArguments().getString("homework_id");
            fromAwait = getArguments().getBoolean("from_await", false);
            homeworkQuestionType = getArguments().getString("homework_question_type");
            // Reading types and "1002" get a header view at list position 0. Because of it, list
            // rows and strip cells are one apart for these types in the click, scroll and setup
            // code.
            if (Utils.isReadingType(homeworkQuestionType) || TextUtils.equals(homeworkQuestionType, "1002")) {
                View header = View.inflate(getActivity(),
                        R.layout.layout_reading_question_list_header, null);
                if (TextUtils.equals(homeworkQuestionType, "1002")) {
                    ((TextView) header.findViewById(R.id.reading_qeustion_type)).setText("班级阅读");
                }
                listView.addHeaderView(header);
                listView.setDivider(null);
            }
            // Edit mode is on unless the fragment was opened with from_await.
            adapter = createAdapter(!fromAwait, mathHomeworkType);
            // The tip click opens a centred dialog with a scale animation, shown on top of this
            // fragment.
            adapter.setTipClickListener(new QuestionAdapter.OnTipClickListener() {
                @Override
                public void onTipClick(int position) {
                    ListeningPracticeTipsDialog dialog =
                            FrameDialog.createCenterDialog(getActivity(), ListeningPracticeTipsDialog.class, 35, null);
                    dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
                    dialog.show(WorkQuestionsDetailFragment.this);
                }
            });
            adapter.setSourceType(homeworkQuestionType);
            adapter.setRole(subjectType);
            adapter.setNumberOffset(homeworkKind);
            // Rates are shown unless showRightRate is passed as false.
            adapter.setExpanded(getArguments().getBoolean("showRightRate", true));
            if (fromAwait) {
                getUIFragmentHelper().getBoxTitleBar().setTitle("练习概览");
            }
            // setupList matches this value against the navigation items to find the starting
            // question.
            questionNo = getArguments().getString("questionNo");
            readingNo = getArguments().getInt("readingNo");

            listView.setAdapter(adapter);

            // Horizontal layout manager with a custom smooth-scroll speed. calculateSpeedPerPixel
            // returns milliseconds per pixel, here 1 / density. On a density-3 screen that is
            // about 0.33 ms per pixel, so a 900-pixel scroll of the strip takes about 300 ms.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                                   final int position) {
                    LinearSmoothScroller linearSmoothScroller =
                            new LinearSmoothScroller(recyclerView.getContext()) {

                                private static final float SPEED = 1f;// 这里调整移动速度

                                @Override
                                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                                    return SPEED / displayMetrics.density;
                                }
                            };
                    linearSmoothScroller.setTargetPosition(position);
                    startSmoothScroll(linearSmoothScroller);
                }
            };
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(layoutManager);

            //防止selection first的item 出现闪烁问题
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // Strip cell click; the clicked view's tag is read as the cell position. In total mode
            // the cell's questionId is looked up in questions to find its list row, falling back
            // to the cell position when it is not found. Otherwise reading lists add one for the
            // header, so cell 2 jumps to row 3. The list jumps without animation and the strip
            // selection follows the click.
            totalAdapter = new HomeworkTotalAdapter(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    if (isTotalMode()) {
                        QuestionSectionItem.QuestionItem questionItem =
                                (QuestionSectionItem.QuestionItem) totalAdapter.getItem(position);
                        OnlineHomeworkDetail.Question question = findQuestionById(questionItem.questionId, questions);
                        if (question != null) {
                            int realPosition = questions.indexOf(question);
                            if (realPosition != -1) {
                                currentIndex = realPosition;
                            } else {
                                currentIndex = position;
                            }
                        } else {
                            currentIndex = position;
                        }
                        selectedIndex = position;
                    } else {
                        selectedIndex = position;
                        if (Utils.isReadingType(homeworkQuestionType) || TextUtils.equals(homeworkQuestionType, "1002")) {
                            currentIndex = position + 1;
                        } else {
                            currentIndex = position;
                        }
                    }
                    // 不平滑
                    listView.setSelection(currentIndex);
                    totalAdapter.setSelectedPosition(selectedIndex, false);
                }
            });
            // Cell spacing is 15dp on the left of the first cell and 10dp on the others, 10dp
            // right, 20dp top and 16dp bottom. showIndexGuide places its highlight using the same
            // 15dp and 20dp values.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.left = UIUtils.dip2px(15);
                    } else {
                        outRect.left = UIUtils.dip2px(10);
                    }
                    outRect.right = UIUtils.dip2px(10);
                    outRect.top = UIUtils.dip2px(20);
                    outRect.bottom = UIUtils.dip2px(16);
                }
            });
            recyclerView.setAdapter(totalAdapter);

            // The first load is posted 200 ms later on the UI thread. onProcess reads neither
            // action nor type, so this load and the refresh load request the same URL.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDefaultData(1);
                }
            }, 200);
            // Logs the subject and homework type when the screen opens with arguments.
            HashMap<String, String> logData = new HashMap<>();
            logData.put("subject", subjectType);
            logData.put("homeworkType", homeworkType);
            BoxLogUtils.logEventWithParams("8115", logData, false);
        }
    }

    /**
     * Reloads only if some submissions exist. Otherwise the spinner is stopped at once, since no
     * load will finish and clear it in onGet or onFail.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (submitNum > 0) {
                loadDefaultData(2);
            } else {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }
    };
    /**
     * Read from the arguments in onViewCreatedImpl and forwarded to the adapter and to the
     * statistics and detail screens.
     */
    private int mathHomeworkType;

    /**
     * Vertical list row to jump to; for reading lists, row = strip cell + 1 because of the header.
     */
    int currentIndex = 0;
    /**
     * Selected strip cell; the scroll listener keeps it within 0 to the strip's item count minus
     * one.
     */
    int selectedIndex;

    /**
     * For type 2 the current content is shown; the refresh listener starts its load with
     * loadDefaultData(2).
     */
    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        if (type == 2) {
            showContent();
        }
    }

    /**
     * Stops audio playback through the helper whenever the fragment is no longer visible to the
     * user.
     */
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (!isVisibleToUser) {
            getUIFragmentHelper().releaseAudio();
        }
    }

    /**
     * Picks the result URL by testing conditions in order, and the first match wins. Reading types
     * and "1002" are checked before the subject checks, and subjects "1" and "10" are checked
     * before the codes "2001" to "2003". The exam type "-10" is parsed into
     * ChineseExameQuestionList; every other URL is parsed into HomeworkDetailQuestionList. The
     * result goes to onGet or onFail.
     */
    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        String url;
        if (Utils.isReadingType(homeworkQuestionType)) {
            url = OnlineServices.getReadingResultByQuestionUrl(homeworkId);
        } else if (TextUtils.equals(homeworkQuestionType, "1002")) {
            url = OnlineServices.getReadingHomeworkResultByQuestionUrl(homeworkId);
        } else if (Utils.isSectionQuestionType(homeworkQuestionType) || TextUtils.equals(homeworkQuestionType, "1003")) {
            url = OnlineServices.getHomeworkQuestionResultByQuestionUrl(homeworkId);
        } else if (TextUtils.equals(homeworkQuestionType, "-10")) {
            //期末考试
            url = OnlineServices.getExamResultByQuestionsUrl(homeworkId);
            DataAcquirer<ChineseExameQuestionList> dncList = new DataAcquirer<>();
            return dncList.get(url, new ChineseExameQuestionList());
        } else if (TextUtils.equals(subjectType, "1")) {
            url = OnlineServices.getChineseEnglishResultByQuestionUrl(homeworkId);
        } else if (TextUtils.equals(subjectType, "10")) {
            url = OnlineServices.getScienceHomeworkResultByQuestionUrl(homeworkId);

        } else if (TextUtils.equals(homeworkQuestionType, "2002") ||
                TextUtils.equals(homeworkQuestionType, "2003") ||
                TextUtils.equals(homeworkQuestionType, "2001")) {
            url = OnlineServices.getMatchHomeworkResultByQuestionUrl(homeworkId);
        } else {
            url = OnlineServices.getHomeworkResultByQuestionUrl(homeworkId);
        }

        DataAcquirer<HomeworkDetailQuestionList> questionListDataAcquirer = new DataAcquirer<>();
        return questionListDataAcquirer.get(url, new HomeworkDetailQuestionList());
    }

    /**
     * Takes questions and navigation items from any of the three result classes;
     * HomeworkDetailQuestionListNew is tested before HomeworkDetailQuestionList. Any other result
     * leaves both lists unchanged. The strip and list are then filled, the click handlers are
     * attached again, and the refresh spinner is stopped.
     */
    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        if (result instanceof HomeworkDetailQuestionListNew) {
            HomeworkDetailQuestionListNew homeworkDetailQuestionListItem = (HomeworkDetailQuestionListNew) result;
            questions = homeworkDetailQuestionListItem.questions;
            questionItems = homeworkDetailQuestionListItem.questionNavi;
        } else if (result instanceof HomeworkDetailQuestionList) {
            HomeworkDetailQuestionList homeworkDetailQuestionList = (HomeworkDetailQuestionList) result;
            questions = homeworkDetailQuestionList.questions;
            questionItems = homeworkDetailQuestionList.questionNavi;
        } else if (result instanceof ChineseExameQuestionList) {
            ChineseExameQuestionList homeworkDetailQuestionList = (ChineseExameQuestionList) result;
            questions = homeworkDetailQuestionList.questions;
            questionItems = homeworkDetailQuestionList.questionNavi;
        }
        // From the await path, subjects other than "1" hide the strip and skip setupList, so no
        // scroll link, starting jump or guide is set up.
        if (fromAwait && !TextUtils.equals(subjectType, "1")) {
            recyclerView.setVisibility(View.GONE);
        } else {
            setupList();
        }
        // Cached views from the previous data are dropped before the new items are set.
        clearTagCache();
        adapter.setItems(questions);
        adapter.setItemClickListener(new QuestionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OnlineHomeworkDetail.Question question) {
            }

            // The position indexes questions, and the subject decides where the click goes. "10"
            // and "0" open the solving detail for type 10 and statistics otherwise. "2" and "1"
            // open video, reading, poem or essay screens, or the question detail. Any other
            // subject opens nothing and only logs the click.
            @Override
            public void onItemClick(int position) {
                UmengUtils.onEvent(UmengUtils.homeworkQuestionDetailChoice);
                Bundle bundle = new Bundle();
                final OnlineHomeworkDetail.Question question = questions.get(position);

                switch (subjectType) {
                    case "10":
                    case "0":
                        // Type 10 opens the solving detail with its list position; the break skips
                        // the statistics screen below.
                        if (question.questionType == 10) {
                            bundle.putString("homework_id", homeworkId);
                            bundle.putSerializable("question", question);
                            bundle.putInt("position_in_list", position);
                            SolvingQuestionDetailFragment detailFragment =
                                    newFragment(getActivity(), SolvingQuestionDetailFragment.class);
                            detailFragment.setArguments(bundle);
                            showFragment(detailFragment);
                            break;
                        }
                        bundle.putInt("math_homework_type", mathHomeworkType);
                        bundle.putString("homework_id", homeworkId);
                        bundle.putSerializable("question", question);
                        QuestionStatisticsFragment statisticsFragment = (QuestionStatisticsFragment)
                                Fragment.instantiate(getActivity(), QuestionStatisticsFragment.class.getName(), bundle);
                        showFragment(statisticsFragment);
                        break;
                    case "2":
                    case "1":
                        // Type 66 goes to the video player; playVideo opens nothing when the
                        // question has no video info.
                        if(question.questionType==66){
                            playVideo(question);
                            break;
                        }
                        // In subject "1" these four types open the same reading, poem or essay
                        // screen as the detail button.
                        if (TextUtils.equals(subjectType, "1") &&
                                (question.questionType == 13 || question.questionType == 36 || question.questionType == 44 || question.questionType == 43)) {
                            openQuestionDetail(question);
                        } else {
                            // Returning here also skips the click log at the end of the handler.
                            if (TextUtils.equals(homeworkQuestionType, "1002") ||
                                    Utils.isReadingType(homeworkQuestionType) || homeworkKind == 9) {
                                // 阅读作业无题目统计
                                return;
                            }

                            // Model items and type 77 open a content screen instead of statistics.
                            if (question.isModelItem || question.questionType == 77) {
                                if (question.questionType == 48
                                        || question.questionType == 67
                                        || question.questionType == 77) {
                                    try {
                                        // A tap does nothing while a poem video screen is already
                                        // the top fragment, so repeated taps do not stack copies.
                                        if (((MainActivity) getActivity()).getTopFragment() instanceof PoemVideoFragment) {
                                            return;
                                        }
                                        // The question content is parsed as JSON; missing keys
                                        // give empty strings and 0. A parse failure is caught and
                                        // printed, and nothing opens.
                                        JSONObject jsonItem = new JSONObject(question.content);
                                        String strUrl = jsonItem.optString("video_url");
                                        String title = jsonItem.optString("title");
                                        int type = jsonItem.optInt("type");
                                        String hint = jsonItem.optString("cover_image");
                                        OnlinePoemReadInfo.PoemModule poemModule = new OnlinePoemReadInfo.PoemModule();
                                        poemModule.videoUrl = strUrl;
                                        poemModule.type = type;
                                        poemModule.moduleData = question.moduleData;
                                        poemModule.coverImage = hint;
                                        poemModule.audioUrl = jsonItem.optString("audio_url");
                                        // Type 77 takes its media type from "type" and its title
                                        // from the question; types 48 and 67 use "media_type" and
                                        // the JSON title.
                                        if (question.questionType == 77) {
                                            poemModule.mediaType = jsonItem.optInt("type");
                                            poemModule.title = question.title;
                                        } else {
                                            poemModule.mediaType = jsonItem.optInt("media_type");
                                            poemModule.title = title;
                                        }

                                        PoemVideoFragment poemVideoFragment =
                                                PoemVideoFragment.newFragment(getActivity(), PoemVideoFragment.class);
                                        Bundle bundle2 = new Bundle();
                                        bundle2.putSerializable("poem_video_info", poemModule);
                                        poemVideoFragment.setArguments(bundle2);
                                        showFragment(poemVideoFragment);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (question.moduleType == 3) {
                                    // Module type 3 shows the reading content in the reading
                                    // select screen in check-detail mode.
                                    OnlineSectionReadingInfo.ReadingInfo readingInfo = new OnlineSectionReadingInfo.ReadingInfo();
                                    readingInfo.content = question.readingContent;
                                    bundle.putSerializable("reading_content", readingInfo);
                                    bundle.putString("show_type", "mode_check_detail");
                                    ReadingSelectFragment readingSelectFragment =
                                            newFragment(getActivity(), ReadingSelectFragment.class);
                                    readingSelectFragment.setArguments(bundle);
                                    showFragment(readingSelectFragment);
                                } else {
                                    // Any other model item is shown as an essay. The essay screen
                                    // receives a new question built from readingContent, whose
                                    // reading item is made from an empty JSON object and given
                                    // only the title.
                                    OnlineHomeworkDetail.Question q = new OnlineHomeworkDetail.Question();
                                    q.content = question.readingContent;
                                    q.readingItem = new ReadingQuestionItem(new JSONObject());
                                    q.readingItem.title = question.title;
                                    ReadEssayFragment.open(WorkQuestionsDetailFragment.this, q);
                                }
                            } else {
                                // Non-model questions open the question detail; the subject is put
                                // under both "subject_type" and "subject".
                                bundle.putInt("math_homework_type", mathHomeworkType);
                                bundle.putString("homework_id", homeworkId);
                                bundle.putSerializable("question", question);
                                bundle.putInt("homework_index", question.pageIndex);
                                bundle.putString("subject_type", subjectType);
                                bundle.putString("subject", subjectType);
                                QuestionDetailFragment questionDetailFragment = (QuestionDetailFragment)
                                        Fragment.instantiate(getActivity(), QuestionDetailFragment.class.getName(), bundle);
                                showFragment(questionDetailFragment);
                                break;
                            }
                        }
                        break;
                }
                // Logs the click for every path that leaves the switch through a break.
                logQuestionClick();
            }

            // The detail button always goes through openQuestionDetail, whatever the subject.
            @Override
            public void onDetailClick(OnlineHomeworkDetail.Question question) {
                openQuestionDetail(question);
            }

        });

        // Child items of a problem-solving question open statistics, with the child item passed as
        // the question.
        adapter.setFbChildItemClickListener(new ProblemSolvingContainerView.OnFbChildItemClickListener() {

            @Override
            public void onChildItemClick(OnlineBaseQuestions items) {
                LogUtil.d("onFbChildItemClick ：" + items.content);
                Bundle bundle = new Bundle();
                bundle.putInt("math_homework_type", mathHomeworkType);
                bundle.putString("homework_id", homeworkId);
                bundle.putSerializable("question", items);
                QuestionStatisticsFragment statisticsFragment = (QuestionStatisticsFragment)
                        Fragment.instantiate(getActivity(), QuestionStatisticsFragment.class.getName(), bundle);
                showFragment(statisticsFragment);
            }
        });
        adapter.setVideoLayoutClickListener(new QuestionAdapter.OnVideoLayoutClickListener() {
            @Override
            public void onVideoLayoutClick(OnlineHomeworkDetail.Question question) {
                playVideo(question);
            }
        });

        // Stops the spinner after both the first load and a refresh.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Opens the video player, using the question id as video id along with the video URL, cover
     * and title; returns at once when videoInfo is null.
     */
    private void playVideo(OnlineHomeworkDetail.Question question) {
        if (question.videoInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("video_id", question.questionId);
        bundle.putString("video_url", question.videoInfo.videoUrl);
        bundle.putString("video_cover_img", question.videoInfo.coverUrl);
        bundle.putString("video_title_name", question.videoInfo.title);
        bundle.putString("subject_type", subjectType);

        VideoPlayFragment fragment = VideoPlayFragment.newFragment(getActivity(), VideoPlayFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * Chooses a screen by detailType. With 3 the content goes to the reading select screen, and
     * with 4 it goes to the original poem screen as param_question. Any other value opens the
     * essay screen, but only when a reading item exists.
     */
    private void openQuestionDetail(OnlineHomeworkDetail.Question question) {
        if (question.detailType == 3) {
            String readingInfo = question.content;
            Bundle bundle = new Bundle();
            OnlineSectionReadingInfo.ReadingInfo readingInfo1 =
                    new OnlineSectionReadingInfo.ReadingInfo();
            readingInfo1.content = readingInfo;
            bundle.putSerializable("reading_content", readingInfo1);
            bundle.putString("show_type", "mode_check_detail");
            ReadingSelectFragment readingSelectFragment =
                    newFragment(getActivity(), ReadingSelectFragment.class);
            readingSelectFragment.setArguments(bundle);
            showFragment(readingSelectFragment);
        } else if (question.detailType == 4) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param_question", question.content);
            BaseUIFragment fragment2 = newFragment(getContext(), OriginPoetyFragment.class);
            fragment2.setArguments(bundle);
            showFragment(fragment2);
        } else {
            if (question.readingItem == null) {
                return;
            }
            ReadEssayFragment.open(WorkQuestionsDetailFragment.this, question);
        }
    }

    /**
     * Finds the starting row, fills the strip, links list scrolling to the strip, selects the
     * starting cell, schedules one jump and shows the guide. With no navigation items it only
     * hides the strip.
     */
    protected void setupList() {
        if (Utils.isReadingType(homeworkQuestionType) || TextUtils.equals(homeworkQuestionType, "1002")) {
            currentIndex = readingNo;
        } else {
            // Takes the first item whose questionNo equals questionNo, so "3" among "1", "2", "3"
            // gives 2. With no match currentIndex keeps its earlier value, 0 on the first load.
            for (int i = 0; i < questionItems.size(); i++) {
                if (questionNo.equals(questionItems.get(i).questionNo)) {
                    currentIndex = i;
                    break;
                }
            }
        }
        LogUtil.d("vincent", "mCurrentIndex" + currentIndex);
        if (questionItems.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);

            totalAdapter.setItems(questionItems);
            // Keeps the strip's selection on the question at the top of the vertical list as it
            // scrolls.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    LogUtil.d("vincent", "firstVisibleItem" + firstVisibleItem);
                    // Total mode matches the first visible question to a cell by id. The strip
                    // moves only when that id is found and names a different cell.
                    if (isTotalMode()) {
                        OnlineHomeworkDetail.Question question =
                                questions.get(listView.getFirstVisiblePosition());
                        QuestionItem questionItem = findQuestionItemById(question.questionId, questionItems);
                        int firstVisibleIndex = questionItems.indexOf(questionItem);
                        //这里先实时改变一下选中项
                        if (selectedIndex != firstVisibleIndex && firstVisibleIndex != -1) {
                            selectedIndex = firstVisibleIndex;
                            if (selectedIndex > (totalAdapter.getItemCount() - 1)) {
                                selectedIndex = totalAdapter.getItemCount() - 1;
                            }
                            if (selectedIndex < 0) {
                                selectedIndex = 0;
                            }
                            recyclerView.smoothScrollToPosition(selectedIndex);
                            totalAdapter.setSelectedPosition(selectedIndex, false);

                        }
                    } else {
                        // Reading lists subtract one for the header: row 4 selects cell 3, and the
                        // header row gives -1, which is clamped to 0. The clamp also holds the
                        // last cell when the list has more rows than the strip has cells.
                        int realFirstPosition;

                        if (Utils.isReadingType(homeworkQuestionType) || TextUtils.equals(homeworkQuestionType, "1002")) {
                            realFirstPosition = firstVisibleItem - 1;
                        } else {
                            realFirstPosition = firstVisibleItem;
                        }
                        if (selectedIndex != realFirstPosition) {
                            selectedIndex = realFirstPosition;
                            if (selectedIndex > (totalAdapter.getItemCount() - 1)) {
                                selectedIndex = totalAdapter.getItemCount() - 1;
                            }
                            if (selectedIndex < 0) {
                                selectedIndex = 0;
                            }
                            recyclerView.smoothScrollToPosition(selectedIndex);
                            totalAdapter.setSelectedPosition(selectedIndex, false);

                        }
                    }
                }
            });

            // In total mode currentIndex comes in as a strip position and leaves as the matching
            // list row. If cell 2 holds the question at row 5, currentIndex becomes 5 while the
            // strip stays on position 2.
            if (isTotalMode()) {
                int position = currentIndex;
                QuestionSectionItem.QuestionItem questionItem =
                        (QuestionSectionItem.QuestionItem) totalAdapter.getItem(position);
                OnlineHomeworkDetail.Question question = findQuestionById(questionItem.questionId, questions);
                if (question != null) {
                    int realPosition = questions.indexOf(question);
                    if (realPosition != -1) {
                        currentIndex = realPosition;
                    } else {
                        currentIndex = position;
                    }
                } else {
                    currentIndex = position;
                }
                recyclerView.scrollToPosition(position);
                totalAdapter.setSelectedPosition(position, true);
            } else {
                // Outside total mode reading lists select the strip at currentIndex - 1 because of
                // the header view; other lists use currentIndex directly.
                int stripIndex = (Utils.isReadingType(homeworkQuestionType) || TextUtils.equals(homeworkQuestionType, "1002"))
                        ? currentIndex - 1 : currentIndex;
                recyclerView.scrollToPosition(stripIndex);
                totalAdapter.setSelectedPosition(stripIndex, true);
            }
            // The jump to currentIndex happens on the list's first data change, once the adapter
            // has rows. initialSelectionDone then stays true for the life of the fragment.
            listView.setDataChangedListener(new NewListView.DataChangedListener() {
                @Override
                public void onDataChanged() {
                    if (!initialSelectionDone) {
                        listView.setSelection(currentIndex);
                    }
                    initialSelectionDone = true;
                }
            });
            showIndexGuide();
        } else {
            recyclerView.setVisibility(View.GONE);
        }

    }


    @Override
    public void onFail(int action, int type, BaseObject result, Object... params) {
        super.onFail(action, type, result, params);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Highlights the first strip cell once per user, keyed by the user id. The flag is stored
     * right away, not when the guide closes, so the guide is not shown again even if the screen is
     * left before it appears.
     */
    protected void showIndexGuide() {
        if (!PreferencesController.getBoolean("show_guide_question_index" + Utils.getCurrentUserId(), false)) {

            int[] location = new int[2];
            //注意需得到当前屏幕的location，因为有toolbar有statusBar占用，不然蒙版会出错位
            recyclerView.getLocationInWindow(location);
            // The rectangle starts 5dp before the first cell's 15dp left and 20dp top spacing and
            // is 55dp square with 30dp corners. At density 2, left is 30 - 10 = 20 px and top is
            // the strip's window y + 40 - 10 px.
            final int top = location[1] + UIUtils.dip2px(20) - UIUtils.dip2px(5);
            final int left = UIUtils.dip2px(15) - UIUtils.dip2px(5);
            // The guide is built 300 ms later on the UI thread; the position was measured before
            // this delay.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GuideBuilder(getActivity())
                            .setTargetRect(left, top, UIUtils.dip2px(55), UIUtils.dip2px(55))
                            .setAlpha(180)
                            .setHighTargetCorner(UIUtils.dip2px(30))
                            .addComponent(new QuestionIndexGuideComponent(left))
                            .show(WorkQuestionsDetailFragment.this);
                }
            }, 300);
            PreferencesController.putBoolean("show_guide_question_index" + Utils.getCurrentUserId(), true);
        }
    }

    /**
     * Empties the map of reusable views stored on the list under R.id.id_attached; does nothing
     * when no map is stored.
     */
    private void clearTagCache() {
        HashMap<String, View> reusableViewMap = (HashMap<String, View>) listView.getTag(R.id.id_attached);
        if (reusableViewMap != null) {
            reusableViewMap.clear();
        }
    }

    /**
     * Hook for subclasses; hasEdit is false when the fragment was opened with from_await.
     */
    protected QuestionAdapter createAdapter(boolean hasEdit, int homeworkType) {
        return new QuestionAdapter(getActivity(), hasEdit, homeworkType);
    }

    /**
     * Linear search that returns the first question whose id equals questionId; returns null for a
     * null list or when nothing matches.
     */
    private OnlineHomeworkDetail.Question findQuestionById(String questionId,
                                                           List<OnlineHomeworkDetail.Question> questions) {
        if (questions == null) {
            return null;
        }
        for (int i = 0; i < questions.size(); i++) {
            OnlineHomeworkDetail.Question question = questions.get(i);
            if (question.questionId.equals(questionId)) {
                return question;
            }
        }
        return null;
    }

    /**
     * Same search over navigation items; returns null for a null list or when nothing matches.
     */
    private QuestionItem findQuestionItemById(String questionId, List<QuestionItem> questionItems) {
        if (questionItems == null) {
            return null;
        }
        for (int i = 0; i < questionItems.size(); i++) {
            QuestionItem questionItem = questionItems.get(i);
            if (questionItem.questionId.equals(questionId)) {
                return questionItem;
            }
        }
        return null;
    }

    /**
     * True only for subject "1" combined with a section question type, "1003", or homework type
     * "0" or "5". In this mode the list and the strip are matched by question id instead of by
     * position.
     */
    private boolean isTotalMode() {
        if (!TextUtils.equals(subjectType, "1")) {
            return false;
        }
        if (Utils.isSectionQuestionType(homeworkQuestionType) || "1003".equals(homeworkQuestionType) ||
                String.valueOf(0).equals(homeworkType) || String.valueOf(5).equals(homeworkType)) {
            return true;
        }
        return false;
    }

    /**
     * Logs a question click with the subject and homework type.
     */
    private void logQuestionClick(){
        HashMap<String, String> logData = new HashMap<>();
        logData.put("subject", subjectType);
        logData.put("homeworkType", homeworkType);
        BoxLogUtils.logEventWithParams("hzxx006", logData, false);
    }
}

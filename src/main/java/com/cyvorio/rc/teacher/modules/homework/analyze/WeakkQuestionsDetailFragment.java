/*
 * Shows the questions behind one weak knowledge point: a horizontal strip of question numbers sits
 * above a vertical question list, and the two stay in step. onCreateImpl reads the point, subject
 * and title from the arguments. onViewCreatedImpl reads the homework id, type and source, builds
 * both adapters and their listeners, then calls loadDefaultData(1) after 200 ms. onProcess
 * requests HomeWorkWeakQuestion for the homework id and the point's question ids; onGet stores its
 * questions and navigator items, refreshes the strip, clears the list's attached cache and fills
 * the list. Strip taps move the list, list scrolling moves the strip, and question taps open
 * QuestionDetailFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.HomeWorkWeakQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem;
import com.cyvorio.rc.teacher.modules.beans.WeakQuestionItem;
import com.cyvorio.rc.teacher.modules.homework.adapter.QuestionAdapter;
import com.cyvorio.rc.teacher.modules.homework.detail.QuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.dialog.ListeningPracticeTipsDialog;
import com.cyvorio.rc.teacher.modules.homework.guide.QuestionIndexGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.NewListView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeakkQuestionsDetailFragment extends BaseUIFragment<UIFragmentHelper> {


    private WeakQuestionItem.KnowLedge knowLedge;
    private int homeworkType;

    protected RecyclerView totalRecyclerView;
    protected NewListView questionListView;
    protected HomeworkTotalAdapter totalAdapter;

    /**
     * Replaced wholesale by onGet; item clicks look questions up here by position.
     */
    public List<OnlineHomeworkDetail.Question> questions = new ArrayList<>();
    /**
     * Navigator entries for the strip; when empty, updateQuestionList hides the strip.
     */
    public List<QuestionSectionItem.QuestionItem> questionItems = new ArrayList<>();

    protected QuestionAdapter questionAdapter;

    protected String subjectType, questionTitle, homeworkId, questionType;
    /**
     * Set after the first list data change, so the list is positioned only once.
     */
    protected boolean initialized;
    /**
     * selectedIndex is the strip position and listPosition the matching list row; the row is one
     * higher when the reading header is present.
     */
    private int selectedIndex, listPosition = 0;
    /**
     * Passed to createAdapter inverted, as its focusable flag.
     */
    private boolean fromAwait;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            questionTitle = getArguments().getString("question_title");
            // onProcess builds its URL from this point's questionIds.
            knowLedge = (WeakQuestionItem.KnowLedge) getArguments().getSerializable("question_point");

        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_homework_weak_questions_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle(questionTitle);
        totalRecyclerView = (RecyclerView) view.findViewById(R.id.id_question_total_rv);
        questionListView = (NewListView) view.findViewById(R.id.loadmore_listview);
        // Everything below, including adapter creation and the data request, runs only when
        // arguments were passed.
        if (getArguments() != null) {
            homeworkType = getArguments().getInt("math_homework_type");
            homeworkId = getArguments().getString("homework_id");
            fromAwait = getArguments().getBoolean("from_await", false);
            questionType = getArguments().getString("homework_question_type");

            // For this question type the list gets a header row, which shifts every question's
            // list row up by one; strip taps and scroll sync both correct for that.
            if (Utils.isThirteenCode(questionType)) {
                View headerView = View.inflate(getActivity(), R.layout.layout_reading_question_list_header, null);
                questionListView.addHeaderView(headerView);
                questionListView.setDivider(null);
            }

            questionAdapter = createAdapter(!fromAwait, homeworkType);
            questionAdapter.setTipClickListener(new QuestionAdapter.OnTipClickListener() {
                @Override
                public void onTipClick(int randNum) {
                    ListeningPracticeTipsDialog listeningPracticeTipsDialog =
                            FrameDialog.createCenterDialog(getActivity(), ListeningPracticeTipsDialog.class, 35, null);
                    listeningPracticeTipsDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
                    listeningPracticeTipsDialog.show(WeakkQuestionsDetailFragment.this);
                }
            });
            questionAdapter.setSourceType(questionType);
            questionAdapter.setRole(subjectType);
            // Defaults to true when showRightRate is absent.
            questionAdapter.setExpanded(getArguments().getBoolean("showRightRate", true));
            questionListView.setAdapter(questionAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                    LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // Returns milliseconds per pixel: 1 / density means one millisecond
                            // per dp. E.g. at density 3 each pixel takes about 0.33 ms, so a 300
                            // px scroll lasts about 100 ms.
                            return 1f / displayMetrics.density;
                        }
                    };
                    linearSmoothScroller.setTargetPosition(position);
                    startSmoothScroll(linearSmoothScroller);
                }
            };
            totalRecyclerView.setVisibility(View.VISIBLE);
            totalRecyclerView.setLayoutManager(layoutManager);
            ((SimpleItemAnimator) totalRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            totalAdapter = new HomeworkTotalAdapter(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // Setting selectedIndex first means the next onScroll sees no change once the
                    // tapped question reaches the top, so the strip does not scroll again.
                    selectedIndex = position;
                    // Each chip's tag holds its strip position; with the header present, the list
                    // row is position + 1, e.g. chip 2 selects list row 3.
                    if (Utils.isThirteenCode(questionType)) {
                        listPosition = position + 1;
                    } else {
                        listPosition = position;
                    }
                    questionListView.setSelection(listPosition);
                    totalAdapter.setSelectedPosition(selectedIndex, false);
                }
            });
            totalRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // The first chip gets 15 dp on the left and the others 10 dp; showIndexGuide
                    // places its highlight from the same 15 dp left and 20 dp top offsets.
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
            totalRecyclerView.setAdapter(totalAdapter);
            // The data request runs 200 ms after view creation, posted on the UI thread handler.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadDefaultData(1);
                }
            }, 200);
        }
    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... params) {
        // The URL carries the homework id and the string form of knowLedge.questionIds, so both
        // must be set; the response is parsed into a new HomeWorkWeakQuestion.
        String url = OnlineServices.getWeakQuestionListUrl(homeworkId, knowLedge.questionIds.toString());
        DataAcquirer<HomeWorkWeakQuestion> dataAcquirer = new DataAcquirer<HomeWorkWeakQuestion>();
        return dataAcquirer.get(url, new HomeWorkWeakQuestion());
    }

    @Override
    public void onGet(int type, int flag, BaseObject baseObject, Object... params) {
        super.onGet(type, flag, baseObject, params);
        // Any other result keeps the earlier lists (empty at first), and the steps below still
        // redraw from them.
        if (baseObject instanceof HomeWorkWeakQuestion) {
            HomeWorkWeakQuestion homeWorkWeakQuestion = (HomeWorkWeakQuestion) baseObject;
            questions = homeWorkWeakQuestion.questions;
            questionItems = homeWorkWeakQuestion.navigatorItems;
        }
        updateQuestionList();
        // Cached state attached to the list belongs to the previous questions, so it is cleared
        // before the new items are set.
        clearAttachedCache();
        questionAdapter.setItems(questions);
        questionAdapter.setItemClickListener(new QuestionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OnlineHomeworkDetail.Question question) {
            }

            @Override
            public void onItemClick(int position) {
                Bundle bundle = new Bundle();
                OnlineHomeworkDetail.Question question = questions.get(position);
                bundle.putInt("math_homework_type", homeworkType);
                bundle.putString("homework_id", homeworkId);
                bundle.putSerializable("question", question);
                bundle.putInt("homework_index", question.pageIndex);
                bundle.putString("subject_type", subjectType);
                // subjectType is sent under both the subject_type and subject keys.
                bundle.putString("subject", subjectType);
                QuestionDetailFragment fragment = (QuestionDetailFragment) Fragment.instantiate(getActivity(), QuestionDetailFragment.class.getName(), bundle);
                showFragment(fragment);
            }
        });
    }

    protected void updateQuestionList() {
        // Reset so that the first data change positions the list at the top.
        listPosition = 0;
        if (questionItems.size() > 0) {
            totalRecyclerView.setVisibility(View.VISIBLE);
            totalAdapter.setItems(questionItems);
            questionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    LogUtil.d("alex", "firstVisibleItem" + firstVisibleItem);
                    if (Utils.isThirteenCode(questionType)) {
                        // Undoes the header offset: list row 0 is the header, which maps to -1 and
                        // is clamped to chip 0 below.
                        firstVisibleItem = firstVisibleItem - 1;
                    }
                    // Work happens only when the top row changes; e.g. with 5 chips, a first
                    // visible row of 7 is clamped to chip 4.
                    if (selectedIndex != firstVisibleItem) {
                        selectedIndex = firstVisibleItem;
                        // Clamped to 0..count-1 because the strip is selected at selectedIndex,
                        // which keeps the target inside the adapter.
                        if (selectedIndex > totalAdapter.getItemCount() - 1) {
                            selectedIndex = totalAdapter.getItemCount() - 1;
                        }
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        totalRecyclerView.smoothScrollToPosition(selectedIndex);
                        totalAdapter.setSelectedPosition(selectedIndex, false);
                    }
                }
            });
            // The strip starts at the first chip whenever new data arrive.
            totalRecyclerView.scrollToPosition(0);
            totalAdapter.setSelectedPosition(0, true);
            questionListView.setDataChangedListener(new NewListView.DataChangedListener() {
                @Override
                public void onDataChanged() {
                    // Only the first data change applies listPosition; later changes leave the
                    // user's scroll position alone.
                    if (!initialized) {
                        questionListView.setSelection(listPosition);
                    }
                    initialized = true;
                }
            });

            // Shown only when there are navigator items, since it points at the first chip.
            showIndexGuide();
        } else {
            totalRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * 题目位置往下引导
     */
    protected void showIndexGuide() {
        // The flag key includes the current user id, so each user has a separate flag.
        if (!PreferencesController.getBoolean("show_guide_question_index" + Utils.getCurrentUserId(), false)) {
            final int[] location = new int[2];
            // The strip's window location is read now, before the 300 ms delay.
            totalRecyclerView.getLocationInWindow(location);
            // x and y are the first chip's left and top offsets from the item decoration, moved 5
            // dp outward, e.g. x = 15 - 5 = 10 dp.
            final int x = UIUtils.dip2px(15) - UIUtils.dip2px(5);
            final int y = location[1] + UIUtils.dip2px(20) - UIUtils.dip2px(5);
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GuideBuilder(getActivity())
                            .setTargetRect(x, y, UIUtils.dip2px(55), UIUtils.dip2px(55))
                            .setAlpha(180).setHighTargetPadding(UIUtils.dip2px(30))
                            .addComponent(new QuestionIndexGuideComponent(x))
                            .show(WeakkQuestionsDetailFragment.this);
                }
            }, 300);
            // The flag is written right away, not when the guide appears, so a guide that never
            // shows during the delay is not retried.
            PreferencesController.putBoolean("show_guide_question_index" + Utils.getCurrentUserId(), true);
        }
    }

    /**
     * 清除解析缓存
     */
    private void clearAttachedCache() {
        // The map is kept as a tag on the list view under id_attached; null means nothing has been
        // stored there yet.
        HashMap<String, Integer> map = (HashMap<String, Integer>) questionListView.getTag(R.id.id_attached);
        if (map != null) {
            map.clear();
        }
    }


    /**
     * Overridable hook; the focusable argument it receives is !fromAwait.
     */
    protected QuestionAdapter createAdapter(boolean focusable, int type) {
        return new QuestionAdapter(getActivity(), focusable, type);
    }
}

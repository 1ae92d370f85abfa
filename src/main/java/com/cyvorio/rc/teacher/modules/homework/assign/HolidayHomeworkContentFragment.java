/*
 * Shows the questions of one holiday homework entry in a pinned-header list, with a header above
 * the list that sums up the knowledge point and a grid of question counts per category.
 * loadHomework stores the page index and homework, then asks the HomeworkService to load
 * questions, and the service reports back through loadQuestionListener. On success that listener
 * fills the header and adapter through showQuestions and showKnowledgeInfo, and on failure it
 * shows a toast. The view must exist before loadHomework is called, because the load callbacks
 * read listView. Video taps and feedback requests from the adapter open further fragments on top
 * of this one.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoPlayFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.NewPinnedHeaderListView;
import com.cyvorio.rc.teacher.widgets.TextGridLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HolidayHomeworkContentFragment extends BaseUIFragment<UIFragmentHelper> {
    protected NewPinnedHeaderListView listView;

    protected QuestionMathHeaderAdapter questionAdapter;

    private TextView nameView;
    private TextView typeView;
    private TextGridLayout gridLayout;
    private OnPageFinishListener pageFinishListener;
    protected HomeworkService homeworkService;
    protected OnlineHolidayHomeworkDetailInfo.HomeWork homeWork;
    /**
     * Index of the page whose questions were last requested; loadQuestionListener drops results
     * carrying any other index.
     */
    private int selectedIndex ;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(null);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_holiday_preview_pager, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (NewPinnedHeaderListView) view.findViewById(R.id.plv_questions);

        // The adapter and header views are built before setAdapter, because ListView on older
        // Android versions rejects header views added after an adapter is set. The adapter also
        // acts as the scroll listener, and its callback is attached last.
        initAdapter();
        initHeaderViews();
        listView.setAdapter(questionAdapter);
        listView.setOnScrollListener(questionAdapter);
        questionAdapter.setCallbackListener(callback);
    }

    /**
     * Starts the adapter with empty question and index lists, the vacation homework type and
     * hidden question titles; the real data arrives later through showQuestions. Subclasses may
     * override this to set up the adapter differently.
     */
    protected void initAdapter() {
        questionAdapter = new QuestionMathHeaderAdapter(getActivity(), new ArrayList<MultiQuestionInfo>(), new ArrayList<Integer>());
        questionAdapter.setHomeworkType("homework_type_vacation");
        questionAdapter.setVideoListener(videoActionListener);
        questionAdapter.setHideQuestionTitle(true);
    }

    protected void initHeaderViews() {
        View headerView = View.inflate(getActivity(), R.layout.layout_question_grid_view, null);
        // -1 and -2 are the framework's MATCH_PARENT and WRAP_CONTENT values, so the header spans
        // the list width and takes the height of its content.
        headerView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        listView.addHeaderView(headerView);
        gridLayout = (TextGridLayout) headerView.findViewById(R.id.grid_text);
        nameView = (TextView) headerView.findViewById(R.id.name);
        typeView = (TextView) headerView.findViewById(R.id.type);

        View pinnedHeaderView = View.inflate(getActivity(), R.layout.layout_question_section_header, null);
        pinnedHeaderView.setLayoutParams(new AbsListView.LayoutParams(-1,
                getResources().getDimensionPixelSize(R.dimen.section_header_height)));
        listView.setPinnedHeaderView(pinnedHeaderView);
    }

    public void loadHomework(int selectedIndex, OnlineHolidayHomeworkDetailInfo.HomeWork homeWork) {
        this.selectedIndex = selectedIndex;
        this.homeWork = homeWork;
        // The service is fetched from the application context on every call; loadHolidayQuestions
        // then drives loadQuestionListener through its start, loaded or failed callbacks.
        homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.loadHolidayQuestions(selectedIndex, this.homeWork, loadQuestionListener);
    }

    protected HomeworkService.OnLoadQuestionListener loadQuestionListener = new HomeworkService.OnLoadQuestionListener() {
        @Override
        public void onQuestionLoaded(OnlineResultQuestion questionInfo) {
            // ignore results that belong to another page
            if (selectedIndex != questionInfo.index) {
                return;
            }
            showContent();
            // Clears any index map stored under R.id.id_attached on the list view, so entries from
            // an earlier question list are gone before the new data is set.
            HashMap<Integer, Integer> indexMap = (HashMap<Integer, Integer>)listView.getTag(R.id.id_attached);
            if (indexMap != null) {
                indexMap.clear();
            }
            showQuestions(questionInfo.questions, questionInfo.indexList);
            // Scrolls back to the first row, so a new load always opens at the top.
            listView.setSelection(0);
            listView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadStart() {
            getLoadingView().showLoading("习题加载中...");
            listView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadFailed(String error) {
            showContent();
            ToastUtil.showToast(getActivity(), error);

        }
    };

    private QuestionMathHeaderAdapter.OnVideoActionListener videoActionListener = new QuestionMathHeaderAdapter.OnVideoActionListener() {
        @Override
        public void onVideoAction(MultiQuestionInfo info) {
            // Opens the video player for a question, passing its title, cover image, URL and id as
            // four string arguments, sliding in from the right.
            VideoPlayFragment fragment = newFragment(getActivity(), VideoPlayFragment.class);
            Bundle bundle = new Bundle();
            bundle.putString("video_title_name", info.videoTitle);
            bundle.putString("video_cover_img", info.videoCoverImg);
            bundle.putString("video_url", info.videoUrl);
            bundle.putString("video_id", info.videoId);
            fragment.setArguments(bundle);
            fragment.setAnimationType(AnimType.RIGHT_TO_LEFT);
            showFragment(fragment);
        }
    };

    /**
     * Shows the empty view and hides the title bar's right text, leaving the adapter untouched,
     * when no question is visible; both an empty list and a list where every question has hidden
     * set lead here. Otherwise the knowledge header is filled and the adapter gets the questions
     * with their lesson index list.
     */
    protected void showQuestions(List<MultiQuestionInfo> questionInfos, List<Integer> lessonUpDowns) {
        boolean hasDisplay = false;
        for (MultiQuestionInfo info : questionInfos) {
            if (!info.hidden) {
                hasDisplay = true;
                break;
            }
        }
        if (!hasDisplay) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            getUIFragmentHelper().getTitleBar().getRightTextView().setVisibility(View.GONE);
            return;
        }
        showKnowledgeInfo();
        questionAdapter.setData(questionInfos, lessonUpDowns);
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the header from homeWork, which loadHomework must have set. The name line appears only
     * for a non-empty name, and the personal-question note only when personalNum is positive.
     */
    protected void showKnowledgeInfo() {
        if (!TextUtils.isEmpty(homeWork.name)) {
            nameView.setText("知识点：" + homeWork.name);
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }

        if (homeWork.personalNum > 0) {
            typeView.setText("(个人定制题目由于每个人不相同，此处不可预览)");
            typeView.setVisibility(View.VISIBLE);
        } else {
            typeView.setVisibility(View.GONE);
        }

        // Builds a two-row table as one flat list. The first row holds a label, one name per
        // category with a positive count and a total header. The second row holds a label, the
        // matching counts and their sum. With k categories present the list holds 2k + 4 items.
        List<String> gridTexts = new ArrayList<String>();
        gridTexts.add("类型");

        if (homeWork.ksPointCount > 0) {
            gridTexts.add("口算练习");
        }

        if (homeWork.jcPointCount > 0) {
            gridTexts.add("基础训练");
        }

        if (homeWork.fbPointCount > 0) {
            gridTexts.add("分步解题");
        }

        if (homeWork.spQuestionCount > 0) {
            gridTexts.add("视频精练");
        }
        gridTexts.add("全部");
        gridTexts.add("数量");

        if (homeWork.ksPointCount > 0) {
            gridTexts.add("" + homeWork.ksPointCount);
        }

        if (homeWork.jcPointCount > 0) {
            gridTexts.add("" + homeWork.jcPointCount);
        }

        if (homeWork.fbPointCount > 0) {
            gridTexts.add("" + homeWork.fbPointCount);
        }

        if (homeWork.spQuestionCount > 0) {
            gridTexts.add("" + homeWork.spQuestionCount);
        }
        // The total adds all four counts, even though only positive ones got their own column.
        gridTexts.add(String.valueOf(homeWork.ksPointCount + homeWork.jcPointCount + homeWork.fbPointCount + homeWork.spQuestionCount));

        // The grid shows only when there are more than six items, that is when at least two
        // categories are positive. Example: ksPointCount 5 and jcPointCount 3 give 8 items and a 2
        // by 4 grid whose second row reads label, 5, 3, 8. With only one category there are 6
        // items, and the grid is hidden.
        if (gridTexts.size() > 6) {
            gridLayout.setVisibility(View.VISIBLE);
            gridLayout.setGridSize(2, gridTexts.size() / 2).setItems(gridTexts).populateGrid();
        } else {
            gridLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // After the base finish, a page-finish listener, if set, is notified with null for all
        // three arguments.
        if (pageFinishListener != null) {
            pageFinishListener.onPageFinish(null, null, null);
        }
    }

    /**
     * Selection, click and removal from the adapter are ignored here. Only a feedback request
     * opens a screen, the error feedback fragment, with the question serialized under the
     * "question" key.
     */
    private OnCallbackListener callback = new OnCallbackListener() {
        @Override
        public void onQuestionSelect(MultiQuestionInfo question) {

        }

        @Override
        public void onQuestionClick(MultiQuestionInfo question, View collectAnim) {

        }

        @Override
        public void onQuestionRemove(MultiQuestionInfo question) {

        }

        @Override
        public void onQuestionFeedback(MultiQuestionInfo question) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", question);
            ErrorQuestionFeedbackFragment fragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    };
}

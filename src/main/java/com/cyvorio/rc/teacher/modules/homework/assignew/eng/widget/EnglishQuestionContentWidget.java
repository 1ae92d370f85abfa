/*
 * Shows a paged question list for one question type inside a host fragment, driving that
 * fragment's loading and empty views. Pages come from FreeQuestionHelper via loadQuestions, using
 * the last question key of the newest page as the cursor. dataListener caches each non-empty page
 * in questionsByPage at the next index and renders it. The arrows step through cached pages and
 * fetch only past the last one. The header reads the selection state from the helper.
 * setQuestionSource must run before any load, because fetching, the header and logging read
 * questionType or questionTab.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineFreeSelectQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineIntensiveInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.FreeQuestionHelper;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter.FreeQuestionRenderAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.OnDataDealListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.HashMap;

/**
 * Description 题目内容显示，以及翻页处理控件
 */
public class EnglishQuestionContentWidget extends LinearLayout {

    private BaseUIFragment fragment;
    private FreeQuestionHelper questionHelper;

    private ListView listView;
    private FreeQuestionRenderAdapter questionAdapter;

    // 列表头
    private TextView typeText;
    private TextView countText;
    private ImageView selectAllIcon;


    // 列表footer
    private View footerView;
    private ImageView leftArrow;
    private ImageView rightArrow;

    /**
     * Keys stay contiguous from 0 because pages are only put at size(), so a key doubles as the
     * page index.
     */
    private SparseArray<OnlineFreeSelectQuestions> questionsByPage = new SparseArray<>();
    // 当前显示的页码
    private int pageIndex = 0;
    // 当前页面的题目内容
    private OnlineFreeSelectQuestions currentQuestions;
    // 当前页面显示的题目类型
    private OnlineIntensiveInfo.QuestionType questionType;
    private OnlineIntensiveInfo.QuestionTab questionTab;


    public EnglishQuestionContentWidget(BaseUIFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        questionHelper = FreeQuestionHelper.getInstance();
        initViews();
    }

    /**
     * A null tab or type is ignored and the previous source stays in place.
     */
    public void setQuestionSource(OnlineIntensiveInfo.QuestionTab tab, OnlineIntensiveInfo.QuestionType type) {

        if (tab == null || type == null) {
            return;
        }

        this.questionType = type;
        this.questionTab = tab;
    }

    public void refreshIfEmpty() {
        // Only the first page is loaded, with cursor "0", and only when nothing is shown yet on
        // page 0. Listeners are notified right away, before the delayed fetch has run.
        if (questionAdapter.getCount() == 0 && pageIndex == 0) {
            loadQuestions("0");
            questionHelper.notifyListeners();
        }
    }

    private void loadQuestions(final String lastQuestionId) {
        // The package info is read now, but the type and cursor are used when the 200 ms delayed
        // fetch runs.
        final OnlineIntensiveInfo.IntensivePackageInfo packageInfo = questionHelper.getIntensivePackageInfo();

        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                questionHelper.fetchQuestions(packageInfo.fourthLevelSectionId, packageInfo.uniqueKey,
                        questionType.type, lastQuestionId, dataListener);
            }
        }, 200);
    }

    private void initViews() {

        // list
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_english_listener_item, this);
        listView = (ListView) view.findViewById(R.id.listView);
        questionAdapter = new FreeQuestionRenderAdapter(getContext());
        listView.setAdapter(questionAdapter);
        questionAdapter.setListener(new OnCallbackListener() {
            @Override
            public void onQuestionSelect(MultiQuestionInfo info) {
                if (info != null) {
                    // A question newly ticked here whose key the helper already holds is refused:
                    // a toast is shown, the flag is reverted and the row redrawn, and the header
                    // update is skipped. Otherwise the key is selected or deselected under the
                    // current type.
                    if (info.selected) {
                        if (questionHelper.isSelected(info.questionKey)) {
                            ToastUtils.showShortToast(getContext(), "这道题已经选择了~");
                            info.selected = false;
                            questionAdapter.notifyDataSetChanged();
                            return;
                        }
                        questionHelper.selectQuestion(questionType.type, info.questionKey);
                    } else {
                        questionHelper.deselectQuestion(questionType.type, info.questionKey);
                    }
                }

                updateHeader();
            }

            @Override
            public void onQuestionPreview(MultiQuestionInfo info) {

            }

            @Override
            public void onQuestionClick(MultiQuestionInfo info, View view) {
            }

            @Override
            public void onQuestionRemove(MultiQuestionInfo info) {

            }
        });

        // header
        View headerView = View.inflate(getContext(), R.layout.header_english_listener, null);
        typeText = (TextView) headerView.findViewById(R.id.tv_type);
        countText = (TextView) headerView.findViewById(R.id.tv_question_num);
        selectAllIcon = (ImageView) headerView.findViewById(R.id.iv_all_select);
        selectAllIcon.setOnClickListener(clickListener);
        listView.addHeaderView(headerView);

        // footer
        footerView = View.inflate(getContext(), R.layout.footer_english_listener_item, null);
        leftArrow = (ImageView) footerView.findViewById(R.id.iv_left);
        rightArrow = (ImageView) footerView.findViewById(R.id.iv_right);
        leftArrow.setOnClickListener(clickListener);
        rightArrow.setOnClickListener(clickListener);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    showPreviousPage();
                    break;

                case R.id.iv_right:
                    showNextPage();
                    break;

                case R.id.iv_all_select:
                    toggleSelectAll();
                    break;

                default:
                    break;
            }
        }
    };

    // 显示上一页
    private void showPreviousPage() {
        // Page 0 has no previous page, so only a toast is shown.
        if (pageIndex == 0) {
            ToastUtil.showToast(getContext(), "亲，已经是第一页了～");
        } else {
            pageIndex--;
            currentQuestions = questionsByPage.get(pageIndex);
            renderPage();
        }
    }

    // 显示下一页
    private void showNextPage() {

        // 如果本地缓存还有下一页存在，使用本地缓存
        if (pageIndex < questionsByPage.size() - 1) {
            pageIndex++;
            currentQuestions = questionsByPage.get(pageIndex);
            renderPage();
            return;
        }

        // 如果是最后一页了，toast提示
        if (isLastPage()) {
            ToastUtil.showToast(getContext(), "亲，已经是最后一页了～");
            return;
        }

        // 如果有下一页，但是本地没有缓存，请求下一页
        // The last question key of the current page is the paging cursor. "0" asks for the first
        // page.
        String lastQuestionId = "0";
        // Cached pages are never empty, so the last element exists; with no current page the
        // cursor stays "0".
        if (currentQuestions != null) {
            lastQuestionId = currentQuestions.questionList.get(currentQuestions.questionList.size() - 1).questionKey;
        }

        loadQuestions(lastQuestionId);
    }

    /**
     * The last page is reached when the cached question counts add up to the server's totalCount
     * and the newest cached page is shown. For example, pages of 20 and 5 with totalCount 25 at
     * pageIndex 1 give true; at pageIndex 0 they give false.
     */
    private boolean isLastPage() {
        boolean isLastPage = false;

        int totalSize = 0;
        for (int i = 0; i < questionsByPage.size(); i++) {
            totalSize += questionsByPage.get(i).questionList.size();
        }

        if (currentQuestions != null
                && totalSize == currentQuestions.totalCount
                && pageIndex == questionsByPage.size() - 1) {
            isLastPage = true;
        }

        return isLastPage;
    }

    private void renderPage() {
        // Replaces the rows and scrolls back to the top before refreshing the header and arrows
        // for the new page.
        questionAdapter.setItems(currentQuestions.questionList);
        listView.setSelection(0);

        updateHeader();
        updatePagerArrows();
    }

    private void toggleSelectAll() {
        // The new state is the opposite of the icon's current state, which updateHeader keeps in
        // step with the page's selection. Only selecting all is logged.
        boolean newSelectState = !selectAllIcon.isSelected();
        questionAdapter.setAllSelected(newSelectState);
        updateHeader();

        if (newSelectState) {
            logUmengEvent(EventConsts.intensiveFreeAllClick);
            logBoxEvent(BoxLogUtils.EnglishHWLog.selectAllFreeQuestions);
        }
    }

    private void updatePagerArrows() {
        // For 20 questions or fewer the footer with the arrows is removed; e.g. totalCount 35 adds
        // it once and then sets the arrow images. The footer check counts every footer, and this
        // view is the only one added.
        if (currentQuestions.totalCount <= 20) {
            if (listView.getFooterViewsCount() > 0) {
                listView.removeFooterView(footerView);
            }
        } else {
            if (listView.getFooterViewsCount() <= 0) {
                listView.addFooterView(footerView);
            }

            if (pageIndex == 0) {
                leftArrow.setImageResource(R.drawable.ic_left_unselected);
            } else {
                leftArrow.setImageResource(R.drawable.ic_left_selected);
            }

            if (isLastPage()) {
                rightArrow.setImageResource(R.drawable.ic_right_unselected);
            } else {
                rightArrow.setImageResource(R.drawable.ic_right_selected);
            }
        }

    }

    private void updateHeader() {
        if (questionType == null || currentQuestions == null) {
            return;
        }
        typeText.setText(questionType.typeName);

        // selectCount covers the whole type across pages, while isAllSelected checks only the rows
        // on the current page against the helper's selected keys.
        int selectCount = questionHelper.getSelectedCount(questionType.type);
        boolean isAllSelected = true;
        for (MultiQuestionInfo info : currentQuestions.questionList) {
            if (!questionHelper.getSelectedQuestions().contains(info.questionKey)) {
                isAllSelected = false;
            }
        }
        selectAllIcon.setSelected(isAllSelected);

        String msg = "共 " + currentQuestions.totalCount + " 题，已选 " + selectCount + " 题";
        SpannableString spannableString = new SpannableString(msg);
        // 第一个数字颜色
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_7c848d)),
                2, String.valueOf(currentQuestions.totalCount).length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // 第二个数字颜色
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_00a0ff)),
                8 + String.valueOf(currentQuestions.totalCount).length(),
                8 + String.valueOf(currentQuestions.totalCount).length() + String.valueOf(selectCount).length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        countText.setText(spannableString);
    }

    private void logUmengEvent(String event) {
        HashMap<String, String> map = new HashMap<>();

        // A tab name containing "听力" logs type "0", anything else "1", and subject is always "2".
        // questionTab must be set or this throws.
        if (questionTab.tabName.contains("听力")) {
            map.put("type", "0");
        } else {
            map.put("type", "1");
        }

        map.put("subject", "2");

        UmengUtils.logEvent(event, map);
    }

    private void logBoxEvent(String event) {
        HashMap<String, String> params = new HashMap<>();

        if (questionTab.tabName.contains("听力")) {
            params.put("type", "0");
        } else {
            params.put("type", "1");
        }

        params.put("subject", "2");

        BoxLogUtils.logEventWithParams(event, params, false);
    }

    private OnDataDealListener<OnlineFreeSelectQuestions> dataListener =
            new OnDataDealListener<OnlineFreeSelectQuestions>() {
                @Override
                public void onSuccess(OnlineFreeSelectQuestions data) {
                    // An empty or null page is not cached and shows the empty message instead; in
                    // both cases the content and the list are made visible afterwards.
                    if (data != null && data.questionList.size() > 0) {
                        currentQuestions = data;
                        // The page is cached after the last cached page and becomes the current
                        // page.
                        questionsByPage.put(questionsByPage.size(), currentQuestions);
                        pageIndex = questionsByPage.size() - 1;
                        questionHelper.handleQuestions(currentQuestions);
                        renderPage();
                    } else {
                        fragment.getEmptyView().showEmpty("题库建设中...", "很快将与您见面");
                    }

                    fragment.showContent();
                    listView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStart() {
                    // FreeQuestionHelper 已投递到UI线程: 直接显示加载, 先于结果 (再投递一次会排在结果之后, 加载盖住列表不走)
                    listView.setVisibility(View.INVISIBLE);
                    fragment.getLoadingView().showLoading("正在加载习题...");
                }

                @Override
                public void onFailure(String msg) {

                    // On failure the cache and pageIndex are untouched, so pressing the arrow
                    // again repeats the request with the same cursor.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            fragment.showContent();
                            ToastUtil.showToast(getContext(), msg);
                        }
                    });
                }
            };

}

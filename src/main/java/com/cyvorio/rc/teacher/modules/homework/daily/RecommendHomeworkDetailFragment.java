/*
 * Shows a pager of recommended question packages and, under it, the questions of the package on
 * screen, so the teacher can pick questions into a shared basket. On create it reads the package
 * list and start position from the arguments. When homeworkFrom is 3 it instead first fetches the
 * list for the default book (tag 12) and then loads the chosen package's questions (tag 11). Page
 * changes, selection toggles and basket-change callbacks all end in applyQuestions,
 * updateSelectAllState and updateBottomMenu, so the header, the select-all control and the bottom
 * bar follow the singleton basket. Every addition is checked against maxQuestionCount first, and
 * leaving while questions are selected (homeworkFrom 1 or 3) asks for confirmation and clears the
 * basket.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCalculationRecommendPreview;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkItem;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkResult;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.RecommendHomeworkListAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.RecommendHomeworkPagerAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.RecommendHomeworkBasket;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.TitleBackListenAdapter;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.CustPagerTransformer;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment whose data comes from two tagged loads, handled in onProcess on the worker side and in
 * onGet or onFail with the result.
 */
public class RecommendHomeworkDetailFragment extends BaseUIFragment<UIFragmentHelper> {


    /**
     * 进入方式
     */
    private int detailFrom;
    private ViewPager viewPager;
    private RecommendHomeworkPagerAdapter pagerAdapter;

    private ListView questionListView;
    private RecommendHomeworkListAdapter listAdapter;

    private TextView reasonText;
    private TextView numberText;
    private TextView addText;
    private TextView editText;

    private RelativeLayout bottomMenu;
    //已选择数目
    private TextView selectedNumberText;
    private TextView timeText;
    private TextView previewText;

    /**
     * currentItem is kept equal to homeworkItems.get(currentPosition); onPageSelected and the tag
     * 12 result update all three together.
     */
    private ArrayList<RecommendHomeworkItem> homeworkItems;
    private RecommendHomeworkItem currentItem;
    private int currentPosition;

    //全选状态
    private boolean allSelected;

    /**
     * Process-wide basket; its contents outlive this fragment unless showExitDialog clears them.
     */
    private RecommendHomeworkBasket basket;

    private OnAdapterItemClickListener itemClickListener;

    /**
     * Question list of the latest tag 11 result; it stays null until the first load, and the
     * basket listener skips re-marking while it is null.
     */
    private ArrayList<MultiQuestionInfo> questions;

    private HomeworkService homeworkService;

    private BookItem bookItem;

    private String classId;

    /**
     * 可选题目数量上限
     */
    private int maxQuestionCount;

    private String recommendFrom;

    /**
     * Taken from the arguments; it makes the first load (pageNo 1) select every question if the
     * limit allows.
     */
    private boolean isSelectedAll;

    //跳到单个题包id
    private String pageId;

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Value 3 means the package list comes from the server rather than the arguments; values 1 and
     * 3 turn on exit confirmation.
     */
    private int homeworkFrom;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        // The cast relies on the activity answering this custom service name with a
        // HomeworkService.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (getArguments() != null) {
            detailFrom = getArguments().getInt("RECOMMEND_DETAIL_FROM");
            homeworkFrom = getArguments().getInt("RECOMMEND_HOMEWORK_FROM");
            // Without the server fetch, the arguments must carry the list and a position inside
            // it, because currentItem is read from them right away.
            if(homeworkFrom != 3){
                homeworkItems = (ArrayList<RecommendHomeworkItem>) getArguments().getSerializable("RECOMMEND_HOMEWORK_LIST");
                currentPosition = getArguments().getInt("RECOMMEND_HOMEWORK_POSITION");
                currentItem = homeworkItems.get(currentPosition);
            }
            isSelectedAll = getArguments().getBoolean("IS_SELECTED_ALL");
            classId = getArguments().getString("class_id");
            pageId = getArguments().getString("RECOMMEND_HOMEWORK_PAGE_ID");
        }
        basket = RecommendHomeworkBasket.getInstance();
        // Falls back to 100 when the preference was never written.
        maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
        recommendFrom = PreferencesController.getString("type_recommend_from");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_recommend_homework_detail, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_recommend_list);
        questionListView = (ListView) view.findViewById(R.id.plv_questions);
        bottomMenu = (RelativeLayout) view.findViewById(R.id.rl_recommend_homework_bottom_menu);
        selectedNumberText = (TextView) view.findViewById(R.id.tv_select_homework_number);
        timeText = (TextView) view.findViewById(R.id.tv_select_homework_time);
        previewText = (TextView) view.findViewById(R.id.tv_select_homework_preview);
        // Opens the preview and edit screen for recommended homework of the current class, then
        // logs the click with the recommend source.
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putString("subject_type", "0");
                bundle.putString("homework_type", "HOMEWORK_TYPE_RECOMMEND");
                bundle.putString("class_id", classId);
                PreviewAndEditQuestionFragment previewAndEditQuestionFragment = (PreviewAndEditQuestionFragment) Fragment.instantiate(getActivity(), PreviewAndEditQuestionFragment.class.getName(), bundle);
               showFragment(previewAndEditQuestionFragment);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("source", recommendFrom);
                BoxLogUtils.logEventWithParams("600186", hashMap, false);
            }
        });
        // Inflated against the list for layout params but not attached; addHeaderView adds it
        // later.
        View listViewHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recommend_homework_exampackage_header, questionListView, false);
        reasonText = (TextView) listViewHeaderView.findViewById(R.id.tv_recommend_homework_reason);
        numberText = (TextView) listViewHeaderView.findViewById(R.id.tv_recommend_homework_number);
        addText = (TextView) listViewHeaderView.findViewById(R.id.tv_recommend_homework_add);
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showAddQuestionNumDialog();
            }
        });
        editText = (TextView) listViewHeaderView.findViewById(R.id.tv_recommend_homework_edit);
        getUIFragmentHelper().getBoxTitleBar().setTitle("题包详情");
        getUIFragmentHelper().getBoxTitleBar().setTitleBarListener(new TitleBackListenAdapter(){
            @Override
            public void onBackClick(View view) {
                //退出提示
                exitWithConfirm();
            }
        });
        // Keeps up to three pages on each side alive so the transformer can animate neighbours
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new CustPagerTransformer(getActivity()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Ignores positions outside the current list, which can happen while the adapter
                // is being swapped.
                if(homeworkItems != null && homeworkItems.size() > 0 && position < homeworkItems.size()){
                    currentItem = homeworkItems.get(position);
                    currentPosition = position;
                    refreshRecommendInfo();
                    // Uses pageNo 2 so the auto select-all step in onGet, which needs pageNo 1,
                    // does not run again on swipes.
                    loadData(11, 2);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                AnimUtils.pulseView(v);
                //当前为全选时取消全选操作
                if(allSelected || RecommendHomeworkBasket.getInstance().getQuestionKeys().size() + listAdapter.getUnselectedCount() <= maxQuestionCount){
                    //取消全选打点
                    if(allSelected){
                        HashMap<String, String> map1 = new HashMap<>();
                        map1.put("recommendSet", "2");
                        map1.put("source", recommendFrom);
                        BoxLogUtils.logEventWithParams("600184", map1, false);
                    }else{
                        //点击全选打点
                        HashMap<String, String> map1 = new HashMap<>();
                        map1.put("recommendSet", "1");
                        map1.put("source", recommendFrom);
                        BoxLogUtils.logEventWithParams("600184", map1, false);
                    }
                    // Toggles against the current state, then re-reads the adapter so allSelected
                    // and the bottom bar match.
                    listAdapter.selectAll(!allSelected);
                    updateSelectAllState();
                    updateBottomMenu();
                }else{
                    showOverLimitDialog();
                }
            }
        });
        // Added with isSelectable false so taps on the header never reach item handling.
        questionListView.addHeaderView(listViewHeaderView, null, false);
        listAdapter = new RecommendHomeworkListAdapter(getContext());
        listAdapter.setSelectable(true);
        listAdapter.setOnItemClickListener(new RecommendHomeworkListAdapter.OnItemClickListener() {
            @Override
            public void onFeedbackClick(MultiQuestionInfo multiQuestionInfo) {

            }

            @Override
            public void onItemClick(MultiQuestionInfo multiQuestionInfo, int pos) {
                // isAnswered marks an item already in the basket, so removing is always allowed;
                // adding needs basket size + 1 within the limit. With basket 100 and limit 100 the
                // dialog shows.
                if(multiQuestionInfo.isAnswered || RecommendHomeworkBasket.getInstance().getQuestionKeys().size() + 1 <= maxQuestionCount){
                    //取消选择打点
                    if(listAdapter.getItem(pos) != null && ((MultiQuestionInfo) listAdapter.getItem(pos)).isAnswered){
                        HashMap<String, String> map1 = new HashMap<>();
                        map1.put("Recommend ", "2");
                        map1.put("source", recommendFrom);
                        BoxLogUtils.logEventWithParams("600185", map1, false);
                    }else{
                        //选择打点
                        HashMap<String, String> map1 = new HashMap<>();
                        map1.put("Recommend ", "1");
                        map1.put("source", recommendFrom);
                        BoxLogUtils.logEventWithParams("600185", map1, false);
                    }
                    // Toggle first, then refresh, so both refreshes read the new selection.
                    listAdapter.toggleSelect(pos);
                    updateSelectAllState();
                    updateBottomMenu();
                }else{
                    showOverLimitDialog();
                }
            }

            @Override
            public void onSelectionChanged() {
                if (itemClickListener != null) {
                    itemClickListener.onSelectionChanged();
                }
            }
        });
        questionListView.setAdapter(listAdapter);

        // Runs when the basket changes elsewhere: re-marks the loaded questions only while the
        // fragment is attached, then forwards to the outer listener.
        homeworkService.setOnRecommendBasketChangedListener(new HomeworkService.OnRecommendBasketChangedListener() {
            @Override
            public void onRecommendBasketChanged() {
                if (isAdded() && questions != null) {
                    applyQuestions();
                }
                if (itemClickListener != null) {
                    itemClickListener.onSelectionChanged();
                }
            }
        });


        // With no list in the arguments, takes the default book and fetches packages first; the
        // pager is built later in onGet.
        if(homeworkFrom == 3){
            bookItem = homeworkService.getDefaultBook("0");
            loadData(12, 1);
        }else{
            pagerAdapter = new RecommendHomeworkPagerAdapter(getActivity(), homeworkItems);
            viewPager.setAdapter(pagerAdapter);
            // Position is set before the first detail load so tag 11 reads the right currentItem.
            viewPager.setCurrentItem(currentPosition);
            refreshRecommendInfo();
            loadData(11, 1);
        }
        // Logs the entry with detailFrom as its source value.
        HashMap<String, String> map = new HashMap<>();
        map.put("source", detailFrom + "");
        BoxLogUtils.logEventWithParams("600370", map, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed so it goes through the same confirmation as the title
        // bar.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            exitWithConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitWithConfirm(){
        // 已选题目时，提示退出后会清空所选内容
        if((homeworkFrom == 1 || homeworkFrom == 3) && basket.getQuestions().size() != 0){
            showExitDialog();
        }else{
            finish();
        }
        // Logged whether the dialog is shown or the screen closes at once.
        HashMap<String, String> map = new HashMap<>();
        map.put("source", recommendFrom);
        BoxLogUtils.logEventWithParams("600183", map, false);
    }

    private void showExitDialog(){
        CommonDialog commonDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "退出后所选题目将会被清空,确定退出吗?", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog,int buttonId) {
                // Button 0 dismisses the dialog, clears the basket and the book cache, then
                // closes; any other button only dismisses.
                if (buttonId == 0) {
                    //退出
                    if(dialog.isShown()){
                        dialog.dismiss();
                    }
                    basket.clear();
                    homeworkService.clearBookCache();
                    finish();
                } else {
                    //取消
                    if(dialog.isShown()){
                        dialog.dismiss();
                    }
                }
            }
        });
        // Touching outside counts as cancel, and nothing is cleared.
        commonDialog.setCanceledOnTouchOutside(true);
        commonDialog.show(this);
    }

    /**
     * 刷新题包信息
     */
    private void refreshRecommendInfo(){
        // Does nothing until a package is chosen; types 0, 1 and 21 show the add-questions
        // control.
        if(currentItem != null){
            reasonText.setText("推荐理由·" + currentItem.reason);
            numberText.setText("共" + currentItem.questionCount + "题");
            //此为可添加类型
            if(currentItem.type == 0
                    || currentItem.type == 1
                    || currentItem.type == 21){
                addText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(addText, View.VISIBLE);
            }else{
                addText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(addText, View.GONE);

            }
        }

    }

    /**
     * 更新全选状态
     */
    private void updateSelectAllState() {
        // Mirrors the adapter state into allSelected and the selected look of the select-all text,
        // which decides what the next press does.
        if (listAdapter.isAllSelected()) {
            editText.setSelected(true);
            allSelected = true;
        } else {
            editText.setSelected(false);
            allSelected = false;
        }
    }

    @Override
    public void onPreAction(int actionType, int flag) {
        super.onPreAction(actionType, flag);
    }

    @Override
    public BaseObject onProcess(int tag, int pageNo, Object... attach) {
        // The package list is fetched only while a book is known; otherwise the tag goes to the
        // base class.
        if(tag == 12 && bookItem != null){
            String url = "";
            if(homeworkFrom == 3){
                url = OnlineServices.getRecommendHomeworkListUrl(classId, bookItem.bookId);
            }
            DataAcquirer<RecommendHomeworkResult> dataAcquirer = new DataAcquirer<>();
            RecommendHomeworkResult result = dataAcquirer.get(url, new RecommendHomeworkResult());
            return result;
        }
        if(tag == 11){
            // Reads currentItem when the background work runs, so it loads whichever package is
            // current then.
            String url = OnlineServices.getRecommendHomeworkDetailUrl(currentItem);
            DataAcquirer<OnlineCalculationRecommendPreview> dataAcquirer = new DataAcquirer<>();
            OnlineCalculationRecommendPreview result = dataAcquirer.get(url, new OnlineCalculationRecommendPreview(currentItem));
            return result;
        }
        return super.onProcess(tag, pageNo, attach);
    }

    @Override
    public void onGet(int tag, int pageNo, BaseObject result, Object... attach) {
        super.onGet(tag, pageNo, result, attach);
        // The pager is rebuilt only when a target pageId was given and the list is non-empty; with
        // no match, currentItem keeps its old value and the detail load is skipped if it is null.
        if(tag == 12){
            RecommendHomeworkResult recommendHomeworkResult = (RecommendHomeworkResult) result;
            if(recommendHomeworkResult != null){
                homeworkItems = recommendHomeworkResult.recommendItems;
                if(!TextUtils.isEmpty(pageId) && homeworkItems != null && homeworkItems.size() > 0){
                    for(int i = 0; i < homeworkItems.size(); i++){
                        if(pageId.equals(homeworkItems.get(i).pageId)){
                            currentPosition = i;
                            currentItem = homeworkItems.get(i);
                            break;
                        }
                    }
                    pagerAdapter = new RecommendHomeworkPagerAdapter(getActivity(), homeworkItems);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(currentPosition);
                    refreshRecommendInfo();
                    if(currentItem != null){
                        loadData(11, 1);
                    }
                }
            }
        }
        if(tag == 11){
            OnlineCalculationRecommendPreview onlineCalculationRecommendPreview = (OnlineCalculationRecommendPreview) result;
            // Replaces the previous package's questions before they are marked against the basket.
            questions = onlineCalculationRecommendPreview.questions;
            applyQuestions();
            // pageNo 1 marks a first load (initial or after the list fetch); swipes use 2 and the
            // add-questions dialog uses 0, so auto select-all runs only once.
            if(pageNo == 1 && isSelectedAll){
                if(RecommendHomeworkBasket.getInstance().getQuestionKeys().size() + listAdapter.getUnselectedCount() <= maxQuestionCount){
                    listAdapter.selectAll(true);
                    updateSelectAllState();
                    updateBottomMenu();
                }else{
                    showOverLimitDialog();
                }
            }
        }
    }

    private void applyQuestions() {
        // Stamps each question with the current package's pageId before the basket lookup and sets
        // isAnswered from basket membership.
        for (MultiQuestionInfo mqi : questions) {
            mqi.recommendId = currentItem.pageId;
            if (basket.containsQuestion(mqi)) {
                mqi.isAnswered = true;
            } else {
                mqi.isAnswered = false;
            }
        }
        // Empties the map kept as the list view's id_attached tag before the new items are set.
        clearItemTags();
        // The package name, compared ignoring case, picks the oral-calculation row style.
        if(currentItem.name.equalsIgnoreCase("口算练习")){
            listAdapter.setOralCalc(true);
        }else{
            listAdapter.setOralCalc(false);
        }
        listAdapter.setItems(questions);
        // Selection state and bottom bar are recomputed because basket membership may have changed
        // what is selected.
        updateSelectAllState();
        updateBottomMenu();
    }

    private void clearItemTags() {
        HashMap items = (HashMap) questionListView.getTag(R.id.id_attached);
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public void onFail(int tag, int pageNo, BaseObject result, Object... attach) {
        // On failure the list is emptied and a toast shows ErrorManager's hint, built from the raw
        // result and its error description.
        showContent();
        listAdapter.setItems(new ArrayList());
        String errorDes = ErrorManager.getInstance().getErrorHint(result.getRawResult(),result.getErrorDescription());
        ToastUtil.showToast(getActivity(),errorDes);
    }

    private void updateBottomMenu(){
        // Counts the whole basket, including questions from other packages, not just this list.
        int questionNum = basket.getQuestions().size();
        if(questionNum > 0){
            bottomMenu.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomMenu, View.VISIBLE);
            selectedNumberText.setText("已选" + questionNum + "道题");
        }else{
            bottomMenu.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomMenu, View.GONE);
        }
    }

    public interface OnAdapterItemClickListener {
        public void onSelectionChanged();
    }

    private void showAddQuestionNumDialog(){
        // Without a current package there is nothing to resize.
        if(currentItem == null){
            return;
        }
        Bundle args = new Bundle();
        // Passes the package's own maximum and the number of questions shown now.
        args.putInt("MAX_QUESTION_NUM", currentItem.maxQuestionCount);
        args.putInt("EXAM_PACKAGE_QUESTION_NUM", listAdapter.getCount());
        AddQuestionNumDialog dialog = FrameDialog.create(getActivity(), AddQuestionNumDialog.class,
                0, 0, DialogFragment.AnimStyle.STYLE_BOTTOM, args);
        dialog.setAlign(12);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnFinishedListener(new AddQuestionNumDialog.OnFinishedListener() {
            @Override
            public void onFinished(int num) {
                // Stores the chosen count on the package, refreshes the header, then reloads with
                // pageNo 0 so select-all is not applied again.
                currentItem.questionCount = num;
                refreshRecommendInfo();
                loadData(11, 0);
            }
        });
        dialog.show(this);
    }
    /**
     * Picks one of two message templates by the user's authenticationState and puts
     * maxQuestionCount into it.
     */
    protected void showOverLimitDialog() {
        String msg = "";
        if (Utils.getCurrentUser().authenticationState == 2) {
            msg = String.format(getContext().getString(R.string.once_assign_work_out_certified),maxQuestionCount);
        } else {
            msg = String.format(getContext().getString(R.string.once_assign_work_out),maxQuestionCount);
        }

        CommonDialog dialog = DialogUtils.showMessageDialog(getContext(), "超出限制", "确定", null,msg,
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog,int buttonId) {
                        // Single-button notice: any result only dismisses it.
                        dialog.dismiss();
                    }
                });
        dialog.show(this);
    }
}

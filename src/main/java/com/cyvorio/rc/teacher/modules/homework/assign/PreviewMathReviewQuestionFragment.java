/*
 * Lists review questions for the textbook and term currently held by a HomeworkService, and lets
 * the teacher switch grade and book from a drop-down popup. A new book does two things: it reloads
 * the questions through the service, and it runs the base fragment's loadData → onProcess → onGet
 * cycle to fetch that book's section list. Tapping a question opens a feedback popup whose rows
 * can lead to an error-feedback page. The next button moves on to AssignReviewHomeworkFragment.
 * State is shared through the service (selected book, selected keys, expected time) and through
 * the selectedSections list behind a slide-up panel. The panel's positions depend on
 * contentHeight, which is measured only after layout.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfoNew;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.dialog.QuestionNewTypeDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.daily.AutonomousSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.IntelligentSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.multicourse.AddQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.review.AssignReviewHomeworkFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.NewPinnedHeaderListView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks from any view it is registered on. In the shown code it is registered directly
 * only on the iv_close view, and that view's listener is later replaced in updateEyeTip.
 */
public class PreviewMathReviewQuestionFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Set to "0" in onCreateImpl. It is then used as the subject key for every service book lookup
     * and is put into the bundles handed to other fragments.
     */
    private String subjectType = null;
    private HomeworkService homeworkService = null;
    /**
     * Row lists for the feedback popup. onQuestionClick picks specialFeedbacks when the question's
     * sourceType is 5 and normalFeedbacks otherwise.
     */
    private List<FeedbackInfo> normalFeedbacks = new ArrayList<>();
    /**
     * Each row carries a tag that FeedbackAdapter's click listener reads. Tag 4 opens the
     * error-feedback page.
     */
    private List<FeedbackInfo> specialFeedbacks = new ArrayList<>();
    private PopupWindow modificationPopup;
    private ListView modificationList;
    private View modificationView;
    private FeedbackAdapter feedbackAdapter;
    /**
     * screenHeight is read once in onViewCreatedImpl, and itemHeight is 35 units of Const.DP_1.
     * onQuestionClick uses both to decide whether the feedback popup fits below the tapped view.
     */
    private int screenHeight, itemHeight;
    /**
     * Both values are copied from the service on every successful load and then drive the
     * bottom-bar text and the eye-protection tip.
     */
    private int selectedCount;
    private long elapsedTime;
    // 题目相关
    protected NewPinnedHeaderListView questionListView;
    private SelectedRangeAdapter selectedRangeAdapter;
    private QuestionFinalReviewHeaderAdapter headerAdapter;
    /**
     * Passed to HomeworkService.loadFinalReviewQuestions. It keeps the loaded result in
     * resultQuestion so AddQuestionFragment can be handed the same object later.
     */
    protected HomeworkService.OnLoadQuestionListener questionLoadListener = new HomeworkService.OnLoadQuestionListener() {

        @Override
        public void onQuestionLoaded(OnlineResultQuestion onlineResultQuestion) {
            resultQuestion = onlineResultQuestion;
            // An empty question list hides both the list and the bottom bar. The bottom bar also
            // starts hidden in onViewCreatedImpl.
            questionListView.setVisibility(resultQuestion.questionList.size() > 0 ? View.VISIBLE : View.GONE);
            bottomPanel.setVisibility(resultQuestion.questionList.size() > 0 ? View.VISIBLE : View.GONE);
            showContent();
            // The map kept as a view tag under R.id.id_attached is cleared (when present), so
            // entries built for the previous list are not applied to the new one.
            @SuppressWarnings("unchecked")
            HashMap<Integer, Integer> map = (HashMap<Integer, Integer>) questionListView.getTag(R.id.id_attached);
            if (map != null) {
                map.clear();
            }
            // The count and expected time come from the service's selection, not from the list
            // just loaded. They are pushed to updateSelectedInfo before the adapter gets the new
            // data.
            selectedCount = homeworkService.getSelectedKeys().size();
            elapsedTime = homeworkService.getSectionExpectedTime();
            updateSelectedInfo(selectedCount, elapsedTime);
            setQuestions(onlineResultQuestion.questionList);
            // 初始化完成后检查是否有完形填空题型
            if (!AppPreferences.getBoolean("showed_banked_cloze_introduce" + Utils.getCurrentUserId(), false)) {
                boolean hasBankedCloze = false;
                for (MultiQuestionInfo info : onlineResultQuestion.questionList) {
                    // The scan stops at the first question whose questionType is 2. A single match
                    // is enough to show the dialog.
                    if (info.questionType == 2) {
                        hasBankedCloze = true;
                        break;
                    }
                }
                if (hasBankedCloze) {
                    showNewTypeDialog();
                }
            }
        }

        @Override
        public void onLoadStart() {
            // The loading view stays up until showContent runs, on either success or failure.
            getUIFragmentHelper().getLoadingView().showLoading("习题加载中...");
        }

        @Override
        public void onLoadFailed(String message) {
            // Content is restored before the toast, so a failed load still leaves the page usable
            // with whatever list it had.
            showContent();
            ToastUtil.showToast(getActivity(), message);
        }
    };
    private ClassItem classItem;
    private String fromType;
    private String homeworkQuestionType;
    private String finalHomeworkType;
    private TextView rightTextView;
    private View bottomPanel;
    private TextView nextButton;
    private TextView spendTimeText, selectedNumText;
    private View bookSelectView;
    private TextView selectedGradeText, selectedBookText;
    private ImageView arrowView;
    private View dividerView;
    private PopupWindow gradePopup;
    private BookItem selectedBook;

    /**
     * 加载教材对应的章节
     */
    private void reloadForBook(BookItem book) {
        // Action 1 distinguishes this reload from the initial loadData(0, ...) call in
        // onViewCreatedImpl. The book is the parameter that onProcess reads back as pParams[0].
        loadData(1, 2, book);
    }

    /**
     * Handed to the grade/book popup. It runs when the teacher picks an entry built by
     * GradeProvider.
     */
    SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(BookItem bookItem) {
            // 第一次选择的是上次选择的教材则不加载数据
            BookItem prevSelectedBook = homeworkService.getSelectedBook(subjectType);
            // A reload happens if either bookId or term differs. For example, the same bookId with
            // term "上" versus "下" still reloads. Picking the identical book and term only closes
            // the popup.
            if (!TextUtils.equals(prevSelectedBook.bookId, bookItem.bookId) || !TextUtils.equals(prevSelectedBook.term, bookItem.term)) {
                selectedBook = bookItem;
                reloadForBook(bookItem);
                // Terms map to the service format: "上" becomes "1", and any other value, including
                // null, becomes "2".
                loadQuestions(homeworkQuestionType, bookItem.bookId,TextUtils.equals(bookItem.term, "上") ? "1" : "2");
            }
            // The popup is dismissed whether or not anything was reloaded. Its dismiss listener
            // then turns the arrow back down.
            gradePopup.dismiss();
        }
    };

    private OnPageFinishListener pageFinishListener;
    /**
     * Writes subject, from, question type and class id into this fragment's own arguments bundle,
     * then passes that same bundle to AssignReviewHomeworkFragment. It therefore needs non-null
     * arguments and a class_item that onCreateImpl could read.
     */
    private OnBaseClickListener nextClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.tv_btn_next:
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type","qimo");
                    BoxLogUtils.logEventWithParams("mfx006",map,false);
                    // The extra log event fires only when the source argument is exactly
                    // "source_final". A missing source defaults to "" and skips it.
                    if(TextUtils.equals(getArguments().getString("source", ""), "source_final")){
                        BoxLogUtils.logEvent("hzxx271");
                    }
                    // These puts change this fragment's own arguments in place. Any later read of
                    // getArguments here sees the same values.
                    getArguments().putString("subject_type", subjectType);
                    getArguments().putString("from", fromType);
                    getArguments().putString("homework_question_type", homeworkQuestionType);
                    getArguments().putString("class_id", classItem.classId);
                    AssignReviewHomeworkFragment fragment = (AssignReviewHomeworkFragment) Fragment.instantiate(getActivity(), AssignReviewHomeworkFragment.class.getName(), getArguments());
                    showFragment(fragment);
                    break;
                default:
                    break;
            }
        }
    };
    private OnBaseClickListener bookSelectClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            showGradePopup();
        }

    };

    /**
     * 显示bookItem
     */
    protected void setBookInfo(BookItem bookItem) {
        // The label joins grade and term with a space. For gradeName "G" and term "上", the two
        // views show "G 上" and "(bookName)".
        selectedGradeText.setText(bookItem.gradeName + " " + bookItem.term);
        selectedBookText.setText("(" + bookItem.bookName + ")");
    }

    /**
     * 展示年级和教材的选择框
     */
    private void showGradePopup() {
        // A new popup is built on every tap, with a GradeProvider as its data source and
        // bookSelectListener receiving the pick. The dismiss listener is attached to each new
        // instance.
        gradePopup = DialogUtils.showSelectGradeAndBookPopup(getActivity(), subjectType, new GradeProvider(), null, bookSelectListener, null);
        gradePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowView.setImageResource(R.drawable.down);
            }
        });
        // The popup drops down from dividerView and the arrow flips up. The dismiss listener above
        // is what flips it back.
        if (!gradePopup.isShowing()) {
            DialogUtils.showPopupAsDropDown(getActivity(), gradePopup, dividerView);
            arrowView.setImageResource(R.drawable.up);
        }
    }

    private MultiQuestionInfo selectedQuestion;
    private ListView selectedSectionsListView;

    /* 弹窗背景View区块的Y(position)偏移量 */
    private float hiddenY;
    /**
     * hiddenY and shownY are absolute Y positions for selectedSectionsPanel, recomputed in
     * initSelectedPanel. shownY is also nudged down by one row each time a section is removed in
     * the panel adapter.
     */
    private float shownY;
    private View selectedSectionsPanel;
    private boolean panelShown;

    /**
     * Stays 0 until the runnable posted at the end of onViewCreatedImpl runs after layout.
     * initSelectedPanel bases hiddenY on it.
     */
    private int contentHeight;

    private ImageView closeEyesTipView;
    /**
     * 展开选择章节面板.
     */
    public void expandSelectedPanel() {
        // Geometry is rebuilt before every expand, so the panel height follows the current size of
        // selectedSections.
        initSelectedPanel();
        ViewCompat.animate(selectedSectionsPanel).translationY(shownY);
        panelShown = true;
    }

    /**
     * 收起选择章节面板.
     */
    public void collapseSelectedPanel() {
        // Only animates back to hiddenY. The panel stays VISIBLE, because initSelectedPanel set it
        // visible and nothing here hides it.
        ViewCompat.animate(selectedSectionsPanel).translationY(hiddenY);
        panelShown = false;
    }

    protected void initSelectedPanel() {
        // The list shows at most five rows: 3 sections give 3 rows, and 7 sections give 5 rows
        // with scrolling.
        int height = selectedSections.size() <= 5 ? selectedSections.size() : 5;
        ViewGroup.LayoutParams lp = selectedSectionsListView.getLayoutParams();
        // Each row is 49dp. For example, 3 rows is 3 × dip2px(49) pixels.
        lp.height = height * UIUtils.dip2px(49f);
        selectedSectionsListView.setLayoutParams(lp);
        selectedRangeAdapter.setItems(selectedSections);
        selectedRangeAdapter.notifyDataSetChanged();
        // Puts the panel's top edge at the top edge of the bottom bar. With contentHeight 1000 and
        // a bottom bar of 100 px, hiddenY is 900.
        hiddenY = contentHeight - getResources().getDimensionPixelSize(R.dimen.bottom_panel_height) + 0.0f;
        // The panel rises by the list height plus its header. If dip2px(49) is 147 and the header
        // is 120, then 3 rows give shownY = 900 − 441 − 120 = 339.
        shownY = hiddenY - lp.height - getResources().getDimension(R.dimen.selected_section_dialog_head);
        // The panel is placed at hiddenY before it becomes visible, so the translation in
        // expandSelectedPanel starts from the bar.
        ViewHelper.setY(selectedSectionsPanel, hiddenY);
        selectedSectionsPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The close and shadow ids collapse the panel, and the back id logs
        // and finishes.
        switch (v.getId()) {
            case R.id.iv_close:
                collapseSelectedPanel();
                break;
            case R.id.iv_title_bar_back:
                BoxLogUtils.AssignHomeworkLog.log("1053","danyuanfuxi","0");

                finish();
                break;
            case R.id.bg_shadow:
                collapseSelectedPanel();
                break;
            case R.id.tv_selected_section:
                // panelShown is the only record of the panel's state. The translation animation
                // itself is not queried.
                if (panelShown) {
                    collapseSelectedPanel();
                } else {
                    expandSelectedPanel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * One row of the feedback popup: the tag is read on click, and the text and icon are
     * displayed.
     */
    private class FeedbackInfo {
        /* 反馈的标签位 */
        int tag;
        /* 文本 */
        String text;
        /* 描述图标 */
        int iconRes;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView textView;
        View dividerView;
    }

    /**
     * Binds FeedbackInfo rows. It reuses recycled views through ViewHolder and stores each row's
     * tag on its text view for itemClickListener.
     */
    private class FeedbackAdapter extends SingleTypeAdapter<FeedbackInfo> {

        public FeedbackAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View convertView = view;
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.layout_preview_and_edit_modification_item, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.txt_modification);
                viewHolder.dividerView = convertView.findViewById(R.id.modification_divider);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.img_modification);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) (convertView.getTag());
            }
            // Dividers are hidden on the first two rows and on the last one. With four rows, only
            // row 2 shows its divider.
            if (position == 0 || position == 1 || position == getItems().size() - 1) {
                viewHolder.dividerView.setVisibility(View.GONE);
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }
            FeedbackInfo info = getItem(position);
            viewHolder.textView.setText(info.text);
            viewHolder.iconView.setImageResource(info.iconRes);
            // The click listener goes on the text view rather than the whole row, so only taps on
            // the text trigger feedback handling.
            viewHolder.textView.setTag(info.tag);
            viewHolder.textView.setOnClickListener(itemClickListener);
            return convertView;
        }

        /**
         * Tag 4 opens ErrorQuestionFeedbackFragment for selectedQuestion, which onQuestionClick
         * sets before showing the popup. Any tapped row closes the popup.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag() != null && v.getTag() instanceof Integer) {
                    // The getTag check above guards this unboxing cast, so rows without an Integer
                    // tag just dismiss.
                    if ((int) v.getTag() == 4) {
                        //负反馈
                        UmengUtils.onEvent(UmengUtils.bExerciseReviewError);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("question", selectedQuestion);
                        bundle.putString("subject_type", subjectType);
                        ErrorQuestionFeedbackFragment fragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                    }
                }
                modificationPopup.dismiss();
            }
        };

    }

    /**
     * Returns the two selection fragments as this fragment's friend classes for the base
     * framework.
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle options) {
        return new Class[]{AutonomousSelectFragment.class, IntelligentSelectFragment.class};
    }

    /**
     * Notifies any page-finish listener with all-null arguments. It then clears every question's
     * selected and modified flags before the base class closes the fragment.
     */
    @Override
    public void finish() {
        if (pageFinishListener != null) {
            pageFinishListener.onPageFinish(null, null, null);
        }
        // This runs against the adapter's current items, so the flags are reset on the loaded
        // questions.
        setAllSelected(false);
        super.finish();
    }

    /**
     * Back closes the feedback popup first, then lets handleBackKey decide whether to finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Dismissing here also stops the popup from staying on screen over a finishing
            // fragment.
            if (modificationPopup != null && modificationPopup.isShowing()) {
                modificationPopup.dismiss();
            }
            if (handleBackKey()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the title bar's right text reads "完成", the fragment is left open. Otherwise it is
     * finished. Both paths return false, so onKeyDown always falls through to the base handler.
     */
    private boolean handleBackKey() {
        if (rightTextView.getText().toString().equals("完成")) {
            return false;
        }
        finish();
        return false;

    }

    /**
     * True only when the final_homework_type argument equals "homework_type_final_review". A
     * missing argument gives false.
     */
    private boolean isFinalReview(){
        return TextUtils.equals("homework_type_final_review",finalHomeworkType);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    /**
     * Reads class, type and question-type arguments when a bundle exists. It then fetches the
     * shared HomeworkService from the activity, which onViewCreatedImpl relies on.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        AppPreferences.setValue("show_feedback_subject_dialog", true);
        setSlideable(true);
        if (getArguments() != null) {
            classItem = (ClassItem) getArguments().getSerializable("class_item");
            fromType = getArguments().getString("homework_type");
            homeworkQuestionType = getArguments().getString("homework_question_type");
            finalHomeworkType = getArguments().getString("final_homework_type");
        }
        // The service comes from the activity's getSystemService under a custom name, so the
        // hosting activity must answer that name.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // The subject is fixed regardless of arguments. onViewCreatedImpl also uses the literal
        // "0" when reading the current book.
        subjectType = "0";
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_preview_math_review_question, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("浏览习题");
        rightTextView = getUIFragmentHelper().getTitleBar().getRightTextView();
        // Measured once here and used as the bottom limit when placing the feedback popup.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // 初始化视图
        questionListView = (NewPinnedHeaderListView) view.findViewById(R.id.plv_questions);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        // The alternate button is hidden and only the next button remains in the bottom bar.
        view.findViewById(R.id.tv_btn).setVisibility(View.GONE);

        spendTimeText = (TextView) view.findViewById(R.id.tv_spend_time);
        spendTimeText.setVisibility(View.VISIBLE);
        selectedNumText = (TextView) view.findViewById(R.id.tv_selected_num);
        selectedNumText.setVisibility(View.VISIBLE);

        //护眼提醒
        closeEyesTipView = (ImageView) view.findViewById(R.id.iv_close);
        protectEyesTipLayout = (RelativeLayout) view.findViewById(R.id.rl_protect_eyes_tip);
        // Tapping the tip opens the eye-protection web page in a WebFragment and logs the tap.
        protectEyesTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.WEBURL, OnlineServices.getEyeProtectionUrl());
                WebFragment webFragment = (WebFragment) Fragment.instantiate(getContext(), WebFragment.class.getName(), bundle);
                showFragment(webFragment);
                BoxLogUtils.logEventWithParams("slbc06",null,true);
            }
        });

        bottomPanel = view.findViewById(R.id.rl_bottom);
        // Hidden until questionLoadListener gets a non-empty list.
        bottomPanel.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(nextClickListener);
        // createHeaderAdapter can be overridden, and the adapter also serves as the list's scroll
        // listener. The callback and homework type are set before any data arrives.
        headerAdapter = createHeaderAdapter();

        questionListView.setAdapter(headerAdapter);
        questionListView.setOnScrollListener(headerAdapter);
        headerAdapter.setCallbackListener(callbackListener);
        headerAdapter.setHomeworkType(finalHomeworkType);
        // Questions and sections load in parallel from the service's current book, using the same
        // "上" → "1" / else "2" term mapping. The service must already hold a book for subject "0"
        // at this point.
        loadQuestions(homeworkQuestionType, homeworkService.getSelectedBook(subjectType).bookId,TextUtils.equals(homeworkService.getSelectedBook(subjectType).term, "上") ? "1" : "2");
        // Action 0 marks the first section load. reloadForBook below issues a second one with
        // action 1 when a current book exists.
        loadData(0, 2, homeworkService.getSelectedBook(subjectType));

        HashMap<String, String> broadcastMap = new HashMap<>();
        broadcastMap.put("subject", subjectType);
        modificationView = View.inflate(getActivity(), R.layout.layout_preview_and_edit_modification, null);
        // 35 units of Const.DP_1 per feedback row, used by onQuestionClick to estimate the popup
        // height.
        itemHeight = Const.DP_1 * 35;
        modificationPopup = new PopupWindow(modificationView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        modificationPopup.setOutsideTouchable(true);
        modificationPopup.setTouchable(true);
        // A background drawable is set along with outside-touchable, so touches outside the popup
        // dismiss it.
        modificationPopup.setBackgroundDrawable(new ColorDrawable());
        modificationList = (ListView) modificationView.findViewById(R.id.preview_modification_list);
        feedbackAdapter = new FeedbackAdapter(getActivity());
        feedbackAdapter.setItems(normalFeedbacks);
        modificationList.setAdapter(feedbackAdapter);
        bookSelectView = view.findViewById(R.id.rl_book_select);
        bookSelectView.setOnClickListener(bookSelectClickListener);
        arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
        arrowView.setImageResource(R.drawable.down);
        selectedBookText = (TextView) view.findViewById(R.id.tv_selected_book);
        selectedGradeText = (TextView) view.findViewById(R.id.tv_selected_grad);
        dividerView = view.findViewById(R.id.divider);
        homeworkService.setEditing(false);
        // A book with an empty term has "上" written onto it before display and loading, so the
        // label and the term mapping always get a value.
        BookItem currBook = homeworkService.getSelectedBook("0");
        if (currBook != null) {
            if (TextUtils.isEmpty(currBook.term)) {
                currBook.term="上";
            }
            setBookInfo(currBook);
            // Reloads sections for the current book under action 1, after the action-0 load
            // started above.
            reloadForBook(currBook);
        }
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        selectedSectionsPanel = view.findViewById(R.id.ll_selected_sections_panel);
        selectedSectionsListView = (ListView) view.findViewById(R.id.lv_selected_sections);
        selectedRangeAdapter = new SelectedRangeAdapter(getContext());
        selectedSectionsListView.setAdapter(selectedRangeAdapter);
        // The content height is read in a posted runnable because it is 0 until the first layout
        // pass. Expanding the panel before that uses contentHeight 0.
        final View contentView = getContentView();
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentView.getHeight();
            }
        });
    }

    /**
     * Receives question actions from the header adapter: adding, previewing, reporting feedback
     * and tapping a question.
     */
    private OnCallbackListener callbackListener = new OnCallbackListener() {
        @Override
        public void onQuestionAdd(MultiQuestionInfo question) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            UmengUtils.logEvent("homework_review_add", map);
            BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.ADD_QUESTION, map, false);
            // The three ids become a JSON string under "data". Together with the service's
            // duplicate key, they tell AddQuestionFragment which section and category to draw
            // from.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("courseSectionId", question.courseSectionId);
                jsonObject.put("categoryId", question.categoryId);
                jsonObject.put("categoryItemId", question.categoryItemId);

                Bundle bundle = new Bundle();
                bundle.putString("data", jsonObject.toString());
                bundle.putString("name", question.name);
                bundle.putString("deleteRepeat", homeworkService.getQuestionKey(question));
                bundle.putString("subject_type", subjectType);
                AddQuestionFragment questionFragment = BaseUIFragment.newFragment(getActivity(), AddQuestionFragment.class);
                questionFragment.setArguments(bundle);
                // The current load result is handed over so the add page works against the loaded
                // question set.
                questionFragment.setResultQuestion(resultQuestion);
                showFragment(questionFragment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Rejects questions that carry an unsupportedTypeName with an event and a toast. Questions
        // with questionInfo whose type is 13, 36, 43, 44 or 62 are also rejected. Anything else
        // just refreshes the adapter.
        @Override
        public void onQuestionPreview(MultiQuestionInfo question) {
            //修改题目。
            if(!TextUtils.isEmpty(question.unsupportedTypeName)) {
                //不支持修改的题目类型
                BoxLogUtils.logEvent("800004");
                ToastUtil.showToast(getContext(), question.unsupportedTypeName + "题目暂不支持修改哦");
                return;
            }

            // The type list applies only when questionInfo is present. A question without
            // questionInfo falls through to the refresh.
            if (question.questionInfo != null
                    && (question.questionType == 13 ||
                        question.questionType == 36 ||
                        question.questionType == 44 ||
                        question.questionType == 43 ||
                        question.questionType == 62)) {
                //不支持修改的题目类型
                ToastUtil.showToast(getContext(), "题目暂不支持修改哦");
                return;
            }
            headerAdapter.notifyDataSetChanged();

        }

        @Override
        public void onQuestionFeedback(MultiQuestionInfo question) {
            // Same page as feedback tag 4, but uses the question passed in rather than
            // selectedQuestion.
            UmengUtils.onEvent(UmengUtils.bExerciseReviewError);
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", question);
            bundle.putString("subject_type", subjectType);
            ErrorQuestionFeedbackFragment fragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }

        // Anchors the feedback popup at the tapped view and then logs the question's source as a
        // category.
        @Override
        public void onQuestionClick(MultiQuestionInfo info, View view) {
            //修改题目。
            if(!TextUtils.isEmpty(info.unsupportedTypeName)) {
                //不支持修改的题目类型
                BoxLogUtils.logEvent("800003");
                ToastUtil.showToast(getContext(), info.unsupportedTypeName + "题目暂不支持修改哦");
                return;
            }

            // Stored before the popup opens, so the popup's feedback row acts on this question.
            selectedQuestion = info;
            // The height estimate in Const.DP_1 units is 15, plus 10 for sourceType 5, plus 35 per
            // row. For example, 3 normal rows give 15 + 105 = 120.
            int totalHeight = Const.DP_1 * 15;
            if (modificationPopup != null && feedbackAdapter != null) {
                if (info.sourceType == 5) {
                    feedbackAdapter.setItems(specialFeedbacks);
                    totalHeight += Const.DP_1 * 10;
                } else {
                    feedbackAdapter.setItems(normalFeedbacks);
                }
                int[] modificationLocation = new int[2];
                view.getLocationOnScreen(modificationLocation);
                totalHeight += (feedbackAdapter.getItems().size() * itemHeight);
                // If the estimate exceeds the space between the view's top and the screen bottom,
                // the popup is shifted up by its full height and uses the downward-pointing
                // background. Otherwise it drops below the view.
                if (totalHeight > screenHeight - modificationLocation[1]) {
                    modificationList.setBackgroundResource(R.drawable.bg_prview_modification_down);
                    modificationPopup.showAsDropDown(view, 0, -totalHeight);
                } else {
                    modificationList.setBackgroundResource(R.drawable.bg_prview_modification);
                    modificationPopup.showAsDropDown(view);
                }
            }

            //统计事件
            if (selectedQuestion == null) {
                // Source types map to categories: 1 → "1", 2 or 3 → "2", 4 → "3", 5 → "4". Any
                // other value keeps the default "1".
                return;
            }
            HashMap<String, String> stateMap = new HashMap<>();
            String type = "1";
            if (selectedQuestion.sourceType == 1) {
                type = "1";
            } else if (selectedQuestion.sourceType == 2 || selectedQuestion.sourceType == 3) {
                type = "2";
            } else if (selectedQuestion.sourceType == 4) {
                type = "3";
            } else if (selectedQuestion.sourceType == 5) {
                type = "4";
            }
            stateMap.put("questionsTypeSource", type);
            BoxLogUtils.logEventWithParams("600166", stateMap, false);
        }
    };

    /**
     * Starts with two empty lists. setQuestions fills it once questions arrive.
     */
    protected QuestionFinalReviewHeaderAdapter createHeaderAdapter() {
        QuestionFinalReviewHeaderAdapter adapter = new QuestionFinalReviewHeaderAdapter(getActivity(),
                new ArrayList<>(), new ArrayList<>());
        return adapter;
    }

    private OnlineResultQuestion resultQuestion;

    /**
     * The term argument is already "1" or "2". Results come back through questionLoadListener.
     */
    protected void loadQuestions(String tasktype, String book, String term) {
        homeworkService.loadFinalReviewQuestions(tasktype,book, term, questionLoadListener);
    }


    /**
     * Every adapter item is cast to MultiQuestionInfo, so the adapter must hold only that type.
     * The modified flag is cleared along with selection.
     */
    protected void setAllSelected(boolean selected) {
        for (int i = 0; i < headerAdapter.getCount(); i++) {
            ((MultiQuestionInfo) headerAdapter.getItem(i)).selected = selected;
            ((MultiQuestionInfo) headerAdapter.getItem(i)).modified = false;
        }
        headerAdapter.notifyDataSetChanged();
    }

    /**
     * Edit mode is switched off before the data is swapped, so the new rows render in browse mode.
     */
    protected void setQuestions(List<MultiQuestionInfo> questions) {
        headerAdapter.setEditMode(false);
        headerAdapter.setData(questions);
    }

    private void updateSelectedInfo(int selectedNum, long time) {

        selectedNumText.setText("已选 " + selectedNum + " 题");

        // Milliseconds are truncated to seconds, then rounded up to whole minutes. 120000 gives 2,
        // 90000 gives 2, 500 gives 1 (since time is non-zero) and 0 gives 0.
        long elapseSeconds = time / (1000L);
        long elapseMinutes = 0;
        //取整
        if (elapseSeconds % 60 == 0 && elapseSeconds / 60 > 0) {
            elapseMinutes = elapseSeconds / 60;
        } else if (time != 0) {
            elapseMinutes = elapseSeconds / 60 + 1;
        }
        // The eye tip is re-evaluated from the same time value on every update.
        spendTimeText.setText("预计" + (elapseMinutes) + "分钟");

        updateEyeTip(time);
    }

    private RelativeLayout protectEyesTipLayout;
    /**
     * Uses the same rounding as updateSelectedInfo. The tip is shown for 30 or more minutes,
     * unless it was already closed twice or last closed today. In the shown code, the tip is
     * hidden only by its close button.
     */
    private void updateEyeTip(long time) {

        long elapseSeconds = time / (1000L);
        long elapseMinutes = 0;
        //取整
        if (elapseSeconds % 60 == 0 && elapseSeconds / 60 > 0) {
            elapseMinutes = elapseSeconds / 60;
        } else if (time != 0) {
            elapseMinutes = elapseSeconds / 60 + 1;
        }
        // Each close increments the stored count and records the current time. After the second
        // close, the count condition below never passes again.
        closeEyesTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭次数
                int count = AppPreferences.getInt("preview_protect_eyes_tip_close_time", 0);
                AppPreferences.setValue("preview_protect_eyes_tip_close_time", count + 1);
                AppPreferences.setValue("preview_protect_eyes_tip_close_time_millis", Calendar.getInstance().getTimeInMillis());
                protectEyesTipLayout.setVisibility(View.GONE);
                BoxLogUtils.logEventWithParams("slbc07",null,true);
            }
        });

        //关闭次数
        int count = AppPreferences.getInt("preview_protect_eyes_tip_close_time", 0);
        // A stored time of 0 is the default when the tip has never been closed.
        long closeTimeMillis = AppPreferences.getLong("preview_protect_eyes_tip_close_time_millis", 0L);
        // For example, 35 minutes with one earlier close yesterday shows the tip. The same case
        // with the close done today does not.
        if (count < 2 && !DateUtils.isToday(closeTimeMillis) && elapseMinutes >= 30) {
            protectEyesTipLayout.setVisibility(View.VISIBLE);
            BoxLogUtils.logEventWithParams("sl08",null,true);
        }
    }

    private void showNewTypeDialog() {
        // 显示完形填空提示
        AppPreferences.setValue("showed_banked_cloze_introduce" + Utils.getCurrentUserId(), true);
        // The flag is stored before the dialog opens, so it counts as shown even if the dialog is
        // dismissed immediately.
        QuestionNewTypeDialog dialog =
                FrameDialog.createCenterDialog(getActivity(), QuestionNewTypeDialog.class, 0, null);
        dialog.show(this);
    }

    @Override
    public void onPreAction(int pAction, int pType) {
        super.onPreAction(pAction, pType);
    }

    /**
     * Builds the section-review URL from the book's id and its term as 1 ("上") or 2 (anything
     * else), and fetches an OnlineSectionInfoNew through DataAcquirer. pParams[0] must be the
     * BookItem given to loadData.
     */
    @Override
    public BaseObject onProcess(int pAction, int pType, Object... pParams) {
        BookItem selecteBook = (BookItem) pParams[0];
        String bookId = selecteBook.bookId;
        String remoteUrl = OnlineServices.GET_TIKU_SECTION_REVIEW(bookId,TextUtils.equals(selecteBook.term, "上") ? 1 : 2);
        // The empty OnlineSectionInfoNew passed to get is the object the response is parsed into.
        DataAcquirer<OnlineSectionInfoNew> dataAcquirer = new DataAcquirer<OnlineSectionInfoNew>();

        return dataAcquirer.get(remoteUrl, new OnlineSectionInfoNew());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onGet(int pAction, int pType, BaseObject result, Object... pParams) {
        // Nothing changes unless the result and its sectionList are non-null. The base onGet still
        // runs in every case.
        OnlineSectionInfoNew info = (OnlineSectionInfoNew) result;
        if (info != null && info.sectionList != null) {
            // Picked sections are cleared whenever a section list arrives, so the panel starts
            // empty for the new book.
            selectedSections.clear();

            if (selectedRangeAdapter != null) {
                selectedRangeAdapter.notifyDataSetChanged();
            }
            // 首次加载时尚未选择过教材
            if (selectedBook != null) {
                // selectedBook is set only in onBookSelected, so the first load keeps the label
                // from onViewCreatedImpl. A later pick is committed to the label and the service
                // only once its sections load.
                setBookInfo(selectedBook);
                homeworkService.setCurrentBook(selectedBook);
            }
        }
        // Runs after the local updates whether or not the result had data.
        super.onGet(pAction, pType, result, pParams);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The service's selection is always cleared on destroy. The final-review basket is cleared
        // only when isFinalReview is true.
        homeworkService.clearSelection();
        if (isFinalReview()) {
            homeworkService.clearFinalReviewBasket();
        }
    }

    /**
     * Rows for the slide-up panel. Tapping a row toggles its check, and unchecking removes the
     * section from both selectedSections and the adapter.
     */
    public class SelectedRangeAdapter extends SingleTypeAdapter<OnlineSectionInfo.SectionInfo> {

        public SelectedRangeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = view;
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_section_list_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_section_name);
                holder.dividerView = convertView.findViewById(R.id.divider);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The section and holder are captured as finals for the click listener set on this
            // row.
            final OnlineSectionInfo.SectionInfo section = getItem(i);
            holder.nameView.setText(section.sectionName);
            final ViewHolder finalHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new selected value is the inverse of the check view's current state.
                    // Both views are then flipped to match.
                    section.selected = !finalHolder.checkView.isSelected();
                    finalHolder.checkView.setSelected(!finalHolder.checkView.isSelected());
                    finalHolder.nameView.setSelected(!finalHolder.nameView.isSelected());
                    if (!section.selected) {

                        // Removal uses the section object itself, which is the same instance the
                        // adapter row holds.
                        selectedSections.remove(section);
                        if (selectedRangeAdapter != null) {
                            selectedRangeAdapter.notifyDataSetChanged();
                        }
                        removeItem(section);
                        int count = selectedRangeAdapter.getCount();
                        // With fewer than five rows left, the list shrinks to match and the panel
                        // drops by one 49dp row. Going from 4 rows to 3 sets the height to 3 ×
                        // 49dp and raises shownY by dip2px(49).
                        if (count < 5) {
                            ViewGroup.LayoutParams lp = selectedSectionsListView.getLayoutParams();
                            lp.height = count * UIUtils.dip2px(49f);
                            selectedSectionsListView.setLayoutParams(lp);
                            shownY = shownY + UIUtils.dip2px(49f);
                            ViewHelper.setY(selectedSectionsPanel, shownY);
                        }
                        // The panel collapses once no sections are left.
                        if (count == 0) {
                            collapseSelectedPanel();
                        }

                        selectedRangeAdapter.notifyDataSetChanged();
                    }

                }
            });
            // Check state is redrawn from the section on every bind, so recycled rows do not keep
            // a previous row's look.
            holder.checkView.setSelected(section.selected);
            holder.nameView.setSelected(section.selected);

            return convertView;
        }

        class ViewHolder {
            public TextView nameView;
            public ImageView checkView;
            public View dividerView;
        }

    }

    /**
     * Filled elsewhere and cleared in onGet. initSelectedPanel sizes the panel from it, and
     * SelectedRangeAdapter removes entries from it.
     */
    private ArrayList<OnlineSectionInfo.SectionInfo> selectedSections = new ArrayList<OnlineSectionInfo.SectionInfo>();


    /**
     * Data source for the grade/book popup. Subject lists come from the service, grade lists from
     * the local book table, and the selected book from the service.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {
        private BookTable bookTable;

        public GradeProvider() {
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        }

        @Override
        public List<BookItem> getBooksBySubject(String subject) {
            List<BookItem> list = homeworkService.getBooksByGrade(subject);
            ArrayList<BookItem> dataList = new ArrayList<BookItem>();
            // A null or empty service list yields an empty result rather than null.
            if (list != null && !list.isEmpty()) {
                for (BookItem bookItem : list) {
                    // Each service book becomes two entries, one per term, so 3 books give 6
                    // entries in order "上", "下" for each.
                    dataList.add(new BookItem("上", bookItem));
                    dataList.add(new BookItem("下", bookItem));
                }
            }
            return dataList;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String grade, String term) {
            // Filters the local table by subject and grade.
            return bookTable.query("subject = ? AND grade = ?", new String[]{subject, grade}, null);
        }

        /**
         * Delegates to the service, the same source onBookSelected compares against.
         */
        @Override
        public BookItem getSelectedBook(String subject) {
            return homeworkService.getSelectedBook(subject);
        }
    }
}

/*
 * Previews a test paper for one textbook edition before it is assigned as homework. When the view
 * is created, it selects the teacher's classes in the shared HomeworkService, picks the "苏教版" book
 * for the saved top book's grade, and requests the questions; onGet then fills the list, the
 * question count and the estimated minutes. The title-bar button opens a grade and book popup, and
 * picking a different book saves it and reloads the questions. Next forwards the loaded paper to
 * AssignJiangSuHomeworkFragment. Selection state in HomeworkService is shared with other screens:
 * it is cleared when the view is destroyed and copied back into classItems whenever the fragment
 * becomes visible again.
 */
package com.cyvorio.rc.teacher.modules.homework.review;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultPaperTestQuestion;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.adapter.ClassAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.JiangSuTestPreviewHeaderAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.guide.MathDailyClassGuideComponent;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MathJiangSuTestPreviewFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {


    @AttachViewId(R.id.tv_title_bar_title)
    private TextView titleView;
    @AttachViewId(R.id.iv_title_bar_back)
    private ImageView backButtonView;
    @AttachViewId(R.id.tv_right_button)
    private TextView rightButtonView;
    @AttachViewId(R.id.ll_paper_test_class)
    private LinearLayout paperTestClassLayout;
    @AttachViewId(R.id.rv_select_class)
    private RecyclerView classRecyclerView;
    @AttachViewId(R.id.listView)
    private ListView questionListView;
    @AttachViewId(R.id.rl_bottom)
    private View bottomBarView;
    @AttachViewId(R.id.tv_selected_num)
    private TextView selectedNumView;
    @AttachViewId(R.id.tv_select_homework_time)
    private TextView homeworkTimeView;

    /**
     * Read as a String from "homework_type", while checkType below reads the same key with getInt;
     * both values are sent in logs and bundles.
     */
    private String homeworkType;
    private int checkType;
    private JiangSuTestPreviewHeaderAdapter headerAdapter;
    private OnlineResultPaperTestQuestion paperTestQuestion;
    private String subjectType;
    private String bookId;
    private String volume;
    /**
     * Section passed with every getSelectedBook and saveSelectedBook call, so this screen reads
     * and writes the book saved for section 1.
     */
    private int sectionType = 1;

    @SystemService("com.knownbox.wb.teacher_assign_task_service")
    private HomeworkService homeworkService;
    private ClassAdapter classAdapter;
    /**
     * Classes shown in the horizontal picker; their isSelected flags are synced from
     * HomeworkService each time the fragment becomes visible.
     */
    List<ClassItem> classItems;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            homeworkType = getArguments().getString("homework_type");
            subjectType = getArguments().getString("subject_type");
            checkType = getArguments().getInt("homework_type");
            bookId = getArguments().getString("book_id");
            volume = getArguments().getString("volume");

        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View mContentView = View.inflate(getActivity(), R.layout.fragment_jiangsu_math_test_preview, null);
        return mContentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleView.setText("习题预览");
        backButtonView.setOnClickListener(this);
        rightButtonView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) rightButtonView, View.VISIBLE);
        rightButtonView.setOnClickListener(this);
        rightButtonView.setTextColor(getResources().getColor(R.color.color_01affe));
        rightButtonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down, 0);
        rightButtonView.setCompoundDrawablePadding(UIUtils.dip2px(2.0F));
        view.findViewById(R.id.tv_btn_next).setOnClickListener(this);
        headerAdapter = createAdapter();
        headerAdapter.setCallbackListener(questionCallback);
        headerAdapter.setHomeworkType(homeworkType);
        questionListView.setAdapter(headerAdapter);

        // Only classes whose transfer_state is "0" are loaded; this same list backs the class
        // adapter below.
        classItems = DataBaseManager.getInstance().getTable(ClassTable.class).query("transfer_state=?", new String[]{"0"}, null);
        //仅刷新当前老师下面没有加入选择列表的班级
        homeworkService.resetSelectedClasses();
        // After the reset, each class not already flagged is marked selected and its id is
        // registered with the service; classes whose isSelected is already true are not re-added.
        for (ClassItem classItem : classItems) {
            if (!classItem.isSelected) {
                classItem.isSelected = true;
                homeworkService.addSelectedClass(classItem.classId);
            }
        }
        // Clears the changed flag so this automatic selection is not recorded as a change to the
        // class selection.
        homeworkService.setClassSelectChanged(false);
        // mTopBookItem must not be null, because its grade and volume are read directly.
        BookItem mTopBookItem = homeworkService.getSelectedBook("0");
        // Loads every subject "0" book for the top book's grade and keeps the one whose
        // editionName is "苏教版"; the loop has no break, so if several match, the last one wins. If
        // none match, bookId and volume keep the values taken from the arguments.
        List<BookItem> booksList = DataBaseManager.getInstance().getTable(BookTable.class).query("subject = ? AND grade = ?", new String[]{"0", mTopBookItem.grade}, null);
        for (int i = 0; i < booksList.size(); i++) {
            if (booksList.get(i).editionName.equals("苏教版")) {
                BookItem mShowBookItem = booksList.get(i);
                if (mShowBookItem != null) {
                    // A top book with no volume defaults to "上"; otherwise its volume is copied
                    // onto the shown book, so the request and the button label use the same half.
                    if (TextUtils.isEmpty(mTopBookItem.volume)) {
                        mShowBookItem.volume = "上";
                    } else {
                        mShowBookItem.volume = mTopBookItem.volume;
                    }
                    bookId = mShowBookItem.bookId;
                    volume = mShowBookItem.volume;
                    rightButtonView.setText(getString(R.string.en_select_book_name,
                            mShowBookItem.gradeName, mShowBookItem.volume, mShowBookItem.editionName));
                }
            }
        }

        classRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        classAdapter = new ClassAdapter(getContext());
        classAdapter.setClasses(classItems);
        classRecyclerView.setAdapter(classAdapter);
        // Runs the request that onProcess builds for what 1, so bookId and volume must be set
        // before this call.
        loadData(1, 1);

        //仅首次进入时显示班级引导
        if (AppPreferences.getBoolean("show_en_daily_class_guide" + Utils.getCurrentUserId(), true)) {
            AppPreferences.setValue("show_en_daily_class_guide" + Utils.getCurrentUserId(), false);
            showGuide();
        }

    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Clears the class, section, preview and book state held in the shared service, and
        // detaches the section listener, so the next screen starts without this screen's
        // selections.
        homeworkService.clearSelectionAll();

        if (gradePopupWindow != null) {
            gradePopupWindow.dismiss();
        }
        homeworkService.clearSelectedSections();
        homeworkService.resetPreview();
        homeworkService.clearBookCache();
        homeworkService.setOnSelectedSectionChangeListener((HomeworkService.OnSelectedSectionChangeListener) null);
    }

    @Override
    public BaseObject onProcess(int what, int id, Object... param) {
        switch (what) {
            case 1:
                // Volume "上" is sent as 1; any other value, including null, is sent as 2.
                String url = OnlineServices.getPreviewQuestionsTestUrl(checkType, bookId, (TextUtils.equals(volume, "上") ? 1 : 2));
                return new DataAcquirer<OnlineResultPaperTestQuestion>().get(url, new OnlineResultPaperTestQuestion());
            default:
                break;
        }
        return null;
    }

    @Override
    public void onGet(int what, int id, BaseObject baseObject, Object... param) {
        super.onGet(what, id, baseObject, param);
        // A null result ends the call before the switch, so the list and bottom bar keep their
        // previous state.
        if (baseObject == null) {
            return;
        }
        switch (what) {
            case 1:
                paperTestQuestion = (OnlineResultPaperTestQuestion) baseObject;
                // With at least one question, the adapter gets the list and an empty second list,
                // and the count, time and bottom bar are shown; a null or empty list clears the
                // items and hides the bottom bar.
                if (paperTestQuestion.questions != null && paperTestQuestion.questions.size() > 0) {
                    headerAdapter.setSuffix(bookId);
                    headerAdapter.setData(paperTestQuestion.questions, new ArrayList());
                    selectedNumView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) selectedNumView, View.VISIBLE);
                    selectedNumView.setText("共" + paperTestQuestion.questions.size() + "道题");
                    long timeLong = 0;
                    long minute = 0;
                    for (int i = 0; i < paperTestQuestion.questions.size(); i++) {
                        timeLong += paperTestQuestion.questions.get(i).estimatedTime;
                    }
                    // 毫秒换算成分钟，不足一分钟的向上取整
                    minute = timeLong / 1000 / 60;
                    // Worked example: 150000 ms gives minute = 2 and 150 % 60 = 30, so 2 + 1 = 3
                    // is shown; 120000 ms gives 120 % 60 = 0 with minute 2, so 2 is shown.
                    // Anything between 1 and 59999 ms shows 1, and a total of zero stays 0.
                    // Sub-second remainders are dropped before the check, so 120500 ms shows 2.
                    if (timeLong / 1000 % 60 == 0 && minute > 0) {
                        timeLong = minute;
                    } else if (timeLong != 0) {
                        timeLong = timeLong / 1000 / 60 + 1;
                    }
                    homeworkTimeView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) homeworkTimeView, View.VISIBLE);
                    homeworkTimeView.setText("预计" + timeLong + "分钟");
                    questionListView.setSelection(0);
                    bottomBarView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(bottomBarView, View.VISIBLE);
                } else {
                    headerAdapter.setItems(paperTestQuestion.questions);
                    bottomBarView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(bottomBarView, View.GONE);
                }
                break;
        }
    }

    @Override
    public void onFail(int what, int id, BaseObject baseObject, Object... param) {
        super.onFail(what, id, baseObject, param);
    }

    protected JiangSuTestPreviewHeaderAdapter createAdapter() {
        return new JiangSuTestPreviewHeaderAdapter(getActivity(), new ArrayList<>(), new ArrayList<>());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_btn_next:
                // Next does nothing until a question list has been loaded.
                if (paperTestQuestion == null || paperTestQuestion.questions == null) {
                    return;
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("subject", "2");
                params.put("type", homeworkType + "");
                params.put("checkType", checkType + "");
                BoxLogUtils.logEventWithParams("8109", params, false);
                // The bundle is this fragment's own arguments object, so the keys written below,
                // including "subject_type" set to "0", also change this fragment's arguments
                // before they are handed to the next fragment.
                Bundle bundle = getArguments();
                if (getArguments() == null) {
                    return;
                }
                getArguments().putString("homework_question_type", checkType + "");
                bundle.putString("from", homeworkType);
                bundle.putString("subject_type", "0");
                bundle.putSerializable("homework_paper_test_question", paperTestQuestion);
                AssignJiangSuHomeworkFragment fragment = newFragment(getActivity(), AssignJiangSuHomeworkFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
                break;
            case R.id.iv_title_bar_back:
                finish();
                break;
            case R.id.tv_right_button:
                showBookPopup();
                break;
        }
    }

    public void showGuide() {
        // Builds the guide 300 ms later on the UI thread. It highlights the class row with the
        // given alpha, corner and padding.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GuideBuilder builder = new GuideBuilder(getActivity());
                builder.setTargetView(paperTestClassLayout)
                        .setAlpha(180)
                        .setHighTargetCorner(5)
                        .setHighTargetPadding(-10, 0, -10, 0)
                        .addComponent(new MathDailyClassGuideComponent("已为您选择所有班级"))
                        .show(getActivity());
            }
        }, 300);
    }


    /**
     * 教材版本选择弹层
     */
    private SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {

        @Override
        public void onBookSelected(BookItem mShowBookItem) { // 选择版本
            // Compares the picked book with the one saved for subjectType and section 1. Only a
            // different bookId or volume resets the preview and sections, saves the book and
            // reloads the questions; the popup is dismissed in every case.
            BookItem mTopBookItem = homeworkService.getSelectedBook(subjectType, sectionType);
            if (!TextUtils.equals(mTopBookItem.bookId, mShowBookItem.bookId) ||
                    !TextUtils.equals(mTopBookItem.volume, mShowBookItem.volume)) {
                homeworkService.resetPreview();
                homeworkService.clearSelectedSections();
                bookId = mShowBookItem.bookId;
                volume = mShowBookItem.volume;
                rightButtonView.setText(
                        getString(R.string.en_select_book_name,
                                mShowBookItem.gradeName,
                                mShowBookItem.volume,
                                mShowBookItem.editionName));
                ToastUtils.showShortToast(getContext(), "选择成功");
                homeworkService.saveSelectedBook(mShowBookItem, sectionType);
                loadData(1, 1);
            }
            gradePopupWindow.dismiss();

        }

    };

    /**
     * 教材版本选择弹层
     */
    private PopupWindow gradePopupWindow;

    private void showBookPopup() {
        // Builds a new popup on every tap and replaces the field. The dismiss listener puts the
        // down arrow back whenever the popup closes.
        gradePopupWindow = DialogUtils.showSelectGradeAndBookPopup(getActivity(), subjectType, new GradeProvider(), null, bookSelectListener, null);
        gradePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rightButtonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down, 0);
            }
        });
        // The popup is shown as a drop-down anchored to the title-bar button only if it is not
        // already showing.
        if (!gradePopupWindow.isShowing()) {
            rightButtonView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down, 0);
            DialogUtils.showPopupAsDropDown(getActivity(), gradePopupWindow, rightButtonView);
        }
    }


    /**
     * Supplies books to the grade and book popup. Grades are read from BookTable, and the saved
     * selection is read from HomeworkService for section 1.
     */
    private class GradeProvider implements SelectGradeBookLayout.DataProvider {

        private BookTable bookTable;

        public GradeProvider() {
            bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        }

        @Override
        public List<BookItem> getBooksBySubject(String subjectType) {
            // Each book from the service becomes two entries, one for "上" and one for "下", so 3
            // books yield 6 items; a null or empty source yields an empty list.
            List<BookItem> items = homeworkService.getBooksByGrade(subjectType);
            List<BookItem> desEvoItems = new ArrayList<BookItem>();
            if (items != null && !items.isEmpty()) {
                for (BookItem item : items) {
                    BookItem top = new BookItem("上", item);
                    desEvoItems.add(top);
                    BookItem bottom = new BookItem("下", item);
                    desEvoItems.add(bottom);
                }
            }
            return desEvoItems;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subjectType, String gradeCode, String bookId) {
            // Returns the queried list cut down to its first "苏教版" book, or null when the grade
            // has no such edition. Unlike onViewCreatedImpl, the first match is kept here.
            List<BookItem> booksList = bookTable.query("subject = ? AND grade = ?", new String[]{subjectType, gradeCode}, null);
            for (int i = 0; i < booksList.size(); i++) {
                if (booksList.get(i).editionName.equals("苏教版")) {
                    BookItem mShowBookItem = booksList.get(i);
                    booksList.clear();
                    booksList.add(mShowBookItem);
                    return booksList;
                }
            }
            return null;
        }

        @Override
        public BookItem getSelectedBook(String subjectType) {
            return homeworkService.getSelectedBook(subjectType, sectionType);
        }
    }

    /**
     * Only feedback is handled here. It logs event "8108" and opens ErrorQuestionFeedbackFragment
     * with the question and subject_type "2". Remove, select and click do nothing.
     */
    private OnCallbackListener questionCallback = new OnCallbackListener() {
        @Override
        public void onQuestionFeedback(MultiQuestionInfo question) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("subject", "2");
            params.put("type", homeworkType + "");
            params.put("checkType", checkType + "");
            BoxLogUtils.logEventWithParams("8108", params, false);
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", question);
            bundle.putString("subject_type", "2");
            bundle.putBoolean("do_assign_homework_log",false);
            ErrorQuestionFeedbackFragment fragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }

        @Override
        public void onQuestionRemove(MultiQuestionInfo question) {

        }

        @Override
        public void onQuestionSelect(MultiQuestionInfo question) {

        }

        @Override
        public void onQuestionClick(MultiQuestionInfo question, View rightBtnView) {

        }

    };

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // When hidden, stops the player_bus audio service; any exception is printed and otherwise
        // ignored.
        if (!isVisibleToUser) {
            try {
                ((PlayerBusService) App.getApp().getSystemService("player_bus")).stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ;
        }
        // On becoming visible again, each class's isSelected is rebuilt from the service's
        // selected ids, so changes made on other screens show up in the picker. The isInited check
        // skips this before the view exists.
        if (isVisibleToUser && isInited()) {
            List<String> selectClsList = homeworkService.getSelectedClassIds();
            for (ClassItem classItem : classItems) {
                classItem.isSelected = selectClsList.contains(classItem.classId);
            }
            classAdapter.notifyDataSetChanged();
        }
    }
}

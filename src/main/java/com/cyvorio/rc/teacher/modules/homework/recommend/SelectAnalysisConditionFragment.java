/*
 * Lets a teacher pick a class, a textbook and a chapter section, then requests an analysis result
 * for that class and section and opens TeachingAnalysisFragment with it. Class labels come from
 * the local class table, with the last-used class or else the first one preselected. The book
 * comes from HomeworkService, or from a book-list download when the service has none stored.
 * Section lists arrive through mOnLoadSectionsListener, which picks the remembered or first
 * analysable section and enables or disables the section row. The chosen class and section ids are
 * saved per user in AppPreferences only after a successful result, and are read back on the next
 * class and section load.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineDiagnosisResultInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.LabelsView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Scene("studentAnalysis")
public class SelectAnalysisConditionFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Action codes passed to loadData and matched again in onProcess and onGet to tell the
     * book-list request from the analysis request.
     */
    private static final int ACTION_GET_GRADE_BOOK = 10;
    private static final int ACTION_GET_START_CHECK = 11;

    /**
     * Key prefixes only; the current user id is appended at every read and write, so each user
     * keeps their own last class and section.
     */
    public static final String PRE_SELECTED_CLASS_ID = "pre_selected_class_id";
    public static final String PRE_SELECTED_SECTION_ID = "pre_selected_section_id";

    private HomeworkService mHomeworkService;
    private String mSubject;
    private View mBtnBottom;
    private TextView mTvSelectedBook;
    private View mRlBookSelect;
    private View mRlSelectSection;
    private LabelsView labelsView;
    private BookItem mBookItem;
    /**
     * Set to 1 in onViewCreatedImpl and passed with mSubject to getBook, both when the view is
     * built and when a section load succeeds.
     */
    private int mBookType;
    private List<ClassItem> mClassItems;
    private ClassItem mSelectedClassItem;
    private ArrayList<OnlineSectionInfo.SectionInfo> mSections;
    private TextView mTvSelectedSection;
    private OnlineSectionInfo.SectionInfo mSelectedSection;
    /**
     * Index into mSections of the chosen section. -1 means no analysable section is known, which
     * makes the bottom button show a toast instead of requesting analysis.
     */
    private int mSelectedPosition = -1;
    private TextView noSectionView;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // The cast relies on the activity returning a HomeworkService for this custom service
        // name; every book and section call below goes through this instance.
        mHomeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Fixed subject code; onClick and SelectBookDialog use the same "0" literal, so changing
        // it here alone would desynchronise them.
        mSubject = "0";
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_select_analysis_condition, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        getUIFragmentHelper().getBoxTitleBar().setTitle("选择分析范围");
        labelsView = (LabelsView) view.findViewById(R.id.labels);
        labelsView.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        // Runs before the book lookup below, because loadSection reads mSelectedClassItem.classId,
        // which only initClassLabels sets. With no classes in the table that field stays null and
        // the section load below is skipped.
        initClassLabels();

        mBtnBottom = view.findViewById(R.id.tv_bottom_btn);
        mBtnBottom.setOnClickListener(this);
        mTvSelectedBook = (TextView) view.findViewById(R.id.tv_selected_book);
        mRlBookSelect = view.findViewById(R.id.rl_book_select);
        mRlBookSelect.setOnClickListener(this);

        mBookType = 1;

        // Registered before any loadSection call below, so section results delivered through the
        // service reach this fragment's listener.
        mHomeworkService.setNewSectionsListener(mOnLoadSectionsListener);
        // Sync stays off until the book-list response sets it from syncEnabled in onGet.
        mHomeworkService.setSyncEnabled(false);
        mBookItem = mHomeworkService.getBook(mSubject, mBookType);
        if (mBookItem != null) {
            // An empty or null term becomes "上", so the label never shows a blank or "null" term.
            if (TextUtils.isEmpty(mBookItem.term)) {
                mBookItem.term = "上";
            }
            refreshSelectedText(mBookItem);
            if (mSelectedClassItem != null) {
                loadSection(mBookItem, mSelectedClassItem.classId);
            }
        } else {
            // No stored book: the book list is fetched, and onGet then reads the default book and
            // starts the section load.
            loadData(ACTION_GET_GRADE_BOOK, 2, true);
        }

        mRlSelectSection = view.findViewById(R.id.rl_section_select);
        mTvSelectedSection = (TextView) view.findViewById(R.id.tv_selected_section);
        noSectionView = (TextView) view.findViewById(R.id.tv_selected_no_section);
    }

    protected void refreshSelectedText(BookItem bookItem) {
        // Example: gradeName "Grade 3", term "上", editionName "E1" gives "Grade 3上(E1)".
        mTvSelectedBook.setText(bookItem.gradeName + bookItem.term + "(" + bookItem.editionName + ")");
    }

    private void selectGradeBook() {
        SelectBookDialog selectBookDialog = FrameDialog.createBottomDialog(getActivity(), SelectBookDialog.class, 0, null);
        selectBookDialog.setOnBookSelectedListener(new SelectBookDialog.OnBookSelectedListener() {
            @Override
            public void onBookSelected(BookItem bookItem) {

                // Reads the stored book again, then loads sections only when a class is chosen and
                // there is no stored book or its id or term differs from the pick. The newly
                // picked bookItem, not mBookItem, is passed to loadSection.
                mBookItem = mHomeworkService.getBook(mSubject, mBookType);
                if (mSelectedClassItem != null && (mBookItem == null || !(TextUtils.equals(mBookItem.bookId, bookItem.bookId)) || !TextUtils.equals(mBookItem.term, bookItem.term))) {
                    loadSection(bookItem, mSelectedClassItem.classId);
                    BoxLogUtils.logEvent("600324");
                }
            }
        });

        selectBookDialog.setOnDialogDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                BoxLogUtils.logEvent("600323");
            }
        });
        selectBookDialog.show(this);
    }

    /**
     * Only hands the book and class id to the service and returns nothing; the fragment receives
     * section lists solely through mOnLoadSectionsListener.
     */
    private void loadSection(BookItem bookItem, String classId) {
        mHomeworkService.removeBookWithTerm(bookItem, classId);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        // Builds the request for each action code; any other code falls through to the base class.
        if (action == ACTION_GET_GRADE_BOOK) {
            String url = OnlineServices.getBookListUrl();
            DataAcquirer dataAcquirer = new DataAcquirer<OnlineBookInfo>();
            return dataAcquirer.get(url, new OnlineBookInfo());
        } else if (action == ACTION_GET_START_CHECK) {
            // Needs both mSelectedClassItem and mSelectedSection. onClick starts this action only
            // when mSelectedPosition is not -1, and onLoadSuccess sets that index together with
            // mSelectedSection.
            String url = OnlineServices.getAnalysisResultUrl(mSelectedClassItem.classId, mSelectedSection.sectionId);
            DataAcquirer dataAcquirer = new DataAcquirer<OnlineDiagnosisResultInfo>();
            return dataAcquirer.get(url, new OnlineDiagnosisResultInfo());
        }
        return super.onProcess(action, type, params);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        // Hides the loading view for both actions before the result is handled.
        showContent();
        if (action == ACTION_GET_GRADE_BOOK) {
            final OnlineBookInfo bookInfo = (OnlineBookInfo) result;
            // The sync flag from the response is stored before the default book is read in the
            // delayed task.
            mHomeworkService.setSyncEnabled(bookInfo.syncEnabled);
            // The default book is read 500 ms later. The local bookItem is shown and used for
            // loadSection, but mBookItem is not assigned here.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookItem bookItem = mHomeworkService.getDefaultBook(mSubject);
                    if (bookItem != null) {
                        if (TextUtils.isEmpty(bookItem.term)) {
                            bookItem.term = "上";
                        }
                        refreshSelectedText(bookItem);
                        if (mSelectedClassItem != null) {
                            loadSection(bookItem, mSelectedClassItem.classId);
                        }
                    }
                }
            }, 500L);
        } else if (action == ACTION_GET_START_CHECK) {
            OnlineDiagnosisResultInfo resultInfo = (OnlineDiagnosisResultInfo) result;
            // A null result opens nothing and saves no ids.
            if (resultInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("from_main_recommend", true);
                bundle.putSerializable("result", resultInfo);
                bundle.putString("class_name", mSelectedClassItem.className);
                bundle.putString("class_id", mSelectedClassItem.classId);
                bundle.putString("section_id", mSelectedSection.sectionId);
                // jiaocai_id is added only when a book is held; the other extras are always
                // present.
                if (mBookItem != null)
                    bundle.putString("jiaocai_id", mBookItem.bookId);
                showFragment(TeachingAnalysisFragment.class, bundle);
                // Saved only after a successful result, so the ids read back later in
                // initClassLabels and onLoadSuccess are those of the last analysis actually
                // opened.
                AppPreferences.setValue(SelectAnalysisConditionFragment.PRE_SELECTED_SECTION_ID + Utils.getCurrentUserId(), mSelectedSection.sectionId);
                AppPreferences.setValue(SelectAnalysisConditionFragment.PRE_SELECTED_CLASS_ID + Utils.getCurrentUserId(), mSelectedClassItem.classId);
            }
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... params) {
        showContent();
        // The raw result "10003" shows the server's error description as a toast; every other
        // failure goes to the base handling.
        if (TextUtils.equals(result.getRawResult(), "10003")) {
            ToastUtils.showShortToast(getActivity(), result.getErrorDescription());
        } else
            super.onFail(action, type, result, params);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_bottom_btn:
                // Still -1 when no section list has loaded or none of its sections is analysable.
                if (mSelectedPosition == -1) {
                    ToastUtils.showShortToast(getContext(), "未布置 暂无可分析章节");
                    return;
                }
                // Checks the service's default book for subject "0", not mBookItem, before
                // starting the request.
                BookItem bookItem = mHomeworkService.getDefaultBook("0");
                if (bookItem == null) {
                    ToastUtils.showShortToast(getContext(), "请选择教材");
                    return;
                }
                BoxLogUtils.logEvent("hzxx121");
                BoxLogUtils.logEvent("600329");
                // Navigation happens later in onGet once the response arrives.
                loadData(ACTION_GET_START_CHECK, 2, true);

                HashMap<String, String> analysisMap = new HashMap<>();
                analysisMap.put("action", "analysis");
                BoxLogUtils.logEventWithParams("mtj006", analysisMap, false);
                break;
            case R.id.rl_book_select:
                BoxLogUtils.logEvent("600322");
                selectGradeBook();
                break;
            // This view has a click listener only while onLoadSuccess has found an analysable
            // section.
            case R.id.rl_section_select:
                BoxLogUtils.logEvent("600325");
                selectSection();
                break;
            default:
                break;
        }
    }

    protected void selectSection() {
        Bundle bundle = new Bundle();
        // The dialog gets the current list and index; its callback writes the new index and
        // section back into this fragment's fields.
        bundle.putSerializable("sectionList", mSections);
        bundle.putInt("selected_position", mSelectedPosition);
        SelectSectionDialog selectSectionDialog = FrameDialog.createBottomDialog(getActivity(), SelectSectionDialog.class, 0, bundle);
        selectSectionDialog.setListener(new SelectSectionDialog.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(int position, OnlineSectionInfo.SectionInfo selectedSection) {
                BoxLogUtils.logEvent("600326");
                mSelectedPosition = position;
                mSelectedSection = selectedSection;
                mTvSelectedSection.setText(mSelectedSection.sectionName);
            }
        });
        selectSectionDialog.setOnDialogDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                BoxLogUtils.logEvent("600327");
            }
        });
        selectSectionDialog.show(this);
    }

    /**
     * Receives section lists from HomeworkService after setNewSectionsListener, and decides which
     * section is selected and whether the section row can be clicked.
     */
    protected OnLoadSectionsListener mOnLoadSectionsListener = new OnLoadSectionsListener() {
        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.homeworkAssignChapterList);
            // The loading view stays up until showContent is called on success or failure.
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> result) {
            showContent();
            if (result != null && result.size() > 0) {
                // The cast requires the service to hand over an ArrayList, since the list is later
                // put into a Bundle as Serializable.
                mSections = (ArrayList<OnlineSectionInfo.SectionInfo>) result;

                //1. 先判断上一次记录的章节ID是否还在
                boolean isFound = false;
                String preSelectedID = AppPreferences.getString(PRE_SELECTED_SECTION_ID + Utils.getCurrentUserId(), null);
                for (int i = 0; i < mSections.size(); i++) {
                    // A remembered section counts only while it is still analysable. Example:
                    // saved "s2" with [s1 ok, s2 notAnalysed, s3 ok] is not found, so the fallback
                    // picks index 0 (s1).
                    if (TextUtils.equals(preSelectedID, mSections.get(i).sectionId) && !mSections.get(i).notAnalysed) {
                        mSelectedPosition = i;
                        isFound = true;
                        break;
                    }
                }
                //2. 如果未找到, 则选中第一个可用的章节
                if (!isFound) {
                    // Reset before the fallback so an index left from an earlier list is not
                    // reused.
                    mSelectedPosition = -1;
                    for (int i = 0; i < mSections.size(); i++) {
                        if (!mSections.get(i).notAnalysed) {
                            mSelectedPosition = i;
                            break;
                        }
                    }
                }
                // No analysable section: the row stops responding to clicks, its text is cleared
                // and hidden, and the placeholder view is shown in its place.
                if (mSelectedPosition == -1) {
                    mRlSelectSection.setOnClickListener(null);
                    mTvSelectedSection.setText("");
                    mTvSelectedSection.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mTvSelectedSection, View.GONE);
                    noSectionView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(noSectionView, View.VISIBLE);
                } else {
                    mSelectedSection = mSections.get(mSelectedPosition);
                    mTvSelectedSection.setText(mSelectedSection.sectionName);
                    mTvSelectedSection.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mTvSelectedSection, View.VISIBLE);
                    mRlSelectSection.setOnClickListener(SelectAnalysisConditionFragment.this);
                    noSectionView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noSectionView, View.GONE);

                }
            } else {
                // A null or empty list gets the same disabled row and placeholder as a list with
                // no analysable section.
                mRlSelectSection.setOnClickListener(null);
                mTvSelectedSection.setText("");
                mTvSelectedSection.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mTvSelectedSection, View.GONE);
                noSectionView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(noSectionView, View.VISIBLE);
            }
            // After every successful load the book label is redrawn from the service's stored book
            // for this subject and type.
            refreshSelectedText(mHomeworkService.getBook(mSubject, mBookType));
        }

        @Override
        public void onLoadFailed(String error) {
            showContent();
            // The service's error message is shown as is; the section fields keep their previous
            // values.
            ToastUtils.showShortToast(getActivity(), error);
        }

    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        BoxLogUtils.logEvent("600330");
    }

    private void initClassLabels() {
        // Only rows with transfer_state "0" become labels; with no such rows no labels are set and
        // mSelectedClassItem stays null.
        mClassItems = DataBaseManager.getInstance().getTable(ClassTable.class).query("transfer_state=?", new String[]{"0"}, null);
        if (mClassItems != null && mClassItems.size() > 0) {

            labelsView.setLabels(mClassItems, new LabelsView.LabelTextProvider<ClassItem>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, ClassItem data) {
                    return data.className;
                }
            });

            labelsView.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
                @Override
                public void onLabelSelectChanged(TextView label, Object data, boolean isSelect, int position) {
                    // Only selection events act. Picking a class reloads sections for it with
                    // mBookItem, and only when a book is held.
                    if (isSelect) {
                        BoxLogUtils.logEvent("600328");
                        mSelectedClassItem = mClassItems.get(position);
                        if (mBookItem != null) {
                            loadSection(mBookItem, mSelectedClassItem.classId);
                        }
                    }
                }
            });

            // The remembered class id, if present and matched, picks the position; otherwise
            // position 0 is used. Example: the saved id equals the third class's id, so position 2
            // is marked and stored.
            String preSelectedID = AppPreferences.getString(PRE_SELECTED_CLASS_ID + Utils.getCurrentUserId(), null);
            int selectedPosition = 0;
            if (!TextUtils.isEmpty(preSelectedID)) {
                for (int i = 0; i < mClassItems.size(); i++) {
                    if (mClassItems.get(i).classId.equals(preSelectedID)) {
                        selectedPosition = i;
                        break;
                    }
                }
            }

            // Both the label and the field are set here, so the preselected class is known before
            // the book is loaded in onViewCreatedImpl.
            labelsView.setSelects(new int[]{selectedPosition});
            mSelectedClassItem = mClassItems.get(selectedPosition);
        }
    }
}

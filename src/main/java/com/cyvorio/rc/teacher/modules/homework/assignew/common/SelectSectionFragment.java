/*
 * Shows the chapter and section list of the textbook chosen for a subject, and lets the user open
 * a section, switch textbooks and preview the chosen questions. It shares a HomeworkService
 * obtained from the activity: it registers a section listener and a count listener when the view
 * is created and detaches both when the view is destroyed. Loaded sections arrive through
 * sectionListener and go into titleAdapter, while count changes redraw the bottom bar. If no book
 * is stored for the subject, request 10 fetches the online book list first, and onGet stores it
 * and then loads the sections.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.SelectTypeFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

/**
 * 多作业任务_选章节<br/>
 * {@link #setArguments(Bundle)}#subject_type 传学科<br/>
 * 选中章节后通过 bundle_args_section_info 把章节信息传给 {@link SelectTypeFragment}<br/>
 */

public class SelectSectionFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Set in onViewCreatedImpl and stays null until then, which is why setVisibleToUser checks it.
     */
    private HomeworkService homeworkService;
    private RecyclerView sectionList;
    private TitleAdapter titleAdapter;
    private View bottomBar;
    private TextView previewButton;

    /**
     * Read from the arguments in onCreateImpl, and null when no arguments were given. It is used
     * as the key for the selected book and passed on to later fragments.
     */
    private String subjectType;

    /**
     * Recreated on each showBookPopup call. The select listener dismisses it through this field.
     */
    private PopupWindow bookPopup;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Only the subject_type key is read here; the rest of the arguments Bundle is reused when
        // a section is opened.
        if (getArguments() != null){
            subjectType = getArguments().getString("subject_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        View view = View.inflate(getActivity(), R.layout.fragment_select_common_section, null);
        sectionList = (RecyclerView) view.findViewById(R.id.rv_section_view);
        bottomBar = view.findViewById(R.id.rl_bottom);
        // Hidden until refreshBottomBar finds at least one selected question.
        bottomBar.setVisibility(View.GONE);
        previewButton = (TextView) view.findViewById(R.id.tv_btn);
        previewButton.setOnClickListener(previewClickListener);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().getTitleView().setPadding(10, 10, 10, 10);
        getUIFragmentHelper().getTitleBar().setTitleWithIcon("年级教材列表", R.drawable.title_more_down, titleClickListener);
        getUIFragmentHelper().getTitleBar().getTitleRightIcon().setOnClickListener(titleClickListener);
        getUIFragmentHelper().getTitleBar().getTitleRightIcon().setPadding(0, 15, 30, 15);

        // The service is looked up by name from the activity, and the cast requires the activity
        // to return a HomeworkService for that name.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Both listeners registered here are removed in onDestroyViewImpl.
        homeworkService.setOnSectionListener(sectionListener);
        homeworkService.addOnCountChangedListener(countChangedListener);

        homeworkService.setEditMode(false);
        // With a stored book for this subject, the title and sections load right away. Otherwise
        // request 10 fetches the book list, and onGet repeats this step once the books are stored.
        BookItem bookItem = homeworkService.getSelectedBook(subjectType);
        if (bookItem != null){
            getUIFragmentHelper().getTitleBar().setTitleWithMore(bookItem.gradeName + " | " + bookItem.bookName, R.drawable.title_more_down);
            homeworkService.loadCommonSections(bookItem);
        }else {
            loadData(10, 2, true);
        }

        // The adapter starts without sections; onSectionLoaded fills it.
        titleAdapter = new TitleAdapter(null, titleSectionListener);
        sectionList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        sectionList.setAdapter(titleAdapter);
    }


    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Visibility can change before onViewCreatedImpl has assigned homeworkService.
        if (homeworkService != null && isVisibleToUser) {
            refreshBottomBar();
        }
    }

    /**
     * 刷新底部栏
     */
    protected void refreshBottomBar() {
        //加载底部栏信息
        int count = homeworkService.getSelectedCount();
        // A count of 3 shows the bar with text "已选择3道练习，预览习题"; a count of 0 hides it.
        if (count > 0) {
            bottomBar.setVisibility(View.VISIBLE);
            previewButton.setText("已选择" + count + "道练习，预览习题");
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseObject onProcess(int requestId, int requestType, Object... param) {
        // Request 10 fetches the online book list into an OnlineBookInfo. Any other id falls
        // through to the base class.
        switch (requestId) {
            case 10:
                String url = OnlineServices.getOnlineBookListUrl();
                DataAcquirer<OnlineBookInfo> mAcquirer = new DataAcquirer<OnlineBookInfo>();
                return mAcquirer.get(url, new OnlineBookInfo());
        }
        return super.onProcess(requestId, requestType, param);
    }

    @Override
    public void onGet(int requestId, int resultType, BaseObject result, Object... addition) {
        super.onGet(requestId, resultType, result, addition);
        switch (requestId) {
            case 10:
                // The fetched books are stored before the selected book is read again. If that
                // still returns null, the title stays as it is and no sections load.
                OnlineBookInfo mBookInfo = (OnlineBookInfo) result;
                homeworkService.insertBooks(mBookInfo.bookItems);
                BookItem bookItem = homeworkService.getSelectedBook(subjectType);
                if (bookItem != null){
                    getUIFragmentHelper().getTitleBar().setTitleWithMore(bookItem.gradeName + " | " + bookItem.bookName, R.drawable.title_more_down);
                    homeworkService.loadCommonSections(bookItem);
                }
                break;
        }
    }
    /***************************预览*************************/
    private View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // PreviewAndEditQuestionFragment opens with the subject and a normal homework type
            // only when hasChanges() is false; otherwise only the toast is shown.
            if (!homeworkService.hasChanges()) {
                Bundle bundle = new Bundle();
                bundle.putString("subject_type", subjectType);
                bundle.putString("homework_type", "homework_type_normal");
                PreviewAndEditQuestionFragment fragment = BaseUIFragment.newFragment(getActivity(),
                        PreviewAndEditQuestionFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            } else {
                ToastUtil.showToast(getActivity(), "您还没有选择习题");
            }
        }
    };
    /**************************监听问题**********************/
    private HomeworkService.OnSectionListener sectionListener = new HomeworkService.OnSectionListener() {
        @Override
        public void onSectionLoaded(CommonSectionInfo sectionInfo) {
            // Hands the loaded sections to the adapter and swaps the loading view back to the
            // content.
            titleAdapter.setSections(sectionInfo.sections);
            showContent();
        }

        @Override
        public void onLoadStart() {//ing
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadFailed(String msg) {//failed
            // Returns to the content view before the toast, so the loading indicator started in
            // onLoadStart does not stay on screen.
            showContent();
            ToastUtil.showToast(getActivity(), msg);
        }
    };

    HomeworkService.OnCountChangedListener countChangedListener = new HomeworkService.OnCountChangedListener() {
        @Override
        public void onCountChanged(int count) {
            refreshBottomBar();
        }
    };

    private TitleAdapter.OnSectionListener titleSectionListener = new TitleAdapter.OnSectionListener() {
        // The map is reused on every click; its only key, subject, is overwritten each time before
        // the analytics event is logged.
        HashMap<String, String> map = new HashMap<>();
        @Override
        public void onSectionClicked(CommonSection section) {
            map.put("subject",subjectType);
            //搜题--年级教材列表
            UmengUtils.logEvent(UmengUtils.homeworkChapterList,map);
            // The analytics event is logged before this check, so a section without children still
            // logs the event but opens nothing.
            if (section == null || section.children == null) {
                return;
            }
            //点击了，章下面有小节
            Bundle arguments = new Bundle();
            // When arguments exist, this fragment's own Bundle object is reused, so the section
            // and subject are also written into this fragment's arguments and shared with
            // SelectTypeFragment.
            if (getArguments() != null) {
                arguments = getArguments();
            }
            arguments.putSerializable("bundle_args_section_info", section);
            arguments.putString("subject_type", subjectType);
            SelectTypeFragment fragment = BaseUIFragment.newFragment(getActivity(),
                    SelectTypeFragment.class);
            fragment.setArguments(arguments);
            showFragment(fragment);
        }

        @Override
        public void onGroupClicked(CommonSection group) {
            // Flips the group's isGroup flag and redraws every row, since the adapter is told only
            // that the whole data set changed.
            group.isGroup = !group.isGroup;
            titleAdapter.notifyDataSetChanged();
        }
    };

    private OnBaseClickListener titleClickListener = new OnBaseClickListener(){
        @Override
        public void onBaseClick(View v) {
            showBookPopup();
        }
    };

    private void switchBook (BookItem bookItem){
        // On result 0 the service is notified, sections for the new book load, the title changes
        // and the bottom bar is redrawn. The dialog is dismissed for every result.
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消",
                "切换教材后将清空已选择题目？", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        if (result == 0) {
                            homeworkService.notifyCountChanged();
                            homeworkService.loadCommonSections(bookItem);
                            getUIFragmentHelper().getTitleBar().setTitleWithMore(bookItem.gradeName + " | " + bookItem.bookName, R.drawable.title_more_down);
                            refreshBottomBar();
                        }
                        dialog.dismiss();
                    }
                });
        // The only caller reaches this method when hasChanges() is false, so in practice the
        // dialog is shown unless it is already on screen.
        if (!homeworkService.hasChanges() && dialog != null && !dialog.isShown()){
            dialog.show(this);
        }
    }

    private void showBookPopup(){
        // The listener compares book ids with the stored selection. Through switchBook, it asks
        // before switching when hasChanges() is false, and switches directly otherwise.
        bookPopup = DialogUtils.showSelectGradeBookPopup(getActivity(), subjectType, null, new SelectGradeBookLayout.OnBookSelectListener() {
            @Override
            public void onBookSelected(BookItem bookItem) {
                // getSelectedBook may return null here. Picking the current book only closes
                // the popup.
                BookItem selectedBook = homeworkService.getSelectedBook(subjectType);
                if (selectedBook == null || !selectedBook.bookId.equals(bookItem.bookId)){
                    if (!homeworkService.hasChanges()) {
                        switchBook(bookItem);
                    }else{
                        homeworkService.notifyCountChanged();
                        homeworkService.loadCommonSections(bookItem);
                        getUIFragmentHelper().getTitleBar().setTitleWithMore(bookItem.gradeName + " | " + bookItem.bookName, R.drawable.title_more_down);
                    }
                }
                // Dismisses the popup in every case, including when the same book is picked again.
                bookPopup.dismiss();
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts the down arrow back whenever the popup closes, however it was closed.
                getUIFragmentHelper().getTitleBar().getTitleRightIcon().setImageResource(R.drawable.title_more_down);
            }
        });
        // The arrow points up while the popup is shown as a dropdown under the title bar.
        if (!bookPopup.isShowing()) {
            getUIFragmentHelper().getTitleBar().getTitleRightIcon().setImageResource(R.drawable.title_more_up);
            DialogUtils.showPopupAsDropDown(getActivity(), bookPopup, getUIFragmentHelper().getTitleBar());
        }
    }

    @Override
    public void finish() {
        // When hasChanges() is false, the user is asked first, and only result 0 notifies the
        // service and closes the fragment. Otherwise the fragment closes at once.
        if (!homeworkService.hasChanges()) {
            DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "退出后将清空已选习题<br/>确定退出？", new DialogUtils.OnDialogListener() {
                @Override
                public void onDialogResult(FrameDialog dialog, int result) {
                    if (result == 0) {
                        //放弃选题
                        homeworkService.notifyCountChanged();
                        // Inside the anonymous listener, the qualified super call is needed to
                        // reach the fragment's own finish instead of the listener's superclass.
                        SelectSectionFragment.super.finish();
                    }
                    dialog.dismiss();
                }
            }).show(this);
        } else {
            super.finish();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Notifies count listeners and clears the selection while this fragment's listeners are
        // still attached, then detaches both listeners so the service stops calling into this
        // fragment's destroyed views.
        homeworkService.notifyCountChanged();
        homeworkService.clearSelectionAll();
        homeworkService.setOnSectionListener((HomeworkService.OnSectionListener)null);
        homeworkService.removeOnCountChangedListener(countChangedListener);
    }
}

/*
 * Lets a teacher pick the textbook units to review. It first shows the book the homework service
 * holds for key "0" and loads its sections. Picking another grade, book and term in the drop-down
 * popup passes that book to loadDefaultData, which requests its sections; onProcess builds the
 * request from the book, and onGet swaps in the new list, clears every tick and only then makes
 * the picked book current. Both list adapters flip the same SectionInfo objects and edit the
 * shared selectedSections list, and every change ends in updateSelectionCount, which enables or
 * disables the bottom bar. A slide-up panel lists the ticked units, and the next button passes
 * their ids and names to SelectUnitReviewPackageFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfoNew;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.nineoldandroids.view.ViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

// 选择复习范围
@SuppressLint("WrongConstant")
public class SelectReviewRangeFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private View bookSelectView;
    private TextView selectedBookText;
    private TextView selectedGradeText;
    //已选单元
    private TextView selectedSectionText;
    private RelativeLayout bottomLayout;
    private TextView nextButton;
    private View divider;
    private ListView sectionList;
    private ImageView arrowImage;
    private ImageView sectionArrow;
    private ImageView leftIcon;
    // 已选单元Panel
    private View selectedSectionsPanel;
    private ListView selectedSectionList;

    private ReviewRangeAdapter reviewRangeAdapter;
    private SelectedRangeAdapter selectedRangeAdapter;

    private ClassItem classItem;
    private String homeworkType;
    private String source;
    private PopupWindow gradeBookPopup;
    private HomeworkService homeworkService;
    private String gradeId;
    /**
     * Book whose grade, term and name are on screen; logSectionSelection reads its id, grade and
     * term, so showCurrentBook must have set it before the next button is used.
     */
    private BookItem currentBook;
    /**
     * Last book picked in the popup; onGet makes it current only after its sections arrive, so the
     * header keeps showing the old book while a load is pending.
     */
    private BookItem selectedBook;
    /**
     * Backing list for the main section list; setSections refills this same list object instead of
     * replacing the reference.
     */
    private ArrayList<OnlineSectionInfo.SectionInfo> sections;
    /**
     * Sections the teacher has ticked, in tick order; both adapters edit it, openReviewPackage and
     * logSectionSelection read it, and onGet empties it whenever a new book loads.
     */
    private ArrayList<OnlineSectionInfo.SectionInfo> selectedSections = new ArrayList<>();

    /**
     * True while the selected-units panel is slid up; onClick uses it to decide whether the count
     * label expands or collapses the panel.
     */
    private boolean panelExpanded;
    /**
     * Height of the content view, captured after the first layout pass; both panel positions are
     * measured from it.
     */
    private int contentHeight;
    /**
     * Y of the panel when it sits behind the bottom bar; showSelectedPanel recomputes it each time
     * the panel opens.
     */
    private float collapsedY;
    /**
     * Y of the panel when fully shown; rows removed inside the panel move it down by one row each.
     */
    private float expandedY;
    private View shadowView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Without arguments classItem, homeworkType and source stay null; source falls back to ""
        // only when the bundle exists but lacks the key.
        if (getArguments() != null) {
            classItem = (ClassItem) getArguments().getSerializable("class_item");
            homeworkType = getArguments().getString("homework_type");
            source = getArguments().getString("source", "");
        }
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Key for the service's selected-book lookups; nothing in this class changes it, so the
        // popup and the default book both use "0".
        gradeId = "0";
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_review_range_math, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        TextView textView = view.findViewById(R.id.tv_title_bar_title);
        textView.setText("选择复习范围");
        view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);

        bookSelectView = view.findViewById(R.id.rl_book_select);
        bookSelectView.setOnClickListener(gradeClickListener);

        arrowImage = view.findViewById(R.id.iv_arrow);
        arrowImage.setImageResource(R.drawable.down);
        selectedBookText = view.findViewById(R.id.tv_selected_book);
        selectedGradeText = view.findViewById(R.id.tv_selected_grad);
        selectedSectionText = view.findViewById(R.id.tv_selected_section);
        selectedSectionText.setOnClickListener(this);

        bottomLayout = view.findViewById(R.id.rl_bottom);
        nextButton = view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(this);
        divider = view.findViewById(R.id.divider);
        leftIcon = view.findViewById(R.id.iv_icon_left);
        leftIcon.setVisibility(View.GONE);
        sectionArrow = view.findViewById(R.id.iv_selected_section_arrow);
        sectionList = view.findViewById(R.id.section_list);
        BoxEmptyView emptyView = new BoxEmptyView(getActivity());
        emptyView.setEmptyContent(R.drawable.icon_empty_default, "题库建设中...",
                "很快将与您见面", null, null);
        ((ViewGroup) sectionList.getParent()).addView(emptyView);
        sectionList.setEmptyView(emptyView);
        sections = new ArrayList<>();
        reviewRangeAdapter = new ReviewRangeAdapter(getContext());
        reviewRangeAdapter.setItems(sections);
        sectionList.setAdapter(reviewRangeAdapter);
        homeworkService.setSelectionEnabled(false);

        //载入默认的教材章节
        BookItem book = homeworkService.getSelectedBook("0");
        if (book != null) {
            // A book with no term is treated as the first term, so the header shows a term and
            // onProcess requests term 1 rather than 2.
            if (TextUtils.isEmpty(book.term)) {
                book.term = "上";
            }
            showCurrentBook(book);
            loadSections(book);
        }

        // Nothing is ticked at start, which disables the bottom bar and hides the section arrow.
        updateSelectionCount(0);

        shadowView = view.findViewById(R.id.bg_shadow);
        shadowView.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        selectedSectionsPanel = view.findViewById(R.id.ll_selected_sections_panel);
        selectedSectionList = view.findViewById(R.id.lv_selected_sections);
        selectedRangeAdapter = new SelectedRangeAdapter(getContext());
        selectedSectionList.setAdapter(selectedRangeAdapter);

        // 计算选中的弹窗的高度
        final View contentView = getContentView();
        // The height is only known after layout, so it is read in a posted runnable;
        // showSelectedPanel places the panel from it.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentView.getHeight();
            }
        });

        // 180 degrees is the collapsed orientation; expandSelectedPanel turns the arrow to 0 and
        // collapseSelectedPanel back to 180.
        ViewHelper.setRotation(sectionArrow, 180f);
    }

    private OnBaseClickListener gradeClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            showGradePopup();
        }
    };

    /**
     * Data source the grade-and-book popup calls to list books and find the current one.
     */
    class GradeProvider implements SelectGradeBookLayout.DataProvider {
        private BookTable bookTable = DataBaseManager.getInstance().getTable(BookTable.class);

        @Override
        public List<BookItem> getBooksBySubject(String subject) {
            // Each book from the service becomes two entries, one per term; for example two books
            // A and B give four entries: A 上, A 下, B 上, B 下.
            List<BookItem> books = homeworkService.getBooksByGrade(subject);
            List<BookItem> newBooks = new ArrayList<BookItem>();
            if (books != null && !books.isEmpty()) {
                for (BookItem book : books) {
                    newBooks.add(new BookItem("上", book));
                    newBooks.add(new BookItem("下", book));
                }
            }
            return newBooks;
        }

        @Override
        public List<BookItem> getBooksByGrade(String subject, String grade, String term) {
            // The term argument is not part of the query, so books of both terms for the grade
            // come back from the table.
            return bookTable.query("subject = ? AND grade = ?", new String[]{subject, grade}, null);
        }

        @Override
        public BookItem getSelectedBook(String subject) {
            return homeworkService.getSelectedBook(subject);
        }
    }

    private void showGradePopup() {
        // A new popup is built on every tap, with bookSelectListener receiving the pick.
        gradeBookPopup = DialogUtils.showSelectGradeAndBookPopup(getActivity(), gradeId, new GradeProvider(), null, bookSelectListener, null);

        // Resets the header arrow however the popup closes, including the dismiss in
        // onBookSelected.
        gradeBookPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowImage.setImageResource(R.drawable.down);
            }
        });
        if (!gradeBookPopup.isShowing()) {
            DialogUtils.showPopupAsDropDown(getActivity(), gradeBookPopup, divider);
            // The arrow points up only while the popup is showing.
            arrowImage.setImageResource(R.drawable.up);

        }
    }

    SelectGradeBookLayout.OnBookSelectListener bookSelectListener = new SelectGradeBookLayout.OnBookSelectListener() {
        @Override
        public void onBookSelected(BookItem book) {
            // Compares against the service's stored book, not currentBook.
            BookItem previousBook = homeworkService.getSelectedBook(gradeId);
            //如果没有选过就进来 或者 选中的和之前的不一样
            if (previousBook == null || !TextUtils.equals(previousBook.bookId, book.bookId) || !TextUtils.equals(previousBook.term, book.term)) {
                selectedBook = book;
                loadSections(book);
            }
            gradeBookPopup.dismiss();
        }
    };

    @Override
    public BaseObject onProcess(int actionType, int taskType, Object... params) {
        // params[0] is the book loadSections passed to loadDefaultData.
        BookItem book = (BookItem) params[0];
        // Term "上" is sent as 1; any other value, including null, is sent as 2.
        String url = OnlineServices.GET_TIKU_SECTION_NEW(book.bookId, TextUtils.equals(book.term, "上") ? 1 : 2);
        return new DataAcquirer<OnlineSectionInfoNew>().get(url, new OnlineSectionInfoNew());
    }

    @Override
    public void onGet(int actionType, int taskType, final BaseObject baseObject, Object... params) {
        super.onGet(actionType, taskType, baseObject, params);
        OnlineSectionInfoNew onlineSectionInfoNew = (OnlineSectionInfoNew) baseObject;
        // A null result or one without sections leaves the old list, ticks and header untouched.
        if (onlineSectionInfoNew != null && onlineSectionInfoNew.sections != null) {
            // Old ticks belong to the previous book, so they are dropped before the new sections
            // are shown, and the count is reset to zero to disable the bottom bar.
            selectedSections.clear();
            if (selectedRangeAdapter != null) {
                selectedRangeAdapter.notifyDataSetChanged();
            }
            setSections(onlineSectionInfoNew.sections);
            homeworkService.resetPreviewAndRecommend();
            updateSelectionCount(0);

            // selectedBook stays null until the popup is used, so the first load keeps the header
            // set in onViewCreatedImpl.
            if (selectedBook != null) {
                showCurrentBook(selectedBook);
                homeworkService.setCurrentBook(selectedBook);
            }
        }
    }

    private void loadSections(BookItem book) {
        // Action type 2, with the book as the single parameter that onProcess reads back.
        loadDefaultData(2, book);
    }

    public void expandSelectedPanel() {
        // showSelectedPanel sets the list height and both positions before the slide toward
        // expandedY starts.
        ViewCompat.animate(sectionArrow).rotation(0f);
        showSelectedPanel();
        ViewCompat.animate(shadowView).alpha(1f);
        ViewCompat.animate(selectedSectionsPanel).translationY(expandedY);
        panelExpanded = true;
    }

    public void collapseSelectedPanel() {
        // Redraws the main list so units unticked inside the panel lose their tick there too.
        reviewRangeAdapter.notifyDataSetChanged();
        ViewCompat.animate(sectionArrow).rotation(180f);
        ViewCompat.animate(shadowView).alpha(0f);
        ViewCompat.animate(selectedSectionsPanel).translationY(collapsedY);
        panelExpanded = false;
        // The shadow is hidden at once, while its fade still runs, so it stops taking taps.
        shadowView.setVisibility(View.GONE);
    }

    protected void showSelectedPanel() {
        // 最多显示5行
        int selectSize = selectedSections.size() > 5 ? 5 : selectedSections.size();
        ViewGroup.LayoutParams layoutParams = selectedSectionList.getLayoutParams();
        layoutParams.height = selectSize * UIUtils.dip2px(49f);
        selectedSectionList.setLayoutParams(layoutParams);

        selectedRangeAdapter.setItems(selectedSections);
        selectedRangeAdapter.notifyDataSetChanged();
        // Collapsed, the panel's top meets the top of the bottom bar: content height minus the bar
        // height. Expanded raises it by the list height plus the panel header.
        collapsedY = contentHeight - getResources().getDimensionPixelSize(R.dimen.bottom_panel_height) + 0f;
        expandedY = collapsedY - layoutParams.height - getResources().getDimension(R.dimen.selected_section_dialog_head);
        // Panel and shadow start collapsed and transparent so expandSelectedPanel can animate them
        // in.
        ViewHelper.setY(selectedSectionsPanel, collapsedY);
        ViewHelper.setAlpha(shadowView, 0f);

        selectedSectionsPanel.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
    }

    protected void updateSelectionCount(int count) {
        // One threshold drives every control: any count above zero enables them, zero disables
        // them.
        bottomLayout.setEnabled(count > 0);
        nextButton.setEnabled(count > 0);
        selectedSectionText.setEnabled(count > 0);
        selectedSectionText.setText(count > 0 ? "已选单元 " + count : "未选单元");
        leftIcon.setEnabled(count > 0);
        // INVISIBLE rather than GONE, so the label keeps its place when the arrow hides.
        sectionArrow.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showCurrentBook(BookItem book) {
        currentBook = book;
        selectedGradeText.setText(book.gradeName + " " + book.term);
        selectedBookText.setText("(" + book.bookName + ")");
    }

    /**
     * Copies into the existing field list, the one handed to the adapter's setItems, before
     * notifying.
     */
    protected void setSections(List<OnlineSectionInfo.SectionInfo> sections) {
        this.sections.clear();
        this.sections.addAll(sections);
        reviewRangeAdapter.notifyDataSetChanged();
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        switch (v.getId()) {
            case R.id.iv_title_bar_back:
                BoxLogUtils.AssignHomeworkLog.log("1053", "danyuanfuxi", "0");
                finish();
                break;
            case R.id.tv_selected_section:
                // The count label toggles the panel; the shadow and the close icon only collapse
                // it.
                if (panelExpanded) {
                    collapseSelectedPanel();
                } else {
                    expandSelectedPanel();
                }
                break;
            case R.id.bg_shadow:
                collapseSelectedPanel();
                break;
            case R.id.iv_close:
                collapseSelectedPanel();
                break;
            case R.id.tv_btn_next:
                // The panel is closed first so it is not left open behind the next fragment.
                if (panelExpanded) {
                    collapseSelectedPanel();
                }
                logSectionSelection();

                HashMap <String,String>map  =new HashMap<>();
                map.put("type","danyuan");
                BoxLogUtils.logEventWithParams("mfx005",map,false);
                if ("source_week_report".equals(source)){
                    BoxLogUtils.logEvent("hzxx151");
                }

                openReviewPackage();
                break;
        }
    }

    protected void openReviewPackage() {
        BoxLogUtils.AssignHomeworkLog.log("1052", "danyuanfuxi", "0");
        Bundle bundle = new Bundle();
        SelectUnitReviewPackageFragment fragment = newFragment(getActivity(), SelectUnitReviewPackageFragment.class);
        // The textbook id comes from the service's stored book for key "0", not from currentBook.
        bundle.putString("jiaocai_id", homeworkService.getSelectedBook("0").bookId);
        bundle.putSerializable("class_item", classItem);
        bundle.putString("homework_type", homeworkType);
        // Example: ticked sections with ids 12 and 15 named A and B give range_id "[12,15]" and
        // range_name "A,B"; only the ids get brackets.
        StringBuffer ids = new StringBuffer(), names = new StringBuffer();
        ids.append("[");
        for (int j = 0; j < selectedSections.size(); ++j) {
            if (j != 0) {
                ids.append(",");
                names.append(",");
            }
            ids.append(selectedSections.get(j).sectionId);
            names.append(selectedSections.get(j).sectionName);
        }
        ids.append("]");

        // Only these two sources are forwarded; any other source value leaves the key out of the
        // bundle.
        if(TextUtils.equals(source,"source_unit")){
            BoxLogUtils.logEvent("hzxx259");
            bundle.putString("source","source_unit");
        }else if(TextUtils.equals(source,"source_week_report")){
            bundle.putString("source","source_week_report");
        }

        bundle.putString("range_id", ids.toString());
        bundle.putString("range_name", names.toString());
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private void logSectionSelection() {
        HashMap<String, String> idMap = new HashMap<>();
        String teacherId = "";
        // Teacher id stays empty when there is no current user.
        if (null != Utils.getCurrentUser()) {
            teacherId = Utils.getCurrentUser().userId;
        }
        JSONArray array = new JSONArray();
        for (OnlineSectionInfo.SectionInfo section : selectedSections) {
            array.put(section.sectionId);
        }

        idMap.put("teacherid", teacherId);
        idMap.put("action", "zhangjie");
        idMap.put("source", "fuxi");
        // currentBook must be set here; the next button is only enabled after ticks, and ticks
        // need sections loaded for a shown book.
        idMap.put("teaching", currentBook.bookId);
        idMap.put("grade", Utils.gradeToNumber(currentBook.grade));
        // Here "下" maps to "2" and any other term to "1".
        idMap.put("term", TextUtils.equals(currentBook.term, "下") ? "2" : "1");
        idMap.put("section", array.toString());

        JSONArray classArray = new JSONArray();
        // The class id is sent as a one-element JSON array.
        classArray.put(classItem.classId);
        idMap.put("classid", classArray.toString());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String day = sdf.format(new Date(System.currentTimeMillis()));
        idMap.put("time", day);

        BoxLogUtils.logEventWithParams("md2c", idMap, false);
    }

    /**
     * Rows of the slide-up panel; every row starts ticked, so a tap unticks the unit and takes it
     * out of the panel.
     */
    public class SelectedRangeAdapter extends SingleTypeAdapter<OnlineSectionInfo.SectionInfo> {

        public SelectedRangeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_section_list_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_section_name);
                holder.dividerView = convertView.findViewById(R.id.divider);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.checkImage.setBackgroundResource(R.drawable.selector_checkbox_unit_review);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OnlineSectionInfo.SectionInfo section = getItem(position);
            holder.nameText.setText(section.sectionName);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Instrumented
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The new state is read from the check image before the image and name are
                    // flipped to match.
                    section.selected = !holder.checkImage.isSelected();
                    holder.checkImage.setSelected(!holder.checkImage.isSelected());
                    holder.nameText.setSelected(!holder.nameText.isSelected());
                    // Only the untick path edits the lists; the same SectionInfo object is shared
                    // with the main list, so its flag is cleared there as well.
                    if (!section.selected) {
                        selectedSections.remove(section);
                        if (selectedRangeAdapter != null) {
                            selectedRangeAdapter.notifyDataSetChanged();
                        }
                        removeItem(section);
                        int selectCount = selectedRangeAdapter.getCount();
                        // Below five rows the list shrinks to the remaining rows and the panel
                        // moves down by one row; for example three rows become two, the list
                        // becomes 98dp and the panel drops 49dp. Going from six to five keeps the
                        // five-row height.
                        if (selectCount < 5) {
                            // 更新高度
                            ViewGroup.LayoutParams layoutParams = selectedSectionList.getLayoutParams();
                            layoutParams.height = selectCount * UIUtils.dip2px(49f);
                            selectedSectionList.setLayoutParams(layoutParams);
                            expandedY = expandedY + UIUtils.dip2px(49f);
                            ViewHelper.setY(selectedSectionsPanel, expandedY);
                        }
                        // Removing the last unit closes the panel.
                        if (selectCount == 0) {
                            collapseSelectedPanel();
                        }
                        selectedRangeAdapter.notifyDataSetChanged();
                        // Redraws the main list so the unit's tick disappears there too.
                        reviewRangeAdapter.notifyDataSetChanged();
                        updateSelectionCount(selectedSections.size());
                    }
                }
            });
            holder.checkImage.setSelected(section.selected);
            holder.nameText.setSelected(section.selected);
            return convertView;
        }

        class ViewHolder {
            public TextView nameText;
            public View dividerView;
            public ImageView checkImage;
        }
    }

    /**
     * Main section list; each tap flips a section and adds it to or removes it from
     * selectedSections.
     */
    private class ReviewRangeAdapter extends SingleTypeAdapter<OnlineSectionInfo.SectionInfo> {
        public ReviewRangeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_section_list_item, null);
                holder = new Holder();
                convertView.setTag(holder);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_section_name);
                holder.checkImage = (ImageView) convertView.findViewById(R.id.iv_check);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final OnlineSectionInfo.SectionInfo section = getItem(position);
            holder.nameText.setText(section.sectionName);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Instrumented
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The new state comes from the check image, which bind time set from
                    // section.selected.
                    section.selected = !holder.checkImage.isSelected();
                    holder.checkImage.setSelected(!holder.checkImage.isSelected());
                    holder.nameText.setSelected(!holder.nameText.isSelected());
                    if (section.selected) {
                        // Appended, so units are passed on in the order they were ticked.
                        selectedSections.add(section);
                        if (selectedRangeAdapter != null) {
                            selectedRangeAdapter.notifyDataSetChanged();
                        }
                        BoxLogUtils.AssignHomeworkLog.log("1050", "danyuanfuxi", "0");
                    } else {
                        selectedSections.remove(section);
                        if (selectedRangeAdapter != null) {
                            selectedRangeAdapter.notifyDataSetChanged();
                        }
                        BoxLogUtils.AssignHomeworkLog.log("1051", "danyuanfuxi", "0");
                    }
                    updateSelectionCount(selectedSections.size());
                }
            });
            // Views are recycled, so the tick state is reapplied from the section on every bind.
            holder.checkImage.setSelected(section.selected);
            holder.nameText.setSelected(section.selected);
            return convertView;
        }

        class Holder {
            TextView nameText;
            ImageView checkImage;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The service's book cache is cleared when this view is torn down.
        homeworkService.clearBookCache();
    }

}

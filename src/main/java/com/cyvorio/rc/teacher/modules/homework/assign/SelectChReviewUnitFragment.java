/*
 * Lets the teacher pick up to five review sections from a book's section list and passes them on
 * to the package screen. On view creation it reuses the cached review book, defaulting an empty
 * term to "上", or else requests the book list first; both paths end in onBookChanged. Requests are
 * fetched in onProcess by request type, and their results are applied in onGet, which replaces
 * sectionList and clears the selection. Taps in both adapters change the shared selectedSections
 * list and each SectionInfo.selected flag. A deselection also resets that section's free packages
 * in homeworkService. onNextClicked writes the picked section ids into the arguments for
 * ChiReviewPackageFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfoNew;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.homework.assignew.ChiReviewPackageFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.BaseChAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.GradeBookUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectChReviewUnitFragment extends BaseChAssignHomeworkFragment implements HomeworkService.OnSelectedSectionChangeListener {

    /**
     * Backs the left-hand list; the adapter renders this same list object, so setSections refills
     * it in place instead of replacing it.
     */
    private ArrayList<OnlineSectionInfo.SectionInfo> sectionList = new ArrayList<>();
    /**
     * Checked sections in tap order, which becomes the id order in range_id; the tap handler caps
     * it at five.
     */
    private ArrayList<OnlineSectionInfo.SectionInfo> selectedSections = new ArrayList<>();
    private ListView sectionListView;

    private ReviewRangeAdapter reviewAdapter;

    //选择的课时列表
    private ListView selectedListView;
    private SelectedRangeAdapter selectedAdapter;
    /**
     * Current Y of selectedContainer; each removal in SelectedRangeAdapter adds one 49dp row,
     * converted to pixels, to it.
     */
    private float selectedHeight;

    private View selectedContainer;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        sectionListView = (ListView) view.findViewById(R.id.section_list);
        reviewAdapter = new ReviewRangeAdapter(getActivity());
        reviewAdapter.setItems(sectionList);
        sectionListView.setAdapter(reviewAdapter);
        // Section loads started by the service report to sectionsListener, and selection changes
        // made elsewhere come back through onSelectedSectionChanged.
        homeworkService.setNewSectionsListener(sectionsListener);
        homeworkService.setOnSelectedSectionChangeListener(this);

        BookItem bookItem = homeworkService.getBookByCode(GradeBookUtils.getReviewTypeName(1));
        if (bookItem != null) {
            // Keeps term non-null, since onProcess calls bookItem.term.equals when it works out
            // the semester.
            if(TextUtils.isEmpty(bookItem.term)){
                bookItem.term = "上";
            }
            showSelectedBook(bookItem);
            onBookChanged(bookItem, true);
        } else {
            // No cached book yet, so the book-list request is made first; its result in onGet then
            // picks the book and loads its sections.
            loadData(10, 2, true);
        }

        // The placeholder is added next to the list with the list's layout params and set as its
        // empty view, so it shows whenever sectionList is empty.
        BoxEmptyView mEmptyView = new BoxEmptyView(getActivity());
        mEmptyView.showEmpty(R.drawable.icon_empty_default, "题库建设中...", "很快将与您见面", null, null);
        ((ViewGroup) sectionListView.getParent()).addView(mEmptyView, sectionListView.getLayoutParams());
        sectionListView.setEmptyView(mEmptyView);
    }

    @Override
    public View createExtraView() {
        View extraView = View.inflate(getActivity(), R.layout.fragment_select_review_range, null);
        return extraView;
    }

    @Override
    public void onBookChanged(BookItem bookItem, boolean isInit) {
        // The book change always goes through request type 2, which onProcess handles in its
        // section branch.
        this.loadDefaultData(2, bookItem);
    }

    /**
     * Receives section loads run through homeworkService; the loading view is shown on start and
     * replaced by content on both success and failure.
     */
    protected OnLoadSectionsListener sectionsListener = new OnLoadSectionsListener() {

        @Override
        public void onLoadStart() {
            UmengUtils.onEvent(UmengUtils.homeworkAssignChapterList);
            getLoadingView().showLoading("正在加载中...");
        }

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> sectionInfos) {
            showContent();
            // A null result keeps the sections already shown, but the selected book header is
            // still refreshed.
            if (sectionInfos != null) {
                setSections(sectionInfos);
            }
            showSelectedBook(homeworkService.getBookByCode(GradeBookUtils.getReviewTypeName(1)));
        }

        @Override
        public void onLoadFailed(String error) {
            showContent();
            ToastUtil.showToast(getActivity(), error);
        }
    };

    @Override
    public String getTitleText() {
        return groupName;
    }

    @Override
    public BaseObject onProcess(int requestType, int page, Object... objects) {
        // Request type 10 builds the book-list URL; any other type expects a BookItem as
        // objects[0] and fetches that book's sections.
        if (requestType == 10) {
            String reviewYear = GradeBookUtils.getReviewTypeName(1);
            String url = OnlineServices.getBookListUrl(reviewYear);
            DataAcquirer<OnlineBookInfo> dataAcquirer = new DataAcquirer<OnlineBookInfo>();
            return dataAcquirer.get(url, new OnlineBookInfo());
        } else {
            BookItem bookItem = (BookItem) objects[0];
            // The term maps to a semester: "上" gives 1 and any other term, such as "下", gives 2.
            int semester = 1;
            if(!bookItem.term.equals("上")){
                semester = 2;
            }
            String reviewYear = GradeBookUtils.getReviewTypeName(1);
            String url = OnlineServices.getSectionsByTypeUrl(reviewYear, bookItem.bookId, semester);
            DataAcquirer<OnlineSectionInfoNew> dataAcquirer = new DataAcquirer<>();
            OnlineSectionInfoNew sectionInfo = dataAcquirer.get(url, new OnlineSectionInfoNew());
            return sectionInfo;
        }
    }

    @Override
    public void onGet(int requestType, int page, BaseObject data, Object... objects) {
        super.onGet(requestType, page, data, objects);
        if (requestType == 10) {
            OnlineBookInfo onlineBookInfo = (OnlineBookInfo) data;
            homeworkService.saveBooks(onlineBookInfo.bookItems, GradeBookUtils.getReviewTypeName(1));
            // Reads the book back from homeworkService 500 ms after saving; if none is found then,
            // no section request follows and the list stays empty.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookItem bookItem = homeworkService.getBookByCode(GradeBookUtils.getReviewTypeName(1));
                    if (bookItem != null) {
                        if(TextUtils.isEmpty(bookItem.term)){
                            bookItem.term = "上";
                        }
                        showSelectedBook(bookItem);
                        onBookChanged(bookItem, false);
                    }
                }
            }, 500);
        } else {
            OnlineSectionInfoNew sectionInfo = (OnlineSectionInfoNew) data;
            // A null response or null sections leaves every field unchanged. Otherwise the book
            // comes from the request argument, and the old selection is cleared and its count
            // reset to 0, because those sections belong to the previous book.
            if (sectionInfo != null && sectionInfo.sections != null) {
                selectedBook = (BookItem) objects[0];
                selectedSections.clear();
                setSections(sectionInfo.sections);
                updateSelectedCount(0);
                showSelectedBook(selectedBook);
                homeworkService.updateBookTitle(selectedBook, GradeBookUtils.getReviewTypeName(1));
            }
        }
    }

    @Override
    protected void onNextClicked() {
        BoxLogUtils.logEventWithParams("hzxx073", BoxLogUtils.ChineseSubjectLog.buildParams(getTitleText()), false);
        Bundle bundle = new Bundle();
        ChiReviewPackageFragment packageFragment = newFragment(getActivity(), ChiReviewPackageFragment.class);
        // Dereferences the cached review book directly, so a book must have been saved before next
        // is reached.
        bundle.putString("jiaocai_id", homeworkService.getBookByCode(GradeBookUtils.getReviewTypeName(1)).bookId);
        // Builds a bracketed, comma-separated id list; sections with ids 12 and 15 give "[12,15]",
        // and an empty selection gives "[]".
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (int i = 0; i < selectedSections.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(selectedSections.get(i).sectionId);
        }
        sb.append("]");
        bundle.putString("range_id", sb.toString());
        // Both values are copied from this fragment's own arguments, so getArguments must be
        // non-null here.
        bundle.putString("group_name", getArguments().getString("group_name"));
        bundle.putSerializable("type_review_package", getArguments().getSerializable("type_review_package"));
        packageFragment.setArguments(bundle);
        showFragment(packageFragment);
    }

    protected void setSections(List<OnlineSectionInfo.SectionInfo> infos) {
        // Clears before copying, so infos must be a separate list from sectionList or the copy
        // would be empty.
        sectionList.clear();
        sectionList.addAll(infos);
        reviewAdapter.notifyDataSetChanged();
    }

    /**
     * Renders the full section list; a tap on an available row toggles it into or out of
     * selectedSections.
     */
    private class ReviewRangeAdapter extends SingleTypeAdapter<OnlineSectionInfo.SectionInfo> {

        public ReviewRangeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the tag of a recycled row, so the three lookups run only
            // when a row is first inflated.
            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_ch_review_section_item, null);
                holder = new Holder();
                convertView.setTag(holder);
                holder.titleView = convertView.findViewById(R.id.tv_section_name);
                holder.checkView = convertView.findViewById(R.id.iv_check);
                holder.labelView = convertView.findViewById(R.id.iv_label);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final OnlineSectionInfo.SectionInfo section = getItem(position);
            holder.titleView.setText(section.sectionName);
            final Holder currentHolder = holder;
            // The listener is rebound on every getView, so a recycled row always acts on the
            // section and holder it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Unavailable sections ignore taps; they show labelView in place of the check
                    // mark.
                    if (!section.available) {
                        return;
                    }
                    // With five already chosen, a sixth pick is refused, for example at size 5
                    // with an unselected row. Deselecting is still allowed because the check
                    // requires the row to be unselected.
                    if(selectedSections.size() > 4 && !section.selected){
                        ToastUtil.showToast(context, "最多可选择5个课时~");
                        return;
                    }
                    // The new state is taken from the check view and not from section.selected;
                    // the two agree because getView syncs the view from the model.
                    section.selected = !currentHolder.checkView.isSelected();
                    currentHolder.checkView.setSelected(!currentHolder.checkView.isSelected());
                    currentHolder.titleView.setSelected(!currentHolder.titleView.isSelected());
                    // Selecting appends and calls addSection. Deselecting removes, calls
                    // removeSection and clears that section's packages, so the count below always
                    // reflects the list after the change.
                    if (section.selected) {
                        selectedSections.add(section);
                        addSection(section);
                    } else {
                        selectedSections.remove(section);
                        removeSection(section);
                        resetPackagesForSection(section.sectionId);
                    }
                    updateSelectedCount(selectedSections.size());
                }
            });

            // Restores the check state from the model, since a recycled row may still carry
            // another section's state.
            holder.checkView.setSelected(section.selected);
            holder.titleView.setSelected(section.selected);
            if (section.available) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.labelView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.labelView, View.GONE);
            } else {
                holder.checkView.setVisibility(View.GONE);
                holder.labelView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.labelView, View.VISIBLE);
            }

            return convertView;
        }

        class Holder {
            TextView titleView;
            ImageView checkView;

            public TextView labelView;
        }
    }

    /**
     * Clears the question picks of every free package tied to the section. The selectedCount is
     * set to 0 and questionIds is emptied, and each touched package is passed back to
     * addSelectionPackage.
     */
    private void resetPackagesForSection(String sectionId) {
        HashMap<String, OnlineCourseTree.Course.SelectionPackage> selectionPackages = homeworkService.getFreePackageMap();

        List<OnlineCourseTree.Course.SelectionPackage> selectedPackages = new ArrayList<>();
        for (String key : selectionPackages.keySet()) {
            OnlineCourseTree.Course.SelectionPackage selectionPackage = selectionPackages.get(key);
            // TextUtils.equals treats two nulls as equal and does not throw on null.
            if (TextUtils.equals(sectionId, selectionPackage.courseSectionId)) {
                selectionPackage.selectedCount = 0;
                selectionPackage.questionIds.clear();
                selectedPackages.add(selectionPackage);
            }
        }
        if (selectedPackages.size() > 0) {
            for (int i = 0; i < selectedPackages.size(); i++) {
                homeworkService.addSelectionPackage(selectedPackages.get(i));
            }
        }
    }

    /**
     * Renders the selected-sections panel; a tap only does work when it turns a section off, and
     * turning one on changes just the flag and views.
     */
    public class SelectedRangeAdapter extends SingleTypeAdapter<OnlineSectionInfo.SectionInfo> {

        protected SelectedRangeAdapter() {
            super(null);
        }

        SelectChReviewUnitFragment fragment;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.layout_chreview_unit_item, null);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.tv_section_name);
                holder.dividerView = convertView.findViewById(R.id.divider);
                holder.checkView = convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OnlineSectionInfo.SectionInfo section = getItem(position);
            holder.titleView.setText(section.sectionName);
            final ViewHolder currentHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    section.selected = !currentHolder.checkView.isSelected();
                    currentHolder.checkView.setSelected(!currentHolder.checkView.isSelected());
                    currentHolder.titleView.setSelected(!currentHolder.titleView.isSelected());
                    if (!section.selected) {
                        // Mirrors the deselect path of ReviewRangeAdapter, then drops the row from
                        // this adapter as well.
                        fragment.selectedSections.remove(section);
                        fragment.resetPackagesForSection(section.sectionId);
                        removeItem(section);

                        // Counted after removeItem, so it is the number of rows left.
                        int totalCount = fragment.selectedAdapter.getCount();
                        if (totalCount < 5) {
                            ViewGroup.LayoutParams params = fragment.selectedListView.getLayoutParams();
                            // The list shrinks to one 49dp row per remaining item; 3 left gives
                            // 147dp in pixels, and the container moves down by one row to match.
                            params.height = totalCount * UIUtils.dip2px(49);
                            fragment.selectedListView.setLayoutParams(params);
                            fragment.selectedHeight = fragment.selectedHeight + UIUtils.dip2px(49);
                            ViewHelper.setY(fragment.selectedContainer, fragment.selectedHeight);
                        }
                        // Once the last selected row is removed, the panel is collapsed.
                        if (totalCount == 0) {
                            fragment.collapseSectionPanel();
                        }
                        fragment.updateSelectedCount(fragment.selectedSections.size());
                    }
                }
            });
            holder.checkView.setSelected(section.selected);
            holder.titleView.setSelected(section.selected);


            return convertView;
        }

        class ViewHolder {
            public TextView titleView;
            public View dividerView;
            public ImageView checkView;
        }
    }

    @Override
    public void onSelectedSectionChanged(int position) {
        reviewAdapter.notifyDataSetChanged();
    }
}

/*
 * Builds the per-row views of a homework assignment list of English courses, where each item's
 * showType picks one of three row layouts: a word and question-type picker, a speaking list, or a
 * package picker. Every row type starts with the same unit heading, which is hidden when a row
 * shares its parentId with the row above. Rows resolve their section by matching the course's
 * parentId against sections read once from the homework service. Toggling a word, a word card
 * switch or a question type reports the change to that service. Preview and package taps open
 * child fragments through the fragment given in setParams, so setParams must be called before any
 * row is clicked.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.PackageInfoFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.CheckTypeView;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.EnWordCardFragment;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ScreenSizeUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 英语选择adapter
 */
public class EnTypeSelectionAdapter extends SingleTypeAdapter<OnlineEnCourseTree.EnCourse> {
    /**
     * Host fragment that shows the word card preview and package detail fragments; it stays null
     * until setParams runs.
     */
    private BaseUIFragment parentFragment;
    private Context context2;
    /**
     * Sections fetched once in the constructor; findSectionInfo searches this list for every bound
     * row.
     */
    private List<OnlineSectionInfo.SectionInfo> sectionInfos;
    /**
     * Value returned from getViewTypeCount. Android requires every showType to be below it, so a
     * list with a package row (showType 4) needs at least 5.
     */
    private int viewTypeCount;
    /**
     * Subject string passed to package adapters, package fragments and click statistics.
     */
    private String subject;
    public HomeworkService homeworkService;

    /**
     * Obtains the homework service through a custom system service name on the context and caches
     * its English sections. The context must therefore answer that name with a HomeworkService, or
     * the cast fails.
     */
    @SuppressLint("WrongConstant")
    public EnTypeSelectionAdapter(Context context) {
        super(context);
        context2 = context;
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
        sectionInfos = homeworkService.getEnSections();
    }

    /**
     * Stores the display settings and then marks all current items fully selected. Items must
     * already be set, because selectAll only walks getItems() as it is at this moment.
     */
    public void setParams(BaseUIFragment fragment, int showCount, String subjectType) {
        viewTypeCount = showCount;
        subject = subjectType;
        parentFragment = fragment;
        selectAll();
    }

    /**
     * Resets each course so every word is enabled and allSelected is true. wordsSelected, which
     * drives the word card switch, is turned on only for courses whose tabName is "词汇" and off for
     * every other course.
     */
    private void selectAll() {
        List<OnlineEnCourseTree.EnCourse> list = getItems();
        for (OnlineEnCourseTree.EnCourse course : list) {
            for (OnlineCourseTree.Word word : course.words) {
                word.enabled = true;
            }
            course.allSelected = true;
            if (TextUtils.equals("词汇", course.tabName)) {
                course.wordsSelected = true;
            } else {
                course.wordsSelected = false;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        OnlineEnCourseTree.EnCourse enCourseTree = getItem(position);
        return enCourseTree.showType;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        // Type 4 builds a package row, 1 a speaking row and 0 a common word/type row. Any other
        // type falls to default and returns the recycled view unchanged.
        switch (type) {
            case 4:
                view = getPackageSelectionView(position, view);
                break;
            case 1:
                view = getEnglishSayView(position, view);
                break;
            case 0:
                view = getCommonView(position, view, viewGroup);
                break;
            default:
                break;
        }
        return view;

    }

    /**
     * Caches the child views of a common row so a recycled row skips findViewById. groupAdapter is
     * replaced on every bind.
     */
    public class CommonViewHolder {
        public TextView areaTitleText;
        public MultiAutoBreakLayout wordsLayout;
        public TextView typeTitleText;
        public View editBtn;
        public View previewContainer;
        public View switchBtnContainer;
        public ImageView previewWordCard;
        public ImageView switchLearnWordCard;
        public ListView checksListView;
        public EnglishGroupAdapter groupAdapter;
    }

    /**
     * Builds or reuses the holder view, binds the course to it, then applies the shared unit
     * heading.
     */
    private View getCommonView(int position, View view, ViewGroup parent) {
        OnlineEnCourseTree.EnCourse entity = getItem(position);
        view = getCommonHolderView(position, view);
        CommonViewHolder mHolder = (CommonViewHolder) view.getTag();
        bindCommonView(position, mHolder);
        bindUnitTitle(view, position);
        return view;
    }

    private View getCommonHolderView(int position, View view) {
        CommonViewHolder mHolder;
        OnlineEnCourseTree.EnCourse entity = getItem(position);
        if (view == null) {
            mHolder = new CommonViewHolder();
            view = View.inflate(context2, R.layout.fragment_type_english_common, null);
            mHolder.previewWordCard = view.findViewById(R.id.preview_word_card);
            mHolder.switchLearnWordCard = view.findViewById(R.id.switch_learn_word_card);

            mHolder.previewContainer = view.findViewById(R.id.preview_word_card_container);

            mHolder.switchBtnContainer = view.findViewById(R.id.switch_btn_container);
            mHolder.areaTitleText = view.findViewById(R.id.area_title_text);
            mHolder.editBtn = view.findViewById(R.id.area_edit_btn);
            mHolder.wordsLayout = view.findViewById(R.id.area_words_layout);
            // Spacing of 25 passed to the word chip layout, set once when the row is inflated.
            mHolder.wordsLayout.setInterval(25);
            mHolder.typeTitleText = view.findViewById(R.id.type_title_text);
            mHolder.checksListView = view.findViewById(R.id.eng_checks_layout);
            view.setTag(mHolder);
        } else {
            mHolder = (CommonViewHolder) view.getTag();
        }
        // A new group adapter is made on every bind, recycled or not, so the course and section
        // from a previously shown row never stay on it.
        mHolder.groupAdapter = new EnglishGroupAdapter(context2);
        mHolder.checksListView.setAdapter(mHolder.groupAdapter);
        return view;
    }

    /**
     * Binds one common row. Click listeners are reassigned on every bind so they capture this
     * position's course and section. The words, edit button and switch state are all read back
     * from the course fields, which the listeners keep up to date.
     */
    private void bindCommonView(final int position, final CommonViewHolder holder) {
        final OnlineEnCourseTree.EnCourse enCourseEntity = getItem(position);
        // May be null when no section matches the course's parentId, and that null is passed on to
        // the group adapter and the service calls below.
        final OnlineSectionInfo.SectionInfo sectionInfo = findSectionInfo(enCourseEntity);
        holder.groupAdapter.setCourseAndSection(enCourseEntity, sectionInfo);
        if (enCourseEntity.typeTitle != null) {
            holder.typeTitleText.setText(enCourseEntity.typeTitle + "");
        }
        if (enCourseEntity.typeGroups != null && !enCourseEntity.typeGroups.isEmpty()) {
            holder.checksListView.setVisibility(View.VISIBLE);
            holder.groupAdapter.setItems(enCourseEntity.typeGroups);
            // List height is computed after the current bind returns, once the new items are in
            // the inner list.
            holder.checksListView.post(new Runnable() {
                @Override
                public void run() {
                    ScreenSizeUtils.setListViewHeightBasedOnChildren(holder.checksListView);
                }
            });

        }
        if (enCourseEntity.categoryName != null) {
            holder.areaTitleText.setText(enCourseEntity.categoryName);
        }

        if (enCourseEntity.words != null) {
            setWordsSelectedButtons(holder, enCourseEntity, sectionInfo);
        }
        holder.editBtn.setSelected(enCourseEntity.allSelected);
        holder.switchLearnWordCard.setSelected(enCourseEntity.wordsSelected);

        holder.switchLearnWordCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the switch and copies the result into wordsSelected so the state survives
                // recycling, then reports the section to the service.
                holder.switchLearnWordCard.setSelected(!holder.switchLearnWordCard.isSelected());
                enCourseEntity.wordsSelected = holder.switchLearnWordCard.isSelected();
                homeworkService.removeSection(enCourseEntity, sectionInfo);
            }
        });
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimUtils.pulseView(v);
                // The old state is read first: one tap inverts the button, every word chip and
                // word.enabled, and allSelected together.
                boolean selected = holder.editBtn.isSelected();
                holder.editBtn.setSelected(!selected);
                setWordsSelected(holder.wordsLayout, enCourseEntity.words, !selected);
                homeworkService.removeSection(enCourseEntity, sectionInfo);
                enCourseEntity.allSelected = !selected;
            }
        });
        holder.previewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview opens only if at least one word is enabled. Otherwise a toast is shown
                // and nothing opens.
                if (hasSelectedWord(enCourseEntity.words)) {
                    UmengUtils.onEvent("click_preview_wordcard");
                    BoxLogUtils.logEvent("1268");
                    int size = enCourseEntity.words.size();
                    StringBuffer wordBuffer = new StringBuffer();
                    // Joins the enabled words in list order with commas. For example, words a
                    // (enabled), b (disabled) and c (enabled) produce "a,c", passed under the
                    // "WORDS" argument.
                    for (int i = 0; i < size; i++) {
                        OnlineCourseTree.Word word = enCourseEntity.words.get(i);
                        if (word.enabled) {
                            if (wordBuffer.length() > 0) {
                                wordBuffer.append(",");
                            }
                            wordBuffer.append(word.itemName);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("WORDS", wordBuffer.toString());
                    EnWordCardFragment fragment = BaseUIFragment.newFragment(context2, EnWordCardFragment.class);
                    fragment.setArguments(bundle);
                    parentFragment.showFragment(fragment);
                } else {
                    ToastUtil.showToast(context2, "亲，您还没有选择单词哦~");
                }
            }
        });

        // For the "词汇" tab the switch and preview are shown and the area title is replaced with
        // "选词范围". Other tabs hide both and keep categoryName as the title.
        if (TextUtils.equals("词汇", enCourseEntity.tabName)) {
            holder.switchBtnContainer.setVisibility(View.VISIBLE);
            holder.previewContainer.setVisibility(View.VISIBLE);
            holder.areaTitleText.setText("选词范围");
        } else {
            holder.switchBtnContainer.setVisibility(View.GONE);
            holder.previewContainer.setVisibility(View.GONE);
            if (enCourseEntity.categoryName != null) {
                holder.areaTitleText.setText(enCourseEntity.categoryName);
            }
        }
    }

    /**
     * Lists a course's question-type groups, each group as a row of type cells. The course and
     * section must be set through setCourseAndSection before rows are built, because the select
     * callbacks read them.
     */
    class EnglishGroupAdapter extends SingleTypeAdapter<OnlineCourseTree.TypeGroup> {
        private OnlineCourseTree.Course course;
        public OnlineSectionInfo.SectionInfo sectionInfo;

        public EnglishGroupAdapter(Context context) {
            super(context);
        }

        public void setCourseAndSection(OnlineEnCourseTree.EnCourse course, OnlineSectionInfo.SectionInfo sectionInfo) {
            this.course = course;
            this.sectionInfo = sectionInfo;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            OnlineCourseTree.TypeGroup typeGroup = getItem(i);
            //Components
            view = View.inflate(context, R.layout.layout_adapter_type_english, null);
            TextView groupNameText = view.findViewById(R.id.group_name_text);
            ViewGroup groupContainer = view.findViewById(R.id.group_container_layout);
            View divider = view.findViewById(R.id.group_divider_line);

            //Bind data
            if (typeGroup.groupName != null) {
                groupNameText.setText(typeGroup.groupName);
            }
            if (typeGroup.types != null) {
                List<OnlineCourseTree.Type> typeList = typeGroup.types;

                for (OnlineCourseTree.Type type : typeList) {
                    // Each type cell is 70 by 90 dp with a 10 dp left margin, converted to pixels
                    // for the current screen.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(70.0F), UIUtils.dip2px(90.0F));
                    params.leftMargin = UIUtils.dip2px(10.0F);
                    CheckTypeView checkTypeView = new CheckTypeView(context);
                    checkTypeView.setType(type);
                    checkTypeView.setOnSelectListener(new CheckTypeView.OnSelectedChangeListener() {
                        @Override
                        public void onSelectedChanged(CheckTypeView typeView, boolean isSelected) {
                            // Any select or deselect of a type passes the course and its section
                            // to the service. The statistics event records the type's itemName and
                            // 1 or 0 for the new state.
                            homeworkService.addCourseBySection(course, sectionInfo);
                            HashMap<String, String> statParams = new HashMap<>();
                            statParams.put("type", String.valueOf(1));
                            statParams.put("chooseType", typeView.type.itemName);
                            statParams.put("isSelected", isSelected ? "1" : "0");
                            BoxLogUtils.logEventWithParams("8215", statParams, false);
                        }
                    });
                    groupContainer.addView(checkTypeView, params);
                }
            }

            // Only the last group hides its divider; with 3 groups, rows 0 and 1 show it and row 2
            // does not.
            if (i == getItems().size() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Rebuilds the word chips from scratch. removeAllViews keeps recycled rows from keeping old
     * chips, and chips are added in list order so chip i matches words.get(i), which
     * setWordsSelected depends on.
     */
    private void setWordsSelectedButtons(final CommonViewHolder holder, final OnlineEnCourseTree.EnCourse enCourseEntity, final OnlineSectionInfo.SectionInfo sectionInfo) {
        holder.wordsLayout.removeAllViews();
        for (final OnlineCourseTree.Word word : enCourseEntity.words) {
            final TextView textView = createWordView(word, R.color.black);
            textView.setBackgroundResource(R.drawable.selector_btn_en_word);
            // Selected state and colour mirror word.enabled: 00b1ff when enabled, 333333 when not.
            textView.setSelected(word.enabled);
            if (!word.enabled) {
                textView.setTextColor(context2.getResources().getColor(R.color.color_333333));
            } else {
                textView.setTextColor(context2.getResources().getColor(R.color.color_00b1ff));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles one chip, stores the result in word.enabled, reports the section,
                    // then recomputes allSelected so the edit button turns on only when every word
                    // is enabled.
                    textView.setSelected(!textView.isSelected());
                    boolean enabled = textView.isSelected();
                    if (!enabled) {
                        textView.setTextColor(context2.getResources().getColor(R.color.color_333333));
                    } else {
                        textView.setTextColor(context2.getResources().getColor(R.color.color_00b1ff));
                    }
                    word.enabled = enabled;
                    homeworkService.removeSection(enCourseEntity, sectionInfo);
                    enCourseEntity.allSelected = isAllSelected(enCourseEntity.words);
                    holder.editBtn.setSelected(enCourseEntity.allSelected);
                }
            });
            holder.wordsLayout.addView(textView);
        }
    }

    /**
     * Returns false at the first disabled word; an empty list counts as all selected.
     */
    private boolean isAllSelected(List<OnlineCourseTree.Word> words) {
        for (OnlineCourseTree.Word word : words) {
            if (!word.enabled) {
                return false;
            }
        }
        return true;
    }

    private void setWordsSelected(MultiAutoBreakLayout layout, List<OnlineCourseTree.Word> words, boolean selected) {
        // Does nothing unless chips and words line up one to one. A layout whose child count
        // differs from the word list size is left untouched, words included.
        if (layout == null || words == null || layout.getChildCount() != words.size()) {
            return;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView textView = (TextView) layout.getChildAt(i);
            textView.setSelected(selected);
            words.get(i).enabled = selected;
            if (!selected) {
                textView.setTextColor(context2.getResources().getColor(R.color.color_333333));
            } else {
                textView.setTextColor(context2.getResources().getColor(R.color.color_00b1ff));
            }
        }
    }

    /**
     * Makes an unstyled 14sp word chip with 3 dp top and bottom padding. Words in the "会写" group
     * are bold. The color argument is only the starting text colour, which setWordsSelectedButtons
     * overrides.
     */
    protected TextView createWordView(OnlineCourseTree.Word word, int color) {
        TextView textView = new TextView(context2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(context2.getResources().getColor(color));
        textView.setPadding(0, UIUtils.dip2px(3.0F), 0, UIUtils.dip2px(3.0F));
        if ("会写".equals(word.group)) {
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        if (word != null && word.itemName != null) {
            textView.setText(word.itemName);
        }
        return textView;
    }

    /**
     * True as soon as one enabled word is found; null or empty lists give false.
     */
    private boolean hasSelectedWord(List<OnlineCourseTree.Word> words) {
        if (words == null) {
            return false;
        }
        for (OnlineCourseTree.Word word : words) {
            if (word.enabled) {
                return true;
            }
        }
        return false;
    }

    public static class EnglishViewHolder {
        public ListView listView;
    }


    /**
     * 英语语音选择
     */
    private View getEnglishSayView(int position, View view) {
        EnglishViewHolder mHolder;
        OnlineEnCourseTree.EnCourse courseEntity = getItem(position);
        if (view == null) {
            mHolder = new EnglishViewHolder();
            view = View.inflate(context2, R.layout.fragment_type_english_say_tree, null);
            mHolder.listView = view.findViewById(R.id.english_say_list_view);
            view.setTag(mHolder);
        } else {
            mHolder = (EnglishViewHolder) view.getTag();
        }
        // A new speaking adapter is made on every bind and given the service, course and matched
        // section, so a recycled row shows only this course's items.
        EnglishSayAdapter adapter = new EnglishSayAdapter(context2);
        adapter.setHomeworkInfo(homeworkService, courseEntity, findSectionInfo(courseEntity));
        mHolder.listView.setAdapter(adapter);
        // With null englishSays the new adapter gets no items and no height pass is scheduled.
        if (courseEntity.englishSays != null) {
            adapter.setItems(courseEntity.englishSays);
            mHolder.listView.post(new Runnable() {
                @Override
                public void run() {
                    ScreenSizeUtils.setListViewHeightBasedOnChildren(mHolder.listView);
                }
            });
        }
        bindUnitTitle(view, position);
        return view;
    }

    public static class PackageViewHolder {
        public ListView listView;
    }

    /**
     * 选择大招口语
     */
    private View getPackageSelectionView(int position, View view) {
        // Builds a package row from the course's packageMap. A tap on a package opens its detail
        // fragment, and when that fragment finishes the list is refreshed.
        PackageViewHolder mHolder;
        OnlineEnCourseTree.EnCourse entity = getItem(position);
        if (view == null) {
            mHolder = new PackageViewHolder();
            view = View.inflate(context2, R.layout.fragment_type_english_selection, null);
            mHolder.listView = view.findViewById(R.id.lv_selection);
            view.setTag(mHolder);
        } else {
            mHolder = (PackageViewHolder) view.getTag();
        }
        final SelectionPackageAdapter adapter = new SelectionPackageAdapter(context2);
        adapter.bind(homeworkService, entity, subject);
        mHolder.listView.setAdapter(adapter);
        HashMap<String, OnlineCourseTree.Course.SelectionPackage> map = entity.packageMap;
        // Packages follow the HashMap's iteration order, not any order from the server. Tapping
        // uses this same list, so position i means the same package in both places.
        final List<OnlineCourseTree.Course.SelectionPackage> packages = new ArrayList<>();
        for (String key : map.keySet()) {
            OnlineCourseTree.Course.SelectionPackage selectionPackage = map.get(key);
            packages.add(selectionPackage);
        }
        adapter.setItems(packages);
        // Height is measured after the current bind returns, once the adapter has been set and
        // filled.
        mHolder.listView.post(new Runnable() {
            @Override
            public void run() {
                ScreenSizeUtils.setListViewHeightBasedOnChildren(mHolder.listView);
            }
        });
        mHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UmengUtils.onEvent(UmengUtils.clickCard);
                HashMap<String, String> map = new HashMap<>();
                map.put("subject", subject);
                // The clicked package's name is logged together with the subject before its detail
                // fragment opens.
                OnlineCourseTree.Course.SelectionPackage selectionPackage = (OnlineCourseTree.Course.SelectionPackage) adapter.getItem(i);
                String packageName = selectionPackage.packageName;
                map.put("packageName", packageName);
                UmengUtils.logEvent("assign_homework_selected_package_click_card", map);

                PackageInfoFragment fragment = BaseUIFragment.newFragment(context2, PackageInfoFragment.class);
                fragment.setSelectionPackage(packages.get(i));
                fragment.subjectType = subject;
                fragment.setOnFragmentFinishListener(new PackageInfoFragment.OnFragmentFinishListener() {
                    @Override
                    public void onFragmentFinish() {
                        // Refreshes the package rows when the detail fragment closes so any
                        // changes made there are shown.
                        adapter.notifyDataSetChanged();
                    }
                });
                parentFragment.showFragment(fragment);
            }
        });
        bindUnitTitle(view, position);
        return view;
    }

    /**
     * 根据sectionId 找到SectionInfo
     */
    private OnlineSectionInfo.SectionInfo findSectionInfo(OnlineEnCourseTree.EnCourse course) {
        // Linear search comparing each sectionId as a string against the course's parentId. For
        // example, sectionId 12 becomes "12" and matches parentId "12". It returns the first
        // match, or null if none.
        Iterator<OnlineSectionInfo.SectionInfo> iterator = sectionInfos.iterator();
        OnlineSectionInfo.SectionInfo info = null;

        while (iterator.hasNext()) {
            info = iterator.next();
            if (TextUtils.equals(info.sectionId + "", course.parentId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Sets the unit heading on any row type, whose layouts all carry english_question_unit.
     */
    private void bindUnitTitle(View contentView, int position) {
        TextView title = (TextView) contentView.findViewById(R.id.english_question_unit);
        OnlineEnCourseTree.EnCourse course = getItem(position);
        //如果跟上一个是同一个Unit,隐藏标题
        if (position > 0) {
            // Compares with the previous item's parentId. For parentIds "5", "5", "7", the heading
            // shows on rows 0 and 2 and is hidden on row 1.
            if (course.parentId.equals(getItem(position - 1).parentId)) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
            }
        } else {
            title.setVisibility(View.VISIBLE);
        }
        title.setText(course.unitName);
        Drawable drawable = context2.getResources().getDrawable(R.drawable.ring_english_unit_blue_icon);
        // setCompoundDrawables uses the drawable's own bounds, so the 5 by 5 dp bounds must be set
        // first or the dot is not sized.
        drawable.setBounds(0, 0, UIUtils.dip2px(5.0F), UIUtils.dip2px(5.0F));
        title.setCompoundDrawables(drawable, null, null, null);
    }

    public interface OnEditBtnClickListener {

    }


}

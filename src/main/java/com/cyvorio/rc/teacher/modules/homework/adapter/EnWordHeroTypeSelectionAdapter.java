/*
 * Builds the rows of an English homework-assignment list, choosing one of three layouts from each
 * item's showType: a word-selection row with a word grid and a nested type-group list, a speaking
 * row with a nested list, or a package row with a nested package list. The constructor fetches a
 * HomeworkService from the context and reads its English sections; initData must then supply the
 * host fragment, view type count and subject, and it enables every word of every item. Each row
 * finds its section by matching the section id to the item's parentId. Word, switch and checkbox
 * clicks write straight into the shared item beans and call the service. A unit header shows only
 * where parentId changes from the previous row.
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
import java.util.List;

/**
 * 新建作业-英语题型选择 adapter
 */

public class EnWordHeroTypeSelectionAdapter extends SingleTypeAdapter<OnlineEnCourseTree.EnCourse> {


    /**
     * Fetched once in the constructor and handed to the nested adapters, so word, switch, type and
     * package clicks all report to this one service.
     */
    public HomeworkService homeworkService;

    /**
     * Set only by initData, so it is zero before that call. ListView requires getItemViewType to
     * stay below this count, so it must exceed every showType in use, e.g. 5 when types 0, 1 and 4
     * occur.
     */
    private int viewTypeCount;
    /**
     * Passed to the package adapter and the package detail page, and logged with each package
     * click.
     */
    private String subject;
    /**
     * Read from the service once, in the constructor; findSectionInfo searches this list for every
     * row.
     */
    private List<OnlineSectionInfo.SectionInfo> sectionInfos;
    private Context context3;
    /**
     * Shows the word-card preview and package detail pages, so initData must run before any
     * preview or package click.
     */
    private BaseUIFragment hostFragment;

    /**
     * The suppression covers passing a custom service name string to getSystemService.
     */
    @SuppressLint("WrongConstant")
    public EnWordHeroTypeSelectionAdapter(Context context) {
        super(context);
        context3 = context;
        // The context must answer this name with a HomeworkService; any other object makes the
        // cast throw, and a null result makes the next line throw.
        homeworkService = (HomeworkService) context3.getSystemService("com.knownbox.wb.teacher_assign_task_service");
        sectionInfos = homeworkService.getEnSections();
    }

    /**
     * Call after the items are set: markAllSelected touches only the items present at this moment.
     */
    public void initData(BaseUIFragment fragment, int viewTypeCount, String subject) {
        this.viewTypeCount = viewTypeCount;
        this.subject = subject;
        this.hostFragment = fragment;
        //默认全选
        markAllSelected();
    }

    /**
     * Overwrites any earlier selection: every word is enabled and every item is marked allChecked.
     * learnSwitch is turned on only for the "词汇" tab and off for the rest. The loop reads each
     * item's words directly, so that list must be non-null here.
     */
    private void markAllSelected() {
        for (OnlineEnCourseTree.EnCourse question : getItems()) {
            for (OnlineCourseTree.Word word : question.words) {
                word.enabled = true;
            }
            question.allChecked = true;
            if (TextUtils.equals("词汇", question.tabName)) {
                question.learnSwitch = true;
            } else {
                question.learnSwitch = false;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).showType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // For any showType other than 0, 1 or 4 the switch leaves view as the passed convertView.
        final int viewType = getItemViewType(position);
        // 0: 单词选择, 1: 英语说, 4: 精品包
        switch (viewType) {
            case 0:
                view = getCommonView(position, view, parent);
                break;
            case 1:
                view = getEnglishSayView(position, view);
                break;
            case 4:

                view = getPackageView(position, view);
                break;
        }

        return view;
    }

    /**
     * 单词选择相关
     */
    private View getCommonView(final int position, View convertView, ViewGroup parent) {
        OnlineEnCourseTree.EnCourse data = getItem(position);
        // Must come before binding, because bindCommonView reads the holder from the tag that this
        // call sets.
        convertView = createCommonView(position, convertView);
        bindCommonView(position, (CommonViewHolder) convertView.getTag());
        bindUnitTitle(convertView, position);

        return convertView;
    }


    private View createCommonView(int position, View convertView) {
        CommonViewHolder holder;
        if (convertView == null) {
            holder = new CommonViewHolder();
            convertView = View.inflate(context3, R.layout.fragment_type_english_common, null);

            //预览 学习开关
            holder.previewIcon = (ImageView) convertView.findViewById(R.id.preview_word_card);
            holder.switchIcon = (ImageView) convertView.findViewById(R.id.switch_learn_word_card);
            holder.previewContainer = convertView.findViewById(R.id.preview_word_card_container);
            holder.switchContainer = convertView.findViewById(R.id.switch_btn_container);

            holder.title = (TextView) convertView.findViewById(R.id.area_title_text);
            holder.editBtn = convertView.findViewById(R.id.area_edit_btn);
            holder.dividerSwitch = convertView.findViewById(R.id.divider_switch);
            holder.dividerTitle = convertView.findViewById(R.id.divider_title);

            holder.wordsLayout = (MultiAutoBreakLayout) convertView.findViewById(R.id.area_words_layout);
            holder.wordsLayout.setInterval(25);
            //题型
            holder.typeTitle = (TextView) convertView.findViewById(R.id.type_title_text);
            holder.checksLayout = (ListView) convertView.findViewById(R.id.eng_checks_layout);

            convertView.setTag(holder);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }


        //均隐藏分割线，预览，切换按钮
        holder.previewContainer.setVisibility(View.GONE);
        holder.switchContainer.setVisibility(View.GONE);
        holder.dividerSwitch.setVisibility(View.GONE);
        holder.dividerTitle.setVisibility(View.GONE);

        // A new adapter is made on each bind so that a recycled row's type listeners never keep
        // the previous item's course and section.
        holder.adapter = new EnglishGroupAdapter(context3);
        holder.checksLayout.setAdapter(holder.adapter);

        return convertView;
    }

    private void bindCommonView(int position, final CommonViewHolder viewHolder) {
        final OnlineEnCourseTree.EnCourse course = getItem(position);
        // Null when no section id matches this item's parentId; the null is still passed to the
        // adapter and the service calls.
        final OnlineSectionInfo.SectionInfo sectionInfo = findSectionInfo(course);
        viewHolder.adapter.setCourseInfo(course, sectionInfo);

        if (course.typeCategoryName != null) {
            viewHolder.typeTitle.setText(course.typeCategoryName + "");
        }
        if (course.typeGroups != null && !course.typeGroups.isEmpty()) {
            viewHolder.checksLayout.setVisibility(View.VISIBLE);
            viewHolder.adapter.setItems(course.typeGroups);
            // Posted so the height helper runs on a later UI-thread pass, after setItems and the
            // current getView call have returned.
            viewHolder.checksLayout.post(new Runnable() {
                @Override
                public void run() {
                    ScreenSizeUtils.setListViewHeightBasedOnChildren(viewHolder.checksLayout);
                }
            });
        }
        if (course.categoryName != null) {
            viewHolder.title.setText(course.categoryName);
        }
        if (course.words != null) {
            fillWordLayout(viewHolder, course, sectionInfo);
        }

        // Row state is restored from the bean on every bind, so toggles survive scrolling and
        // recycling.
        viewHolder.editBtn.setSelected(course.allChecked);
        viewHolder.switchIcon.setSelected(course.learnSwitch);
        // Flips the icon, copies the new state into learnSwitch, then calls removeSection with
        // this course and its section.
        viewHolder.switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.switchIcon.setSelected(!viewHolder.switchIcon.isSelected());
                course.learnSwitch = viewHolder.switchIcon.isSelected();
                homeworkService.removeSection(course, sectionInfo);
            }
        });

        // Select-all toggle. For example, with two of five words enabled, allChecked is false and
        // the button unselected; a tap gives selected=false, so all five word views and beans
        // become enabled, removeSection is called, and allChecked becomes true.
        viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimUtils.pulseView(view);
                boolean selected = viewHolder.editBtn.isSelected();
                viewHolder.editBtn.setSelected(!selected);
                setWordsSelected(viewHolder.wordsLayout, course.words,
                        !selected);
                homeworkService.removeSection(course, sectionInfo);
                course.allChecked = !selected;
            }
        });

        viewHolder.previewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The preview opens only when at least one word is enabled; otherwise the user
                // gets a toast.
                if (anyWordSelected(course.words)) {
                    UmengUtils.onEvent("click_preview_wordcard");
                    BoxLogUtils.logEvent("1268");
                    //显示单词卡页
                    StringBuffer buffer = new StringBuffer();
                    int wordCount = course.words.size();
                    for (int i = 0; i < wordCount; i++) {
                        OnlineCourseTree.Word word = course.words.get(i);
                        if (word.enabled) {
                            if (buffer.length() > 0) {
                                buffer.append(",");
                            }
                            buffer.append(word.itemName);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("WORDS", buffer.toString());
                    EnWordCardFragment fragment = BaseUIFragment.newFragment(context3, EnWordCardFragment.class);
                    fragment.setArguments(bundle);
                    hostFragment.showFragment(fragment);
                } else {
                    ToastUtil.showToast(context3, "亲，您还没有选择单词哦~");
                }
            }
        });
    }

    /**
     * Rebuilds one TextView per word, in list order, on every bind; setWordsSelected relies on
     * child i matching words.get(i).
     */
    private void fillWordLayout(final CommonViewHolder viewHolder, final OnlineEnCourseTree.EnCourse course,
                                final OnlineSectionInfo.SectionInfo sectionInfo) {
        viewHolder.wordsLayout.removeAllViews();
        for (final OnlineCourseTree.Word word : course.words) {
            final TextView tvWord = createWordView(word, R.color.black);
            tvWord.setBackgroundResource(R.drawable.selector_btn_en_word);
            // The selected state drives the background selector; the text colour also separates
            // enabled words (color_00b1ff) from disabled ones (color_333333).
            tvWord.setSelected(word.enabled);
            if (!word.enabled) {
                tvWord.setTextColor(context3.getResources().getColor(R.color.color_333333));
            } else {
                tvWord.setTextColor(context3.getResources().getColor(R.color.color_00b1ff));
            }
            // Toggles the view, mirrors the state into word.enabled and calls removeSection. It
            // then recomputes allChecked so the select-all button follows: disabling one of three
            // words turns the button off, and re-enabling it turns the button back on.
            tvWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvWord.setSelected(!tvWord.isSelected());
                    boolean selected = tvWord.isSelected();
                    if (!selected) {
                        tvWord.setTextColor(context3.getResources()
                                .getColor(R.color.color_333333));
                    } else {
                        tvWord.setTextColor(context3.getResources()
                                .getColor(R.color.color_00b1ff));
                    }
                    word.enabled = selected;
                    homeworkService.removeSection(course, sectionInfo);
                    course.allChecked = allWordsSelected(course.words);
                    viewHolder.editBtn.setSelected(course.allChecked);
                }
            });
            viewHolder.wordsLayout.addView(tvWord);
        }
    }


    /**
     * Returns true for an empty list.
     */
    private boolean allWordsSelected(List<OnlineCourseTree.Word> words) {
        for (OnlineCourseTree.Word word : words) {
            if (!word.enabled) {
                return false;
            }
        }
        return true;
    }

    /**
     * Leaves the views and beans untouched unless there is exactly one child per word, so index i
     * always pairs a view with its own word. The caller still updates editBtn and allChecked
     * either way.
     */
    private void setWordsSelected(final MultiAutoBreakLayout wordsLayout, List<OnlineCourseTree.Word> words, boolean selected) {
        if (wordsLayout == null || words == null || wordsLayout.getChildCount() != words.size()) {
            return;
        }

        for (int i = 0; i < wordsLayout.getChildCount(); i++) {
            TextView tvWord = (TextView) wordsLayout.getChildAt(i);
            tvWord.setSelected(selected);
            words.get(i).enabled = selected;
            if (!selected) {
                tvWord.setTextColor(context3.getResources()
                        .getColor(R.color.color_333333));
            } else {
                tvWord.setTextColor(context3.getResources()
                        .getColor(R.color.color_00b1ff));
            }
        }
    }

    /**
     * Words in the "会写" group are bold and all others normal. Every word gets 14sp text and 3dp
     * padding above and below. The text is set only when itemName is non-null.
     */
    protected TextView createWordView(OnlineCourseTree.Word word, int wordColor) {
        TextView tv_word = new TextView(context3);
        tv_word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_word.setTextColor(context3.getResources().getColor(wordColor));
        tv_word.setPadding(0, UIUtils.dip2px(3), 0, UIUtils.dip2px(3));
        if ("会写".equals(word.group)) {
            tv_word.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            tv_word.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        if (word != null && word.itemName != null) {
            tv_word.setText(word.itemName);
        }
        return tv_word;
    }

    /**
     * Returns false for a null or empty list.
     */
    private boolean anyWordSelected(List<OnlineCourseTree.Word> words) {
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

    /**
     * Speaking row: each bind creates a new EnglishSayAdapter holding the service, this course and
     * its section. It gets items only when englishSays is non-null.
     */
    private View getEnglishSayView(int position, View convertView) {
        OnlineEnCourseTree.EnCourse data = getItem(position);

        EnglishViewHolder holder;
        if (convertView == null) {
            holder = new EnglishViewHolder();
            convertView = View.inflate(context3, R.layout.fragment_type_english_say_tree, null);
            holder.listView = (ListView) convertView.findViewById(R.id.english_say_list_view);
            convertView.setTag(holder);
        } else {
            holder = (EnglishViewHolder) convertView.getTag();
        }

        EnglishSayAdapter adapter = new EnglishSayAdapter(context3);
        adapter.setHomeworkInfo(homeworkService, data, findSectionInfo(data));
        holder.listView.setAdapter(adapter);

        if (data.englishSays != null) {
            adapter.setItems(data.englishSays);
            final EnglishViewHolder viewHolder = holder;
            holder.listView.post(new Runnable() {
                @Override
                public void run() {
                    ScreenSizeUtils.setListViewHeightBasedOnChildren(viewHolder.listView);
                }
            });
        }
        bindUnitTitle(convertView, position);

        return convertView;
    }


    private View getPackageView(int position, View convertView) {
        OnlineEnCourseTree.EnCourse data = getItem(position);

        PackageViewHolder holder;
        if (convertView == null) {
            holder = new PackageViewHolder();
            convertView = View.inflate(context3, R.layout.fragment_type_english_selection, null);
            holder.listView = (ListView) convertView.findViewById(R.id.lv_selection);
            convertView.setTag(holder);
        } else {
            holder = (PackageViewHolder) convertView.getTag();
        }

        //精品选择题目bean
        HashMap<String, OnlineCourseTree.Course.SelectionPackage> packageMap = data.packageMap;

        final SelectionPackageAdapter adapter = new SelectionPackageAdapter(context3);
        adapter.bind(homeworkService, data, subject);
        holder.listView.setAdapter(adapter);

        // The order follows HashMap key iteration, not the order of the keys. The click handler
        // indexes this same list, so click position i picks the package the adapter was given at
        // index i.
        List<OnlineCourseTree.Course.SelectionPackage> packageList = new ArrayList<>();
        for (String key : packageMap.keySet()) {
            packageList.add(packageMap.get(key));
        }
        adapter.setItems(packageList);
        final PackageViewHolder packageViewHolder = holder;
        holder.listView.post(new Runnable() {
            @Override
            public void run() {
                ScreenSizeUtils.setListViewHeightBasedOnChildren(packageViewHolder.listView);
            }
        });

        final List<OnlineCourseTree.Course.SelectionPackage> finalPackageList = packageList;
        // Logs the click with subject and packageName, then opens PackageInfoFragment. When that
        // page finishes, the row adapter is refreshed so any changes made there show up.
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UmengUtils.onEvent(UmengUtils.clickCard);
                HashMap<String, String> umengMaps = new HashMap<>();
                umengMaps.put("subject", subject);
                umengMaps.put("packageName", adapter.getItem(i).packageName);
                UmengUtils.logEvent("assign_homework_selected_package_click_card", umengMaps);
                PackageInfoFragment packageInfoFragment =
                        BaseUIFragment.newFragment(context3, PackageInfoFragment.class);
                packageInfoFragment.setSelectionPackage(finalPackageList.get(i));
                packageInfoFragment.subjectType = subject;
                packageInfoFragment.setOnFragmentFinishListener(new PackageInfoFragment.OnFragmentFinishListener() {
                    @Override
                    public void onFragmentFinish() {
                        adapter.notifyDataSetChanged();
                    }
                });
                hostFragment.showFragment(packageInfoFragment);
            }
        });
        bindUnitTitle(convertView, position);

        return convertView;
    }

    /**
     * Linear search for the first section whose id, as a string, equals parentId: sectionId 102
     * matches parentId "102". Returns null when nothing matches, including when parentId is null.
     */
    private OnlineSectionInfo.SectionInfo findSectionInfo(OnlineEnCourseTree.EnCourse course) {
        OnlineSectionInfo.SectionInfo sectionInfo = null;
        for (OnlineSectionInfo.SectionInfo info : sectionInfos) {
            if (TextUtils.equals(info.sectionId + "", course.parentId)) {
                sectionInfo = info;
                break;
            }
        }
        return sectionInfo;
    }

    /**
     * The header shows at position 0 and wherever parentId differs from the previous item:
     * parentIds A, A, B give shown, hidden, shown. For positions above zero, parentId must be
     * non-null.
     */
    private void bindUnitTitle(View convertView, int position) {
        TextView view = (TextView) convertView.findViewById(R.id.english_question_unit);
        OnlineEnCourseTree.EnCourse data = getItem(position);
        if (position > 0) {
            OnlineEnCourseTree.EnCourse item = getItem(position - 1);
            if (data.parentId.equals(item.parentId)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
        view.setText(data.unitTitle);
        Drawable drawable = context3.getResources()
                .getDrawable(R.drawable.ring_english_unit_blue_icon);
        // setCompoundDrawables draws the drawable at its own bounds, so the 5dp square must be set
        // first.
        drawable.setBounds(0, 0, UIUtils.dip2px(5), UIUtils.dip2px(5));
        view.setCompoundDrawables(drawable, null, null, null);
    }

    public static class EnglishViewHolder {
        public ListView listView;
    }

    public static class PackageViewHolder {
        public ListView listView;
    }

    public class CommonViewHolder {
        public MultiAutoBreakLayout wordsLayout;
        public TextView title;
        public View editBtn;
        //分割线
        public View dividerSwitch;
        public View dividerTitle;

        //单词卡预览
        public ImageView previewIcon;
        public View previewContainer;
        //单词卡开关
        public View switchContainer;
        public ImageView switchIcon;

        public TextView typeTitle;
        public ListView checksLayout;

        /**
         * Replaced on every bind by createCommonView.
         */
        public EnglishGroupAdapter adapter;
    }

    public interface OnEditBtnClickListener {
    }

    /**
     * One row per type group. Each row is inflated anew, with no recycling, and holds one 70×90dp
     * CheckTypeView per type, with a 10dp left margin. The divider is hidden on the last row.
     */
    class EnglishGroupAdapter extends SingleTypeAdapter<OnlineCourseTree.TypeGroup> {

        /**
         * Set by setCourseInfo; bindCommonView calls it before setItems, so it is in place before
         * any type view is built.
         */
        private OnlineCourseTree.Course course;
        public OnlineSectionInfo.SectionInfo sectionInfo;

        public EnglishGroupAdapter(Context context) {
            super(context);
        }

        public void setCourseInfo(OnlineEnCourseTree.EnCourse course, OnlineSectionInfo.SectionInfo sectionInfo) {
            this.course = course;
            this.sectionInfo = sectionInfo;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            OnlineCourseTree.TypeGroup typeGroup = getItem(position);
            View rootView = View.inflate(context, R.layout.layout_adapter_type_english, null);

            TextView tvGroupName = (TextView) rootView.findViewById(R.id.group_name_text);
            ViewGroup groupContainer = (ViewGroup) rootView.findViewById(R.id.group_container_layout);
            View dividerLine = rootView.findViewById(R.id.group_divider_line);

            if (typeGroup.groupName != null) {
                tvGroupName.setText(typeGroup.groupName);
            }

            if (typeGroup.types != null) {
                for (OnlineCourseTree.Type type : typeGroup.types) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dip2px(70), UIUtils.dip2px(90));
                    layoutParams.leftMargin = UIUtils.dip2px(10);

                    CheckTypeView view = new CheckTypeView(context);
                    view.setType(type);
                    // Any selection change calls addCourseBySection with this row's course and
                    // section. It then logs the type's itemName and the new state as "1" or "0".
                    view.setOnSelectListener(new CheckTypeView.OnSelectedChangeListener() {
                        @Override
                        public void onSelectedChanged(CheckTypeView checkTypeView, boolean selected) {
                            homeworkService.addCourseBySection(course, sectionInfo);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("type", String.valueOf(30));
                            map.put("chooseType", checkTypeView.type.itemName);
                            map.put("isSelected", selected ? "1" : "0");
                            BoxLogUtils.logEventWithParams("8215", map, false);
                        }
                    });
                    groupContainer.addView(view, layoutParams);
                }
            }

            int visibility = position == getItems().size() - 1 ? View.GONE : View.VISIBLE;
            dividerLine.setVisibility(visibility);
            return rootView;
        }
    }
}

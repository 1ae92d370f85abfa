/*
 * Shows the course's sections as an expandable list, with section names as groups and question
 * packages as children, and expands every group on creation. Each child row is bound to the
 * package held in homeworkService's free-package map when one shares its id, and to the section's
 * own package otherwise. The select button and the detail fragment both change that same object.
 * The course's showType decides whether a row shows a paragraph, a knowledge text or a joined type
 * list, and whether the word area appears. The select button toggles the package and passes it to
 * homeworkService, and tapping the row opens a detail fragment that refreshes the group when it
 * finishes.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.homework.assignew.PackageInfoFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.BaseAssignPackageFragment;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.fgelv.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TypeChiPackageFragment extends BaseAssignPackageFragment {

    /**
     * Set in onViewCreatedImpl from course.sectionInfos and read on every row bind; it stays null
     * when course is null.
     */
    private List<OnlineCourseTree.Course.ChiSectionInfo> sections;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // With no course the fragment returns before anything is shown, not even the empty view.
        if (course == null) {
            return;
        }
        // Rows are indexed straight into this list in getChildView, so group and child positions
        // must match the order passed to selectionAdapter below.
        sections = course.sectionInfos;
        if (sections == null || sections.size() == 0) {
            // Neither the adapter nor the list is set up here, so the empty view is all that
            // appears.
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            return;
        }
        List<String> groupInfo = new ArrayList<>();
        List<List<OnlineCourseTree.Course.SelectionPackage>> childInfo = new ArrayList<>();
        // Group i gets section i's name and child list i is the same packageList object, so
        // createChildView can index sections with the adapter's positions.
        for (int i = 0; i < sections.size(); i++) {
            groupInfo.add(sections.get(i).sectionName);
            childInfo.add(sections.get(i).packageList);
        }

        selectionAdapter.updateData(groupInfo, childInfo);
        // The wrapper is built only after updateData has filled selectionAdapter, so its group
        // count matches the number of sections.
        wrapperAdapter = new WrapperExpandableListAdapter(selectionAdapter);
        listView.setAdapter(wrapperAdapter);
        for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public View createChildView(final int groupPosition, int childPosition, boolean isLastChild,
                             View childView, ViewGroup parent) {
        final Holder holder;
        if (childView == null) {
            holder = new Holder();
            childView = View.inflate(getContext(), R.layout.layout_select_chinese_package_item, null);

            holder.areaTitleText = (TextView) childView.findViewById(R.id.area_title_text);
            holder.areaWordsLayout = (MultiAutoBreakLayout) childView.findViewById(R.id.area_words_layout);
            holder.areaWordsLayout.setInterval(UIUtils.dip2px(7.0F));
            holder.typeTitleText = (TextView) childView.findViewById(R.id.type_title_text);
            holder.typeListText = (TextView) childView.findViewById(R.id.rv_type);
            holder.packageInfoText = (TextView) childView.findViewById(R.id.tv_package_name_and_num);
            holder.selectButton = (TextView) childView.findViewById(R.id.tv_btn_select);
            holder.contentLayout = childView.findViewById(R.id.rl_content);
            holder.emptyLayout = childView.findViewById(R.id.rl_empty);
            holder.typeText = (TextView) childView.findViewById(R.id.tv_type);

            // Subject "10" hides the word area only when the row view is first inflated; the
            // per-bind visibility code further down sets these views again for rows whose package
            // has an id.
            if (TextUtils.equals(subjectType, "10")) {
                holder.areaTitleText.setVisibility(View.GONE);
                holder.areaWordsLayout.setVisibility(View.GONE);
            }

            childView.setTag(holder);
        } else {
            holder = (Holder) childView.getTag();
        }

        // Looked up on every bind, so a package already placed in the service map shows that
        // copy's counts and selection lists instead of the section's own entry.
        final OnlineCourseTree.Course.SelectionPackage selectionPackage = sections.get(groupPosition).packageList.get(childPosition);
        HashMap<String, OnlineCourseTree.Course.SelectionPackage> map = homeworkService.getFreePackageMap();
        final OnlineCourseTree.Course.SelectionPackage pkg = map.containsKey(selectionPackage.packageId) ?
                map.get(selectionPackage.packageId) : selectionPackage;

        // A package without an id is drawn as the empty layout, gets no select listener, and is
        // ignored by the row click below.
        if (TextUtils.isEmpty(pkg.packageId)) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.emptyLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            // Types 2, 3 and 5 share one title and type 4 gets another; type 1 and any unlisted
            // type leave the title text unchanged.
            switch (course.showType) {
                case 2: {
                    holder.areaTitleText.setText("包含生字");
                }
                break;
                case 3: {
                    holder.areaTitleText.setText("包含生字");
                }
                break;
                case 4: {
                    holder.areaTitleText.setText("包含词汇");
                }
                break;
                case 5: {
                    holder.areaTitleText.setText("包含生字");
                }
                break;
                default:
                case 1: {
                }
                break;
            }

            // With packageName "AB", questionNum 12 and rightCount 5, the label is "AB\n共 12 题，已选
            // 5 题" (16 chars); with rightCount 0 it is "AB\n共 12 题" (9 chars).
            String packageLabel = (pkg.rightCount > 0
                    ? pkg.packageName + "\n" + "共 " + pkg.questionNum + " 题，" + "已选 " + pkg.rightCount
                    : pkg.packageName + "\n" + "共 " + pkg.questionNum) + " 题";
            SpannableString spannableString = new SpannableString(packageLabel);

            int packageNameColor = getResources().getColor(R.color.color_333333);
            // The name gets dark colour, 17dp and bold; the rest from the newline on gets grey at
            // 13dp.
            spannableString.setSpan(new ForegroundColorSpan(packageNameColor), 0, pkg.packageName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(17, true), 0, pkg.packageName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, pkg.packageName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int otherNumColor = getResources().getColor(R.color.color_9298a1);
            spannableString.setSpan(new ForegroundColorSpan(otherNumColor), pkg.packageName.length(), spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(13, true), pkg.packageName.length(), spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The offset of 3 skips the newline, the count prefix character and its space. In the
            // "AB" example it bolds chars 5 to 7, which are exactly "12".
            spannableString.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    pkg.packageName.length() + 3,
                    pkg.packageName.length() + 3 + String.valueOf(pkg.questionNum).length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // The range starts 2 + digit count before the end and stops 1 before it. In the
            // 16-char example that is 13 to 15, covering "5" and the space after it but not the
            // final character.
            if (pkg.rightCount > 0) {
                int selectedColor = getResources().getColor(R.color.default_blue);
                spannableString.setSpan(new ForegroundColorSpan(selectedColor),
                        spannableString.length() - 2 - String.valueOf(pkg.rightCount).length(),
                        spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                        spannableString.length() - 2 - String.valueOf(pkg.rightCount).length(),
                        spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.packageInfoText.setText(spannableString);

            // Type 6 shows the package paragraph in place of the type list.
            if (course.showType == 6) {
                //语段类型
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeListText.setVisibility(View.GONE);
                holder.typeText.setText(pkg.paragraph);
            } else {
                holder.typeText.setVisibility(View.GONE);
                holder.typeListText.setVisibility(View.VISIBLE);

                StringBuffer typeInfoString = new StringBuffer();
                List<OnlineCourseTree.Type> types = null;
                // Types 1 and 1000 show the knowledge text as it is; every other type joins item
                // names with " | ", for example "A | B".
                if (course.showType == 1 || course.showType == 1000) {
                    typeInfoString.append(pkg.knowledgeText);
                } else {
                    // ignoredTypes wins whenever it has entries; the select click fills it from
                    // ranges, so a selected package keeps showing its chosen types.
                    if (pkg.ignoredTypes.size() == 0) {
                        types = pkg.ranges;
                    } else {
                        types = pkg.ignoredTypes;
                    }
                    for (int i = 0; i < types.size(); i++) {
                        if (i != 0) {
                            typeInfoString.append(" | ");
                        }
                        typeInfoString.append(types.get(i).itemName);
                    }
                }
                holder.typeListText.setText(typeInfoString.toString());
            }

            //词汇类型
            if (course.showType == 1 || course.showType == 6 || course.showType == 1000) {
                // Types 1, 6 and 1000 have no word area, so both the title and the word layout are
                // hidden; all other types refill the layout on each bind.
                holder.areaWordsLayout.setVisibility(View.GONE);
                holder.areaTitleText.setVisibility(View.GONE);
            } else {
                holder.areaWordsLayout.setVisibility(View.VISIBLE);
                holder.areaTitleText.setVisibility(View.VISIBLE);
                List<OnlineCourseTree.Word> words = null;
                // As with types, ignoredWords is preferred when non-empty and falls back to the
                // full word list.
                if (pkg.ignoredWords.size() == 0) {
                    words = pkg.words;
                } else {
                    words = pkg.ignoredWords;
                }
                fillWordLayout(words, holder);
            }

            // Text, colour, background and selected state all follow rightCount > 0, so a recycled
            // view is fully reset for the current package.
            holder.selectButton.setText(pkg.rightCount > 0 ? "移除" : "选入");
            holder.selectButton.setTextColor(pkg.rightCount > 0 ? getResources().getColor(R.color.blue_default) :
                    getResources().getColor(R.color.white));
            holder.selectButton.setBackgroundResource(pkg.rightCount > 0 ? R.drawable.bg_select_button_grey_radius_50 :
                    R.drawable.selector_btn_blue_radius_50);
            holder.selectButton.setSelected(pkg.rightCount > 0);
            // A new listener is attached on each bind, so it captures this row's pkg and
            // groupPosition and replaces the one left by a recycled view.
            holder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing clears knowledgeNames and zeroes the count but leaves ignoredWords
                    // and ignoredTypes as they were.
                    if (pkg.rightCount > 0) {
                        pkg.knowledgeNames.clear();
                        pkg.rightCount = 0;
                    } else {
                        // Selecting starts the count at packQuestionNum, so a fresh selection
                        // counts the package's full question set.
                        if (pkg.rightCount == 0) {
                            pkg.rightCount = pkg.packQuestionNum;
                        }

                        // Each list is filled from its full source only when empty, so earlier
                        // custom choices made in the detail fragment are kept.
                        if (pkg.knowledgeNames.size() == 0) {
                            pkg.knowledgeNames.addAll(pkg.questionIdList);
                        }

                        if (pkg.ignoredWords.size() == 0) {
                            pkg.ignoredWords.addAll(pkg.words);
                        }

                        if (pkg.ignoredTypes.size() == 0) {
                            pkg.ignoredTypes.addAll(pkg.ranges);
                        }
                    }

                    // The group is redrawn first, then the package is handed to homeworkService;
                    // the same call is made for selecting and for removing.
                    selectionAdapter.notifyGroupChanged(groupPosition);
                    if (course.showType == 1 || course.showType == 1000) {
                        homeworkService.addSelectionPackage(pkg);
                    } else {
                        homeworkService.addSelectionPackage(pkg);
                    }

                }
            });
        }

        // Set on every row, including empty ones, which is why the click re-checks the package id.
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(pkg.packageId)) {
                    return;
                }

                TypeChBasicInfoFragment fragment =
                        newFragment(getActivity(), TypeChBasicInfoFragment.class);
                // The detail fragment gets the resolved pkg, so its edits land on the same object
                // this row binds from.
                fragment.selectionPackage = pkg;
                fragment.subjectType = subjectType;
                fragment.course = course;
                fragment.allowSelectAll = allowSelectAll;

                // Redrawing the group on finish shows any count or selection changes made in the
                // detail fragment.
                fragment.setOnFinishListener(new PackageInfoFragment.OnFragmentFinishListener() {
                    @Override
                    public void onFragmentFinish() {
                        selectionAdapter.notifyGroupChanged(groupPosition);
                    }
                });

                showFragment(fragment);
            }
        });

        return childView;
    }

    private void fillWordLayout(List<OnlineCourseTree.Word> words, Holder holder) {
        // Old word views are removed first because the layout belongs to a recycled row.
        holder.areaWordsLayout.removeAllViews();
        holder.areaWordsLayout.setDivider(getContext().getResources().getColor(R.color.gray_c1c1c1), 1);
        for (OnlineCourseTree.Word word : words) {
            if (!word.enabled) {
                continue;
            }
            TextView tvWord = createWordView(word, R.color.color_9298a1);
            holder.areaWordsLayout.addView(tvWord);
        }
        // If no word was added, because the list was empty or every word disabled, one grey prompt
        // word is added so the area never shows blank.
        if (holder.areaWordsLayout.getChildCount() == 0) {
            OnlineCourseTree.Word tmpWord = new OnlineCourseTree.Word();
            tmpWord.itemName = "请选择知识点";
            TextView tvTip = createWordView(tmpWord, R.color.gray);
            holder.areaWordsLayout.addView(tvTip);
        }
    }

    private TextView createWordView(OnlineCourseTree.Word word, int colorResId) {
        TextView tvWord = new TextView(getContext());
        tvWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvWord.setTextColor(getContext().getResources().getColor(colorResId));
        tvWord.setPadding(0, UIUtils.dip2px(3.0F), 0, UIUtils.dip2px(3.0F));
        // Levels "0" and "1" are drawn bold; any other level, including null, is drawn normal.
        if ("0".equals(word.level) || "1".equals(word.level)) {
            tvWord.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            tvWord.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        // A null item name leaves the TextView with its default empty text.
        if (word.itemName != null) {
            tvWord.setText(word.itemName);
        }
        return tvWord;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregisters countChangedListener so homeworkService no longer calls back into this
        // destroyed fragment.
        homeworkService.removeOnCountChangedListener(countChangedListener);
    }


    /**
     * Caches the row's child views on the view's tag so recycled rows skip the findViewById calls.
     */
    class Holder {
        TextView areaTitleText;
        MultiAutoBreakLayout areaWordsLayout;
        TextView typeTitleText;
        TextView typeListText;
        TextView packageInfoText;
        TextView typeText;
        TextView selectButton;
        View contentLayout, emptyLayout;
    }

    private GuideBuilder.OnVisibleChangeListener visibleChangeListener = new GuideBuilder.OnVisibleChangeListener() {
        @Override
        public void onShown(String s) {
        }

        @Override
        public void onDismiss(String s) {
            switch (s) {
                case "guide_dismiss":
                    // The stored key joins the prefix with the current user id, so the flag is
                    // kept per user.
                    AppPreferences.setValue("sp_first_show_guide" + Utils.getCurrentUserId(), false);
                    break;
                default:
                    break;
            }
        }
    };
}

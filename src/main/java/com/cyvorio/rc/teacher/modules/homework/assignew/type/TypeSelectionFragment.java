/*
 * Shows a course's selection packages as cards, where a button takes a whole package into or out
 * of the homework and a tap on the card opens its detail page. Cards follow the iteration order of
 * course.packageMap, and each card's text, colours and button state switch on whether rightCount
 * is above zero. A count listener registered with the homework service refreshes the cards
 * whenever the service reports a change, and onDestroyImpl removes it. course and sourceType must
 * be set before the view is built, and the activity must provide the homework service.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.homework.assignew.PackageInfoFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.CommonSection;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class TypeSelectionFragment extends BaseUIFragment<UIFragmentHelper> {
    public String sourceType;
    public OnlineCourseTree.Course course;
    public CommonSection commonSection;
    private ListView listView;
    private SelectionPackageAdapter adapter;
    private HomeworkService homeworkService;
    /**
     * The listener is kept in a field so that the same instance can be removed later.
     */
    private HomeworkService.OnCountChangedListener countListener;
    private String subjectType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The service is looked up in onCreateImpl, before any view exists, so the listener
        // registration in onViewCreatedImpl can use it.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");

        // Arguments are optional. Without them subjectType stays null, and null is what the
        // analytics maps record under "subject".
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_type_selection, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // If the view is created again while this instance lives, the old listener is removed
        // first so that the service never holds two refreshers for this fragment.
        if (countListener != null) {
            homeworkService.removeOnCountChangedListener(countListener);
        }
        countListener = new HomeworkService.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                adapter.notifyDataSetChanged();
            }
        };
        homeworkService.addOnCountChangedListener(countListener);
        listView = (ListView) view.findViewById(R.id.lv_selection);
        // course.packageMap must be non-null. Because it is a HashMap, the card order follows the
        // map's internal order, not insertion or key order.
        final HashMap<String, OnlineCourseTree.Course.SelectionPackage> packageMap = course.packageMap;
        final ArrayList<OnlineCourseTree.Course.SelectionPackage> packages = new ArrayList<>();
        for (String key : packageMap.keySet()) {
            packages.add(packageMap.get(key));
        }
        adapter = new SelectionPackageAdapter(getContext());
        listView.setAdapter(adapter);
        adapter.setItems(packages);
        // A card tap logs two analytics events and then opens PackageInfoFragment for the package
        // at the tapped position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                UmengUtils.onEvent(UmengUtils.clickCard);
                HashMap<String, String> map = new HashMap<>();
                map.put("subject", subjectType);
                map.put("packageName", adapter.getItem(position).packageName);
                UmengUtils.logEvent("assign_homework_selected_package_click_card", map);

                PackageInfoFragment packageInfoFragment = newFragment(getActivity(), PackageInfoFragment.class);
                packageInfoFragment.setSelectionPackage(packages.get(position));
                packageInfoFragment.subjectType = subjectType;
                // Returning from the detail page redraws the cards, so choices made there show up
                // in the counts and buttons.
                packageInfoFragment.setOnFragmentFinishListener(new PackageInfoFragment.OnFragmentFinishListener() {
                    @Override
                    public void onFragmentFinish() {
                        adapter.notifyDataSetChanged();
                    }
                });
                showFragment(packageInfoFragment);

            }
        });
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Unregisters the listener added in onViewCreatedImpl so the service stops calling into
        // this destroyed fragment.
        homeworkService.removeOnCountChangedListener(countListener);
    }

    public class SelectionPackageAdapter extends SingleTypeAdapter<OnlineCourseTree.Course.SelectionPackage> {
        public SelectionPackageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(getContext(), R.layout.layout_selection_item, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.packageNameText = (TextView) convertView.findViewById(R.id.tv_package_name_and_num);
                holder.selectButton = (TextView) convertView.findViewById(R.id.tv_btn_select);
                holder.questionRangeText = (TextView) convertView.findViewById(R.id.tv_question_range);
                holder.topContent = (RelativeLayout) convertView.findViewById(R.id.rl_top_content);
                holder.titleLayout = convertView.findViewById(R.id.ll_title);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            OnlineCourseTree.Course.SelectionPackage selectionPackage = getItem(position);

            // A section header is shown only when sourceType is "source_chi_package" and the
            // package's first flag is set. Every other row hides the header, which also clears it
            // on recycled rows.
            if (TextUtils.equals(sourceType, "source_chi_package") && selectionPackage.first) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.titleText.setText(selectionPackage.sectionName);
            } else {
                holder.titleLayout.setVisibility(View.GONE);
            }

            holder.iconView.setImageResource(R.drawable.icon_selection_package);
            // For example, packageName "A", questionNum 20 and rightCount 5 give "A\n共 20 题，已选 5
            // 题". With rightCount 0 the text stops after "共 20 题".
            String packageNameNum = selectionPackage.rightCount > 0 ? selectionPackage.packageName + "\n共 " + selectionPackage.questionNum + " 题，已选 " + selectionPackage.rightCount + " 题" : selectionPackage.packageName + "\n共 " + selectionPackage.questionNum + " 题";
            SpannableString spannableString = new SpannableString(packageNameNum);
            int titleColor = getResources().getColor(R.color.color_333333);
            // The name, from 0 to packageName.length(), gets the dark colour, 17 dp (the true flag
            // means density-independent units) and bold. Everything after it gets the grey colour
            // at 13 dp.
            spannableString.setSpan(new ForegroundColorSpan(titleColor), 0, selectionPackage.packageName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(17, true), 0, selectionPackage.packageName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, selectionPackage.packageName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int textColor = getResources().getColor(R.color.color_9298a1);
            spannableString.setSpan(new ForegroundColorSpan(textColor), selectionPackage.packageName.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(13, true), selectionPackage.packageName.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The question count starts three characters after the name, past "\n", "共" and a
            // space. For name "A" this bolds indices 4 to 6, which is "20".
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), selectionPackage.packageName.length() + 3, selectionPackage.packageName.length() + 3 + String.valueOf(selectionPackage.questionNum).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if (selectionPackage.rightCount > 0) {
                int blueColor = getResources().getColor(R.color.default_blue);
                // The range ends one character before the final "题" and starts at the selected
                // count's digits. For "…已选 5 题" of length L it covers L-3 to L-1, which is the "5"
                // and the space after it.
                spannableString.setSpan(new ForegroundColorSpan(blueColor), spannableString.length() - 2 - String.valueOf(selectionPackage.rightCount).length(), spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), spannableString.length() - 2 - String.valueOf(selectionPackage.rightCount).length(), spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.packageNameText.setText(spannableString);

            String mStr = "出题范围：" + "\n" + selectionPackage.knowledgeText;
            SpannableString questionRangeSpannable = new SpannableString(mStr);
            // The bold span covers the first five characters, exactly the "出题范围：" label. The
            // knowledge text on the next line stays plain.
            questionRangeSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.questionRangeText.setText(questionRangeSpannable);

            // The button's text, colour, background and selected state all follow the same
            // rightCount > 0 test, so a selected package shows "移除" and an unselected one shows
            // "选入".
            holder.selectButton.setText(selectionPackage.rightCount > 0 ? "移除" : "选入");
            holder.selectButton.setTextColor(selectionPackage.rightCount > 0 ? getResources().getColor(R.color.blue_default) : getResources().getColor(R.color.white));
            holder.selectButton.setBackgroundResource(selectionPackage.rightCount > 0 ? R.drawable.bg_select_button_grey_radius_50 : R.drawable.selector_btn_blue_radius_50);
            holder.selectButton.setSelected(selectionPackage.rightCount > 0);
            holder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengUtils.onEvent(UmengUtils.clickOptIn);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subject", subjectType);
                    map.put("packageName", selectionPackage.packageName);
                    UmengUtils.logEvent("assign_homework_selected_package_click_opt_in", map);
                    // The click toggles on the current rightCount. Removing resets both counts and
                    // clears both id lists. Adding sets rightCount to questionNum and copies
                    // questionIdList into knowledgeNames and questionIds.
                    if (selectionPackage.rightCount > 0) {
                        selectionPackage.knowledgeNames.clear();
                        selectionPackage.rightCount = 0;
                        // 题包详情里选的题 (questionIds, selectedCount) 一并移除
                        selectionPackage.selectedCount = 0;
                        selectionPackage.questionIds.clear();
                    } else {
                        selectionPackage.rightCount = selectionPackage.questionNum;
                        selectionPackage.knowledgeNames.addAll(selectionPackage.questionIdList);
                        // 作业服务按 selectedCount 计数, 按 questionIds 提交
                        selectionPackage.selectedCount = selectionPackage.rightCount;
                        selectionPackage.questionIds.addAll(selectionPackage.questionIdList);
                    }
                    // The list is redrawn right away. In both branches, the package's updated
                    // fields are then passed to clearSelectionPackage.
                    notifyDataSetChanged();

                    homeworkService.clearSelectionPackage(selectionPackage);
                }
            });

            return convertView;
        }

        class Holder {
            ImageView iconView;
            TextView packageNameText;
            TextView selectButton;
            TextView questionRangeText;
            RelativeLayout topContent;
            View titleLayout;
            TextView titleText;
        }
    }

    /**
     * Needs at least one laid-out row, because the first visible child is read without a check and
     * its tag is cast to the holder.
     */
    public View getFirstItemView() {
        View itemView = listView.getChildAt(0);
        SelectionPackageAdapter.Holder holder = (SelectionPackageAdapter.Holder) itemView.getTag();
        return holder.topContent;
    }

    /**
     * Returns null when fewer than two rows are laid out. Otherwise it returns the top content
     * area of the second visible row.
     */
    public View getSecondItemView() {
        if (listView.getChildCount() <= 1) {
            return null;
        } else {
            View itemView = listView.getChildAt(1);
            SelectionPackageAdapter.Holder holder = (SelectionPackageAdapter.Holder) itemView.getTag();
            return holder.topContent;
        }
    }

    /**
     * When the guide tagged "guide_dismiss" is dismissed, the per-user flag (key plus current user
     * id) is stored as false.
     */
    private GuideBuilder.OnVisibleChangeListener guideListener = new GuideBuilder.OnVisibleChangeListener() {
        @Override
        public void onShown(String eventName) {

        }

        @Override
        public void onDismiss(String eventName) {
            switch (eventName) {
                case "guide_dismiss":
                    AppPreferences.setValue("sp_first_show_guide" + Utils.getCurrentUserId(), false);
                    break;
            }
        }
    };
}

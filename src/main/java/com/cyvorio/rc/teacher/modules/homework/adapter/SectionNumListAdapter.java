/*
 * Shows sections as expandable groups and, as children, the question-type names in each section's
 * questionTypes list, with plus and minus buttons that change that section's per-type counts
 * (ksCount, jcCount, fbCount, kxCount, pdCount). The buttons call increaseCount or reduceCount,
 * which edit the SectionInfo in place, redraw the list and pass the section to
 * HomeworkService.updateSectionBasket. Additions are limited by the section's question bank and by
 * a total across the service's selected sections, checked against a maximum stored in preferences.
 * When the service is not loading, a confirmation dialog comes first, and confirming calls
 * setEditable(false) before the count changes.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo.SectionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.List;

public class SectionNumListAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the list given to setSectionList; the +/- buttons change these SectionInfo objects
     * directly. Apart from getGroupCount and getGroup, the methods read it without a null check,
     * so they need a list to have been set.
     */
    private List<SectionInfo> sectionList;
    private Context context;
    /**
     * Optional; told when an addition hits the end of a section's question bank.
     */
    private NumLimitListener numLimitListener;
    /**
     * Looked up through getSystemService under a custom name, so the Context passed in must return
     * a HomeworkService for that name or the cast in the constructor fails.
     */
    private HomeworkService homeworkService;
    /**
     * Read once, per current user id, when the adapter is built; it only decides whether the 分步解题
     * row shows its new flag.
     */
    private final boolean fbHomeworkAssigned;

    public SectionNumListAdapter(Context context) {

        homeworkService = (HomeworkService) context.getSystemService(
                                  "com.knownbox.wb.teacher_assign_task_service");

        this.context = context;

        PreferencesController.getDefaultInstance();
        fbHomeworkAssigned = PreferencesController.getBoolean(
                "assigned_fb_homework" + Utils.getCurrentUserId(), false);
    }

    /**
     * Keeps the given list reference and redraws at once.
     */
    public void setSectionList(List<SectionInfo> sectionList) {
        this.sectionList = sectionList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        if (sectionList == null) {
            return 0;
        }
        return sectionList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section whose questionTypes is null has no children.
        List<String> questionTypeList = sectionList.get(groupPosition).questionTypes;
        if (questionTypeList != null) {
            return questionTypeList.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (sectionList == null) {
            return null;
        }
        return sectionList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<String> questionTypeList = sectionList.get(groupPosition).questionTypes;
        if (questionTypeList != null) {
            return questionTypeList.get(childPosition);
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final VolumeHolder volumeHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_math_section_item, null);
            volumeHolder = new VolumeHolder();
            volumeHolder.sectionName = (TextView) convertView.findViewById(R.id.tv_section_name);
            volumeHolder.selectedNum = (TextView) convertView.findViewById(R.id.tv_selected_num);
            volumeHolder.divider = convertView.findViewById(R.id.divider);
            volumeHolder.selectState = (ImageView) convertView.findViewById(R.id.select_state);
            convertView.setTag(volumeHolder);
        } else {
            volumeHolder = (VolumeHolder) convertView.getTag();
        }
        SectionInfo info = sectionList.get(groupPosition);
        volumeHolder.sectionName.setText(info.sectionName);
        // The header total is the sum of all five type counts. A new count field must be added
        // to SectionInfo.getSelectedCount and to the child switch.
        int totalCount = info.getSelectedCount();
        // INVISIBLE, not GONE, keeps the header layout the same when nothing is selected; a total
        // of 12 shows 已选12道.
        volumeHolder.selectedNum.setVisibility(totalCount > 0 ? View.VISIBLE : View.INVISIBLE);
        volumeHolder.selectedNum.setText("已选" + totalCount + "道");
        if (isExpanded) {
            volumeHolder.selectState.setBackgroundResource(R.drawable.up);
        } else {
            volumeHolder.selectState.setBackgroundResource(R.drawable.down);
        }
        // The first group hides its divider so no line appears above the top row.
        if (groupPosition == 0) {
            volumeHolder.divider.setVisibility(View.INVISIBLE);
        } else {
            volumeHolder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final TypeHolder typeHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_math_type_item, null);
            typeHolder = new TypeHolder();
            typeHolder.title = (TextView) convertView.findViewById(R.id.tv_type);
            typeHolder.removeIcon = convertView.findViewById(R.id.remove_question_icon);
            typeHolder.addIcon = convertView.findViewById(R.id.add_question_icon);
            typeHolder.countText = (TextView) convertView.findViewById(R.id.question_count_text);
            typeHolder.divider = convertView.findViewById(R.id.divider);
            typeHolder.newFlag = convertView.findViewById(R.id.iv_new_flag);
            convertView.setTag(typeHolder);
        } else {
            typeHolder = (TypeHolder) convertView.getTag();
        }
        // Keeps the minus icon in step with the count text: shown while the text is non-empty,
        // hidden when it is empty.
        typeHolder.countText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(typeHolder.countText.getText().toString())) {
                    typeHolder.removeIcon.setVisibility(View.VISIBLE);
                } else {
                    typeHolder.removeIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Maps the type name to its count field; a name outside the five known types shows the
        // name itself with a count of 0.
        String typeTitle = null;
        int questionCount = 0;
        SectionInfo info = sectionList.get(groupPosition);
        String groupName = info.questionTypes.get(childPosition);
        switch (groupName) {
            case "口算练习":
                typeTitle = "口算练习";
                questionCount = info.ksCount;
                typeHolder.newFlag.setVisibility(View.INVISIBLE);
                break;
            case "基础训练":
                typeTitle = "基础训练";
                questionCount = info.jcCount;
                typeHolder.newFlag.setVisibility(View.INVISIBLE);
                break;
            case "分步解题":
                typeTitle = "分步解题";
                questionCount = info.fbCount;
                // The new flag stays on the 分步解题 row until the per-user preference says homework
                // of this type has been assigned.
                typeHolder.newFlag.setVisibility(fbHomeworkAssigned ? View.INVISIBLE : View.VISIBLE);
                break;
            case "选择题":
                typeTitle = "选择题";
                questionCount = info.kxCount;
                typeHolder.newFlag.setVisibility(View.INVISIBLE);
                break;
            case "判断题":
                typeTitle = "判断题";
                questionCount = info.pdCount;
                typeHolder.newFlag.setVisibility(View.INVISIBLE);
                break;
            default:
                typeTitle = groupName;
                typeHolder.newFlag.setVisibility(View.INVISIBLE);
                break;
        }
        typeHolder.title.setText(typeTitle);
        // A zero count shows empty text rather than "0", which, together with the check below,
        // hides the minus icon.
        typeHolder.countText.setText(questionCount > 0 ? "" + questionCount : "");
        if (questionCount > 0) {
            typeHolder.removeIcon.setVisibility(View.VISIBLE);
        } else {
            typeHolder.removeIcon.setVisibility(View.GONE);
        }

        // The title and info are captured by the click handlers, so a click always edits the
        // section and type this row was last bound to.
        final String typeTitleTemp = typeTitle;
        // When the service reports loading, the count changes at once; otherwise a dialog asks
        // first, result 0 logs, calls setEditable(false) and adds, result 1 only logs, and the
        // dialog is dismissed in both cases.
        typeHolder.addIcon.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                if(homeworkService.isLoading()){
                    increaseCount(typeTitleTemp, info);
                }else{
                    DialogUtils.showMessageDialog(context,
                            context.getString(R.string.dialog_adaption_change_question_num_title),
                            context.getString(R.string.dialog_btn_confirm),
                            context.getString(R.string.dialog_btn_cancle),
                            context.getString(R.string.dialog_adaption_change_question_num),
                            new DialogUtils.OnDialogListener() {
                                @Override
                                public void onDialogResult(FrameDialog dialog, int result) {
                                    switch (result) {
                                        case 0:
                                            BoxLogUtils.logEvent("790");
                                            homeworkService.setEditable(false);
                                            increaseCount(typeTitleTemp, info);
                                            break;
                                        case 1:
                                            BoxLogUtils.logEvent("791");
                                            break;
                                    }
                                    dialog.dismiss();

                                }
                            }
                    ).show(null);
                }
            }
        });

        // Same confirmation flow as the plus button, but ending in reduceCount.
        typeHolder.removeIcon.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                if(homeworkService.isLoading()){
                    reduceCount(typeTitleTemp, info);
                }else{
                    DialogUtils.showMessageDialog(context,
                            context.getString(R.string.dialog_adaption_change_question_num_title),
                            context.getString(R.string.dialog_btn_confirm),
                            context.getString(R.string.dialog_btn_cancle),
                            context.getString(R.string.dialog_adaption_change_question_num),
                            new DialogUtils.OnDialogListener() {
                                @Override
                                public void onDialogResult(FrameDialog dialog, int result) {
                                    switch (result) {
                                        case 0:
                                            BoxLogUtils.logEvent("790");
                                            homeworkService.setEditable(false);
                                            reduceCount(typeTitleTemp, info);
                                            break;
                                        case 1:
                                            BoxLogUtils.logEvent("791");
                                            break;
                                    }
                                    dialog.dismiss();

                                }
                            }
                    ).show(null);
                }

            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Steps down by 5 per click, except 分步解题 by 1, and clamps at 0: ksCount 7 becomes 2, then 2 -
     * 5 = -3 is clamped to 0. A count that is already 0 returns early, with no redraw and no
     * basket update. An unknown type changes no field but still redraws and updates the basket.
     */
    private void reduceCount(String typeTitleTemp, SectionInfo info) {
        int reduceCount;
        switch (typeTitleTemp) {
            case "口算练习":
                if (info.ksCount == 0) {
                    return;
                }
                reduceCount = 5;
                BoxLogUtils.logEvent("783");
                info.ksCount -= reduceCount;
                if (info.ksCount < 0) {
                    info.ksCount = 0;
                }
                break;
            case "基础训练":
                if (info.jcCount == 0) {
                    return;
                }
                BoxLogUtils.logEvent("785");
                reduceCount = 5;
                info.jcCount -= reduceCount;
                if (info.jcCount < 0) {
                    info.jcCount = 0;
                }
                break;
            case "分步解题":
                if (info.fbCount == 0) {
                    return;
                }
                reduceCount = 1;
                BoxLogUtils.logEvent("787");
                info.fbCount -= reduceCount;
                if (info.fbCount < 0) {
                    info.fbCount = 0;
                }
                break;
            case "选择题":
                if (info.kxCount == 0) {
                    return;
                }
                reduceCount = 5;
                info.kxCount -= reduceCount;
                if (info.kxCount < 0) {
                    info.kxCount = 0;
                }
                BoxLogUtils.logEvent("1008");
                UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_timu_reduce_click");
                break;
            case "判断题":
                if (info.pdCount == 0) {
                    return;
                }
                reduceCount = 5;
                info.pdCount -= reduceCount;
                if (info.pdCount < 0) {
                    info.pdCount = 0;
                }
                BoxLogUtils.logEvent("1008");
                UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_timu_reduce_click");
                break;
        }
        notifyDataSetChanged();
        homeworkService.updateSectionBasket(info);
    }

    /**
     * Adds up to one step (5, or 1 for 分步解题), cut down to the room left under the overall maximum
     * and to the questions left in this section's bank.
     */
    private void increaseCount(String typeTitleTemp, SectionInfo info) {
        int increaseCount = 0;
        int questionCount = 0;
        int addCount = 0;
        // The overall maximum comes from preferences and is 100 when the key is absent.
        int maxCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
        // The total is counted over the service's selected sections, not over this adapter's list.
        int selectedCount = countSelected();
        int questionBankCount;
        switch (typeTitleTemp) {
            case "口算练习":
                questionCount = info.ksCount;
                questionBankCount = info.oralCalcMaxCount;
                break;
            case "基础训练":
                questionCount = info.jcCount;
                questionBankCount = info.basicTrainingMaxCount;
                break;
            case "分步解题":
                questionCount = info.fbCount;
                questionBankCount = info.stepSolveMaxCount;
                break;
            case "选择题":
                questionCount = info.kxCount;
                questionBankCount = info.choiceTotal;
                break;
            case "判断题":
                questionCount = info.pdCount;
                questionBankCount = info.judgementTotal;
                break;
            default:
                questionBankCount = 0;
                break;
        }
        // The bank size is capped at 100; a type with no bank, or an unknown type, gets a toast
        // and no change.
        questionBankCount = Math.min(questionBankCount, 100);
        if (questionBankCount == 0) {
            ToastUtil.showToast(context, "该题型题库建设中，敬请期待～");
            return;
        }
        // Room requires both checks; for example max 100, total 98, ksCount 10, bank 40 gives
        // addCount = min(5, 2, 30) = 2.
        if (questionCount < questionBankCount && selectedCount < maxCount) {
            if (TextUtils.equals(typeTitleTemp, "分步解题")) {
                increaseCount = 1;
            } else {
                increaseCount = 5;
            }
            addCount = Math.min(increaseCount, maxCount - selectedCount);
            addCount = Math.min(addCount, questionBankCount - questionCount);
            if (TextUtils.equals(typeTitleTemp, "口算练习")){
                BoxLogUtils.logEvent("782");
                info.ksCount += addCount;
            }else if (TextUtils.equals(typeTitleTemp, "基础训练")){
                BoxLogUtils.logEvent("784");
                info.jcCount += addCount;
            }else if (TextUtils.equals(typeTitleTemp, "分步解题")) {
                BoxLogUtils.logEvent("786");
                info.fbCount += addCount;
            } else if (TextUtils.equals(typeTitleTemp, "选择题")) {
                BoxLogUtils.logEvent("1007");
                UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_timu_add_click");
                info.kxCount += addCount;
            } else if (TextUtils.equals(typeTitleTemp, "判断题")) {
                BoxLogUtils.logEvent("1007");
                UmengUtils.onEvent("Science_buzhi_richangzuoye_choice_timu_add_click");
                info.pdCount += addCount;
            }
            notifyDataSetChanged();
            homeworkService.updateSectionBasket(info);
            // A short step only counts as "section complete" when the bank, not the overall total,
            // was the limit: total 50, count 37, bank 40 gives addCount 3, and since 50 > 3 it
            // shows the toast and reports 40 for the section.
            if (addCount > 0 && addCount < increaseCount) {
                if (maxCount - selectedCount > questionBankCount - questionCount) {
                    ToastUtil.showToast(context, "已添加该章节下全部题目");
                    if (numLimitListener != null) {
                        //本章节题目已全部添加
                        numLimitListener.onLimitReached(info.sectionId, "" + selectedCount, "" + info.getLimit(), "" + (questionCount + addCount));
                    }
                }
            }
            UmengUtils.onEvent(UmengUtils.homeworkAssignAddQuestion);
        } else if (questionCount >= questionBankCount) {
            ToastUtil.showToast(context, "已添加该章节下全部题目");
            if (numLimitListener != null) {
                //已全部添加
                numLimitListener.onLimitReached(info.sectionId, "" + selectedCount, "" + info.getLimit(), "" + questionCount);
            }
        } else {
            // Only reached when the overall total is at or above the maximum; the message depends
            // on whether authenticationState is 2 and includes maxCount.
            String limitMessage;
            if (Utils.getCurrentUser().authenticationState == 2) {
                limitMessage = String.format(context.getString(R.string.once_assign_work_out_certified), maxCount);
            } else {
                limitMessage = String.format(context.getString(R.string.once_assign_work_out), maxCount);
            }
            DialogUtils.showMessageDialog(context, "超出限制",
                    "确定", null,
                    limitMessage,
                    new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int result) {
                            dialog.dismiss();
                        }
                    }
            ).show(null);
        }
    }

    /**
     * Sums getSelectedCount over every section the service reports as selected; an empty list
     * gives 0.
     */
    private int countSelected() {
        int selectCount = 0;
        List<SectionInfo> sections = homeworkService.getSelectedSections();
        for (SectionInfo sectionInfo : sections) {
            selectCount = selectCount + sectionInfo.getSelectedCount();
        }
        return selectCount;
    }

    public void setNumLimitListener(NumLimitListener numLimitListener) {
        this.numLimitListener = numLimitListener;
    }

    /**
     * Every value is passed as a string: the section id, the overall total before this addition,
     * the section's getLimit value, and the section's count after the addition.
     */
    public interface NumLimitListener {
        void onLimitReached(String sectionId, String selectedTotal, String limit, String selectedInSection);
    }

    /**
     * Group row views, cached in the row's tag so recycled rows skip findViewById.
     */
    class VolumeHolder {
        TextView sectionName;
        TextView selectedNum;
        ImageView selectState;
        View divider;
    }

    /**
     * Child row views, cached in the row's tag so recycled rows skip findViewById.
     */
    class TypeHolder {
        public TextView title;
        public View removeIcon;
        public View addIcon;
        public View newFlag;
        public TextView countText;
        public View divider;
    }
}

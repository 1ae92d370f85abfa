/*
 * Shows one section as a single expandable group whose children are its subsections, each with a
 * question count and add and remove buttons. Adding or removing changes a child's questionNum in
 * steps of 5, redraws the list and passes the entry to HomeworkService.updateMathEntry. Unless
 * mode is 3 or the service is already saving, each change first asks for confirmation, and a
 * confirmed change calls save before it is applied. Adding is capped both by the section's own
 * pool and by a total limit, read from preferences, over all entries the service holds. Edits to a
 * row's count text are forwarded to the textWatcher field when it is set.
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
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class SectionsChapterListAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * The single group; when it is null the list has no groups.
     */
    private OnlineSectionInfo.SectionInfo sectionInfo;
    private TextWatcher textWatcher;

    /**
     * Mode 3 skips the confirmation dialog on every add and remove.
     */
    private int mode;

    private HomeworkService homeworkService;

    public SectionsChapterListAdapter(Context context, OnlineSectionInfo.SectionInfo sectionInfo,
                                      int mode) {
        this.context = context;
        this.sectionInfo = sectionInfo;
        this.mode = mode;
        homeworkService = (HomeworkService) context
                .getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public int getGroupCount() {
        return sectionInfo == null ? 0 : 1;
    }

    @Override
    public Object getGroup(int pos) {
        return sectionInfo == null ? null : sectionInfo;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpand, View convertView, ViewGroup parent) {
        VolumeHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_sections_chapterlist_item, null);
            holder = new VolumeHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.chapterlist_item_name);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.selectState = (ImageView) convertView.findViewById(R.id.select_state);
            convertView.setTag(holder);
        } else {
            holder = (VolumeHolder) convertView.getTag();
        }
        holder.nameText.setText(sectionInfo.name);
        // The arrow drawable follows the expanded state: up when open, down when closed.
        if (isExpand) {
            holder.selectState.setBackgroundResource(R.drawable.up);
        } else {
            holder.selectState.setBackgroundResource(R.drawable.down);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPos) {
        return sectionInfo.children == null ? 0 : sectionInfo.children.size();
    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        return sectionInfo.children == null ? null : sectionInfo.children.get(childPos);
    }

    @Override
    public long getGroupId(int groupPos) {
        return groupPos;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return childPos;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        // Child rows are not selectable list items; only their add and remove icons react to taps.
        return false;
    }

    @Override
    public View getChildView(int groupPos, final int childPos, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final ListenHolder listenHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_sections_listenlist_item, null);
            listenHolder = new ListenHolder();
            listenHolder.nameText = (TextView) convertView.findViewById(R.id.listenlist_item_name);
            listenHolder.removeIcon = convertView.findViewById(R.id.remove_question_icon);
            listenHolder.addIcon = convertView.findViewById(R.id.add_question_icon);
            listenHolder.countText = (TextView) convertView.findViewById(R.id.question_count_text);
            listenHolder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(listenHolder);
        } else {
            listenHolder = (ListenHolder) convertView.getTag();
        }
        // Replaces the watcher from the previous bind, so a recycled row keeps a single watcher
        // that forwards to textWatcher.
        if (listenHolder.countWatcher != null) {
            listenHolder.countText.removeTextChangedListener(listenHolder.countWatcher);
        }
        // Shows the remove icon while the count text is non-empty and hides it when empty, then
        // forwards each callback to textWatcher if one is set.
        listenHolder.countWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(listenHolder.countText.getText().toString())) {
                    listenHolder.removeIcon.setVisibility(View.VISIBLE);
                } else {
                    listenHolder.removeIcon.setVisibility(View.GONE);
                }
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
            }
        };
        // The watcher is attached before the count is set below, so binding the row itself fires
        // these callbacks.
        listenHolder.countText.addTextChangedListener(listenHolder.countWatcher);

        // The click listeners set in this bind capture info, so the icons act on the child at this
        // position.
        final OnlineSectionInfo.SectionInfo info = sectionInfo.children.get(childPos);
        listenHolder.nameText.setText(info.name);
        // A zero count clears the text, so a recycled view never shows the previous row's number.
        if (info.questionNum > 0) {
            listenHolder.countText.setText(info.questionNum + "");
        } else {
            listenHolder.countText.setText("");
        }
        // A questionNum of 0 or less hides the remove icon.
        if (info.questionNum > 0) {
            listenHolder.removeIcon.setVisibility(View.VISIBLE);
        } else {
            listenHolder.removeIcon.setVisibility(View.GONE);
        }
        listenHolder.addIcon.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // The dialog shows only when mode is not 3 and the service is not saving. In the
                // dialog, which 0 saves and then adds; any other result only dismisses it.
                if (3 != mode && !homeworkService.isSaving()) {
                    DialogUtils.showMessageDialog(context,
                            context.getString(R.string.dialog_adaption_change_question_num_title),
                            context.getString(R.string.dialog_btn_confirm),
                            context.getString(R.string.dialog_btn_cancle),
                            context.getString(R.string.dialog_adaption_change_question_num),
                            new DialogUtils.OnDialogListener() {

                                @Override
                                public void onDialogResult(FrameDialog frame, int which) {
                                    if (which == 0) {
                                        homeworkService.save();
                                        addQuestion(info);
                                    }
                                    frame.dismiss();
                                }
                            }).show(null);
                } else {
                    addQuestion(info);
                }
            }
        });

        listenHolder.removeIcon.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Same gate and dialog as for adding, but the confirmed action removes questions.
                if (3 != mode && !homeworkService.isSaving()) {
                    DialogUtils.showMessageDialog(context,
                            context.getString(R.string.dialog_adaption_change_question_num_title),
                            context.getString(R.string.dialog_btn_confirm),
                            context.getString(R.string.dialog_btn_cancle),
                            context.getString(R.string.dialog_adaption_change_question_num),
                            new DialogUtils.OnDialogListener() {

                                @Override
                                public void onDialogResult(FrameDialog frame, int which) {
                                    if (which == 0) {
                                        homeworkService.save();
                                        removeQuestion(info);
                                    }
                                    frame.dismiss();
                                }
                            }).show(null);
                } else {
                    removeQuestion(info);
                }
            }
        });

        return convertView;
    }

    private void removeQuestion(OnlineSectionInfo.SectionInfo info) {
        // The event is logged before the zero check, so it is logged even when nothing is removed.
        UmengUtils.onEvent(UmengUtils.EVENT_REMOVE_QUESTION);
        if (info.questionNum == 0) {
            return;
        } else {
            // Takes 5 off the count and clamps at 0: 7 becomes 2, and 3 becomes 0.
            info.questionNum -= 5;
            if (info.questionNum < 0) {
                info.questionNum = 0;
            }
            notifyDataSetChanged();
            // The cast requires info to be a MathEntry at runtime; otherwise it throws
            // ClassCastException.
            homeworkService.updateMathEntry((MathEntry) info);
        }
    }

    /**
     * 添加题目
     */
    private void addQuestion(OnlineSectionInfo.SectionInfo section) {
        // The overall limit is stored in preferences under maxQuestionCount and is 100 when unset.
        int limitNum = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
        // Counts every entry the service holds, including this section's current questionNum.
        int selectedCount = getTotalCount();
        int selectedInThis = section.questionNum;
        // The per-section cap is the smaller of the section's pool (maxQuestionCount, as parsed)
        // and 100. A pool of 0 means no questions are available yet.
        int minTotal = Math.min(section.maxQuestionCount, 100);
        if (minTotal == 0) {
            ToastUtil.showToast(context, "该章节题库建设中，敬请期待～");
            return;
        }
        // Adds up to 5, bounded by the room left in this section and under the overall limit. With
        // a pool of 12, 10 in this section, a total of 40 and a limit of 100: canTotal is 2,
        // canSelect is 60, selectCount is 2, and the all-added toast shows. With a pool of 50, 0
        // in this section and a total of 98, it adds 2 and shows no toast.
        if (selectedInThis < minTotal && selectedCount < limitNum) {
            int selectCount = 5;
            int canTotal = minTotal - selectedInThis;
            int canSelect = limitNum - selectedCount;
            selectCount = Math.min(selectCount, canTotal);
            selectCount = Math.min(selectCount, canSelect);
            // The toast shows only when fewer than 5 are added and the section's pool, not the
            // overall limit, is what ran out.
            if (selectCount > 0 && selectCount < 5 && canSelect > canTotal) {
                ToastUtil.showToast(context, "已添加该章节下全部题目");
            }
            section.questionNum += selectCount;
            notifyDataSetChanged();
            homeworkService.updateMathEntry((MathEntry) section);
            UmengUtils.onEvent(UmengUtils.EVENT_ADD_QUESTION);
        } else if (selectedInThis >= minTotal) {
            ToastUtil.showToast(context, "已添加该章节下全部题目");
        } else {
            String limitMessage = Utils.getCurrentUser().authenticationState == 2 ? String.format(context.getString(R.string.once_assign_work_out_certified), limitNum)
                    : String.format(context.getString(R.string.once_assign_work_out), limitNum);
            DialogUtils.showMessageDialog(context, "超出限制", "确定", null,
                    limitMessage, new DialogUtils.OnDialogListener() {

                        @Override
                        public void onDialogResult(FrameDialog frame, int which) {
                            frame.dismiss();
                        }
                    }).show(null);
        }

    }

    /**
     * Sums questionNum over all entries held by the service, not just this adapter's children.
     */
    private int getTotalCount() {
        int total = 0;
        for (MathEntry mathEntry : homeworkService.getMathEntries()) {
            total += mathEntry.questionNum;
        }
        return total;
    }

    class VolumeHolder {
        TextView nameText;
        ImageView selectState;
        View divider;
    }

    /**
     * Per-row views, plus the watcher currently attached to countText so the next bind can remove
     * it.
     */
    class ListenHolder {
        public TextView nameText;
        public View removeIcon;
        public View addIcon;
        public TextView countText;
        public TextWatcher countWatcher;
        public View divider;
    }
}

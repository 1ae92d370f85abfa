/*
 * Feeds a RecyclerView for the error overview of one knowledge point. The list mixes a top
 * progress row, student rows and question rows. updateData copies the item list and the two totals
 * into the adapter and refreshes it. getItemViewType turns each item's itemType into a holder
 * kind, and onBindViewHolder fills that holder, showing a section title only on the first row of
 * its type. Tapping a student or question row builds a detail fragment and hands it to the
 * listener given to setFragmentListener. The fragment's arguments hold the tapped item, the point
 * name, the homework id, the point id and every item of that row's type. homeworkId and the other
 * fields are read when the tap happens, so a value set after binding still reaches the bundle.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkErrorOverviewInfo;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkAnalysisErrorOverviewForQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkAnalysisErrorOverviewForStudentFragment;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.HomeworkAnalysisProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeworkAnalysisErrorOverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter owns this list. updateData clears it and adds the new entries, so later changes
     * to the caller's list object do not reach the adapter.
     */
    private List<OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem> items = new ArrayList<>();

    private Context context;
    /**
     * These totals appear in the section titles of the first student row and the first question
     * row. They come from the info object, not from counting items, so they can differ from the
     * number of rows shown.
     */
    private int totalStudentCount;
    private int totalErrorQuestionCount;

    /**
     * Flags set on each bind to true when the row is the first student row or the first question
     * row in the list. Only those first rows show their section title.
     */
    private boolean studentHeaderPending = true;
    private boolean questionHeaderPending = true;
    /**
     * The click listeners copy the point name, homework id and point id into each detail
     * fragment's arguments. They are not used while binding rows.
     */
    private String knowPointName;
    /**
     * Only setHomeworkId sets this field. Until it is called the field is null, and the bundle
     * carries null.
     */
    private String homeworkId;
    private int knowPointId;


    public HomeworkAnalysisErrorOverviewAdapter(Context context) {
        this.context = context;
    }

    /**
     * The name and id are stored even when info or its list is null. In that case the old rows and
     * totals stay, and no refresh is requested, so the list keeps showing the earlier data.
     */
    public void updateData(OnlineHomeworkErrorOverviewInfo info, String knowPointName, int knowPointId) {
        this.knowPointName = knowPointName;
        this.knowPointId = knowPointId;

        if (info == null || info.items == null) {

            return;
        }

        totalStudentCount = info.studentCount;
        totalErrorQuestionCount = info.errorQuestionCount;

        // Clearing, adding everything and then calling notifyDataSetChanged once makes the
        // RecyclerView rebind all rows. Every first-of-type check is then worked out again against
        // the new list.
        items.clear();
        items.addAll(info.items);
        notifyDataSetChanged();
    }

    /**
     * Receives each detail fragment built when a row is tapped. The adapter never shows a fragment
     * itself.
     */
    public interface IShowFragmentListener {
        public void onShowFragment(BaseUIFragment fragment);
    }

    private IShowFragmentListener fragmentListener;

    public void setFragmentListener(IShowFragmentListener listener) {
        this.fragmentListener = listener;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These view types match getItemViewType: 0 is the top row, 2 a question row and 1 a
        // student row. A -1, or any other value, falls through to the empty row.
        if (viewType == 0) {
            return new TopViewHolder(View.inflate(context, R.layout.layout_homework_analysis_error_overview_top, null));
        } else if (viewType == 2) {
            return new QuestionViewHolder(View.inflate(context, R.layout.layout_homework_analysis_error_overview_question, null));
        } else if (viewType == 1) {
            return new StudentViewHolder(View.inflate(context, R.layout.layout_homework_analysis_error_overview_student_item, null));
        }
        return new EmptyViewHolder(View.inflate(context, R.layout.layout_homework_analysis_error_overview_empty, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind works out from the list whether this row is the first of its section, so the
        // titles do not depend on binding order.
        questionHeaderPending = isFirstOfType(position, 2);
        studentHeaderPending = isFirstOfType(position, 1);

        // The top row uses the item's rightRate as its progress percent.
        if (holder instanceof TopViewHolder) {
            ((TopViewHolder) holder).progressView.setPercent(items.get(position).rightRate);
        } else if (holder instanceof StudentViewHolder) {
            StudentViewHolder viewHolder = (StudentViewHolder) holder;
            OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem item = items.get(position);

            // The head photo is drawn rounded with a 20dp value converted to pixels, and the
            // rounded-rectangle drawable is passed along with it.
            ImageUtil.displayRoundedImage(item.headPhoto, UIUtils.dip2px(20.0F), viewHolder.headerImage, R.drawable.rounded_rectangle_shape);
            // The first student row carries the "待提高学生" title with the total
            // student count. Later student rows hide that title area.
            if (studentHeaderPending) {
                studentHeaderPending = false;
                viewHolder.topLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.topLayout, View.VISIBLE);

                viewHolder.studentCountView.setText("待提高学生（共 " + totalStudentCount + "人）");
            } else {
                viewHolder.topLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.topLayout, View.GONE);
            }

            // The number of questions this student got wrong, so 5 shows as "错5道".
            viewHolder.errorCountView.setText("错" + item.errorQuestionCount + "道");
            viewHolder.nameView.setText(item.studentName);

            // The item is stored as the row's tag so that the shared listener can tell which row
            // was tapped. The listener skips views whose tag is not an overview item.
            viewHolder.itemView.setTag(item);
            viewHolder.itemView.setOnClickListener(studentClickListener);
        } else if (holder instanceof QuestionViewHolder) {
            QuestionViewHolder viewHolder = (QuestionViewHolder) holder;
            OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem item = items.get(position);

            // Same rule as for students. Only the first question row shows the "错题统计" title with
            // the total wrong-question count. Later question rows hide the title so that a
            // recycled first row does not keep it.
            if (questionHeaderPending) {
                questionHeaderPending = false;
                viewHolder.topLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.topLayout, View.VISIBLE);

                viewHolder.questionCountView.setText("错题统计（共 " + totalErrorQuestionCount + "道）");
            } else {
                viewHolder.topLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.topLayout, View.GONE);
            }

            // The number of students who got this question wrong, so 4 shows as "4人做错".
            viewHolder.errorCountView.setText(item.errorStudentCount + "人做错");
            // Question content is built only when non-empty. A row with empty content hides the
            // content view so nothing left from a recycled row shows.
            if (!TextUtils.isEmpty(item.question)) {
                viewHolder.contentView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.contentView, View.VISIBLE);
                // The question is built as a read-only page in dark grey, with a text size of 17dp
                // converted to pixels.
                viewHolder.contentView.getPageBuilder(item.question)
                        .setTextColor(0xFF333333)
                        .setTextSize(UIUtils.dip2px(17.0F))
                        .setEditable(false)
                        .build();
            } else {
                viewHolder.contentView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.contentView, View.GONE);
            }

            viewHolder.itemView.setTag(item);
            viewHolder.itemView.setOnClickListener(questionClickListener);
        }
    }

    @Override
    public int getItemCount() {
        // With two or more items the count is the list size. With zero or one item, one extra
        // position is added past the end. getItemViewType returns -1 for it, so it gets the empty
        // holder. For example, an empty list gives a single empty row, and a list holding only a
        // top item gives the top row followed by an empty row.
        if (items.size() > 1) {
            return items.size();
        }

        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end of the list happens only for that extra row, and it maps to the
        // empty view type.
        if (position >= items.size()) {
            return -1;
        }

        if (items.get(position).itemType == 0) {
            return 0;
        } else if (items.get(position).itemType == 2) {
            return 2;
        } else if (items.get(position).itemType == 1) {
            return 1;
        }
        // An item whose itemType is not 0, 1 or 2 also gets -1, so it shows as an empty row and
        // onBindViewHolder leaves it untouched.
        return -1;
    }

    /**
     * Returns true only when the item at this position has the given type and no earlier item has
     * it. The loop starts at index 0, so each bind checks up to `position` items. With types
     * [0,1,1,2], position 1 is the first student row, position 2 is not, and position 3 is the
     * first question row.
     */
    private boolean isFirstOfType(int position, int type) {
        if (position >= items.size() || items.get(position).itemType != type) {
            return false;
        }
        for (int i = 0; i < position; i++) {
            if (items.get(i).itemType == type) {
                return false;
            }
        }
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);

            // The empty row is given full width and wrap-content height here. View.inflate with a
            // null parent leaves the root view without the layout params from the XML.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public class TopViewHolder extends RecyclerView.ViewHolder {
        public HomeworkAnalysisProgress progressView;

        public TopViewHolder(View itemView) {
            super(itemView);
            progressView = (HomeworkAnalysisProgress) itemView.findViewById(R.id.progress);
        }
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout topLayout;
        public TextView questionCountView;
        public TextView errorCountView;
        public QuestionTextView contentView;

        public QuestionViewHolder(View itemView) {
            super(itemView);

            topLayout = (LinearLayout) itemView.findViewById(R.id.layout_top);
            errorCountView = (TextView) itemView.findViewById(R.id.txt_error_count);
            contentView = (QuestionTextView) itemView.findViewById(R.id.question_content);
            questionCountView = (TextView) itemView.findViewById(R.id.txt_question_count);
        }
    }

    public class StudentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout topLayout;
        public TextView errorCountView;
        public TextView studentCountView;
        public ImageView headerImage;
        public TextView nameView;

        public StudentViewHolder(View itemView) {
            super(itemView);

            topLayout = (LinearLayout) itemView.findViewById(R.id.layout_top);
            studentCountView = (TextView) itemView.findViewById(R.id.txt_student_count);
            errorCountView = (TextView) itemView.findViewById(R.id.txt_error_count);
            headerImage = (ImageView) itemView.findViewById(R.id.img_student_header);
            nameView = (TextView) itemView.findViewById(R.id.txt_name);
        }
    }

    /**
     * On a student tap this builds the student detail fragment. Its arguments hold the tapped
     * item, the point name, the homework id and the point id, plus a map that numbers every
     * student item from 0 in list order. It then logs an event and passes the fragment to the
     * listener, if one is set.
     */
    public View.OnClickListener studentClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
                VdsAgent.onClick(this,v);
                if (v.getTag() != null && v.getTag() instanceof OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem) {
                OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem data = (OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem)v.getTag();
                HomeworkAnalysisErrorOverviewForStudentFragment fragment = HomeworkAnalysisErrorOverviewForStudentFragment.newFragment(
                        context, HomeworkAnalysisErrorOverviewForStudentFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("analysis_overview_selected_info", data);
                bundle.putString("analysis_overview_know_point_name", knowPointName);
                bundle.putString("analysis_overview_homework_id", homeworkId);
                bundle.putInt("analysis_overview_know_point_id", knowPointId);
                HashMap<Integer, Serializable> infoList = new HashMap<>();
                int index = 0;
                // Keys count only student items, not adapter positions. With types [0,1,2,1] the
                // map is {0: item at position 1, 1: item at position 3}. The tapped item's key is
                // not stored, only the item itself.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).itemType == 1) {
                        infoList.put(index, items.get(i));
                        index++;
                    }
                }
                bundle.putSerializable("analysis_overview_info_list", infoList);
                fragment.setArguments(bundle);
                BoxLogUtils.logEvent("600419");
                // With no listener set, the fragment is still built and the event still logged,
                // but nothing is shown.
                if (fragmentListener != null) {
                    fragmentListener.onShowFragment(fragment);
                }
            }
        }
    };

    /**
     * Follows the student listener step by step but for question rows. The map holds every
     * itemType 2 item keyed 0, 1, 2 and so on in list order, and a different event code is logged.
     */
    public View.OnClickListener questionClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this,v);
            if (v.getTag() != null && v.getTag() instanceof OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem) {
                OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem data = (OnlineHomeworkErrorOverviewInfo.OnlineHomeworkErrorOverviewItem)v.getTag();
                HomeworkAnalysisErrorOverviewForQuestionFragment fragment = HomeworkAnalysisErrorOverviewForStudentFragment.newFragment(
                        context, HomeworkAnalysisErrorOverviewForQuestionFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("analysis_overview_selected_info", data);
                bundle.putString("analysis_overview_know_point_name", knowPointName);
                bundle.putString("analysis_overview_homework_id", homeworkId);
                bundle.putInt("analysis_overview_know_point_id", knowPointId);
                HashMap<Integer, Serializable> infoList = new HashMap<>();
                int index = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).itemType == 2) {
                        infoList.put(index, items.get(i));
                        index++;
                    }
                }
                bundle.putSerializable("analysis_overview_info_list", infoList);
                fragment.setArguments(bundle);

                BoxLogUtils.logEvent("600420");

                // As with student taps, nothing is shown when no listener has been set.
                if (fragmentListener != null) {
                    fragmentListener.onShowFragment(fragment);
                }
            }
        }
    };
}

/*
 * Shows the student list for one exam as one tab of a header view pager. buildItemList flattens
 * the exam detail passed in the arguments into a single list of header, student and placeholder
 * rows, and CommitAdapter renders each row by its itemType. Which groups appear depends on
 * examInfo.status: status 1 gives one placeholder row, status 2 lists submitted, in-progress and
 * not-involved students, and status 3 lists submitted, make-up and not-involved students.
 * setOuterScroller may run before or after the list view exists, and onViewCreatedImpl attaches
 * whatever it has already stored. Tapping a result row in status 3 opens the per-student detail
 * fragment.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineExaminationDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.exam.ChineseExamStudentDetailFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerListView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScroller;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.List;

public class ChineseExamCommitFragment extends BaseUIFragment<UIFragmentHelper> implements InnerScrollerContainer {

    /**
     * Exam detail taken from the "homework_detail" argument and shared with the adapter, so its
     * status drives list building, row binding and click handling. It is read without a null
     * check, so that argument must be present before the view is created.
     */
    private OnlineExaminationDetailInfo examInfo;

    private InnerListView listView;
    private CommitAdapter adapter;
    /**
     * Only reached from rows bound by bindResultState, and the status 3 check repeats that
     * condition here. It passes the tapped item, the exam id and subject_type "1" to the student
     * detail fragment.
     */
    private OnItemClick itemClickListener = new OnItemClick() {
        @Override
        public void onItemClick(OnlineExaminationDetailInfo.ExaminationItem item) {
            if (examInfo.status == 3) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", item);
                bundle.putString("EXTRA_INTENT_EXAM_ID", examId);
                bundle.putString("subject_type", "1");
                ChineseExamStudentDetailFragment studentDetailFragment = newFragment(getActivity(), ChineseExamStudentDetailFragment.class);
                studentDetailFragment.setArguments(bundle);
                showFragment(studentDetailFragment);
            }
        }
    };

    /**
     * Kept by setOuterScroller until the list view exists; onViewCreatedImpl then attaches the
     * list to it with scrollOffset.
     */
    private OuterScroller outerScroller;
    private int scrollOffset;

    private String examId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            examInfo = (OnlineExaminationDetailInfo) getArguments().getSerializable("homework_detail");
            examId = getArguments().getString("EXTRA_INTENT_EXAM_ID");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_exam_commit_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (InnerListView) view.findViewById(R.id.rank_list);
        // Uses whatever setOuterScroller has stored so far; if it has not run yet these are null
        // and 0, and a later setOuterScroller call re-attaches because listView is then non-null.
        listView.attachOuterScroller(outerScroller, scrollOffset);
        listView.setDividerHeight(0);
        // The adapter holds the same examInfo reference, so row binding sees the same status that
        // buildItemList branched on.
        adapter = new CommitAdapter(getContext(), itemClickListener, examInfo);
        listView.setAdapter(adapter);
        // Must run after setAdapter, because buildItemList ends by writing into adapter.
        buildItemList();
    }

    /**
     * Builds rows tagged by itemType: 0 for a student, 1 for a group header, 2 for a placeholder.
     * Student objects from examInfo's lists are modified in place (itemType and, for some groups,
     * statusText), so the objects inside examInfo change as well. Null entries are skipped, and a
     * null or empty list adds neither a header nor rows. A status other than 1, 2 or 3 leaves the
     * list empty.
     */
    private void buildItemList() {
        List<OnlineExaminationDetailInfo.ExaminationItem> items = new ArrayList<>();
        if (examInfo.status == 1) {
            OnlineExaminationDetailInfo.ExaminationItem item = new OnlineExaminationDetailInfo.ExaminationItem();
            // Type 2 goes to getEmptyItemView, which shows the title as plain text without HTML
            // parsing.
            item.itemType = 2;
            item.title = "活动暂未开始";
            items.add(item);
        } else if (examInfo.status == 2) {
            if (examInfo.submitStudentList != null && examInfo.submitStudentList.size() > 0) {
                // In status 2 the header counts the list itself, nulls included. For example, 12
                // submitted of totalCount 40 gives "12 / 40" with the 12 inside a font tag that
                // getTitleItemView renders through Html.fromHtml.
                int commitedCount = examInfo.submitStudentList.size();
                OnlineExaminationDetailInfo.ExaminationItem titleItem = new OnlineExaminationDetailInfo.ExaminationItem();
                titleItem.itemType = 1;
                titleItem.title = "已交卷: <font color='#01affe' size='20'>" + commitedCount + "</font> / " + examInfo.totalCount;
                items.add(titleItem);
                for (OnlineExaminationDetailInfo.ExaminationItem commitItem : examInfo.submitStudentList) {
                    if (commitItem != null) {
                        commitItem.itemType = 0;
                        // statusText is the label bindStatusState shows and colors. In status 2
                        // every student row goes through bindStatusState, so none of these rows is
                        // clickable.
                        commitItem.statusText = "已交卷";
                        items.add(commitItem);
                    }
                }
            }

            if (examInfo.doingStudentList != null && examInfo.doingStudentList.size() > 0) {
                int commitedCount = examInfo.doingStudentList.size();
                OnlineExaminationDetailInfo.ExaminationItem titleItem = new OnlineExaminationDetailInfo.ExaminationItem();
                titleItem.itemType = 1;
                titleItem.title = "作答中: <font color='#01affe' size='20'>" + commitedCount + "</font> / " + examInfo.totalCount;
                items.add(titleItem);
                for (OnlineExaminationDetailInfo.ExaminationItem commitItem : examInfo.doingStudentList) {
                    if (commitItem != null) {
                        commitItem.itemType = 0;
                        commitItem.statusText = "作答中";
                        items.add(commitItem);
                    }
                }
            }

            if (examInfo.notInvolvedStudentList != null && examInfo.notInvolvedStudentList.size() > 0) {
                int notupCount = examInfo.notInvolvedStudentList.size();
                OnlineExaminationDetailInfo.ExaminationItem titleItem = new OnlineExaminationDetailInfo.ExaminationItem();
                titleItem.itemType = 1;
                titleItem.title = "未参与: <font color='#01affe' size='20'>" + notupCount + "</font> / " + examInfo.totalCount;
                items.add(titleItem);
                for (OnlineExaminationDetailInfo.ExaminationItem unupItem : examInfo.notInvolvedStudentList) {
                    if (unupItem != null) {
                        unupItem.itemType = 0;
                        unupItem.statusText = "未参与";
                        items.add(unupItem);
                    }
                }
            }
        } else if (examInfo.status == 3) {
            if (examInfo.submitStudentList != null && examInfo.submitStudentList.size() > 0) {
                OnlineExaminationDetailInfo.ExaminationItem titleItem = new OnlineExaminationDetailInfo.ExaminationItem();
                titleItem.itemType = 1;
                // Status 3 headers use the server counts submitCount and makeUpCount rather than
                // list sizes, so the number shown need not match the rows listed below.
                titleItem.title = "提交人数: <font color='#01affe' size='20'>" + examInfo.submitCount + "</font> / " + examInfo.totalCount;
                items.add(titleItem);
                for (OnlineExaminationDetailInfo.ExaminationItem commitItem : examInfo.submitStudentList) {
                    if (commitItem != null) {
                        // statusText is left as received, so getStudentItemView gives these rows
                        // the result layout and click handler unless the text already equals the
                        // not-involved label.
                        commitItem.itemType = 0;
                        items.add(commitItem);
                    }
                }
            }

            if (examInfo.resitStudentList != null && examInfo.resitStudentList.size() > 0) {
                OnlineExaminationDetailInfo.ExaminationItem titleItem = new OnlineExaminationDetailInfo.ExaminationItem();
                titleItem.itemType = 1;
                titleItem.title = "补答人数: <font color='#01affe' size='20'>" + examInfo.makeUpCount + "</font> / " + examInfo.totalCount;
                items.add(titleItem);
                for (OnlineExaminationDetailInfo.ExaminationItem commitItem : examInfo.resitStudentList) {
                    if (commitItem != null) {
                        commitItem.itemType = 0;
                        items.add(commitItem);
                    }
                }
            }

            if (examInfo.notInvolvedStudentList != null && examInfo.notInvolvedStudentList.size() > 0) {
                OnlineExaminationDetailInfo.ExaminationItem titleItem = new OnlineExaminationDetailInfo.ExaminationItem();
                titleItem.itemType = 1;
                // Not-involved rows get the same statusText as in status 2, which makes
                // getStudentItemView show the status label instead of results for them even in
                // status 3.
                titleItem.title = "未参与: <font color='#01affe' size='20'>" + examInfo.notInvolvedStudentList.size() + "</font> / " + examInfo.totalCount;
                items.add(titleItem);
                for (OnlineExaminationDetailInfo.ExaminationItem notep : examInfo.notInvolvedStudentList) {
                    if (notep != null) {
                        notep.itemType = 0;
                        notep.statusText = "未参与";
                        items.add(notep);
                    }
                }
            }
        }

        // The whole list is handed over in one call, and the order built above is the display
        // order.
        adapter.setItems(items);
    }

    /**
     * Acts only when the scroller or offset changed. Before onViewCreatedImpl the list is null, so
     * the values are just stored for it to pick up.
     */
    @Override
    public void setOuterScroller(OuterScroller outerScroller, int scrollOffset) {
        if (outerScroller != this.outerScroller || scrollOffset != this.scrollOffset) {
            this.outerScroller = outerScroller;
            this.scrollOffset = scrollOffset;
            if (getInnerScroller() != null)
                getInnerScroller().attachOuterScroller(this.outerScroller, this.scrollOffset);
        }
    }

    /**
     * The list view serves as the inner scroller; this is null until onViewCreatedImpl runs.
     */
    public InnerScroller getInnerScroller() {
        return listView;
    }

    /**
     * One adapter serves several layouts. getView dispatches on itemType, and getItemViewType
     * reports the same value so ListView only recycles a row into a row of the same type. Because
     * getViewTypeCount returns 4, every itemType must stay within 0 to 3.
     */
    public static class CommitAdapter extends SingleTypeAdapter<OnlineExaminationDetailInfo.ExaminationItem> {

        private OnlineExaminationDetailInfo examInfo;
        private OnItemClick itemClickListener;

        /**
         * 使用该构建函数
         *
         * @param context         activity上下文
         * @param itemClickListener 条目的监听事件
         * @param examInfo        考试成就的详情
         */
        public CommitAdapter(Context context, OnItemClick itemClickListener, OnlineExaminationDetailInfo examInfo) {
            super(context);
            this.itemClickListener = itemClickListener;
            this.examInfo = examInfo;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Type 2 and any unknown type both fall through to the placeholder layout.
            int type = getItem(position).itemType;
            switch (type) {
                case 0: {
                    return getStudentItemView(position, convertView, parent);
                }
                case 1: {
                    return getTitleItemView(position, convertView, parent);
                }
                case 2: {
                    return getEmptyItemView(position, convertView, parent);
                }
                default: {
                    return getEmptyItemView(position, convertView, parent);
                }
            }
        }

        /**
         * The holder is created only on inflation, but its views are looked up again on every
         * bind. Outside status 3 every row shows its status label. In status 3 only not-involved
         * rows do; all others show results and become clickable.
         */
        private View getStudentItemView(int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.fragment_exam_user_item, null);
                holder = new Holder();
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.headerImage = (ImageView) convertView.findViewById(R.id.user_header_image);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.rightRate = (TextView) convertView.findViewById(R.id.user_right_rate);
            holder.rate = (TextView) convertView.findViewById(R.id.user_rate);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.indexView = (TextView) convertView.findViewById(R.id.item_index);
            holder.resultLayout = convertView.findViewById(R.id.rl_exam_result);
            final OnlineExaminationDetailInfo.ExaminationItem item = getItem(position);

            // An index of 0 or below leaves the rank text blank.
            if (item.index > 0) {
                holder.indexView.setText(String.valueOf(item.index));
            } else {
                holder.indexView.setText("");
            }

            // With no photo the image view shows the default icon.
            ImageUtil.displayImage(item.headPhoto, holder.headerImage, R.drawable.icon_class_genric);
            // Each field is cleared when its value is empty, because the row may be a recycled
            // view still showing another student's data.
            if (!TextUtils.isEmpty(item.userName)) {
                holder.userName.setText(item.userName);
            } else {
                holder.userName.setText("");
            }
            if (!TextUtils.isEmpty(item.rightRate)) {
                // The percent sign is passed as a format argument, so it is inserted as text
                // rather than parsed as a format specifier.
                holder.rightRate.setText(String.format(context.getString(R.string.examination_right_rate), item.rightRate, "%"));
            } else {
                holder.rightRate.setText("");
            }
            if (!TextUtils.isEmpty(item.score)) {
                // A present score gets a unit character appended; an empty score clears the text.
                holder.rate.setText(item.score + "分");
            } else {
                holder.rate.setText("");
            }

            if (examInfo.status != 3) {
                bindStatusState(holder, item, convertView);
            } else {
                if (TextUtils.equals(item.statusText, "未参与")) {
                    bindStatusState(holder, item, convertView);
                } else {
                    bindResultState(holder, item, convertView);
                }
            }

            return convertView;
        }

        /**
         * Hides the status label, shows the result layout and sets the row click to forward this
         * item to itemClickListener. The listener is replaced on every bind, so a recycled row
         * never fires for the item it showed before.
         */
        private void bindResultState(Holder holder, final OnlineExaminationDetailInfo.ExaminationItem item, View convertView) {
            holder.statusView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.statusView, View.GONE);
            holder.resultLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.resultLayout, View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    itemClickListener.onItemClick(item);
                }
            });
        }

        /**
         * Shows statusText in one color for the in-progress label and another for everything else,
         * then hides results. It also clears the click listener so a recycled row that used to be
         * clickable stops responding.
         */
        private void bindStatusState(Holder holder, OnlineExaminationDetailInfo.ExaminationItem item, View convertView) {
            holder.statusView.setText(item.statusText);
            if (TextUtils.equals(item.statusText, "作答中")) {
                holder.statusView.setTextColor(0xff01affe);
            } else {
                holder.statusView.setTextColor(0xff8f969e);
            }
            holder.statusView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.statusView, View.VISIBLE);
            holder.resultLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.resultLayout, View.GONE);
            convertView.setOnClickListener(null);
        }

        /**
         * Titles carry font tags added by buildItemList, so they are parsed with Html.fromHtml.
         * Unlike student rows, the title view is looked up only once, on inflation.
         */
        private View getTitleItemView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_exam_rank_item, null);
                holder = new Holder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            OnlineExaminationDetailInfo.ExaminationItem item = getItem(position);
            holder.titleView.setText(Html.fromHtml(item.title));

            return convertView;
        }

        /**
         * Placeholder rows show their title as plain text in the empty layout.
         */
        private View getEmptyItemView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.fragment_exam_empty, null);
                holder = new Holder();
                holder.scribeView = (TextView) convertView.findViewById(R.id.tv_scribe);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            OnlineExaminationDetailInfo.ExaminationItem item = getItem(position);
            holder.scribeView.setText(item.title);
            return convertView;
        }

        /**
         * Must agree with getView's dispatch so recycled views match their layout. If reading the
         * item throws, the stack trace is printed and type 0 is reported.
         */
        @Override
        public int getItemViewType(int position) {
            try {
                OnlineExaminationDetailInfo.ExaminationItem item = getItem(position);

                return item.itemType;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

    }

    /**
     * One holder class for all three layouts: student rows fill the status, image, name, rate,
     * index and result fields, title rows fill titleView, and placeholder rows fill scribeView.
     * The remaining fields stay null.
     */
    public static class Holder {
        public TextView statusView;
        public ImageView headerImage;
        public TextView userName;
        public TextView rightRate;
        public TextView rate;
        public TextView indexView;
        public TextView titleView;
        public TextView scribeView;
        public View resultLayout;
    }

    /**
     * Callback from CommitAdapter's result rows to the fragment, receiving the tapped student
     * item.
     */
    public interface OnItemClick {
        void onItemClick(OnlineExaminationDetailInfo.ExaminationItem item);
    }
}

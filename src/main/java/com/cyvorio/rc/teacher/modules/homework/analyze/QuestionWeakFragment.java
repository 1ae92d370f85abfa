/*
 * Shows a homework's weak knowledge points as a list inside a scrolling header pager, and opens a
 * detail screen for a chosen point. onCreateImpl pulls the submit info, its weak-knowledge item
 * and the homework item from the arguments. onViewCreatedImpl then hands the weak item's full
 * knowledge list to QuestionWeakAdapter. The adapter picks a row layout by each item's level and
 * reports taps through OnItemClick. An open tap pushes WeakkQuestionsDetailFragment with the
 * point, homework id, subject and title. An expand-button tap flips the row's expanded flag and
 * replaces the adapter items with questionItem.arrangeByKnowLedge(item).
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.beans.WeakQuestionItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.TypefaceUtils;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerListView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScroller;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;

public class QuestionWeakFragment extends BaseUIFragment<UIFragmentHelper> implements InnerScrollerContainer {

    /**
     * Stored by setOuterScroller so that onViewCreatedImpl can attach them when they arrive before
     * the list is built.
     */
    protected OuterScroller outerScroller;
    protected int scrollOffset;

    private InnerListView listView;

    private QuestionWeakAdapter adapter;
    private OnlineHomeworkSubmitInfo submitInfo;
    /**
     * Source of every list the adapter shows: the full list on first display, then the rearranged
     * list after each expand toggle.
     */
    private WeakQuestionItem questionItem;
    /**
     * Supplies the subject passed to the detail screen, plus the log flag and parameters read by
     * logEvent.
     */
    private OnlineHomeworkInfo.HomeworkItem homeworkItem;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            // The weak item is taken from the parcelled submit info, not from an argument of its
            // own.
            this.submitInfo = (OnlineHomeworkSubmitInfo) getArguments().getParcelable("online_homework_submit_info");
            this.questionItem = submitInfo.weakKnowledge;
            this.homeworkItem = (OnlineHomeworkInfo.HomeworkItem) getArguments().getSerializable("homework_detail");
        }
        // Typeface load failures are only printed, so the fragment still opens; getStepItemView
        // later applies TypefaceUtils.getTypeface() to the knowledge point label.
        try {
            TypefaceUtils.loadPrimaryTypeface();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_work_question_weak, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (InnerListView) view.findViewById(R.id.listView);
        // Attaches whatever setOuterScroller has stored so far; a later setOuterScroller call
        // reattaches through getInnerScroller.
        listView.attachOuterScroller(outerScroller, scrollOffset);
        // List dividers are suppressed; step rows carry their own divider_line, which they show or
        // hide.
        listView.setDividerHeight(0);
        adapter = new QuestionWeakAdapter(getContext(), itemClickListener);
        listView.setAdapter(adapter);
        // Initial content is every knowledge row; later expand toggles swap in arrangeByKnowLedge
        // results through onKnowLedgeChanged.
        adapter.setItems(questionItem.getAllKnowLedges());
    }

    /**
     * Shared with the adapter, which calls it from row views. It reads submitInfo, homeworkItem
     * and questionItem, so onCreateImpl must have set them before any row is tapped.
     */
    private OnItemClick itemClickListener = new OnItemClick() {
        @Override
        public void onItemOpen(WeakQuestionItem.KnowLedge item) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("question_point", item);
            // The detail screen reads homework_id to build its weak question list request.
            bundle.putString("homework_id", submitInfo.homeworkId);
            // 题目列表按学科决定能否打开答题分布 (语文 "1" 的题不打开)
            bundle.putString("subject_type", homeworkItem.subject);
            // Becomes the detail screen's title bar text.
            bundle.putString("question_title", item.name);

            WeakkQuestionsDetailFragment fragment = BaseUIFragment.newFragment(getActivity(), WeakkQuestionsDetailFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
            // Sent only when homeworkItem.logFlag is "1"; see logEvent.
            logEvent("hzxx097");
        }

        @Override
        public void onKnowLedgeChanged(WeakQuestionItem.KnowLedge item) {
            // The toggled item already carries its new expanded value, so arrangeByKnowLedge
            // builds the list from that state and setItems redraws every row.
            adapter.setItems(questionItem.arrangeByKnowLedge(item));
        }
    };


    /**
     * One holder type serves all three row layouts. findViewById returns null for views a given
     * layout lacks, and each row builder touches only the views its own layout has.
     */
    private static class Holder {
        public TextView tvName;
        public TextView tvRightRate;
        public View openOriginView;
        public TextView tvKnowledgePoint;
        public TextView tvKnowledge;
        public TextView tvKnowledgeRightRate;
        public View dividerLine;
        public ImageView ivOpenButton;

        public Holder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvRightRate = (TextView) view.findViewById(R.id.tv_right_rate);

            openOriginView = view.findViewById(R.id.tv_open_orign);

            tvKnowledgePoint = (TextView) view.findViewById(R.id.tv_knowledge_point);
            tvKnowledge = (TextView) view.findViewById(R.id.tv_knowledge);
            tvKnowledgeRightRate = (TextView) view.findViewById(R.id.tv_knowledge_right_rate);

            dividerLine = view.findViewById(R.id.divider_line);

            ivOpenButton = (ImageView) view.findViewById(R.id.iv_open_button);
        }
    }

    /**
     * Calls with the same scroller and offset are ignored, so repeated pager callbacks don't
     * reattach the list; before the view exists, the values are only stored.
     */
    @Override
    public void setOuterScroller(OuterScroller outerScroller, int scrollOffset) {
        if (outerScroller == this.outerScroller && scrollOffset == this.scrollOffset) {
            return;
        }
        this.outerScroller = outerScroller;
        this.scrollOffset = scrollOffset;
        if (getInnerScroller() != null) {
            getInnerScroller().attachOuterScroller(this.outerScroller, this.scrollOffset);
        }
    }

    /**
     * Null until onViewCreatedImpl has found the list view.
     */
    public InnerScroller getInnerScroller() {
        return listView;
    }

    /**
     * Row levels: 1 is a normal point row, 2 a step row, 3 and any other value an expand button
     * row.
     */
    public static class QuestionWeakAdapter extends SingleTypeAdapter<WeakQuestionItem.KnowLedge> {
        /**
         * May be null; every tap handler checks it before calling.
         */
        private OnItemClick itemClickListener;

        public QuestionWeakAdapter(Context context, OnItemClick itemClickListener) {
            super(context);
            this.itemClickListener = itemClickListener;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            WeakQuestionItem.KnowLedge knowLedge = getItem(i);
            // Unknown levels fall through to the button layout, so a new level shows a button row
            // instead of crashing.
            switch (knowLedge.level) {
                case 1:
                    view = getNormalItemView(i, view, viewGroup);
                    break;
                case 2:
                    view = getStepItemView(i, view, viewGroup);
                    break;
                case 3:
                    view = getButtonItemView(i, view, viewGroup);
                    break;
                default:
                    view = getButtonItemView(i, view, viewGroup);
                    break;
            }
            return view;
        }

        /**
         * getItemViewType returns the level itself as the view type, so every level in the data
         * must stay within 0 to 4 to fit these 5 types.
         */
        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // A position equal to the item count reports type 1; every other position uses its
            // row's level.
            if (position == getItems().size()) {
                return 1;
            }
            return getItem(position).level;
        }


        /**
         * Level 1 row. The convert view can be reused as is, because ListView passes back only
         * views of the same view type, that is, the same level.
         */
        private View getNormalItemView(int position, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), R.layout.layout_adapter_weak_question_item, null);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            final WeakQuestionItem.KnowLedge item = getItem(position);
            // Null name or rate clears a recycled view's old text.
            if (item.name != null) {
                holder.tvName.setText(item.name);
            } else {
                holder.tvName.setText("");
            }
            if (item.rightRate != null) {
                holder.tvRightRate.setText(item.rightRate);
            } else {
                holder.tvRightRate.setText("");
            }

            // A new listener is set on every bind, so a recycled view opens the item it now shows,
            // not the one it was first built for.
            holder.openOriginView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemOpen(item);
                    }
                }
            });
            return view;
        }

        private View getStepItemView(int position, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), R.layout.layout_weak_questionl_step_item, null);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            WeakQuestionItem.KnowLedge item = getItem(position);
            // showKnowledgePoint decides whether this step row also shows the knowledge point
            // heading and its divider; hidden labels keep their old text unseen.
            if (item.showKnowledgePoint) {
                holder.tvKnowledgePoint.setVisibility(View.VISIBLE);
                holder.dividerLine.setVisibility(View.VISIBLE);
                holder.tvKnowledgePoint.setText(item.knowledgePoint);
            } else {
                holder.tvKnowledgePoint.setVisibility(View.GONE);
                holder.dividerLine.setVisibility(View.GONE);
            }
            holder.tvKnowledgePoint.getPaint().setTypeface(TypefaceUtils.getTypeface());
            holder.tvKnowledge.setText(item.knowledge);
            // Shown as the rate followed by a percent sign, e.g. a rate of 85 displays as "85%".
            holder.tvKnowledgeRightRate.setText(item.knowledgeRightRate + "%");
            return view;
        }

        private View getButtonItemView(int position, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), R.layout.layout_adapter_weak_button_item, null);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            final WeakQuestionItem.KnowLedge item = getItem(position);
            // Button state is restored from item.expanded on each bind, so a recycled row does not
            // keep another item's toggle.
            holder.ivOpenButton.setSelected(item.expanded);
            holder.ivOpenButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The button's selected state and item.expanded flip together, then the
                        // fragment rebuilds the list; with no listener, the tap changes nothing.
                        if (holder.ivOpenButton.isSelected()) {
                            holder.ivOpenButton.setSelected(false);
                            item.expanded = false;
                        } else {
                            holder.ivOpenButton.setSelected(true);
                            item.expanded = true;
                        }
                        itemClickListener.onKnowLedgeChanged(item);
                    }
                }
            });
            // showButton hides only the button, while the row itself stays in the list.
            if (item.showButton) {
                holder.ivOpenButton.setVisibility(View.VISIBLE);
            } else {
                holder.ivOpenButton.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Callbacks from adapter rows to the fragment: onKnowLedgeChanged after an expand toggle,
     * onItemOpen when a normal row's open view is tapped.
     */
    public interface OnItemClick {
        void onKnowLedgeChanged(WeakQuestionItem.KnowLedge knowLedge);

        void onItemOpen(WeakQuestionItem.KnowLedge knowLedge);
    }

    private void logEvent(String eventName) {
        // TextUtils.equals returns false for a null flag, so events go out only for homework items
        // whose logFlag is exactly "1".
        if (TextUtils.equals(homeworkItem.logFlag, "1")) {
            BoxLogUtils.logEventWithParams(eventName, BoxLogUtils.ChineseSubjectLog.buildParams(homeworkItem.logType, homeworkItem.logSource), false);
        }
    }
}

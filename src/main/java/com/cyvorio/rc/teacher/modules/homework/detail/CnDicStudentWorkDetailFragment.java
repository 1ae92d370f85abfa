/*
 * Shows one student's result for a dictation homework. For question type "48", it fetches a bean
 * that holds the dictated words and a list of answer image URLs. It lists both in a single
 * ListView. onProcess loads the bean, and onDataLoaded stores it in workInfo and binds
 * CnDicQuestionAdapter. Row 0 of that adapter shows the words in a five-column grid through
 * DicContent2Adapter, and each later row shows one answer image. The header hook replaces the
 * parent's rate, rank and speed lines with a submit-time line and sets the placeholder tag from
 * the rank item.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.MathUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCnDicStudentWorkInfo;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;

public class CnDicStudentWorkDetailFragment extends StudentWorkDetailFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        Utils.injectViews(this, view);
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public BaseObject onProcess(int showType, int action, Object... ext) {
        // The check ignores showType, so for "48" every request fetches this student's result by
        // studentId and homeworkId; other types use the parent's loading.
        if (TextUtils.equals(questionType, "48")) {
            String url = OnlineServices.buildDictationHomeworkResultUrl(rankItem.studentId, homeworkId);
            DataAcquirer<OnlineCnDicStudentWorkInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.get(url, new OnlineCnDicStudentWorkInfo());
        }
        return super.onProcess(showType, action, ext);
    }

    /**
     * Set by onDataLoaded and read by the adapter when it binds row 0; null until the first load
     * completes.
     */
    public OnlineCnDicStudentWorkInfo workInfo;

    @Override
    protected void onDataLoaded(BaseObject result) {
        // workInfo must be set before the adapter is bound, because getView reads
        // workInfo.questionContents for row 0.
        workInfo = (OnlineCnDicStudentWorkInfo) result;
        CnDicQuestionAdapter cnDicQuestionAdapter = new CnDicQuestionAdapter(getActivity());
        listView.setAdapter(cnDicQuestionAdapter);
        // picUrls fills rows 1 and onward; the list always gets one extra row for the words.
        cnDicQuestionAdapter.setItems(workInfo.picUrls);
    }

    protected TextView submitTimeText;

    @Override
    protected void onHeaderInflated(View view) {
        super.onHeaderInflated(view);

        // The submit-time line is shown while the rate, rank and speed lines from the parent
        // header are hidden below.
        submitTimeText = (TextView) view.findViewById(R.id.cn_dic_submit_time_tv);
        submitTimeText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(submitTimeText, View.VISIBLE);

        submitTimeText.setText("提交时间 " + rankItem.submitTime);
        rateText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(rateText, View.GONE);
        rankText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(rankText, View.GONE);
        speedTimeText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(speedTimeText, View.GONE);

        placeholderView = view.findViewById(R.id.id_complement_tag);
        // The placeholder tag is hidden when state is 1 or complementValue parses to -1; for
        // example, state 0 with complementValue "2" shows it.
        if (rankItem.state == 1 || MathUtils.parseInt(rankItem.complementValue) == -1) {
            placeholderView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(placeholderView, View.GONE);
        } else {
            placeholderView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(placeholderView, View.VISIBLE);
        }
    }

    public class CnDicQuestionAdapter extends SingleTypeAdapter<String> {

        public CnDicQuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // 首项为听写内容
            int size = super.getCount();
            // Example: three image URLs give four rows, with row 0 for the words and rows 1 to 3
            // for images 0 to 2.
            return size + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CnDicViewHolder cnDicViewHolder = null;
            // Both view types inflate the same layout and holder, so a recycled row may come from
            // either type; each branch below therefore resets every section's visibility.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_cn_dic_student_work_item, null);
                cnDicViewHolder = new CnDicViewHolder();
                cnDicViewHolder.imageView = (ImageView) convertView.findViewById(R.id.cn_dic_student_work_iv);
                cnDicViewHolder.modelLayout = convertView.findViewById(R.id.cn_dic_model_layout);
                cnDicViewHolder.modelNameText = (TextView) convertView.findViewById(R.id.cn_dic_tv_item_model_name);
                cnDicViewHolder.questionRecycler = (RecyclerView) convertView.findViewById(R.id.cn_dic_question_recyclerview);
                cnDicViewHolder.titleLine = convertView.findViewById(R.id.cn_dic_item_title_line);
                convertView.setTag(cnDicViewHolder);
            } else {
                cnDicViewHolder = (CnDicViewHolder) convertView.getTag();
            }
            int itemType = getItemViewType(position);
            if (itemType == 0) {
                cnDicViewHolder.modelLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(cnDicViewHolder.modelLayout, View.VISIBLE);
                cnDicViewHolder.modelNameText.setText("听写内容");
                cnDicViewHolder.questionRecycler.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(cnDicViewHolder.questionRecycler, View.VISIBLE);
                // A new five-column grid adapter is built on every bind of row 0, so nothing
                // carries over between binds; its words come from workInfo.questionContents.
                DicContent2Adapter dicContent2Adapter = new DicContent2Adapter();
                RecyclerView.LayoutManager layoutManager = new GridLayoutManager(CnDicStudentWorkDetailFragment.this.getContext(), 5);
                cnDicViewHolder.questionRecycler.setLayoutManager(layoutManager);
                cnDicViewHolder.questionRecycler.setAdapter(dicContent2Adapter);
                dicContent2Adapter.setItems(workInfo.questionContents);
                cnDicViewHolder.imageView.setVisibility(View.GONE);
                cnDicViewHolder.titleLine.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(cnDicViewHolder.titleLine, View.VISIBLE);
            } else {
                // Only the first image row, position 1, carries the answer-details heading and
                // title line; later image rows hide them so all images sit under one heading.
                if (position == 1) {
                    cnDicViewHolder.modelLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(cnDicViewHolder.modelLayout, View.VISIBLE);
                    cnDicViewHolder.modelNameText.setText("作答详情");
                    cnDicViewHolder.titleLine.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(cnDicViewHolder.titleLine, View.VISIBLE);
                } else {
                    cnDicViewHolder.modelLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(cnDicViewHolder.modelLayout, View.GONE);
                    cnDicViewHolder.titleLine.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(cnDicViewHolder.titleLine, View.GONE);
                }
                cnDicViewHolder.imageView.setVisibility(View.VISIBLE);
                cnDicViewHolder.questionRecycler.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(cnDicViewHolder.questionRecycler, View.GONE);

                if (position >= 1) {
                    // Positions shift by one because row 0 holds the words, so position 2 loads
                    // picUrls[1].
                    String url = getItem(position - 1);
                    // An empty URL shows the default image instead.
                    ImageFetcher.getInstance().loadImage(url, cnDicViewHolder.imageView, R.drawable.student_detail_default);
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the only words row and every other position is an image row, which
            // matches the two types reported by getViewTypeCount.
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public class CnDicViewHolder {
            public View modelLayout;
            public TextView modelNameText;
            public ImageView imageView;
            public RecyclerView questionRecycler;
            public View titleLine;
        }
    }

    /**
     * Shows the dictated words as text cells, one per list entry, and keeps the list it is given
     * by reference.
     */
    public class DicContent2Adapter extends RecyclerView.Adapter {

        private ArrayList<String> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ContentViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @NonNull
        public ContentViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent view; the RecyclerView attaches the returned holder's view
            // itself.
            View view = View.inflate(getActivity(), R.layout.layout_cn_dic_content_item, null);
            return new ContentViewHolder(view);
        }

        public void bindItem(@NonNull ContentViewHolder holder, int position) {
            // RecyclerView passes positions below getItemCount, which is the size of the current
            // list.
            holder.contentText.setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The only caller sets the list right after setAdapter in getView, and the grid reads its
         * size from this list when it lays out.
         */
        public void setItems(ArrayList<String> items) {
            this.items = items;
        }

    }

    /**
     * Holds the single text view of a word cell, looked up once when the holder is built.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;

        public ContentViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.cn_dic_content_tv);
        }

    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
    }
}

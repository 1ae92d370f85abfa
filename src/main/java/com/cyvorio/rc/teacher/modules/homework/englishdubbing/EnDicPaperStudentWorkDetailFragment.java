/*
 * Shows a teacher one student's English dictation paper result. Task 9 fetches the detail from one
 * of two URLs chosen by paperType. onGet then stores the result in the inherited
 * offlineDictationInfo, lists its answers through EnglishOfflineDictationQuestionAdapter and fills
 * the header rate and submit-time views. When paperType is "3006", every list row is an answer
 * picture. Otherwise row 0 is a summary header and the later rows are OCR-marked answers shifted
 * down by one. setPaperType must run before task 9 loads, because both the URL choice and the row
 * layout read paperType.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.scanthing.widget.ScanCheckView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineStudentEnglishOfflineDictationInfo;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentEnglishDetailFragment;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.FlowLayout2;
import com.cyvorio.rc.teacher.widgets.dictations.EnDicStudentDetailQuestionLayout;

import java.util.HashMap;

/**
 * Describe: 听写试卷学生作业详情
 **/
public class EnDicPaperStudentWorkDetailFragment extends StudentEnglishDetailFragment {

    /**
     * Header accuracy line, filled with getAccuracyText in showRateViews.
     */
    protected TextView rightRateTv;

    protected TextView rightRateDescTv;

    /**
     * Shows the submit time that showSubmitTime formats from the first answer's addTime.
     */
    protected TextView submitTimeTv;

    /**
     * Set by setPaperType and compared against "3009" for the URL and "3006" for the row layout;
     * null or any other value gets the offline URL and the header-plus-OCR layout.
     */
    private String paperType;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // These lookups use the inherited headerView after the superclass setup has run;
        // placeholderView is reassigned to the header's tag view, which onGet hides once data
        // arrives.
        rightRateTv = (TextView) headerView.findViewById(R.id.cn_dic_right_rate_tv);
        rightRateDescTv = (TextView) headerView.findViewById(R.id.cn_dic_right_rate_desc_tv);
        submitTimeTv = (TextView) headerView.findViewById(R.id.cn_dic_submit_time_tv);
        placeholderView = headerView.findViewById(R.id.id_complement_tag);
    }

    @Override
    public BaseObject onProcess(int taskId, int from, Object... params) {
        // Task id 9 is a local constant repeated in onGet, so both places must keep the same
        // value.
        int getInfo = 9;
        if (taskId == getInfo) {
            // For paperType "3009" the paper detail URL is used; any other value, null included,
            // takes the offline dictation URL; both are keyed by homeworkId and the ranked
            // student's id.
            String url = TextUtils.equals(paperType, "3009") ? OnlineServices.getEnglishDictationPaperDetailUrl(homeworkId, rankItem.studentId)
                    : OnlineServices.getEnglishOfflineDictationDetailUrl(homeworkId, rankItem.studentId);
            return new DataAcquirer<OnlineStudentEnglishOfflineDictationInfo>().get(url, new OnlineStudentEnglishOfflineDictationInfo());
        }
        // Every other task id is handled by the superclass.
        return super.onProcess(taskId, from, params);
    }

    @Override
    public void onGet(int taskId, int from, BaseObject result, Object... params) {
        // The superclass sees every result first; only task 9 is handled further here.
        super.onGet(taskId, from, result, params);
        int getInfo = 9;
        if (taskId == getInfo) {
            // logParams is rebuilt on each load and carries only the subject type.
            logParams = new HashMap<>();
            logParams.put("subject", subjectType);
            // offlineDictationInfo is read again by getView and showRateViews. answers must hold at
            // least one entry, because index 0 supplies the header counts and the submit time.
            offlineDictationInfo = (OnlineStudentEnglishOfflineDictationInfo) result;
            // Each load installs a new adapter, so earlier rows and their expand state are
            // dropped.
            EnglishOfflineDictationQuestionAdapter enDictationQuestionAdapter = new EnglishOfflineDictationQuestionAdapter(getActivity());
            listView.setAdapter(enDictationQuestionAdapter);
            listView.setDividerHeight(UIUtils.dip2px(1f));
            enDictationQuestionAdapter.setItems(offlineDictationInfo.answers);
            placeholderView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(placeholderView, View.GONE);
            // Must come after offlineDictationInfo is assigned, because it reads
            // answers.get(0).addTime.
            showRateViews();
        }
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    /**
     * Sets the arrow and the label from the given status: SHRINK gives a down arrow, any other
     * status an up arrow; EXAPND gives "收起", any other status "展开".
     */
    void updateExpandButton(TextView textView, FlowLayout2.Status status) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, status == FlowLayout2.Status.SHRINK ? R.drawable.arrow_blue_down : R.drawable.arrow_blue_up, 0);
        textView.setText(status == FlowLayout2.Status.EXAPND ? "收起" : "展开");
    }

    /**
     * Maps answers to list rows; in the non-"3006" layout one row is added in front, so row n
     * shows answer n-1.
     */
    public class EnglishOfflineDictationQuestionAdapter extends SingleTypeAdapter<OnlineStudentEnglishOfflineDictationInfo.EnglishOfflineDictationAnswerInfo> {

        public EnglishOfflineDictationQuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is the summary header and type 1 an answer row, so convertView is only
            // recycled between rows of the same kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // For "3006" no header exists; otherwise only position 0 defers to the superclass
            // type, which getView treats as the header when it is 0.
            if (TextUtils.equals("3006", paperType)) {
                return 1;
            }
            if (position == 0) {
                return super.getItemViewType(position);
            }
            return 1;
        }

        @Override
        public int getCount() {
            if (TextUtils.equals("3006", paperType)) {
                return super.getCount();
            }
            // The extra row is the header: with 3 answers getCount returns 4, row 0 is the header
            // and rows 1 to 3 show answers 0 to 2.
            return super.getCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (getItemViewType(position) == 0) {
                final EnglishDicTitleViewHolder holder;
                if (v == null) {
                    holder = new EnglishDicTitleViewHolder();
                    // The header row shows the count summary, the question list, and a toggle for
                    // long question lists.
                    v = View.inflate(EnDicPaperStudentWorkDetailFragment.this.getContext(), R.layout.layout_student_en_dictation_title_item, null);
                    holder.titleTv = (TextView) v.findViewById(R.id.en_dic_paper_title_overview_tv);
                    holder.modelNameTv = (TextView) v.findViewById(R.id.model_name);
                    holder.questionLayout = (EnDicStudentDetailQuestionLayout) v.findViewById(R.id.en_dic_paper_quesiton_fl);
                    holder.expandTv = (TextView) v.findViewById(R.id.en_dic_paper_question_expand_tv);
                    v.setTag(holder);
                } else {
                    holder = (EnglishDicTitleViewHolder) v.getTag();
                }
                // The header counts come only from the first answer entry, not from a sum over
                // answers.
                String wrongCount = offlineDictationInfo.answers.get(0).errorCount;
                String correctCount = offlineDictationInfo.answers.get(0).correctCount;
                String totalCount = offlineDictationInfo.answers.get(0).totalCount;
                holder.titleTv.setText(Html.fromHtml(EnDicPaperStudentWorkDetailFragment.this.getContext().getResources().getString(R.string.en_dic_paper_title_txt, totalCount, correctCount, wrongCount)));
                holder.modelNameTv.setText("听写内容");
                holder.questionLayout.setData(offlineDictationInfo.questions);
                // The line count that bindExpandToggle tests is only known after layout, so the
                // check waits for the next global layout; a new listener is added on every bind of
                // the header row.
                holder.expandTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        bindExpandToggle(holder);
                        // Below API 16 the listener is never removed and keeps firing on
                        // later layouts, which calls bindExpandToggle again each time.
                        if (Build.VERSION.SDK_INT >= 16) {
                            holder.expandTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            } else {
                final EnglishDictationViewHolder holder;
                if (v == null) {
                    holder = new EnglishDictationViewHolder();
                    v = View.inflate(getActivity(), R.layout.layout_student_en_dictation_questions_item, null);//listview的item单项布局
                    holder.pictureIv = (ImageView) v.findViewById(R.id.answer_picture);
                    holder.ocrCheckView = (ScanCheckView) v.findViewById(R.id.en_dic_stu_detail_ocr_scv);
                    holder.modelNameTv = (TextView) v.findViewById(R.id.model_name);
                    holder.groupLayout = (RelativeLayout) v.findViewById(R.id.layout_group);
                    v.setTag(holder);
                } else {
                    holder = (EnglishDictationViewHolder) v.getTag();
                }
                // Picture layout: the item is read at the same position, its image is shown, and
                // the title group shows only when modelName is non-empty.
                if (TextUtils.equals("3006", paperType)) {
                    final OnlineStudentEnglishOfflineDictationInfo.EnglishOfflineDictationAnswerInfo item = (OnlineStudentEnglishOfflineDictationInfo.EnglishOfflineDictationAnswerInfo) getItem(position);
                    ImageUtil.displayImage(item.picUrl, holder.pictureIv, R.drawable.student_detail_default);
                    holder.pictureIv.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(item.modelName)) {
                        holder.groupLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder.groupLayout, View.GONE);
                    } else {
                        holder.groupLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder.groupLayout, View.VISIBLE);
                    }
                    holder.modelNameTv.setText(item.modelName);
                } else {
                    // OCR layout: the picture is hidden and the item is read at position-1 to skip
                    // the header row; the title is always "作答详情", and the group still hides when
                    // modelName is empty.
                    holder.pictureIv.setVisibility(View.GONE);
                    final OnlineStudentEnglishOfflineDictationInfo.EnglishOfflineDictationAnswerInfo item = (OnlineStudentEnglishOfflineDictationInfo.EnglishOfflineDictationAnswerInfo) getItem(position - 1);
                    if (item != null) {
                        if (TextUtils.isEmpty(item.modelName)) {
                            holder.groupLayout.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(holder.groupLayout, View.GONE);
                        } else {
                            holder.groupLayout.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(holder.groupLayout, View.VISIBLE);
                        }
                        holder.modelNameTv.setText("作答详情");
                        holder.ocrCheckView.setRecycledBitmeaped(false);
                        // Draws the answer image with its marked points.
                        holder.ocrCheckView.loadPoints(item.picUrl, item.points);
                        // A tap opens EnOcrStudentDetailFragment, passing the points, counts,
                        // image id and URL of this answer in the bundle.
                        holder.ocrCheckView.setSingleTapListener(new ScanCheckView.OnSingleTapListener() {
                            @Override
                            public void onSingleTap() {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("OCR_QUESTION_POINT_LIST", item.points);
                                bundle.putString("total_count", item.totalCount);
                                bundle.putString("correct_count", item.correctCount);
                                bundle.putString("img_id", item.imgId);
                                bundle.putString("img_url", item.picUrl);
                                EnOcrStudentDetailFragment enOcrStudentDetailFragment = BaseUIFragment.newFragment(context, EnOcrStudentDetailFragment.class);
                                enOcrStudentDetailFragment.setArguments(bundle);
                                showFragment(enOcrStudentDetailFragment);
                            }
                        });
                        holder.ocrCheckView.setAvoidClick(true);
                    }
                }
            }
            return v;
        }

        /**
         * The toggle appears only when the question layout spans more than 2 lines; with 2 or
         * fewer, expandTv keeps whatever visibility it already had.
         */
        void bindExpandToggle(final EnglishDicTitleViewHolder holder) {
            if (holder.questionLayout.getLineNum() > 2) {
                holder.expandTv.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.expandTv, View.VISIBLE);
                updateExpandButton(holder.expandTv, holder.questionLayout.getExpandStatus());
                holder.expandTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Flips between EXAPND and SHRINK, then updates both the layout and the
                        // button label.
                        FlowLayout2.Status status = holder.questionLayout.getExpandStatus() == FlowLayout2.Status.EXAPND ? FlowLayout2.Status.SHRINK : FlowLayout2.Status.EXAPND;
                        holder.questionLayout.setExpandStatus(status);
                        updateExpandButton(holder.expandTv, status);
                    }
                });
            }
        }
    }

    /**
     * Caches the header row's views through the view tag.
     */
    class EnglishDicTitleViewHolder {
        public TextView titleTv;
        public EnDicStudentDetailQuestionLayout questionLayout;
        public TextView modelNameTv;
        public TextView expandTv;
    }


    /**
     * Caches an answer row's views; both layouts use it, and each one fills only the views it
     * needs.
     */
    class EnglishDictationViewHolder {
        public ImageView pictureIv;
        public ScanCheckView ocrCheckView;
        public RelativeLayout groupLayout;
        public TextView modelNameTv;
    }

    /**
     * Swaps the inherited rate, speed and rank texts for the dictation accuracy and submit time;
     * it needs offlineDictationInfo with at least one answer.
     */
    void showRateViews() {
        rateText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(rateText, View.GONE);
        speedTimeText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(speedTimeText, View.GONE);
        rankText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(rankText, View.GONE);
        rightRateTv.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(rightRateTv, View.VISIBLE);
        rightRateDescTv.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(rightRateDescTv, View.VISIBLE);
        submitTimeTv.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(submitTimeTv, View.VISIBLE);
        rightRateTv.setText(Html.fromHtml(getAccuracyText()));
        showSubmitTime(offlineDictationInfo.answers.get(0).addTime);
    }

    @Override
    protected String getAccuracyText() {
        // Gray HTML with the rate in bold; a rightRate of 85 renders as "正确率 85 %".
        return String.format("<font color=\"#535353\">正确率 </font>" +
                "<b><font color=\"#535353\">%s</font></b>", (rankItem.rightRate + " %"));
    }

    /**
     * Expects "Y-M-D T" text and prints "提交时间 M月D日 T". Any exception, such as from a null value, a
     * missing space or too few dashes, falls back to the raw text, so null shows "提交时间 null".
     */
    private void showSubmitTime(String submitTime) {
        try {
            String endDate = submitTime.split(" ")[1];
            String[] time = submitTime.split(" ")[0].split("-");
            String month = time[1];
            String day = time[2];
            String content = "提交时间 " + month + "月" + day + "日 " + endDate;
            submitTimeTv.setText(content);
        } catch (Exception e) {
            submitTimeTv.setText("提交时间 " + submitTime);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
    }
}

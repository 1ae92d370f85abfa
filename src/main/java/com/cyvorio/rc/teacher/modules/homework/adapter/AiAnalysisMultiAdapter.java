/*
 * Lists an AI analysis of homework as rows of four view types. Type 0 is a knowledge point with
 * its name, average answer time and a clipped star bar; type 1 is a wrong question drawn through a
 * QuestionMathHeaderAdapter ItemHolder; types 2 and 3 are dividers that are only inflated.
 * headerAdapter is rebuilt from the WrongQuestion entries whenever data is set, so the question
 * lookups in convert follow the current data.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseViewHolder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineAnalysisAiInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.QuestionMathHeaderAdapter;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class AiAnalysisMultiAdapter extends BaseMultiItemQuickAdapter<OnlineAnalysisAiInfo.MultiBase, BaseViewHolder> {
    private Context context;
    private QuestionMathHeaderAdapter headerAdapter;

    @SuppressLint("ResourceType")
    public AiAnalysisMultiAdapter(Context context, List<OnlineAnalysisAiInfo.MultiBase> data) {
        super(data);
        this.context = context;
        // Each item's type value picks one of these layouts; convert binds only types 0 and 1.
        addItemType(0, R.layout.layout_homework_analysis_point);
        addItemType(1, R.layout.layout_question_math_item);
        addItemType(2, R.layout.layout_homework_analysis_divider_1);
        addItemType(3, R.layout.layout_homework_analysis_divider_2);

        // Built from the wrong questions only, with an empty second list, in compact mode with
        // index text.
        headerAdapter = new QuestionMathHeaderAdapter(context, toQuestionList(data), new ArrayList<>());
        headerAdapter.setCompactMode(true);
        headerAdapter.setShowIndexText(true);
        headerAdapter.setHomeworkType("homework_type_math_generic_new");
    }

    @Override
    public void setNewData(@Nullable List<OnlineAnalysisAiInfo.MultiBase> newData) {
        // The base data is replaced first, then the header adapter is rebuilt so its question list
        // matches newData; a null newData gives it a null list.
        super.setNewData(newData);

        headerAdapter = new QuestionMathHeaderAdapter(context, toQuestionList(newData), new ArrayList<>());
        headerAdapter.setCompactMode(true);
        headerAdapter.setShowIndexText(true);
        headerAdapter.setHomeworkType("homework_type_math_generic_new");
    }

    /**
     * Keeps only WrongQuestion entries, in order; e.g. [Node, Wrong q1, divider, Wrong q2] gives
     * [q1, q2]. Null input returns null.
     */
    private List<MultiQuestionInfo> toQuestionList(List<OnlineAnalysisAiInfo.MultiBase> data) {
        if (data == null) {
            return null;
        }
        List<MultiQuestionInfo> list = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            if(data.get(i) instanceof OnlineAnalysisAiInfo.WrongQuestion)
            list.add(((OnlineAnalysisAiInfo.WrongQuestion) data.get(i)).questionInfo);
        }

        return list;
    }

    @Override
    protected void convert(BaseViewHolder helper, OnlineAnalysisAiInfo.MultiBase item) {
        if (helper.getItemViewType() == 0) {
            OnlineAnalysisAiInfo.Node node = (OnlineAnalysisAiInfo.Node) item;
            TextView titleView = helper.getView(R.id.tv_point_name);
            // The number prefix is the row's layout position, so rows of every type above it are
            // counted, not only points.
            titleView.setText(helper.getLayoutPosition() + "." + node.nodeName);
            TextView costView = helper.getView(R.id.tv_cost);
            costView.setText("平均作答时间：" + DateUtils.formatDuration(node.avgSpendTime));
            ImageView starsView = helper.getView(R.id.iv_stars);
            // Assumes the layout gives iv_stars a ClipDrawable; its level sets how much of the
            // stars is shown.
            ClipDrawable clip = (ClipDrawable) starsView.getDrawable();
            clip.setLevel(toStarLevel(node.masterDegree));
        } else if (helper.getItemViewType() == 1) {
            OnlineAnalysisAiInfo.WrongQuestion question1 = (OnlineAnalysisAiInfo.WrongQuestion) item;
            MultiQuestionInfo question = question1.questionInfo;
            QuestionMathHeaderAdapter.ItemHolder itemHolder = new QuestionMathHeaderAdapter.ItemHolder(helper);
            // Passes the question's index in the header adapter's own list together with all rows;
            // indexOf gives -1 if the question is not in that list.
            headerAdapter.hideDuplicateHeader(headerAdapter.getQuestionList().indexOf(question), itemHolder, getData());

            // These three views are hidden on every row, whatever the shared holder set.
            itemHolder.feedbackRightView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.feedbackRightView, View.GONE);
            itemHolder.feedbackView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.feedbackView, View.GONE);
            itemHolder.reviseView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.reviseView, View.GONE);
            // The rate text is overwritten only when the header adapter left the view visible.
            // Without rightRateText it falls back to the number, e.g. rightRate 85 gives
            // "平均正确率85%".
            if (itemHolder.rightRateView.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(question.rightRateText)) {
                    itemHolder.rightRateView.setText("平均正确率" + question.rightRate + "%");
                } else {
                    itemHolder.rightRateView.setText(question.rightRateText);
                }
            }
        }
    }

    // 将 0-100 的值换算为 ClipDrawable 的 level
    private int toStarLevel(int cost) {
        // ClipDrawable levels run 0 to 10000, so the value is scaled by 100: 73 gives 0.73 and
        // level 7300. Zero or negative gives 0.
        if (cost > 0) {
            double pecent = (double) cost / 100.0;
            int level = (int) (pecent * 10000);
            return level;
        }
        return 0;
    }
}

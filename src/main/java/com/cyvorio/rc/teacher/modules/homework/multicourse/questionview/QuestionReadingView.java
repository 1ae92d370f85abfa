/*
 * Builds a vertical list of reading-comprehension entries by inflating one
 * QuestionReadingItemViewNew per OnlineReadingBaseInfo into listContainer. Display flags (rate,
 * title, question mode, detail mode) are stored by setters and copied to each item while bindItems
 * builds it, so they must be set before data arrives. Answer and analysis visibility both feed
 * detailMode. Data can arrive as a JSON string through setReadingData, as a parsed
 * OnlineReadingHomeworkInfo, or as a list with a group index. A list is rebuilt only when it holds
 * an entry that is not already bound.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadingBaseInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadingHomeworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 阅读理解题型的主View
 */

public class QuestionReadingView extends LinearLayout {
    /**
     * The last bound list, which hasNewItems compares against.
     */
    private ArrayList<OnlineReadingBaseInfo> items;
    private LinearLayout listContainer;
    private boolean showRate, showTitle;
    private boolean questionMode,detailMode;
    private boolean answerVisible, analysisVisible;
    private OnItemClickListener itemClickListener;
    /**
     * Keyed by item index. Each index gets -1 before its first bind, and the array is passed on to
     * every item.
     */
    private SparseArray<Integer> expandStates = new SparseArray<>();

    public QuestionReadingView(Context context) {
        super(context);
    }

    public QuestionReadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public QuestionReadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listContainer = (LinearLayout) findViewById(R.id.layout_reading_question_container);
    }

    /**
     * Item tags take the form groupIndex-i; for example, group 1 item 0 gives "1-0", which keeps
     * article pages distinct across groups.
     */
    public void bindItems(ArrayList<OnlineReadingBaseInfo> list,int groupIndex) {
        if (list == null) {
            return;
        }
        // Rebuilding is skipped when every entry is already bound; for example, with current [A,
        // B], a new [B, A] or [A] changes nothing. Flags changed since the last bind are then not
        // applied.
        if (!hasNewItems(list)) {
            return;
        }
        if (listContainer != null) {
            listContainer.removeAllViews();
        }
        items = list;
        for (int i = 0; i < items.size(); i++) {
            final OnlineReadingBaseInfo info = items.get(i);
            ViewHolder holder;
            View itemLayout = View.inflate(getContext(),
                    R.layout.layout_reading_question_item_new, null);
            holder = new ViewHolder();
            holder.itemView = (QuestionReadingItemViewNew) itemLayout;
            holder.divider = itemLayout.findViewById(R.id.reading_question_divider);
            // The first entry has no divider above it.
            holder.divider.setVisibility(i == 0? GONE:VISIBLE);
            VdsAgent.onSetViewVisibility(holder.divider, i == 0 ? GONE : VISIBLE);
            // The modes are set before bindData because bindData reads them to choose the
            // rendering.
            holder.itemView.setQuestionMode(questionMode);
            holder.itemView.setDetailMode(detailMode);
            if (expandStates.get(i) == null) {
                expandStates.put(i, -1);
            }
            holder.itemView.bindData(info, groupIndex+"-"+i, i, expandStates, QuestionReadingView.this,itemClickListener);
            // These two are applied after bindData and only change visibility, so their order
            // relative to binding does not matter.
            holder.itemView.setRateVisible(showRate);
            holder.itemView.setTitleVisible(showTitle);
            listContainer.addView(itemLayout);
        }
        listContainer.postInvalidate();
    }

    /**
     * Membership is tested with contains, that is by equals, so order and duplicates are ignored.
     * Returns true when nothing has been bound yet.
     */
    private boolean hasNewItems(ArrayList<OnlineReadingBaseInfo> list) {
        if (items == null) {
            return true;
        }
        if (list == null) {
            return false;
        }
        boolean hasNew = false;
        for (OnlineReadingBaseInfo base : list) {
            if (items.contains(base)) {
                continue;
            }
            hasNew = true;
        }
        return hasNew;
    }

    public void bindHomeworkInfo(OnlineReadingHomeworkInfo data) {
        if (data == null) {
            return;
        }
        // Uses group index 0, so the item tags become 0-0, 0-1 and so on.
        bindItems(data.readingQuestions,0);
    }

    public void setShowRate(boolean showRate) {
        this.showRate = showRate;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setQuestionMode(boolean questionMode){
        this.questionMode = questionMode;
    }

    public void setDetailMode(boolean detailMode){
        this.detailMode = detailMode;
    }

    /**
     * 答案和解析在子题的详情视图中显示，两者都不显示时只显示题目
     */
    public void setAnswerVisible(boolean answerVisible) {
        // detailMode is recomputed from both flags; for example, answer true and analysis false
        // gives true. A later setDetailMode call can still override it.
        this.answerVisible = answerVisible;
        this.detailMode = answerVisible || analysisVisible;
    }

    public void setAnalysisVisible(boolean analysisVisible) {
        this.analysisVisible = analysisVisible;
        this.detailMode = answerVisible || analysisVisible;
    }

    /**
     * 阅读题数据为JSON文本，解析后显示
     */
    public void setReadingData(String readingData) {
        // Null or empty input leaves the current list untouched.
        if (TextUtils.isEmpty(readingData)) {
            return;
        }
        try {
            bindHomeworkInfo(new OnlineReadingHomeworkInfo(new JSONObject(readingData)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public  void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * Used only inside bindItems to hold the item view and its divider while one entry is set up.
     */
    class ViewHolder {
        public QuestionReadingItemViewNew itemView;
        public View divider;
    }

    /**
     * 子题点击回调
     */
    public interface OnItemClickListener {
        /**
         * Receives the item's index within the bound list.
         */
        void onItemClick(int position);
    }

}

/*
 * Binds one row per node with its name, a wrong-count line whose number is coloured, and one child
 * view per frequency entry of that node. Each child loads the node's cover image and, when tapped,
 * passes its own frequency entry to the OnWrongQuestionClickListener.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseQuickAdapter;
import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseViewHolder;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkAIWrongQuestionInfo;

import java.util.List;

public class HomeworkWrongQuestionAdapter extends BaseQuickAdapter<OnlineHomeworkAIWrongQuestionInfo.Node, BaseViewHolder> {
    public HomeworkWrongQuestionAdapter(List data) {
        super(R.layout.item_homework_ai_worng, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final OnlineHomeworkAIWrongQuestionInfo.Node item) {
        ((TextView) helper.getView(R.id.tv_node_name)).setText(item.nodeName);
        TextView tvCount = (TextView) helper.getView(R.id.tv_count);
        // The span covers the first occurrence of the count's digits, and the prefix holds no
        // digits, so for a count of 5 the text is prefix, 5, suffix and the span runs from index 2
        // to 3.
        String wrongStr = "错误" + item.wrongCount + "题";
        SpannableString spannableString = new SpannableString(wrongStr);
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_fail)), wrongStr.indexOf(String.valueOf(item.wrongCount)),
                wrongStr.indexOf(String.valueOf(item.wrongCount)) + String.valueOf(item.wrongCount).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvCount.setText(spannableString);
        LinearLayout layout = (LinearLayout) helper.getView(R.id.ll_node_list);
        // Rows are recycled, so without clearing, each bind would append children after those of
        // the previously bound node.
        layout.removeAllViews();
        // One LayoutParams with a 12dp top margin is shared by every child added below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = UIUtils.dip2px(12.0f);
        for (int i = 0; i < item.frequencies.size(); i++) {
            View v = View.inflate(mContext, R.layout.item_ai_wrong_record, null);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_image);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(v, params);
            // Captured per iteration so each child's tap reports its own entry, looked up in the
            // list at tap time.
            final int index = i;
            // Every child loads the same node cover; the frequency entry only decides what the tap
            // reports.
            ImageFetcher.getInstance().loadImage(item.imgCover, new RoundedBitmapDisplayer(iv, UIUtils.dip2px(10.0f), 2.0f), R.drawable.bg_homework_notification_head);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onQuestionClick(item.frequencies.get(index));
                    }
                }
            });
        }
    }

    /**
     * Read at tap time, so it can be set after rows are bound; while it is null, taps do nothing.
     */
    private OnWrongQuestionClickListener listener;

    public void setOnWrongQuestionClickListener(OnWrongQuestionClickListener lis) {
        listener = lis;
    }

    public interface OnWrongQuestionClickListener {
        void onQuestionClick(OnlineHomeworkAIWrongQuestionInfo.Frequency f);
    }
}

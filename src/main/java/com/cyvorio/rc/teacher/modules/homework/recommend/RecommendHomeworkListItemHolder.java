/*
 * Binds a recommended homework package card from a RecommendHomeworkItem: scene label, title, star
 * rating, knowledge point and reason text. Taps on the whole card and on the assign button go to
 * the listener with the position, the item and a separate action code for each.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.BaseRecommendHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkItem;
import com.cyvorio.rc.teacher.widgets.CustomRatingBar;

public class RecommendHomeworkListItemHolder extends BaseRecommendHomeworkHolder {

    private TextView labelText;
    private TextView titleText;
    private CustomRatingBar ratingBar;
    private TextView knowledgePointText;
    private TextView descText;
    private TextView assignButton;

    private View rootView;

    private MainRecommendHomeworkAdapter.OnItemClickListener itemClickListener;


    public RecommendHomeworkListItemHolder(View itemView) {
        super(itemView);

        this.rootView = itemView;

        labelText = (TextView) itemView.findViewById(R.id.tv_item_recommend_label);
        titleText = (TextView) itemView.findViewById(R.id.tv_item_recommend_title);
        ratingBar = (CustomRatingBar) itemView.findViewById(R.id.rb_item_recommend);
        knowledgePointText = (TextView) itemView.findViewById(R.id.tv_item_recommend_knowledge_point);
        descText = (TextView) itemView.findViewById(R.id.tv_item_recommend_desc);
        assignButton = (TextView) itemView.findViewById(R.id.tv_item_recommend_assign_btn);
    }

    @Override
    void bindInfo(BaseRecommendHomeworkInfo data, final int position) {
        // The cast assumes only RecommendHomeworkItem data reaches this holder; a null item leaves
        // every view and listener as the previous binding set them.
        final RecommendHomeworkItem item = (RecommendHomeworkItem) data;
        if (item != null) {
            labelText.setText(item.scene);
            titleText.setText(item.packageTitle);
            // Makes the bar display-only so touching it cannot change the card's stars.
            ratingBar.setClickable(false);
            ratingBar.setStar(item.recommendStar);
            knowledgePointText.setText(item.categoryDesc);
            descText.setText(item.recommendReason);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (itemClickListener != null) {
                        // Action code 5 marks a tap anywhere on the card.
                        itemClickListener.onItemClick(v, position, 5, item);
                    }
                }
            });

            assignButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (itemClickListener != null) {
                        // Action code 6 marks the assign button, which has its own listener so its
                        // taps report 6 rather than the card's 5.
                        itemClickListener.onItemClick(v, position, 6, item);
                    }
                }
            });
        }
    }

    /**
     * Can be set after bind; the listeners read the field on each click and do nothing while it is
     * null.
     */
    public void setOnItemClickListener(MainRecommendHomeworkAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}

/*
 * Row with a change-batch button and a more button. Each button forwards its click to the
 * adapter's OnItemClickListener with its event id, the row position and the row info. bindInfo
 * builds both click handlers and captures position and info at bind time, while the listener field
 * is read on each click. The adapter calls setItemClickListener right after bindInfo, and the
 * order of the two calls does not matter.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.BaseRecommendHomeworkInfo;

public class RcHomeworkChangeAndMoreItemHolder extends BaseRecommendHomeworkHolder {

    private TextView changeButton;
    private TextView moreButton;
    private MainRecommendHomeworkAdapter.OnItemClickListener itemClickListener;
    private Activity activity;
    private MainRecommendHomeworkFragment fragment;

    public RcHomeworkChangeAndMoreItemHolder(View itemView, Activity activity,
                                             MainRecommendHomeworkFragment fragment) {
        super(itemView);
        this.activity = activity;
        this.fragment = fragment;
        changeButton = itemView.findViewById(R.id.tv_item_recommend_change_btn);
        moreButton = itemView.findViewById(R.id.tv_item_recommend_more_btn);
    }

    @Override
    void bindInfo(BaseRecommendHomeworkInfo mInfo, int position) {
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                // Reports the click to the GrowingIO agent before the click is handled.
                VdsAgent.onClick(this,view);
                // A click that comes before a listener is set is ignored.
                if (itemClickListener != null) {
                    // 7 换一批点击
                    itemClickListener.onItemClick(view, position, 7, mInfo);
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this,view);
                if (itemClickListener != null) {
                    // 8 更多点击
                    itemClickListener.onItemClick(view, position, 8, mInfo);
                }
            }
        });
    }

    public void setItemClickListener(MainRecommendHomeworkAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

/*
 * Base RecyclerView holder for recommended homework rows: subclasses must implement bindInfo to
 * fill their views from the parent item and its position, and may override bindExtra, which does
 * nothing by default.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvorio.rc.teacher.modules.beans.BaseRecommendHomeworkInfo;

public abstract class BaseRecommendHomeworkHolder extends RecyclerView.ViewHolder {

    public BaseRecommendHomeworkHolder(View itemView) {
        super(itemView);
    }

    public void bindExtra(BaseRecommendHomeworkInfo parentInfo, int parentPosition) {

    }

    abstract void bindInfo(BaseRecommendHomeworkInfo parentInfo, int parentPosition);

    public interface OnItemClickListener {
    }
}

/*
 * Backs a RecyclerView of recommended-homework rows. Each row is a BaseRecommendHomeworkInfo whose
 * getType() picks the holder layout. setData swaps the list and rebinds every row, while
 * refreshItem sends a payload so that only bindExtra runs for that row instead of a full bindInfo.
 * On each full bind the adapter passes its current item-click listener to the holder, and for
 * banner rows it forwards page selections to its own banner-select listener. Both listeners are
 * kept in fields and read when an event fires, so they can be set before or after the data.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.utils.CollectionUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ActivitesItem;
import com.cyvorio.rc.teacher.modules.beans.BaseRecommendHomeworkInfo;

import java.util.List;

public class MainRecommendHomeworkAdapter extends RecyclerView.Adapter<BaseRecommendHomeworkHolder> {
    protected List<BaseRecommendHomeworkInfo> homeworkList;
    protected OnItemClickListener itemClickListener;
    private Activity activity;
    private MainRecommendHomeworkFragment fragment;

    public MainRecommendHomeworkAdapter(Activity activity, MainRecommendHomeworkFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Replaces the list by reference and calls notifyDataSetChanged, so every visible row is
     * rebound with bindInfo and gets its listeners again.
     */
    public void setData(List<BaseRecommendHomeworkInfo> homeworkList) {
        this.homeworkList = homeworkList;
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        // Any non-empty payload sends the bind down the bindExtra path in bindItemWithPayloads;
        // the string's content is not read in this adapter.
        notifyItemChanged(position, "leo");
    }

    public BaseRecommendHomeworkHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 100:
                View itemBannerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_recommend_banner, parent, false);
                return new RecommendBannerItemHolder(parent.getContext(), itemBannerView);
            case 101:
                View diagnosisView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_recommend_homework_diagnosis, parent, false);
                return new RecommendDiagnosisItemHolder(parent.getContext(), diagnosisView);
            case 1000:
                View homeworkListView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_recommend_homework_list_item_layout, parent, false);
                return new RecommendHomeworkListItemHolder(homeworkListView);
            case 1001:
                View changeAndMoreView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_recommend_homework_change_and_more_layout, parent, false);
                return new RcHomeworkChangeAndMoreItemHolder(changeAndMoreView, activity, fragment);
            case 1002:
                View smartRecommendPosition = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_remcommend_smart_rcomd_layout, parent, false);
                return new RecommendHomeworkSmartPositionHolder(smartRecommendPosition, activity, fragment);
            default:
                return null;
        }
    }

    public void bindItemWithPayloads(@NonNull BaseRecommendHomeworkHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView passes an empty list for a normal bind, or when queued payloads could not
        // be kept, so that case needs a full bind. A non-empty list means refreshItem asked for a
        // partial update.
        if (CollectionUtil.isEmpty(payloads)) {
            bindItem(holder, position);
        } else {
            holder.bindExtra(homeworkList.get(position), position);
        }
    }

    public void bindItem(@NonNull BaseRecommendHomeworkHolder holder, int position) {
        if (holder != null) {
            holder.bindInfo(homeworkList.get(position), position);
        }
        // Listeners are reassigned on every full bind. A holder recycled from another position, or
        // bound before setOnItemClickListener was called, picks up the adapter's current listener
        // here. The payload path does not pass them on.
        if (holder instanceof RcHomeworkChangeAndMoreItemHolder) {
            ((RcHomeworkChangeAndMoreItemHolder) holder).setItemClickListener(itemClickListener);
        } else if (holder instanceof RecommendBannerItemHolder) {
            RecommendBannerItemHolder bannerItemHolder = (RecommendBannerItemHolder) holder;
            bannerItemHolder.setItemClickListener(itemClickListener);
            // The holder has its own listener type. This bridge reads bannerSelectListener only
            // when a page is selected, so a listener set later still gets selections from banners
            // that are already bound.
            bannerItemHolder.setBannerSelectListener(new RecommendBannerItemHolder.OnBannerSelectListener() {
                @Override
                public void onBannerSelect(ActivitesItem activitesItem) {
                    if (bannerSelectListener != null) {
                        bannerSelectListener.onBannerSelect(activitesItem);
                    }
                }
            });
        } else if (holder instanceof RecommendDiagnosisItemHolder) {
            ((RecommendDiagnosisItemHolder) holder).setOnItemClickListener(itemClickListener);
        } else if (holder instanceof RecommendHomeworkListItemHolder) {
            ((RecommendHomeworkListItemHolder) holder).setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public BaseRecommendHomeworkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecommendHomeworkHolder holder, int position, @NonNull List payloads) {
        bindItemWithPayloads(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecommendHomeworkHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        if (homeworkList != null) {
            return homeworkList.size();
        }
        return 0;
    }

    /**
     * Unlike setData, this does not notify RecyclerView, so the caller must issue a notify call
     * itself for the rows to match the new list.
     */
    public void setHomeworkList(List<BaseRecommendHomeworkInfo> homeworkList) {
        this.homeworkList = homeworkList;
    }

    public List<BaseRecommendHomeworkInfo> getHomeworkList() {
        return homeworkList;
    }

    @Override
    public int getItemViewType(int position) {
        BaseRecommendHomeworkInfo homeworkInfo = getItem(position);
        return homeworkInfo != null ? homeworkInfo.getType() : -1;
    }

    public BaseRecommendHomeworkInfo getItem(int position) {
        // Returns null for a null or empty list and for any position outside 0..size-1, e.g.
        // position 3 on a 3-item list. getItemViewType then turns that null into -1.
        if (homeworkList != null && homeworkList.size() != 0) {
            if (position >= 0 && position < homeworkList.size()) {
                return homeworkList.get(position);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public void setOnItemClickListener(OnItemClickListener homeworkItemLickListener) {
        this.itemClickListener = homeworkItemLickListener;
    }

    /**
     * clickEventId tells which control fired. itemIndex is the adapter position for row buttons
     * but the page index for banner-image clicks, where view is null. object is the row info, or
     * the clicked ActivitesItem for a banner image.
     */
    public interface OnItemClickListener {
        /* 1 banner点击
         * 2 banner更多点击
         * 7 换一批点击
         * 8 更多点击
         * */
        void onItemClick(View view, int itemIndex, int clickEventId, Object object);
    }

    public interface OnBannerSelectListener {
        void onBannerSelect(ActivitesItem activitesItem);
    }

    private OnBannerSelectListener bannerSelectListener;

    public void setOnBannerSelectListener(OnBannerSelectListener bannerSelectListener) {
        this.bannerSelectListener = bannerSelectListener;
    }


}

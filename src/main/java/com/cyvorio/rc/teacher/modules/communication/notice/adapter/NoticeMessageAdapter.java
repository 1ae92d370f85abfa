/*
 * Builds the notice list rows by picking a row view subclass for each view type and binding beans
 * into it. onCreateDefViewHolder wraps a fresh BaseNoticeItemView subclass in a holder. convert
 * hands each bean, its layout position and the shared click listener to that view's bindData,
 * which does all of the drawing. The adapter itself keeps no per-row state.
 */
package com.cyvorio.rc.teacher.modules.communication.notice.adapter;

import android.view.ViewGroup;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.modules.beans.NoticeMessageBean;
import com.cyvorio.rc.teacher.modules.communication.notice.NoticeMessageOnClickListener;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class NoticeMessageAdapter extends BaseMultiItemQuickAdapter<NoticeMessageBean, BaseViewHolder> {


    private NoticeMessageOnClickListener mNoticeMessageOnClickListener;
    /**
     * Holds the list given to the constructor, which is the same reference passed to the base
     * adapter.
     */
    private List<NoticeMessageBean> mData;
    private static final String TAG = "NoticeMessageAdapter";

    public NoticeMessageAdapter(List<NoticeMessageBean> data, NoticeMessageOnClickListener onClickListener) {
        super(data);
        mData = data;
        mNoticeMessageOnClickListener = onClickListener;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        LogUtil.d(TAG, " onCreateDefViewHolder --> viewType" + viewType);
        // Types 1, 2, 3, 5 and 6 get their own views; any other value, including 4, falls back to
        // NoticeItemView.
        switch (viewType) {
            case 1:
                return createBaseViewHolder(new OralWorkItemView(mContext));
            case 2:
                return createBaseViewHolder(new ResearchItemView(mContext));
            case 3:
                return createBaseViewHolder(new NoticeItemView(mContext));
            case 5:
                return createBaseViewHolder(new MultiResearchItemView(mContext));
            case 6:
                return createBaseViewHolder(new ClockinItemView(mContext));
            default:
                return createBaseViewHolder(new NoticeItemView(mContext));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, final NoticeMessageBean bean) {
        // The cast holds because every holder created above wraps a BaseNoticeItemView subclass.
        BaseNoticeItemView item = (BaseNoticeItemView) helper.itemView;
        item.bindData(bean, helper.getLayoutPosition(), mNoticeMessageOnClickListener);
    }
}

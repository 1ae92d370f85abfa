/*
 * Binds LiveCourseListItem data to LiveCourseListHolder rows in one of two modes, fixed at
 * construction as RECOMMENT or COURSE_LIST. In recommend mode every row shows the play icon and
 * hides the three purchase badges. In course-list mode, convert picks at most one of the state
 * image, coin count or bought label from the item's status, the school VIP flag, ownership and
 * sale price. Each branch sets all three badge views, so a recycled row never keeps the visibility
 * of a previous item.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveCourseListItem;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseQuickAdapter;

import java.util.List;

/**
 * 直播课程列表
 */
public class LiveCourseListAdapter extends BaseQuickAdapter<LiveCourseListItem, LiveCourseListHolder> {
    private static final String TAG = LiveCourseListAdapter.class.getName();
    /**
     * 数据类型 1001 : 推荐课程列表
     */
    public static final int RECOMMENT = 1001;
    /**
     * 数据类型 1002 : 全部课程列表
     */
    public static final int COURSE_LIST = 1002;
    /**
     * Mode chosen by the constructor and read on every bind; only RECOMMENT is tested, so any
     * other value behaves as the full course list.
     */
    public int TYPE_DATA;


    /**
     * False until setScoolVip is called; the setter does not refresh rows, so rows already bound
     * show the new value only when rebound.
     */
    private boolean mIsVip;
    public void setScoolVip(boolean mIsVip) {
        this.mIsVip = mIsVip;
    }

    public LiveCourseListAdapter(@LayoutRes int layoutResId, @Nullable List<LiveCourseListItem> data, int type) {
        super(layoutResId, data);
        this.TYPE_DATA = type;
    }

    @Override
    protected void convert(LiveCourseListHolder helper, LiveCourseListItem item) {
        if (helper != null && item != null) {

            // The bottom line shows only when the adapter position equals the data size, for
            // example position 5 with 5 items; every other row hides it again after recycling.
            if (helper.getAdapterPosition() == getData().size()) {
                helper.mItemBottomLine.setVisibility(View.VISIBLE);
            } else {
                helper.mItemBottomLine.setVisibility(View.GONE);
            }
            ViewUtil.setWidthByScreenRatio(helper.mItemImg, 0.37333333F, 0.6F);
            // The cover loads with 5dp rounded corners, and the default drawable is passed to the
            // fetcher alongside it.
            ImageFetcher.getInstance().loadImage(item.picUrl, new RoundedBitmapDisplayer(helper.mItemImg, UIUtils.dip2px(5.0F)),
                    R.drawable.teacher_recommend_item_def_icon);
            // The play icon depends only on the mode, never on the item.
            helper.mItemPlayIcon.setVisibility(TYPE_DATA == RECOMMENT ? View.VISIBLE : View.GONE);
            helper.mItemRecommentIcon.setVisibility(item.recommend ? View.VISIBLE : View.GONE);
            helper.mItemTitle.setText(item.courseName);
            helper.mItemDesc.setText(item.teacherListDesc);
            // Appending an empty string turns the number into text, so the CharSequence form of
            // setText is used instead of the resource-id form.
            helper.mItemPeoPleNumber.setText(item.viewNum + "");

            if (TYPE_DATA == RECOMMENT) {
                helper.mItemLivePayState.setVisibility(View.GONE);
                helper.mItemCoin.setVisibility(View.GONE);
                helper.mItemYetBuy.setVisibility(View.GONE);
            } else {
                // Status 1 and 2 share one branch, 3 runs the purchase rules, and any other status
                // hides all three badges.
                switch (item.status) {
                    case 1:
                    case 2:
                        helper.mItemLivePayState.setVisibility(View.VISIBLE);
                        helper.mItemLivePayState.setBackgroundResource(R.drawable.teacher_live_course_state_my_live_icon);
                        helper.mItemCoin.setVisibility(View.GONE);
                        helper.mItemYetBuy.setVisibility(View.GONE);
                        break;
                    case 3:
                        // A VIP school sees no price or purchase badge for a status 3 course.
                        if (mIsVip) {
                            helper.mItemLivePayState.setVisibility(View.GONE);
                            helper.mItemCoin.setVisibility(View.GONE);
                            helper.mItemYetBuy.setVisibility(View.GONE);
                        } else {
                            // Ownership is checked before price, so a course already bought shows
                            // the bought label even if it has a sale price.
                            if (item.ownStatus) {
                                helper.mItemLivePayState.setVisibility(View.GONE);
                                helper.mItemCoin.setVisibility(View.GONE);
                                helper.mItemYetBuy.setVisibility(View.VISIBLE);
                            } else {
                                // A price of zero or below shows the free-state image; any
                                // positive price shows the coin count, for example 30 is displayed
                                // as "30".
                                if (item.saleCoin <= 0) {
                                    helper.mItemLivePayState.setVisibility(View.VISIBLE);
                                    helper.mItemLivePayState.setBackgroundResource(R.drawable.teacher_live_course_state_xianshimianfei_icon);
                                    helper.mItemCoin.setVisibility(View.GONE);
                                    helper.mItemYetBuy.setVisibility(View.GONE);
                                } else {
                                    helper.mItemLivePayState.setVisibility(View.GONE);
                                    helper.mItemCoin.setVisibility(View.VISIBLE);
                                    helper.mItemCoin.setText(item.saleCoin + "");
                                    helper.mItemYetBuy.setVisibility(View.GONE);
                                }
                            }

                        }
                        break;
                    default:
                        helper.mItemLivePayState.setVisibility(View.GONE);
                        helper.mItemCoin.setVisibility(View.GONE);
                        helper.mItemYetBuy.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }
}

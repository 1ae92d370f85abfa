/*
 * Row that shows the recommended activities as a paged image banner plus a more button. bindInfo
 * loads one image per activity in list order, so banner index i matches activities.get(i). Image
 * clicks go to the adapter's item listener with event id 1 and the ActivitesItem, the more button
 * sends id 2 with the whole info, and page changes go to the banner-select listener. Both listener
 * objects are fields that read itemInfo when an event fires, so after a rebind they report the
 * newest info.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ActivitesItem;
import com.cyvorio.rc.teacher.modules.beans.BaseRecommendHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.RecommendBannerItemInfo;
import com.cyvorio.rc.teacher.modules.utils.ScreenSizeUtils;
import com.cyvorio.rc.teacher.widgets.banner.BannerView;
import com.cyvorio.rc.teacher.widgets.banner.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendBannerItemHolder extends BaseRecommendHomeworkHolder {
    View rootView;
    BannerView bannerView;
    ImageView moreImage;
    private RecommendBannerItemInfo itemInfo;
    private MainRecommendHomeworkAdapter.OnItemClickListener itemClickListener;
    private Context context;

    public RecommendBannerItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.rootView = itemView.findViewById(R.id.banner_root);
        this.bannerView = itemView.findViewById(R.id.banner);
        this.moreImage = itemView.findViewById(R.id.more);
        // Row height follows the screen width: screen width less 30 dp, times 6/23, plus 15 dp.
        // For a 1080 px screen where dip2px gives 90 for 30 and 45 for 15: (1080-90)*6/23 =
        // 258.26, the int cast gives 258, and adding 45 gives 303 px.
        int height = (int) ((ScreenSizeUtils.getScreenWidth() - UIUtils.dip2px(30)) * 6 / 23f)
                + UIUtils.dip2px(15);
        rootView.getLayoutParams().height = height;
    }

    @Override
    void bindInfo(BaseRecommendHomeworkInfo mInfo, int position) {
        itemInfo = (RecommendBannerItemInfo) mInfo;
        if (itemInfo != null) {
            // Cleared before the new images are set, since this holder may be recycled from
            // another banner row.
            bannerView.reset();
            bannerView.setRadius(UIUtils.dip2px(5));
            List<String> urls = new ArrayList<>();
            // URLs keep the order of activities. That is what lets the page and click callbacks
            // below index activities directly.
            for (ActivitesItem activitesItem : itemInfo.activities) {
                urls.add(activitesItem.picUrl);
            }
            bannerView.setImages(urls).setOnBannerListener(bannerListener).setOnPageChangeListener(pageChangeListener).start();

            moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this,view);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position, 2, itemInfo);
                    }
                }
            });
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // A page index past the list, an empty list or a missing listener drops the selection.
            if (itemInfo.activities != null && itemInfo.activities.size() > 0 &&
                    i < itemInfo.activities.size() && bannerSelectListener != null) {
                bannerSelectListener.onBannerSelect(itemInfo.activities.get(i));
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private OnBannerListener bannerListener = new OnBannerListener() {
        @Override
        public void onBannerClick(int index) {
            if (itemClickListener != null) {
                // view is null here, and index is the banner page index rather than the adapter
                // position.
                itemClickListener.onItemClick(null, index, 1, itemInfo.activities.get(index));
            }
        }
    };

    public void setItemClickListener(MainRecommendHomeworkAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private OnBannerSelectListener bannerSelectListener;

    public void setBannerSelectListener(OnBannerSelectListener bannerSelectListener) {
        this.bannerSelectListener = bannerSelectListener;
    }

    public interface OnBannerSelectListener {
        void onBannerSelect(ActivitesItem activitesItem);
    }
}

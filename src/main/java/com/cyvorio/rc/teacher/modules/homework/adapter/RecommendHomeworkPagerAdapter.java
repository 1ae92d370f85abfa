/*
 * Pages through recommended homework packages in a ViewPager, inflating one page per item with its
 * star rating, title and reason. The page the pager marks as primary is held in currentView. On
 * each change, setPrimaryItem first restores the old page's default background and colors and then
 * gives the new page the selected background and blue title.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkItem;
import com.cyvorio.rc.teacher.widgets.CustomRatingBar;

import java.util.ArrayList;

public class RecommendHomeworkPagerAdapter extends PagerAdapter {

    private ArrayList<RecommendHomeworkItem> items;

    private Context context;

    public RecommendHomeworkPagerAdapter(Context context, ArrayList<RecommendHomeworkItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * The page that was last highlighted; it is null until the pager first calls setPrimaryItem.
     */
    private View currentView;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every call inflates a new page without reusing any view; the page is added to the
        // container and returned as its own key object.
        View view = View.inflate(context, R.layout.item_recommend_homework_exampackage, null);
        RecommendHomeworkItem item = items.get(position);
        CustomRatingBar ratingBar = view.findViewById(R.id.rb_item_recommend);
        // The bar only displays the rating; both style methods also turn clickable off again.
        ratingBar.setClickable(false);
        ratingBar.setStar(item.recommendStar);

        TextView tv_title = view.findViewById(R.id.tv_item_recommend_title);
        tv_title.setText(item.packageTitle);
        TextView tv_reason = view.findViewById(R.id.tv_item_recommend_reason);
        tv_reason.setText(item.categoryDesc);

        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is itself the key object returned by instantiateItem, so a reference
        // comparison is enough.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The reset runs before currentView is replaced, so if the same page stays primary it is
        // reset and then highlighted again, and it ends up highlighted.
        resetItemStyle(currentView);
        currentView = (View) object;
        highlightItem(currentView);
    }

    private void resetItemStyle(View view) {
        if (view != null) {
            CustomRatingBar ratingBar = view.findViewById(R.id.rb_item_recommend);
            ratingBar.setClickable(false);
            TextView tv_title = view.findViewById(R.id.tv_item_recommend_title);
            TextView tv_matching = view.findViewById(R.id.tv_item_recommend_matching_rate);
            TextView tv_reason = view.findViewById(R.id.tv_item_recommend_reason);
            view.setBackgroundResource(R.drawable.item_recommend_homework_default);
            // The title, matching-rate and reason views are each null-checked before coloring, so
            // a page without one of them is still styled.
            if (tv_title != null) {
                tv_title.setTextColor(context.getResources().getColor(R.color.black));
            }
            if (tv_matching != null) {
                tv_matching.setTextColor(context.getResources().getColor(R.color.color_cdd1d2));
            }
            if (tv_reason != null) {
                tv_reason.setTextColor(context.getResources().getColor(R.color.color_8d959f));
            }
        }
    }

    private void highlightItem(View view) {
        if (view != null) {
            CustomRatingBar ratingBar = view.findViewById(R.id.rb_item_recommend);
            ratingBar.setClickable(false);
            TextView tv_title = view.findViewById(R.id.tv_item_recommend_title);
            TextView tv_matching = view.findViewById(R.id.tv_item_recommend_matching_rate);
            TextView tv_reason = view.findViewById(R.id.tv_item_recommend_reason);
            view.setBackgroundResource(R.drawable.item_recommend_homework_select);
            if (tv_title != null) {
                tv_title.setTextColor(context.getResources().getColor(R.color.blue_default));
            }
            if (tv_matching != null) {
                tv_matching.setTextColor(context.getResources().getColor(R.color.blue_default));
            }
            if (tv_reason != null) {
                tv_reason.setTextColor(context.getResources().getColor(R.color.black_333333));
            }
        }
    }
}

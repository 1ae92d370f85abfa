/*
 * Binds one courseware entry to a swipeable list row: cover image, title, intro, points, hot value
 * and badges, plus a delete action in the swipe menu. Swiping is allowed only when the holder was
 * built with swipe enabled and the entry itself is deletable. Taps on the row body and on the
 * delete button both go through one listener. That listener reads the row position from the tapped
 * view's tag and passes it to the hosting fragment if the fragment implements
 * OnCourseItemClickListener; under any other host, taps do nothing.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.utils.RoundedBitmapDisplayer;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.AdapterBehavior;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.CoursewareBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.OnCourseItemClickListener;
import com.cyvorio.rc.teacher.widgets.SwipeMenuLayout;

public class CoursewareViewHolder extends HWBaseViewHolder<CoursewareBean> {

    private ImageView avatarView;
    private TextView titleView;
    private TextView contentView;
    private ImageView timeDiscountIcon;
    private TextView coinView;
    private TextView hotDegreeView;
    private ImageView famousTeacherIcon;
    private View marginLayout;
    private View itemLayout;
    private View videoIcon;
    private View deleteView;
    private TextView exchangeView;
    private SwipeMenuLayout swipeMenuLayout;
    /**
     * Fixed for the holder's lifetime. It is assigned only after the base constructor has already
     * run initViews, so initViews must not read it.
     */
    private boolean swipeEnabled;

    public CoursewareViewHolder(AdapterBehavior behavior, View itemView,boolean swipeEnabled) {
        super(behavior, itemView);
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    protected void initViews() {
        swipeMenuLayout = findView(R.id.swipemenu);
        marginLayout = findView(R.id.layout_margin);
        itemLayout = findView(R.id.layout_item_courseware);
        videoIcon = findView(R.id.iv_video_icon);
        deleteView = findView(R.id.text_delete);
        avatarView = findView(R.id.image_avatar);
        titleView = findView(R.id.text_title);
        famousTeacherIcon = findView(R.id.iv_famous_teacher);
        contentView = findView(R.id.text_content);
        timeDiscountIcon = findView(R.id.image_time_discount);
        coinView = findView(R.id.text_coin);
        exchangeView = findView(R.id.text_exchange);
        hotDegreeView = findView(R.id.hot_degree);
    }

    @Override
    protected void bindData(int position, CoursewareBean data) {
        // The top spacer is hidden only for the first row, so the list starts flush and each later
        // row gets a gap above it.
        if(position!=0){
            marginLayout.setVisibility(View.VISIBLE);
        }else{
            marginLayout.setVisibility(View.GONE);
        }
        // Set on every bind, because a recycled row may have shown a deletable entry before.
        swipeMenuLayout.setSwipeEnable(swipeEnabled && data.deletable);
        // Loads the cover with 4dp rounded corners, converted to pixels for the screen density,
        // and passes the default courseware drawable alongside.
        ImageFetcher.getInstance().loadImage(data.cover, new RoundedBitmapDisplayer(
                avatarView, UIUtils.dip2px(4.0F)), R.drawable.teacher_course_ware_def_icon);
        titleView.setText(data.title);
        contentView.setText(data.intro);
        // Appending an empty string turns the values into text for setText.
        coinView.setText(data.coin + "");
        hotDegreeView.setText(data.hotValue + "");
        if(data.famous) {
            famousTeacherIcon.setVisibility(View.VISIBLE);
        }else{
            famousTeacherIcon.setVisibility(View.GONE);
        }
        //非校本资源展示icon
        if(!data.schoolLevelUser){
            if(data.status == 1){//免费
                timeDiscountIcon.setVisibility(View.VISIBLE);
                timeDiscountIcon.setImageResource(R.drawable.teacher_live_course_state_xianshimianfei_icon);
                coinView.setVisibility(View.GONE);
                exchangeView.setVisibility(View.GONE);
            }else if(data.status == 2){//积分
                timeDiscountIcon.setVisibility(View.GONE);
                coinView.setVisibility(View.VISIBLE);
                exchangeView.setVisibility(View.GONE);
            }else if(data.status == 3){//vip
                timeDiscountIcon.setVisibility(View.VISIBLE);
                timeDiscountIcon.setImageResource(R.drawable.icon_shcool_vip);
                coinView.setVisibility(View.GONE);
                exchangeView.setVisibility(View.GONE);
            }else if(data.status == 4){//兑换
                timeDiscountIcon.setVisibility(View.GONE);
                coinView.setVisibility(View.GONE);
                exchangeView.setVisibility(View.VISIBLE);
            }else if(data.status == 0){
                timeDiscountIcon.setVisibility(View.GONE);
                coinView.setVisibility(View.GONE);
                exchangeView.setVisibility(View.GONE);
            }
        }else{
            timeDiscountIcon.setVisibility(View.GONE);
            coinView.setVisibility(View.GONE);
            exchangeView.setVisibility(View.GONE);
        }
        // The position is stored as the tag on both clickable views, so the shared listener can
        // tell which row was tapped without keeping its own copy.
        deleteView.setOnClickListener(itemClickListener);
        deleteView.setTag(position);
        itemLayout.setOnClickListener(itemClickListener);
        itemLayout.setTag(position);
        videoIcon.setVisibility(data.selected?View.VISIBLE:View.GONE);
    }

    /**
     * Shared by the row body and the delete button; it tells them apart by comparing the clicked
     * view with the two fields.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BaseUIFragment fragment = getFragment();
            // Unboxes the Integer position that bindData stored as the tag.
            int tag = (int)v.getTag();
            if(fragment instanceof OnCourseItemClickListener){
                OnCourseItemClickListener listener = (OnCourseItemClickListener)fragment;
                // A body tap reports the item first and then closes the swipe menu. A delete tap
                // closes the menu first and then reports through onCourseItemSelect.
                if(v == itemLayout){
                    listener.onCourseItemClick(tag,v);
                    swipeMenuLayout.closeMenu();
                }else if(v == deleteView){
                    swipeMenuLayout.closeMenu();
                    listener.onCourseItemSelect(tag,v);
                }
            }
        }
    };

}

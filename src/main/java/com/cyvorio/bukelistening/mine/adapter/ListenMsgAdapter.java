/*
 * Feeds a list of listen messages into a list view. Each row is built from a recycled ViewHolder,
 * and taps open other fragments through the hosting fragment. updateData swaps in the list and the
 * unread count, then notifies the view, which calls getCount and getView; getCount is zero until
 * the first update. Each row compares itself with the row before it to decide whether to show its
 * relative time and the read/unread banner, so the list's order drives which headers appear.
 * Message type picks which parts of the row are shown and where a tap leads.
 */
package com.cyvorio.bukelistening.mine.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.fragment.CourseDetailFragment;
import com.cyvorio.bukelistening.fragment.PlayAudioFragment;
import com.cyvorio.bukelistening.fragment.RankFragment;
import com.cyvorio.bukelistening.mine.ListenRecordFragment;
import com.cyvorio.bukelistening.mine.bean.MineMsgInfos;
import com.cyvorio.bukelistening.utils.StringUtils;
import com.cyvorio.bukelistening.widgets.HalfCoverImageGroup;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListenMsgAdapter extends BaseAdapter{

    /**
     * Host fragment: supplies the Activity for inflating views, reading resources and creating
     * fragments, and shows the fragments opened by taps.
     */
    private BaseUIFragment fragment;
    private List<MineMsgInfos.ListenMsgInfo> msgList;
    /**
     * Shown as given in the unread banner; the adapter never counts unread messages itself.
     */
    private int unreadCount;

    public ListenMsgAdapter(BaseUIFragment fragment){
        this.fragment = fragment;
    }


    @Override
    public int getCount() {
        if (msgList == null){
            return 0;
        } else {
            return msgList.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Rows are recycled: a new view is inflated and its child views are looked up once, then
        // the holder is stored as the tag and read back when the view is reused.
        if (view == null){
            view = View.inflate(fragment.getActivity(), R.layout.listen_msg_item, null);
            holder = new ViewHolder();
            holder.timeText = (TextView) view.findViewById(R.id.listen_msg_item_time);
            holder.photo = (ImageView) view.findViewById(R.id.listen_msg_item_photo);
            holder.titleText = (TextView) view.findViewById(R.id.listen_msg_item_title);
            holder.courseImg = (ImageView) view.findViewById(R.id.listen_msg_item_course_img);
            holder.courseTitle = (TextView) view.findViewById(R.id.listen_msg_item_course_title);
            holder.courseSubtitle = (TextView) view.findViewById(R.id.listen_msg_item_course_subtitle);
            holder.othersImgs = (HalfCoverImageGroup) view.findViewById(R.id.listen_msg_item_others_imgs);
            holder.othersCount = (TextView) view.findViewById(R.id.listen_msg_item_others_count);
            holder.courseLayout = view.findViewById(R.id.listen_msg_item_course_layout);
            holder.othersLayout = view.findViewById(R.id.listen_msg_item_others_layout);
            holder.statusText = (TextView) view.findViewById(R.id.listen_msg_item_status);
            holder.statusLayout = view.findViewById(R.id.listen_msg_item_status_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MineMsgInfos.ListenMsgInfo msg = msgList.get(i);
        // addTime is in seconds; multiplying by 1000L gives milliseconds computed as a long, which
        // is then formatted relative to the current time.
        String timeStr = DateUtil.formatRelativeDate(msg.addTime * 1000L, System.currentTimeMillis());

        // Defaults are time shown and banner hidden; the first row always gets the banner.
        boolean isTimetextVisible = true;
        boolean isStatuetextVisible = false;

        //当与前一消息时间显示不同,或者status不同时显示时间或者status
        if (i == 0){
            isStatuetextVisible = true;
        } else {
            MineMsgInfos.ListenMsgInfo lastMsg = msgList.get(i - 1);
            // The time is hidden only when the previous row formats to the same relative string,
            // so two messages with the same label show that label once, above the first of them.
            if (DateUtil.formatRelativeDate(lastMsg.addTime * 1000L, System.currentTimeMillis()).equals(timeStr)){
                isTimetextVisible = false;
            }
            // The banner appears where the read state flips: for rows unread, unread, read it
            // shows on row 0 with the unread count and on row 2 with the all-read text.
            if (lastMsg.isRead != msg.isRead){
                isStatuetextVisible = true;
            }
        }

        // Both branches set visibility because a recycled view may still carry the other state
        // from a previous row.
        if (isTimetextVisible) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeStr);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }
        if (isStatuetextVisible){
            holder.statusLayout.setVisibility(View.VISIBLE);
            // Read rows get the all-read text and one color; unread rows show unreadCount and a
            // different color.
            holder.statusText.setText(msg.isRead ? "以下均为已读消息" : "有" + unreadCount + "条未读消息");
            holder.statusText.setTextColor(msg.isRead ? fragment.getActivity().getResources().getColor(R.color.color_b6c8d5)
                        : fragment.getActivity().getResources().getColor(R.color.color_5792ec));
        } else {
            holder.statusLayout.setVisibility(View.GONE);
        }

        holder.titleText.setText(msg.content);
        // The avatar loads with rounding and the default head icon as placeholder; tapping it
        // opens ListenRecordFragment with that student's user id and logs an event with a
        // parameter map.
        ImageFetcher.getInstance().loadImage(msg.studentHeadPhoto, new RoundedBitmapDisplayer(holder.photo, 50), R.drawable.buke_default_user_head_icon);
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("bundle_args_user_id", msg.studentUserId);
                BaseUIFragment friendfragment = BaseUIFragment.newFragment(fragment.getActivity(), ListenRecordFragment.class);
                friendfragment.setArguments(bundle);
                fragment.showFragment(friendfragment);
                //友邦点击上报 txdj
                HashMap<String, String> params2 = new HashMap<String, String>();
                params2.put("lujingid", "4");
                BoxLogUtils.logEventWithParams("bktsj_txdj_pv",params2,true);
            }
        });


        // Type 1 rows show only the avatar and content; the course block and the others block are
        // both hidden.
        if (msg.type == 1) { //点赞
            holder.courseLayout.setVisibility(View.GONE);
            holder.othersLayout.setVisibility(View.GONE);
        } else {
            holder.courseLayout.setVisibility(View.VISIBLE);
            ImageFetcher.getInstance().loadImage(msg.coverUrl, new RoundedBitmapDisplayer(holder.courseImg, 5), R.drawable.buke_default_song_cover_icon);
            holder.courseTitle.setText(msg.courseName);
            holder.courseSubtitle.setText(StringUtils.formatIssueTitle(msg.sectionNumber, msg.sectionName));
            // The count shows the full list size, while the image group gets at most five head
            // photos because j runs from 0 to 4; a list of 8 shows "8" and five photos.
            if (msg.studentList.size() > 0) {
                holder.othersLayout.setVisibility(View.VISIBLE);
                holder.othersCount.setText(String.valueOf(msg.studentList.size()));
                List<String> headphotos = new ArrayList<String>();
                for (int j = 0; j < msg.studentList.size() && j <= 4; j++){
                    headphotos.add(msg.studentList.get(j).headPhoto);
                }
                // The group is reconfigured on every bind with the head photo layout and a 24dp
                // item size before its items are set.
                holder.othersImgs.setSubViewId(R.layout.listen_msg_other_headphoto);
                holder.othersImgs.setItemSize(UIUtils.dip2px(24.0f), UIUtils.dip2px(24.0f));
                holder.othersImgs.setItems(headphotos);
            } else {
                holder.othersLayout.setVisibility(View.GONE);
            }
        }

        // A row listener is set on every call, so recycled views never keep a previous row's tap
        // target.
        if (msg.type == 1){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    BaseUIFragment rankFragment = BaseUIFragment.newFragment(fragment.getActivity(), RankFragment.class);
                    rankFragment.setArguments(args);
                    fragment.showFragment(rankFragment);

                    //点赞消息提醒点击上报 dz_pv
                    BoxLogUtils.logEventWithParams("xx_dz_pv",null,true);
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    BaseUIFragment targetFragment = null;
                    // Types 3 and 4 open course detail. The come-from argument is "9" for type 4
                    // and "10" for type 3, and the logged event name also depends on the type.
                    if (msg.type == 3 || msg.type == 4) { //直接跳到课程详情页
                        args.putString("bundle_args_course_id", msg.courseId);
                        args.putString("bundle_args_come_from", (msg.type == 4 ? "9" : "10"));
                        targetFragment = BaseUIFragment.newFragment(fragment.getActivity(), CourseDetailFragment.class);

                        //关注和更新消息点击上报 gm_pv、st_pv
                        BoxLogUtils.logEventWithParams(msg.type == 3 ? "xx_gm_pv" : "xx_st_pv", null,true);
                    } else {
                        // Any type other than 1, 3 or 4 opens the audio player for the section id
                        // and logs two events.
                        args.putString("bundle_args_section_id", msg.sectionId);
                        targetFragment = BaseUIFragment.newFragment(fragment.getActivity(), PlayAudioFragment.class);
                        //消息页面专辑点击 zs_pv
                        BoxLogUtils.logEventWithParams("xx_zs_pv",null,true);

                        //友邦播放上报 bfym
                        HashMap<String, String> params2 = new HashMap<String, String>();
                        params2.put("lujingid", "2");
                        BoxLogUtils.logEventWithParams("bktsj_bfym_pv",params2,false);
                    }
                    // targetFragment is assigned in both branches above, so it is always set by
                    // this point.
                    targetFragment.setArguments(args);
                    fragment.showFragment(targetFragment);
                }
            });
        }

        return view;
    }


    /**
     * Replaces the list reference and unread count together, then refreshes. With null, getCount
     * returns 0 and no rows are drawn.
     */
    public void updateData(List<MineMsgInfos.ListenMsgInfo> msgList, int unreadCount){
        this.msgList = msgList;
        this.unreadCount = unreadCount;
        notifyDataSetChanged();
    }


    /**
     * Holds a row's child views so they are looked up only when the row is inflated.
     */
    class ViewHolder{

        TextView timeText;
        ImageView photo;
        TextView titleText;
        ImageView courseImg;
        TextView courseTitle;
        TextView courseSubtitle;
        HalfCoverImageGroup othersImgs;
        TextView othersCount;
        View courseLayout;
        View othersLayout;
        TextView statusText;
        View statusLayout;

    }
}

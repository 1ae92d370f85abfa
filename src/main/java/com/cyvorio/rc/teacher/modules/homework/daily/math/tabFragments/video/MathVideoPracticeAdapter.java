/*
 * A ListView adapter for video packages. Each row shows the name, video length, question total and
 * picked count, plus a button to select or remove the package. The item's sectionFirst value turns
 * a row into a section header, a recommendation header or an empty placeholder. The button adds
 * the package's questions to the HomeworkService cache under type 4 if the question cap allows,
 * otherwise it shows a toast. A tap on the row body goes to the OnItemClickListener. The adapter
 * only reads extraCount; the owning fragment keeps it in sync with the cache.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math.tabFragments.video;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineVideoPracticeInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.HashMap;

/**
 * 视频包列表Adapter
 */
public class MathVideoPracticeAdapter extends SingleTypeAdapter<OnlineVideoPracticeInfo.VideoPackageItem> implements View.OnClickListener {

    /**
     * May be null; row taps are then ignored.
     */
    private OnItemClickListener itemClickListener;
    private HomeworkService homeworkService;

    public MathVideoPracticeAdapter(Context context) {
        super(context);
        // The cast assumes the context resolves this custom service name to a HomeworkService.
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rootView;
        // Views are recycled; the ViewHolder is stored in the tag so lookups happen only when a
        // view is inflated.
        if(convertView == null){
            holder = new ViewHolder();
            rootView = LayoutInflater.from(context).inflate(R.layout.item_math_video_select, parent, false);
            holder.divider = rootView.findViewById(R.id.divider);
            holder.packageName = (TextView) rootView.findViewById(R.id.pkg_name);
            holder.selectButton = (TextView) rootView.findViewById(R.id.tv_btn_select);
            holder.questionCount = (TextView) rootView.findViewById(R.id.question_count);
            holder.questionCountSelected = (TextView) rootView.findViewById(R.id.question_count_selected);
            holder.videoCover = (ImageView) rootView.findViewById(R.id.video_cover);
            holder.videoLength = (TextView) rootView.findViewById(R.id.video_len);
            holder.sectionName = (TextView) rootView.findViewById(R.id.section_name);
            holder.recommendHead = rootView.findViewById(R.id.recommend_head);
            holder.videoEmpty = rootView.findViewById(R.id.video_empty);
            holder.packageItem = rootView.findViewById(R.id.package_item);
            rootView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            rootView = convertView;
        }

        final OnlineVideoPracticeInfo.VideoPackageItem item = getItem(position);
        // Resets every visibility on each bind, because a recycled view keeps whatever state its
        // previous item set.
        holder.videoEmpty.setVisibility(View.GONE);
        holder.sectionName.setVisibility(View.GONE);
        holder.recommendHead.setVisibility(View.GONE);
        holder.packageItem.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.VISIBLE);

        // sectionFirst 3 shows only the empty placeholder. Value 1 shows the section name above
        // the row and hides the divider. Value 2 shows the recommendation head and hides the
        // divider. Any other value gives a plain row.
        if(item.sectionFirst == 3){
            holder.videoEmpty.setVisibility(View.VISIBLE);
            holder.packageItem.setVisibility(View.GONE);
        }else if(item.sectionFirst == 1){
            holder.sectionName.setVisibility(View.VISIBLE);
            holder.sectionName.setText(item.sectionName);
            holder.divider.setVisibility(View.GONE);
        }else if(item.sectionFirst == 2){
            holder.recommendHead.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        }

        // A new listener captures this bind's final item, so a recycled view never reports its old
        // item.
        holder.packageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
        holder.packageName.setText(item.packName);
        holder.videoLength.setText(DateUtils.formatClock(item.timeLength));
        holder.questionCount.setText("共 " + item.questionCount + " 题");

        holder.questionCountSelected.setVisibility(View.GONE);
        // A zero or negative extraCount hides the picked label. A positive count shows it, with
        // the number highlighted through HTML.
        if(item.extraCount <= 0){
            holder.questionCountSelected.setVisibility(View.GONE);
        }else{
            holder.questionCountSelected.setVisibility(View.VISIBLE);
            String Html_selected = "已选 <font color=\"#01affe\"><b>"+item.extraCount+"</b></font> 题";
            StringUtils.setHtmlText(holder.questionCountSelected, Html_selected);
        }

        // Text, colour, background and selected state all switch on the same extraCount > 0 test,
        // so the button reads as "remove" exactly when the label is shown.
        holder.selectButton.setText(item.extraCount > 0 ? "移除" : "选入");
        holder.selectButton.setTextColor(item.extraCount > 0 ? Color.parseColor("#aeb2ba") : parent.getContext().getResources().getColor(R.color.white));
        holder.selectButton.setBackgroundResource(item.extraCount > 0 ? R.drawable.bg_select_button_grey_radius_50 : R.drawable.selector_btn_blue_radius_50);
        holder.selectButton.setSelected(item.extraCount > 0);
        // The position goes into the tag because the adapter itself is the shared click listener;
        // onClick reads it back.
        holder.selectButton.setTag(position);
        holder.selectButton.setOnClickListener(this);

        ImageUtil.displayRoundedImage(item.videoCover, 6, holder.videoCover, 0);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        OnlineVideoPracticeInfo.VideoPackageItem item = getItem(position);

        if (item.extraCount <= 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("choose","1");
            BoxLogUtils.logEventWithParams("hzxx736", map, false);

            // The cap is 149 for userType 2 and 99 otherwise. The remaining room must be strictly
            // greater than the package size. For example, with a cap of 99 and 90 questions
            // cached, the room is 9: a 9-question package is refused, and an 8-question one is
            // cached.
            int choiceNum=item.questionIds.size();
            UserItem mMyInfo = Utils.getCurrentUser();
            int maxTopicNum;
            if (mMyInfo.userType == 2) {
                maxTopicNum = 149;
            } else {
                maxTopicNum = 99;
            }
            int temp = homeworkService.getGenericCount();
            int normalNum = maxTopicNum - temp;
            if(normalNum > choiceNum){
                // The package is cached under type 4, with its pack id turned into a string. That
                // is the same key the fragment uses to look up extraCount.
                homeworkService.cacheGenericQuestions(4, item.questionPackId + "", item.questionIds, item.packName, item.estSpendTime, item.sectionName, item.courseSectionId);
            }else{
                Toast toast = Toast.makeText(v.getContext(), "题量选太多啦", Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("choose", "0");
            BoxLogUtils.logEventWithParams("hzxx736", map, false);
            // The removal path passes the same type 4 and pack id string that caching used.
            homeworkService.setTabName(4, item.questionPackId+"");
        }
    }

    /**
     * Holds the row's child views so binding does not call findViewById again.
     */
    class ViewHolder {
        public View divider;
        public TextView packageName;
        public TextView selectButton;
        public TextView questionCount;
        public TextView questionCountSelected;
        public ImageView videoCover;
        public TextView videoLength;
        public TextView sectionName;
        public View recommendHead;
        public View videoEmpty;
        public View packageItem;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Fired when the package body is tapped, as opposed to its select button.
     */
    public interface OnItemClickListener {
        void onItemClick(OnlineVideoPracticeInfo.VideoPackageItem item);
    }
}

/*
 * Fills the rows of a match list, one row per ChMatchItem, reusing recycled row views. getView
 * first resets every toggled child to a default layout: name and join button centred, date range
 * at the bottom, question-example button shown, and intro button, sponsor and top date hidden. It
 * then lets the area type set the area label and the match type override parts of that layout. The
 * four buttons share one click listener supplied by the caller; the join buttons and the intro
 * button carry the row position as their tag so the listener can look up the item, while the
 * example button gets no tag.
 */
package com.cyvorio.rc.teacher.modules.homework.chinesematch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineChMatchListInfo;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

public class ChMatchAdapter extends SingleTypeAdapter<OnlineChMatchListInfo.ChMatchItem> {

    /**
     * One listener for four buttons, so it has to tell them apart by view id.
     */
    private View.OnClickListener clickListener;

    public ChMatchAdapter(Context context, View.OnClickListener listener) {
        super(context);
        clickListener = listener;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // On first inflation the children are looked up once and the holder is kept in the view's
        // tag; a recycled view reads the holder back instead of searching again.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_chinese_match, null);
            holder.name = (TextView) view.findViewById(R.id.match_name);
            holder.centerName = (TextView) view.findViewById(R.id.match_name_center);
            holder.areaLabel = (TextView) view.findViewById(R.id.match_area);
            holder.typeLabel = (TextView) view.findViewById(R.id.match_type);
            holder.timeText = (TextView) view.findViewById(R.id.match_time);
            holder.bottomTimeText = (TextView) view.findViewById(R.id.match_time_bottom);
            holder.sponsorText = (TextView) view.findViewById(R.id.match_sponsor);
            holder.joinButton = (TextView) view.findViewById(R.id.match_join_btn);
            holder.centerJoinButton = (TextView) view.findViewById(R.id.center_match_join_btn);
            holder.questionExampleButton = (TextView) view.findViewById(R.id.match_question_example);
            holder.introduceButton = (TextView) view.findViewById(R.id.match_introduce);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        OnlineChMatchListInfo.ChMatchItem item = getItem(pos);
        holder.name.setText(item.matchName);
        holder.centerName.setText(item.matchName);
        // These defaults are set on every call because rows are recycled; without them, a row that
        // showed the type-3 sponsor layout would keep that layout when reused for another match.
        // Each setVisibility is followed by a VdsAgent call with the same value.
        holder.joinButton.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.joinButton, View.GONE);
        holder.centerJoinButton.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(holder.centerJoinButton, View.VISIBLE);
        holder.sponsorText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.sponsorText, View.GONE);
        holder.questionExampleButton.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(holder.questionExampleButton, View.VISIBLE);

        //默认不显示比赛简介
        holder.introduceButton.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.introduceButton, View.GONE);
        holder.bottomTimeText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(holder.bottomTimeText, View.VISIBLE);
        holder.timeText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.timeText, View.GONE);
        holder.centerName.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(holder.centerName, View.VISIBLE);
        holder.name.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.name, View.GONE);
        // Start and end times are multiplied by 1000 before formatting; the cast to long comes
        // first, so a value of 3,000,000 gives 3,000,000,000 rather than overflowing the int
        // range, whose maximum is 2,147,483,647. Both date views get the same text, and only one
        // of them is visible.
        holder.timeText.setText(DateUtils.format((long) item.startTime * 1000, "yyyy.MM.dd") + " - "
                + DateUtils.format((long) item.endTime * 1000, "yyyy.MM.dd"));
        holder.bottomTimeText.setText(DateUtils.format((long) item.startTime * 1000, "yyyy.MM.dd") + " - "
                + DateUtils.format((long) item.endTime * 1000, "yyyy.MM.dd"));

        // An areaType of 2 gets the first label text, colour 0xffffb312 and the bg_area_school
        // background; every other value, including unknown ones, gets the second set.
        if (item.areaType == 2) {
            holder.areaLabel.setText("校级");
            holder.areaLabel.setTextColor(0xffffb312);
            holder.areaLabel.setBackgroundResource(R.drawable.bg_area_school);
        } else {
            holder.areaLabel.setText("区域");
            holder.areaLabel.setTextColor(0xff01affd);
            holder.areaLabel.setBackgroundResource(R.drawable.bg_area_district);
        }
        // Match types other than 3, 6, 7 and 10 show an empty type label with no background.
        switch (item.matchType) {
            case 3:
                holder.typeLabel.setText("成语消消乐");
                holder.typeLabel.setBackgroundResource(R.drawable.bg_corner_5_ff825b);
                // When a sponsor is given, a type-3 row moves to the top layout: name and dates at
                // the top, sponsor shown, and the centred name and bottom dates hidden. Otherwise
                // the branch restates the defaults set above.
                if(!item.sponsor.equals("")){
                    holder.sponsorText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.sponsorText, View.VISIBLE);
                    holder.sponsorText.setText(item.sponsor);
                    holder.timeText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.timeText, View.VISIBLE);
                    holder.bottomTimeText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.bottomTimeText, View.GONE);
                    holder.name.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.name, View.VISIBLE);
                    holder.centerName.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.centerName, View.GONE);
                } else {
                    holder.sponsorText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.sponsorText, View.GONE);
                    holder.bottomTimeText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.bottomTimeText, View.VISIBLE);
                    holder.timeText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.timeText, View.GONE);
                    holder.centerName.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.centerName, View.VISIBLE);
                    holder.name.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.name, View.GONE);
                }
                break;
            case 6:
                holder.typeLabel.setText("诗词大会");
                holder.typeLabel.setBackgroundResource(R.drawable.bg_corner_5_ff825b);
                // Types 6 and 10 share the same label and both swap the example button for the
                // intro button; type 7 hides the example button without showing the intro button.
                holder.questionExampleButton.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.questionExampleButton, View.GONE);
                holder.introduceButton.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.introduceButton, View.VISIBLE);
                break;
            case 7:
                holder.typeLabel.setText("知识星球");
                holder.typeLabel.setBackgroundResource(R.drawable.bg_corner_5_ff825b);
                holder.questionExampleButton.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.questionExampleButton, View.GONE);
                break;
            case 10:
                holder.typeLabel.setText("诗词大会");
                holder.typeLabel.setBackgroundResource(R.drawable.bg_corner_5_ff825b);
                holder.questionExampleButton.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.questionExampleButton, View.GONE);
                holder.introduceButton.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.introduceButton, View.VISIBLE);
                break;
            default:
                holder.typeLabel.setText("");
                // Resource 0 clears the background, so a recycled row drops the coloured
                // background of a type it showed before.
                holder.typeLabel.setBackgroundResource(0);
                break;
        }
        // Listeners and tags are set again on every call, so a recycled row reports its new
        // position rather than the one it had when it was first shown.
        holder.joinButton.setOnClickListener(clickListener);
        holder.centerJoinButton.setOnClickListener(clickListener);
        holder.joinButton.setTag(pos);
        holder.centerJoinButton.setTag(pos);
        holder.questionExampleButton.setOnClickListener(clickListener);
        holder.introduceButton.setOnClickListener(clickListener);
        holder.introduceButton.setTag(pos);
        return view;
    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    class ViewHolder {
        public TextView name;
        public TextView centerName;
        public TextView typeLabel;
        public TextView areaLabel;
        public TextView timeText;
        public TextView bottomTimeText;
        public TextView sponsorText;
        public TextView joinButton;
        public TextView centerJoinButton;
        public TextView questionExampleButton;
        public TextView introduceButton;
    }
}

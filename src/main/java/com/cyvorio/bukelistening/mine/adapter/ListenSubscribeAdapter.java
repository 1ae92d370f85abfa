/*
 * Lists the user's subscribed courses, one row per entry, with a cover, the course name, a
 * formatted section title and a status line. updateData replaces the list and notifies the view;
 * getCount stays zero until then, and rows reuse recycled views through a ViewHolder stored as the
 * tag.
 */
package com.cyvorio.bukelistening.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.mine.bean.MineSubscribeInfos;
import com.cyvorio.bukelistening.utils.StringUtils;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.DateUtil;

import java.util.List;

public class ListenSubscribeAdapter extends BaseAdapter{

    private Context context;
    private List<MineSubscribeInfos.SubscribeInfo> subscribeInfos;

    public ListenSubscribeAdapter(Context context){
        this.context = context;
    }


    @Override
    public int getCount() {
        if (subscribeInfos == null) {
            return 0;
        } else {
            return subscribeInfos.size();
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
        // The item is read before the recycling check. Every bound field is set on each call, so
        // reused rows always show the current entry's data.
        final MineSubscribeInfos.SubscribeInfo info = subscribeInfos.get(i);
        if (view == null){
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.listen_subscribe_item, null);
            holder.cover = (ImageView) view.findViewById(R.id.listen_subscribe_item_img);
            holder.titleText = (TextView) view.findViewById(R.id.listen_subscribe_item_title);
            holder.subtitleText = (TextView) view.findViewById(R.id.listen_subscribe_item_subtitle);
            holder.upgradeText = (TextView) view.findViewById(R.id.listen_subscribe_item_upgrade);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleText.setText(info.courseName);
        holder.subtitleText.setText(StringUtils.formatIssueTitle(info.sectionNumber, info.sectionName));
        // Finished courses show the total issue count; for example, totalNumber 12 gives 已完结，共12期.
        // Otherwise the row shows the relative date of updateTime followed by 更新; updateTime is in
        // seconds and is turned into milliseconds with 1000L.
        if (info.finished){
            holder.upgradeText.setText("已完结，共" + info.totalNumber + "期");
        } else {
            holder.upgradeText.setText(DateUtil.formatRelativeDate(info.updateTime * 1000L, System.currentTimeMillis()) + "更新");
        }
        // The cover loads with rounding of 10 and the default song cover as placeholder.
        ImageFetcher.getInstance().loadImage(info.coverUrl, new RoundedBitmapDisplayer(holder.cover, 10), R.drawable.buke_default_song_cover_icon);


        return view;
    }

    /**
     * Swaps the list reference and refreshes; passing null clears all rows.
     */
    public void updateData(List<MineSubscribeInfos.SubscribeInfo> infos){
        subscribeInfos = infos;
        notifyDataSetChanged();
    }

    /**
     * Caches the four child views of a row.
     */
    class ViewHolder{

        ImageView cover;
        TextView titleText;
        TextView subtitleText;
        TextView upgradeText;

    }
}

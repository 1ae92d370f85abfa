/*
 * Binds opened red envelope records into list rows, taking one entry per position through getItem.
 * Rows are inflated once and their child views cached in a ViewHolder kept as the view's tag. Each
 * bind sets the avatar, name and coin amount, and sets the visibility of the time and winner views
 * explicitly in every case, so a recycled row carries no stale visibility.
 */
package com.cyvorio.rc.teacher.modules.campaign.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineOpenRedEnvelopeInfos;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.List;

public class CampaignRedEnvelopeAdapter extends SingleTypeAdapter<OnlineOpenRedEnvelopeInfos.RedEnvelopeInfo> {

    public CampaignRedEnvelopeAdapter(Context context) {
        super(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_campaign_red_envelope_item, null);
            viewHolder = new ViewHolder();
            // Setting the tag before the lookups works because the holder is the same object the
            // lookups then fill in.
            convertView.setTag(viewHolder);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_campaign_red_envelope_item_icon);

            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_campaign_red_envelope_item_name);

            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_campaign_red_envelope_item_time);

            viewHolder.coins = (TextView) convertView.findViewById(R.id.tv_campaign_red_envelope_item_coins);

            viewHolder.winner = (TextView) convertView.findViewById(R.id.tv_campaign_red_envelope_item_winner);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OnlineOpenRedEnvelopeInfos.RedEnvelopeInfo info = getItem(position);
        ImageUtil.displayRoundImage(info.headPhoto, viewHolder.icon, R.drawable.default_headphoto_img);
        viewHolder.name.setText(info.userName);

        // openTime is treated as seconds and multiplied by 1000L to give milliseconds. The long
        // literal makes the product a long, so 1,700,000,000 becomes 1,700,000,000,000 without int
        // overflow.
        String time = DateUtils.formatTime(info.openTime * 1000L);
        // An empty formatted time hides the time view rather than leaving it blank.
        if (!TextUtils.isEmpty(time)) {
            viewHolder.time.setText(time);
            viewHolder.time.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.time, View.VISIBLE);
        } else {
            viewHolder.time.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.time, View.GONE);
        }

        // Shows the coin count with a fixed suffix, so 50 shows as "50金币".
        viewHolder.coins.setText(info.coins + "金币");

        // Only winner == 1 shows the winner marker; 0 or any other value hides it.
        if (1 == info.winner) {
            viewHolder.winner.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.winner, View.VISIBLE);
        } else {
            viewHolder.winner.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.winner, View.GONE);
        }

        return convertView;
    }

    @Override
    public void setItems(List<OnlineOpenRedEnvelopeInfos.RedEnvelopeInfo> items) {
        super.setItems(items);
    }

    /**
     * A non-static inner class, so each holder keeps an implicit reference to its adapter
     * instance.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView time;
        TextView coins;
        TextView winner;
    }
}

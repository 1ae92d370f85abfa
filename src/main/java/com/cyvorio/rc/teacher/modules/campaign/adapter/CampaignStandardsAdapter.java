/*
 * Binds per-user campaign progress entries into list rows, each showing an avatar, a name, the
 * coins contributed and a status badge. Rows are inflated once, their child views are cached in a
 * ViewHolder kept as the view's tag, and a reused row is rebound from getItem(position).
 */
package com.cyvorio.rc.teacher.modules.campaign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCampaignStandardsInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

public class CampaignStandardsAdapter extends SingleTypeAdapter<OnlineCampaignStandardsInfo.CampaignStandards> {

    public CampaignStandardsAdapter(Context context) {
        super(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.campaign_detail_item, null);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.iv_campaign_detail_item_img);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_campaign_detail_item_name);
            viewHolder.gold = (TextView) convertView.findViewById(R.id.tv_campaign_detail_item_gold);
            viewHolder.standards = (TextView) convertView.findViewById(R.id.tv_campaign_detail_item_standards);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OnlineCampaignStandardsInfo.CampaignStandards standards = getItem(position);
        ImageUtil.displayRoundImage(standards.headPhoto, viewHolder.img, R.drawable.default_headphoto_img);
        viewHolder.name.setText(standards.userName);
        // Wraps the coin count in fixed text, so a coin value of 30 produces "已贡献30金币".
        viewHolder.gold.setText("已贡献" + standards.coin + "金币");

        // isJoined picks the badge text, text colour and outlined background together. Both
        // branches set all three, so a recycled row never mixes the styles of its previous item.
        if (standards.isJoined) {
            viewHolder.standards.setText("已达标");
            // Resources.getColor(int) resolves the colour resource through the adapter's context.
            viewHolder.standards.setTextColor(context.getResources().getColor(R.color.color_fcc622));
            viewHolder.standards.setBackgroundResource(R.drawable.bg_corner_10_fcc622_stroke_2);
        }else{
            viewHolder.standards.setText("进行中");
            viewHolder.standards.setTextColor(context.getResources().getColor(R.color.color_dddfe1));
            viewHolder.standards.setBackgroundResource(R.drawable.bg_corner_10_dddfe1_stroke_2);
        }
        return convertView;
    }
    /**
     * Holds the four child views, looked up once per inflated row.
     */
    static class ViewHolder {
        public ImageView img;

        public TextView name;

        public TextView gold;

        public TextView standards;
    }
}

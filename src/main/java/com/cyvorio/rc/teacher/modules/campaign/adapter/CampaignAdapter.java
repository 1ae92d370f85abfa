/*
 * Binds campaign entries into list rows. setItems keeps only entries whose visible flag is set. It
 * copies them into a list the adapter reuses across calls and hands that list to the base adapter,
 * and getView reads items by position through getItem. Each row view is inflated once, with its
 * child views cached in a ViewHolder stored as the view's tag. A reused view is rebound in full:
 * the background image is resized to the screen width, then the text, status label and three round
 * avatars are filled in.
 */
package com.cyvorio.rc.teacher.modules.campaign.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCampaignInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCampaignInfo.CampaignInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class CampaignAdapter extends SingleTypeAdapter<OnlineCampaignInfo.CampaignInfo> {

    /**
     * Screen width in pixels, read once at construction and used to size the background image of
     * every row.
     */
    private int screenWidth;
    /**
     * Reused across setItems calls: it is cleared and refilled each time, never replaced.
     */
    private List<CampaignInfo> campaigns;

    /**
     * The context is cast to Activity to read the screen width, so passing any other kind of
     * Context throws ClassCastException.
     */
    public CampaignAdapter(Context context) {
        super(context);
        screenWidth = UIUtils.getScreenWidth((Activity) context);
    }

    @Override
    public void setItems(List<CampaignInfo> items) {
        if (campaigns == null) {
            campaigns = new ArrayList<CampaignInfo>();
        }else{
            campaigns.clear();
        }

        // Null or empty input leaves the reused list cleared and returns without calling
        // super.setItems.
        if (items == null || items.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).visible) {
                campaigns.add(items.get(i));
            }
        }

        // Only visible entries reach the base adapter, so the positions passed to getView index
        // this filtered list.
        super.setItems(campaigns);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder viewHolder;
        // With no recycled view available, the row is inflated and each child view is looked up
        // once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.campaign_item, null);
            viewHolder.bgImage = (ImageView) convertView
                    .findViewById(R.id.iv_campaign_item_bg);

            viewHolder.panel = (LinearLayout) convertView.findViewById(R.id.ll_campaign_item_panel);

            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_campaign_item_title);

            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_campaign_item_content);

            viewHolder.statusContent = (TextView) convertView.findViewById(R.id.tv_campaign_item_status_content);

            viewHolder.header1 = (ImageView) convertView.findViewById(R.id.iv_tv_campaign_item_header1);

            viewHolder.header2 = (ImageView) convertView.findViewById(R.id.iv_tv_campaign_item_header2);

            viewHolder.header3 = (ImageView) convertView.findViewById(R.id.iv_tv_campaign_item_header3);

            viewHolder.count = (TextView) convertView.findViewById(R.id.tv_campaign_item_count);

            // The holder travels as the view's tag, so the else branch gets the child views back
            // without another findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CampaignInfo info = getItem(position);
        // An invisible item collapses the whole row with GONE instead of being bound.
        if (info.visible) {
            convertView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(convertView, View.VISIBLE);
            // The image spans the screen minus 15dp on each side, at a 690:330 aspect ratio. For
            // example, with screenWidth 1080 and dip2px(15f) returning 45, the width is 990 and
            // the height is (int)(330 * 990 / 690) = 473.
            int contentWidth = screenWidth - UIUtils.dip2px(15f) * 2;
            int contentHeight = (int) (330f * contentWidth / 690f);
            // The cast assumes the background image sits directly inside a RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.bgImage.getLayoutParams();
            lp.height = contentHeight;
            lp.width = contentWidth;
            viewHolder.bgImage.setLayoutParams(lp);


            ImageUtil.displayImage(info.imageUrl, viewHolder.bgImage, R.drawable.default_campaign_bg);
            viewHolder.title.setText(info.title);
            viewHolder.content.setText(info.content);
            // The status label is made visible first because a recycled row may have had it hidden
            // by the else branch below.
            viewHolder.statusContent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.statusContent, View.VISIBLE);
            // Status 1 and status 2 pick the invite label and the join label; any other value
            // hides the label.
            if (info.status == 1) {
                viewHolder.statusContent.setText("马上邀请 >");
            } else if (info.status == 2) {
                viewHolder.statusContent.setText("马上参加 >");
            } else {
                viewHolder.statusContent.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.statusContent, View.GONE);
            }

            // Shows the join count followed by a fixed suffix, so a count of 12 shows as
            // "12人进行中...".
            viewHolder.count.setText(info.joinCount + "人进行中...");

            ImageUtil.displayRoundImage(info.headPhoto1, viewHolder.header1, R.drawable.default_headphoto_img);
            ImageUtil.displayRoundImage(info.headPhoto2, viewHolder.header2, R.drawable.default_headphoto_img);
            ImageUtil.displayRoundImage(info.headPhoto3, viewHolder.header3, R.drawable.default_headphoto_img);
        }else{
            convertView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(convertView, View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the child views of one row so that binding avoids repeated findViewById lookups.
     */
    static class ViewHolder {
        public ImageView bgImage;

        public LinearLayout panel;

        public TextView title;

        public TextView content;

        public TextView statusContent;

        public ImageView header1;

        public ImageView header2;

        public ImageView header3;

        public TextView count;
    }
}

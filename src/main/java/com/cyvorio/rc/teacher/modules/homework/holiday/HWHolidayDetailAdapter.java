/*
 * Adapter that shows holiday homework knowledge items, each as an icon, a title with its question
 * count and an HTML description. Rows are reused through a ViewHolder kept in each row's tag.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHWHolidayInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

public class HWHolidayDetailAdapter extends SingleTypeAdapter<OnlineHWHolidayInfo.HWHolidayKnowledgeItem> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // Views are looked up only when a new row is inflated; recycled rows reuse the holder from
        // their tag.
        if(convertView == null) {
            convertView = View.inflate(context,R.layout.layout_hw_holiday_detail_item,null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.icon = convertView.findViewById(R.id.iv_hw_holiday_detail_item_icon);
            holder.title = convertView.findViewById(R.id.tv_hw_holiday_detail_item_title);
            holder.desc = convertView.findViewById(R.id.tv_hw_holiday_detail_item_desc);
            holder.divider = convertView.findViewById(R.id.v_hw_holiday_detail_item_divider);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        OnlineHWHolidayInfo.HWHolidayKnowledgeItem item = getItem(position);
        ImageUtil.displayImage(item.icon,holder.icon,R.drawable.bg_color_f2f2f4);
        // A title "X" with 12 questions shows as "X  12道", with two spaces before the count.
        holder.title.setText(item.title+"  "+item.questionNum+"道");
        holder.desc.setText(Html.fromHtml(item.desc));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.divider.getLayoutParams();
        // The last row's divider gets zero left margin and so spans the full width; every other
        // row's divider is inset by 19 dp. The params object is changed in place.
        if(position == getCount()-1){
            params.leftMargin = UIUtils.dip2px(0);
        }else{
            params.leftMargin = UIUtils.dip2px(19);
        }

        return convertView;
    }

    protected HWHolidayDetailAdapter() {
        super(null);
    }

    /**
     * Holds the four views of a row so getView does not search the row again when it is recycled.
     */
    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
        View divider;
    }
}

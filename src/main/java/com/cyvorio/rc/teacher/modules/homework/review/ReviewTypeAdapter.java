/*
 * Binds OnlineReviewTypeInfo.TypeInfo items to review-type rows with an icon, a title, a
 * description and a "new" tag. Each row's holder keeps the layout's default icon and title colors,
 * so a recycled row can restore them when its item is not type 5 or 6. Binding also records, per
 * user and type, whether the tag is showing.
 */
package com.cyvorio.rc.teacher.modules.homework.review;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewTypeInfo;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;

public class ReviewTypeAdapter extends SingleTypeAdapter<OnlineReviewTypeInfo.TypeInfo>{

    public ReviewTypeAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context,R.layout.layout_review_type_item, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_review_img);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_review_title);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_review_desc);
            viewHolder.newTagView = (ImageView) convertView.findViewById(R.id.iv_review_tag_new);
            // The defaults are captured right after inflation, before any item changes the views,
            // so they are the layout's own values.
            viewHolder.defaultIcon = viewHolder.iconView.getDrawable();
            viewHolder.defaultTitleColors = viewHolder.titleView.getTextColors();
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OnlineReviewTypeInfo.TypeInfo info = getItems().get(position);
        // Only types 5 and 6 map to an icon. For any other type, the image view shows the layout's default.
        int resId = -1;
        switch (info.type) {
            case 5:
                resId = R.drawable.icon_practice_sentence;
                break;
            case 6:
                resId = R.drawable.icon_practice_literatual;
                break;
        }
        if (resId > 0) {
            viewHolder.iconView.setImageResource(resId);
        } else {
            viewHolder.iconView.setImageDrawable(viewHolder.defaultIcon);
        }
        viewHolder.titleView.setText(info.title);

        // Types 5 and 6 get an orange title; every other type restores the saved colors, so a
        // recycled row does not keep the orange.
        switch (info.type) {
            case 5:
            case 6:
                viewHolder.titleView.setTextColor(0xffffaf05);
                break;
            default:
                viewHolder.titleView.setTextColor(viewHolder.defaultTitleColors);
                break;
        }

        // The stored time is keyed by user id and type. If it matches the item's updateTime, the
        // has-new flag is written as false and the tag hidden; otherwise the flag is written as
        // true and the tag shown. Every bind writes this preference.
        Long etime = PreferencesController.getLong("practice_type" + Utils.getCurrentUserId() + info.type);
        if (info.updateTime == etime) {
            PreferencesController.putBoolean("practice_type_has_new" + Utils.getCurrentUserId() + info.type, false);
            viewHolder.newTagView.setVisibility(View.INVISIBLE);
        } else {
            PreferencesController.putBoolean("practice_type_has_new" + Utils.getCurrentUserId() + info.type, true);
            viewHolder.newTagView.setVisibility(View.VISIBLE);
        }
        viewHolder.descView.setText(info.desc);
        return convertView;
    }

    /**
     * Per-row cache attached as the view's tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView descView;
        ImageView newTagView;
        Drawable defaultIcon;
        ColorStateList defaultTitleColors;
    }

}

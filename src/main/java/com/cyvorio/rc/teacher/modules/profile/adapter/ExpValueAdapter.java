/*
 * Shows an experience history list that mixes two row kinds: date title rows and entry rows giving
 * a name, a formatted time and the points gained. getItemViewType passes each item's itemType to
 * the list, so recycled views are only handed back to rows of the same kind. getView then inflates
 * and binds the layout that matches that kind. Entry rows alternate their background according to
 * the item's styleType.
 */
package com.cyvorio.rc.teacher.modules.profile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineLevels;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

public class ExpValueAdapter extends SingleTypeAdapter<OnlineLevels.LevelInfo> {

    public ExpValueAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int pos) {
        return getItem(pos).itemType;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // The layout is chosen from the row's type, and a recycled view always matches it, so
            // the tagged ViewHolder holds the fields that kind needs. A title row fills only
            // titleView; an entry row fills all four fields.
            if (getItemViewType(position) == OnlineLevels.TYPE_TITLE) {
                view = View.inflate(context, R.layout.level_xp_value_item_title, null);
                viewHolder.titleView = view.findViewById(R.id.tv_level_title);
            } else if (getItemViewType(position) == OnlineLevels.TYPE_ITEM) {
                view = View.inflate(context, R.layout.level_xp_value_item, null);
                viewHolder.panel = view.findViewById(R.id.ll_panel);
                viewHolder.nameView = view.findViewById(R.id.tv_level_value_item_name);
                viewHolder.titleView = view.findViewById(R.id.tv_level_value_item_time);
                viewHolder.valueView = view.findViewById(R.id.tv_level_item_value);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        OnlineLevels.LevelInfo levelInfo = getItem(position);
        if (levelInfo.itemType == OnlineLevels.TYPE_TITLE) {
            // In title rows, date is shown as given, without parsing.
            viewHolder.titleView.setText(levelInfo.date);
        } else if (levelInfo.itemType == OnlineLevels.TYPE_ITEM) {
            viewHolder.nameView.setText(levelInfo.name);
            // In item rows, date must hold a decimal number. Long.valueOf throws
            // NumberFormatException on anything else, including null or empty.
            viewHolder.titleView.setText(DateUtils.formatMonthDayClockSeconds(
                    Long.valueOf(levelInfo.date)));
            // For example, expValue 5 shows "+5" followed by the fixed suffix text.
            viewHolder.valueView.setText("+" + levelInfo.expValue + "经验值");
            // Both branches set a color, because a recycled row may still carry the other row's
            // background. Only STYLE_ODD gets white, and every other styleType gets the light grey
            // color_fafafa.
            if (levelInfo.styleType == OnlineLevels.STYLE_ODD) {
                viewHolder.panel.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.panel.setBackgroundColor(context.getResources().getColor(R.color.color_fafafa));
            }
        }

        return view;
    }

    /**
     * One holder type serves both layouts; fields the title layout lacks stay null.
     */
    static class ViewHolder {
        public TextView nameView;
        public TextView titleView;
        public TextView valueView;
        public LinearLayout panel;
    }
}

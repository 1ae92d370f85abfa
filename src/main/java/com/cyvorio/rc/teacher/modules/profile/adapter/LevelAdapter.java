/*
 * Lists level names and their values, using the first row as a header. Each row's layout is
 * inflated once and its views are cached in a tagged ViewHolder. Position alone then decides the
 * header styling and the alternating backgrounds of the rows below it.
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

public class LevelAdapter extends SingleTypeAdapter<OnlineLevels.LevelInfo> {

    public LevelAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.level_xp_item, null);

            viewHolder.nameView = view.findViewById(R.id.tv_level_item_name);
            viewHolder.valueView = view.findViewById(R.id.tv_level_item_value);
            viewHolder.panel = view.findViewById(R.id.ll_panel);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        OnlineLevels.LevelInfo levelInfo = getItem(position);
        // Row 0 is the header: 15sp name text, value cleared, white background. Every branch
        // resets the text size, value and background, because a recycled view may come from the
        // header or from a normal row.
        if (position == 0) {
            viewHolder.nameView.setTextSize(15);
            viewHolder.valueView.setText("");
            viewHolder.panel.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.nameView.setTextSize(14);
            // Striping counts from the header, so position 1 is grey (color_fafafa), position 2 is
            // white, position 3 is grey, and so on.
            if (position % 2 == 0) {
                viewHolder.panel.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.panel.setBackgroundColor(context.getResources().getColor(R.color.color_fafafa));
            }
            viewHolder.valueView.setText(levelInfo.levelValue);
        }
        // The name is set for every row, the header included.
        viewHolder.nameView.setText(levelInfo.levelName);
        return view;
    }

    static class ViewHolder {
        public TextView nameView;
        public TextView valueView;
        public LinearLayout panel;
    }

}

/*
 * Lays out numbered level buttons on a scrolling map, ten per page, where each RecyclerView item
 * is one page. Pages are reversed so the page holding the last levels sits at adapter position 0.
 * Within a page, layoutParams places each level from margins scaled from a 750x1334 design to the
 * screen size set by the caller. Tapping a level reports its zero-based index through the
 * listener.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineExpandHolidayListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 课外拓展的闯关地图：每页 10 关，页面自下而上排列，点击关卡回调其序号
 */
public class SummerHolidayHomeworkGameMapAdapter extends RecyclerView.Adapter<SummerHolidayHomeworkGameMapAdapter.ViewHolder> {

    public interface OnLevelClickListener {
        void onLevelClick(int position);
    }

    private Context context;
    private List<OnlineExpandHolidayListInfo.ExpandHolidayLevel> levels = new ArrayList<>();
    /**
     * Both screen sizes must be set before binding; while they are 0, every level is placed at the
     * left and bottom edge.
     */
    private int screenWidth;
    private int screenHeight;
    private OnLevelClickListener levelClickListener;

    /**
     * 各学科、各类型的地图摆放相同
     */
    public SummerHolidayHomeworkGameMapAdapter(Context context, String subject, int type) {
        this.context = context;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setLevels(List<OnlineExpandHolidayListInfo.ExpandHolidayLevel> levels) {
        // A null list becomes empty, and notifyDataSetChanged rebinds every page.
        this.levels = levels != null ? levels : new ArrayList<OnlineExpandHolidayListInfo.ExpandHolidayLevel>();
        notifyDataSetChanged();
    }

    public void setLevelClickListener(OnLevelClickListener levelClickListener) {
        this.levelClickListener = levelClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_shh_game_map_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the top page, which holds the last levels, gets the final background.
        holder.container.setBackgroundResource(position == 0 ? R.drawable.bg_cn_map_final : R.drawable.bg_ch_map_common);
        // Holders are reused, so the level views of the page bound before are removed first.
        holder.container.removeAllViews();
        // 位置 0 是最上面的一页，放的是最后的关卡
        int page = getItemCount() - 1 - position;
        for (int i = 0; i < 10; i++) {
            // Example with 23 levels: 3 pages, position 0 gives page 2 and indices 20 to 22, then
            // the loop stops at i = 3; position 2 gives page 0 and indices 0 to 9.
            final int index = page * 10 + i;
            // The last page may be partial, so the loop stops at the end of the list.
            if (index >= levels.size()) {
                break;
            }
            TextView levelView = new TextView(context);
            levelView.setGravity(Gravity.CENTER);
            // Labels are one-based, while the click callback gets the zero-based index.
            levelView.setText(String.valueOf(index + 1));
            levelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (levelClickListener != null) {
                        levelClickListener.onLevelClick(index);
                    }
                }
            });
            holder.container.addView(levelView, layoutParams(i + 1));
        }
    }

    @Override
    public int getItemCount() {
        // Rounds up to whole pages, e.g. (23 + 9) / 10 = 3, and keeps at least one page so an
        // empty list still shows a blank map.
        return Math.max(1, (levels.size() + 9) / 10);
    }

    // 按本页中的序号（1-10）左右交替摆放，设计稿尺寸 750x1334
    private FrameLayout.LayoutParams layoutParams(int slot) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // Odd slots sit at x 168 and even slots at x 468 in design units; with a screen width of
        // 1080, slot 1 gets 241 px and slot 2 gets 673 px.
        params.leftMargin = (int) ((slot % 2 == 1 ? 168 : 468) * screenWidth / 750.0f);
        // The step is truncated once and then multiplied by slot / 2 in integer division: slot 1
        // sits at the bottom, slots 2 and 3 one step up, and slot 10 five steps up (1100 px on a
        // 1334 px screen).
        params.bottomMargin = (int) (220 * screenHeight / 1334.0f) * (slot / 2);
        return params;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        ViewHolder(View view) {
            super(view);
            // Must be a FrameLayout, because layoutParams builds FrameLayout params for each level
            // view.
            container = (FrameLayout) view.findViewById(R.id.shh_game_map_container);
        }
    }
}

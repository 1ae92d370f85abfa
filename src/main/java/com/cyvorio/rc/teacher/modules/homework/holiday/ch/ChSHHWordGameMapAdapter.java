/*
 * Draws a vertically scrolling level map in which each page holds up to ten challenges at fixed
 * spots on a background image. Pages are bound in reverse, so position 0 shows the
 * highest-numbered challenges and uses the final background. Clicking a level shows a toast if it
 * is locked or finished; otherwise the challenge's index in the list is passed to the listener.
 * The screen size recorded when a holder is created is what layoutItem scales the spots by.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.ch;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChSummerHolidayChallengeInfo.ChChallengeInfo;

import java.util.ArrayList;
import java.util.List;

public class ChSHHWordGameMapAdapter extends RecyclerView.Adapter<ChSHHWordGameMapAdapter.ViewHolder> {
    /**
     * Stays null until setChallenges, and until then there are no pages.
     */
    private List<ChChallengeInfo> challenges;

    /**
     * These are overwritten on every holder creation. They are only read when levels are bound,
     * which comes after a holder exists.
     */
    private int screenWidth;
    private int screenHeight;

    private ChSHHWordGameMapAdapter.OnLevelClickListener levelClickListener = null;

    public interface OnLevelClickListener {
        void onLevelClick(int index);
    }

    /**
     * Keeps the caller's list as given and redraws every page.
     */
    public void setChallenges(List<ChChallengeInfo> challenges) {
        this.challenges = challenges;
        notifyDataSetChanged();
    }

    public void setLevelClickListener(ChSHHWordGameMapAdapter.OnLevelClickListener levelClickListener) {
        this.levelClickListener = levelClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder((ViewHolder) holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createMapViewHolder(parent, viewType);
    }

    public ChSHHWordGameMapAdapter.ViewHolder createMapViewHolder(@NonNull ViewGroup parent, int viewType) {
        screenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = parent.getContext().getResources().getDisplayMetrics().heightPixels;
        // Inflates against the parent for layout params but does not attach, because RecyclerView
        // attaches the view itself.
        View mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_shh_game_map_item, parent, false);
        ViewHolder holder = new ViewHolder(mItemView);
        return holder;
    }

    public void bindHolder(ViewHolder holder, int position) {
        setBackground(holder, position);
        populateItems(holder, position);
    }

    @Override
    public int getItemCount() {
        // One page per ten challenges, rounded up and at least one, so 20 challenges give 2 pages.
        // If challenges is not set, there are no pages.
        if (challenges == null) {
            return 0;
        }
        return Math.max(1, (challenges.size() + 9) / 10);
    }

    protected void setBackground(ViewHolder holder, int position) {
        // Because pages are reversed, position 0 is the page holding the last challenges.
        if (position == 0) {
            holder.container.setBackgroundResource(R.drawable.bg_cn_map_final);
        } else {
            holder.container.setBackgroundResource(R.drawable.bg_ch_map_common);
        }
    }

    // 每页 10 个关卡，列表自下而上排列
    private void populateItems(ViewHolder holder, int position) {
        // An empty list still yields one page, which shows its background but no levels.
        if (challenges == null || challenges.size() == 0) {
            return;
        }

        // Maps the adapter position to a page in reverse order. With 25 challenges there are 3
        // pages: position 0 shows indices 20–24 and position 2 shows indices 0–9.
        int realPosition = getItemCount() - 1 - position;

        // A recycled holder drops its old levels before the levels of the new position are added.
        if (holder.itemViews == null) {
            holder.itemViews = new ArrayList<ChWordMapItemView>();
        } else {
            for (ChWordMapItemView oldView : holder.itemViews) {
                holder.container.removeView(oldView);
            }
            holder.itemViews.clear();
        }

        for (int i = 0; i < 10; i++) {
            int index = realPosition * 10 + i;
            // The last page may be partly filled, so filling stops at the end of the list.
            if (index >= challenges.size()) {
                return;
            }

            ChChallengeInfo challengeInfo = challenges.get(index);

            ChWordMapItemView view = (ChWordMapItemView) createItemView(challengeInfo);
            // This final copy of the list index is what the listener receives, not
            // challengeInfo.level.
            final int levelIndex = index;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    // Reports the click to the GrowingIO SDK before the click is handled.
                    VdsAgent.onClick(this, v);
                    // Locked is checked first, so a challenge flagged both locked and finished
                    // shows the locked toast.
                    if (challengeInfo.locked) {
                        ToastUtils.showShortToast(BaseApp.getAppContext(), BaseApp.getAppContext().getString(R.string.hhw_toast_locked));
                    } else {
                        if (challengeInfo.finished) {
                            ToastUtils.showShortToast(BaseApp.getAppContext(), BaseApp.getAppContext().getString(R.string.hhw_toast_finished));
                        } else {
                            if (levelClickListener != null) {
                                levelClickListener.onLevelClick(levelIndex);
                            }
                        }
                    }
                }
            });

            holder.itemViews.add(view);
            holder.container.addView(view);
        }
    }

    /**
     * itemViews records the level views added to the container, so a rebind removes only those and
     * leaves the container's other children alone.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public List<ChWordMapItemView> itemViews;

        public ViewHolder(View view) {
            super(view);
            container = (FrameLayout) view.findViewById(R.id.shh_game_map_container);
        }
    }

    private View createItemView(ChChallengeInfo challengeInfo) {
        // Inflated with a null parent, so the layout root's params are discarded and layoutItem
        // supplies them.
        ChWordMapItemView view = (ChWordMapItemView) LayoutInflater.from(BaseApp.getAppContext()).inflate(R.layout.layout_ch_word_map_item, null);
        view.setChallengeInfo(challengeInfo);
        // The spot is chosen from challengeInfo.level, not from the index in the list.
        layoutItem(view, challengeInfo.level);
        return view;
    }

    // 按关卡在本页中的序号（1-10）摆放位置，设计稿尺寸 750x1334
    private void layoutItem(ChWordMapItemView itemView, int index) {
        int topMargin, leftMargin;
        // Maps the level to a slot from 1 to 10: level 13 gives 3, while 10, 20 or 0 give 10.
        int _index = index % 10 == 0 ? 10 : index % 10;

        // These slots go in the left column at x=168, and all others go at x=468 out of 750.
        // screenWidth and screenHeight come from the display metrics when a holder is created.
        if (_index == 1 || _index == 3 || _index == 4 || _index == 7 || _index == 8) {
            leftMargin = (int) (168 * screenWidth / 750.0f);
            // The vertical step is 220/1334 of the screen height, cut to an int and then
            // multiplied by _index/2 in integer division. On a 1334-pixel screen, slot 1 sits at
            // 0, slots 2 and 3 at 220, and slot 7 at 660.
            topMargin = (int) (220 * screenHeight / 1334.0f) * (_index / 2);
        } else {
            leftMargin = (int) (468 * screenWidth / 750.0f);
            topMargin = (int) (220 * screenHeight / 1334.0f) * (_index / 2);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With bottom gravity, the value in topMargin acts as an offset from the bottom, so the
        // levels rise up the page.
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = topMargin;
        params.leftMargin = leftMargin;
        itemView.setLayoutParams(params);
    }
}

/*
 * Builds a paged word-game map where each page holds up to ten challenge icons laid over a
 * background. Pages run in reverse: position 0 holds the highest-numbered challenges and gets the
 * final background, and the last position holds challenges 0 to 9. createItemViewHolder computes
 * the pixel sizes that applyLayoutParams reads while binding, so a holder must be created before
 * any bind. Tapping a locked or finished icon shows a toast; any other tap sends the challenge's
 * list index to the listener.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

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
import com.cyvorio.enmodule.base.bean.EnSummerHolidayChallengeInfo;
import com.cyvorio.rc.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class EnSHHWordGameMapAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty so getItemCount works before any data; setChallengeList replaces it whole and
     * redraws every page.
     */
    private List<EnSummerHolidayChallengeInfo.EnChallengeInfo> challengeList = new ArrayList<>();

    /**
     * Display height in pixels, refreshed on each holder creation and used for vertical icon
     * spacing.
     */
    private int screenHeight;

    /**
     * Left column x in pixels for the current screen width.
     */
    private int leftOffset;

    /**
     * Right column x in pixels for the current screen width.
     */
    private int rightOffset;

    /**
     * While null, taps on available levels do nothing.
     */
    private OnLevelClickListener levelClickListener = null;

    public void setChallengeList(List<EnSummerHolidayChallengeInfo.EnChallengeInfo> challengeList) {
        this.challengeList = challengeList;
        notifyDataSetChanged();
    }

    public void setLevelClickListener(OnLevelClickListener levelClickListener) {
        this.levelClickListener = levelClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ViewHolder) viewHolder, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    /**
     * Besides inflating the page, this refreshes the shared size fields each time a holder is
     * made.
     */
    public ViewHolder createItemViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Sizes come from the display metrics, with the left and right columns at x=168 and x=468
        // out of 750, as in the Chinese map.
        int screenWidth = viewGroup.getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = viewGroup.getContext().getResources().getDisplayMetrics().heightPixels;
        // A 1080 px wide screen gives leftOffset 241 and rightOffset 673, the fractions truncated
        // by the int cast.
        leftOffset = (int) (168 * screenWidth / 750.0f);
        rightOffset = (int) (468 * screenWidth / 750.0f);
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.holder_shh_game_map_item, viewGroup, false);
        return new ViewHolder(view);
    }

    public void bindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        bindBackground(viewHolder, position);
        bindLevelItems(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // One page per ten challenges, rounded up and at least one: 25 challenges give 3 pages,
        // and 30 also give 3.
        return Math.max(1, (challengeList.size()+9)/10);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        /**
         * Icons added by the last bind, kept so the next bind can remove exactly those from the
         * container.
         */
        public List<EnWordMapItemView> itemViews;
        public ViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.shh_game_map_container);
        }
    }

    protected void bindBackground(ViewHolder holder, int position) {
        // Position 0 is the page holding the highest-numbered challenges.
        if(position == 0) {
            holder.container.setBackgroundResource(R.drawable.bg_word_map_final);
        } else {
            holder.container.setBackgroundResource(R.drawable.bg_word_map_common);
        }
    }

    private void bindLevelItems(ViewHolder holder, int position) {
        // No icons are added when the list is null or empty.
        if (challengeList == null || challengeList.size() == 0) return;
        // 0,1,2...
        int row = getItemCount()-1-position;
        // Level views from an earlier bind are removed, so a holder recycled to another position
        // shows that position's levels.
        if(holder.itemViews!=null) {
            for (EnWordMapItemView oldView : holder.itemViews) {
                holder.container.removeView(oldView);
            }
        }
        holder.itemViews = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // With 25 challenges and 3 pages, position 0 is row 2 and takes indices 20 to 24,
            // stopping at 25; position 2 is row 0 and takes 0 to 9.
            int index = row*10 + i;
            if (index >= challengeList.size()) break;
            final EnSummerHolidayChallengeInfo.EnChallengeInfo info = challengeList.get(index);
            EnWordMapItemView imageView = (EnWordMapItemView) createLevelView(info);
            // The challengeList index, not orderIndex, is what the listener receives.
            final int finalIndex = index;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Locked is checked before finished, so a challenge flagged as both shows the
                    // locked toast.
                    if (info.locked) {
                        ToastUtils.showShortToast(BaseApp.getAppContext(), BaseApp.getAppContext().getString(R.string.hhw_toast_locked));
                    } else if (info.finished) {
                        ToastUtils.showShortToast(BaseApp.getAppContext(), BaseApp.getAppContext().getString(R.string.hhw_toast_finished));
                    } else {
                        if(levelClickListener != null) {
                            levelClickListener.onLevelClick(finalIndex);
                        }
                    }
                }
            });
            holder.itemViews.add(imageView);
            holder.container.addView(imageView);
        }
    }

    private View createLevelView(EnSummerHolidayChallengeInfo.EnChallengeInfo info) {
        // Inflated with no parent, so the layout params come from applyLayoutParams rather than
        // the XML root.
        EnWordMapItemView itemView = (EnWordMapItemView) LayoutInflater.from(BaseApp.getAppContext())
                .inflate(R.layout.layout_word_map_item, null);
        itemView.showChallengeInfo(info);
        applyLayoutParams(itemView, info.orderIndex);
        return itemView;
    }

    /**
     * 给地图关卡icon设定位置
     * @param imageView
     */
    private void applyLayoutParams(EnWordMapItemView imageView, int indexInQuessionList) {
        // Slot 1 to 10 within the page comes from orderIndex, not the list index; orderIndex 10 or
        // 20 maps to slot 10.
        int indexInTen = indexInQuessionList % 10;
        if (indexInTen == 0) { indexInTen = 10; }
        // Slots 1, 3, 4, 7 and 8 go to the left column and 2, 5, 6, 9 and 10 to the right, giving
        // a zigzag path.
        int marginLeft = leftOffset;
        if (indexInTen % 2 == 0) {
            if (indexInTen == 4 || indexInTen == 8) {
                marginLeft = leftOffset;
            } else {
                marginLeft = rightOffset;
            }
        } else {
            if (indexInTen == 5 || indexInTen == 9) {
                marginLeft = rightOffset;
            } else {
                marginLeft = leftOffset;
            }
        }
        // Each step is 220/1334 of the screen height, times slot/2: slot 1 sits at 0, slots 2 and
        // 3 one step up, and slot 10 five steps up; on a 1334 px screen slot 7 sits 660 px up.
        int marginBottom = (int)(220*screenHeight/1334f)*(indexInTen/2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are measured from the container's bottom, so slot 1 is the lowest icon.
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = marginBottom;
        params.leftMargin = marginLeft;
        imageView.setLayoutParams(params);
    }

    /**
     * Receives the challengeList index of a tapped level that is neither locked nor finished.
     */
    public interface OnLevelClickListener {
        void onLevelClick(int clickLevel);
    }
}

/*
 * RecyclerView adapter that draws the level map, one row per level, with the level badge placed
 * left, centre or right by getItemViewType. Each unlocked row is styled by its daily attempt state
 * and reports taps by adapter position, which the listener uses to index the same list. Each
 * holder stores the inflated layout's initial icon, colours, chance text and visibility, so a
 * locked row can be reset after the view was recycled from an unlocked one. Rows take the fixed
 * height given to the constructor.
 */
package com.cyvorio.enmodule.playnative.match.checkpoint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.EnMatchLevelInfo;
import com.cyvorio.enmodule.utils.EnUtils;

import java.util.List;

public class EnCheckpointMatchMapAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    private List<EnMatchLevelInfo.MatchLevelInfo> levelList;

    /**
     * Row height in pixels; 0 keeps the height from the item layout.
     */
    private int itemHeight;

    public EnCheckpointMatchMapAdapter(Context context, List<EnMatchLevelInfo.MatchLevelInfo> levelList, int itemHeight){
        this.context = context;
        this.levelList = levelList;
        this.itemHeight = itemHeight;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.en_layout_match_checkpoint_map_level_item, parent, false);
        // When itemHeight is 0 the XML height and width are left untouched.
        if (itemHeight != 0){
            view.getLayoutParams().height = itemHeight;
            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return new EnMatchCheckpointLevelHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final EnMatchCheckpointLevelHolder levelHolder = (EnMatchCheckpointLevelHolder)holder;
        // Reads the level through getAdapterPosition, the same index the click handler reports, so
        // bind and click refer to the same list entry.
        EnMatchLevelInfo.MatchLevelInfo levelInfo = levelList.get(levelHolder.getAdapterPosition());
        levelHolder.levelNum.setText(String.valueOf(levelInfo.id));
        // Type 1 pins the badge left with a start margin, type 3 pins it right with an end margin,
        // and any other type (2) centres it with a bottom margin.
        if (1 == getItemViewType(position)){
            FrameLayout.LayoutParams levelParams = (FrameLayout.LayoutParams) levelHolder.levelLayout.getLayoutParams();
            levelParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            levelParams.topMargin = UIUtils.dip2px(context, 6f);
            levelParams.leftMargin = UIUtils.dip2px(context, 56f);
        } else if (3 == getItemViewType(position)){
            FrameLayout.LayoutParams levelParams = (FrameLayout.LayoutParams) levelHolder.levelLayout.getLayoutParams();
            levelParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            levelParams.topMargin = UIUtils.dip2px(context, 6f);
            levelParams.rightMargin = UIUtils.dip2px(context, 46f);
        } else {
            FrameLayout.LayoutParams levelParams = (FrameLayout.LayoutParams) levelHolder.levelLayout.getLayoutParams();
            levelParams.gravity = Gravity.CENTER;
            levelParams.bottomMargin = UIUtils.dip2px(context, 6f);
        }

        // locked levels keep the default look and get no click handling
        if (levelInfo.locked) {
            levelHolder.statusIcon.setImageDrawable(levelHolder.defaultStatusIcon);
            levelHolder.levelNum.setTextColor(levelHolder.defaultNumColors);
            levelHolder.chanceText.setTextColor(levelHolder.defaultChanceColors);
            levelHolder.chanceText.setText(levelHolder.defaultChanceText);
            levelHolder.chanceText.setVisibility(levelHolder.defaultChanceVisibility);
            // The old listener must be cleared because a recycled holder may still carry one from
            // an earlier unlocked level.
            levelHolder.levelLayout.setOnClickListener(null);
            return;
        }

        // The remaining-chance label is hidden in the teacher app and shown otherwise; locked rows
        // instead restore the layout's own visibility.
        if (EnUtils.isTeacherApp()){
            levelHolder.chanceText.setVisibility(View.GONE);
        } else {
            levelHolder.chanceText.setVisibility(View.VISIBLE);
        }

        // With no attempts left the label shows 0 of maxTimesPerDay, whatever leftTimesPerDay
        // holds, and the number keeps the default colour.
        if (levelInfo.todayTimesOut){
            levelHolder.statusIcon.setImageResource(R.drawable.en_match_checkpoint_level_no_chance);
            levelHolder.chanceText.setText(context.getString(R.string.en_match_checkpoint_level_chance, 0, levelInfo.maxTimesPerDay));
            levelHolder.levelNum.setTextColor(levelHolder.defaultNumColors);
            levelHolder.chanceText.setTextColor(levelHolder.defaultChanceColors);
        } else {
            levelHolder.statusIcon.setImageResource(R.drawable.en_match_checkpoint_level_unlock);
            levelHolder.chanceText.setText(context.getString(R.string.en_match_checkpoint_level_chance, levelInfo.leftTimesPerDay, levelInfo.maxTimesPerDay));
            levelHolder.levelNum.setTextColor(ContextCompat.getColor(context, R.color.color_0198ff));
            levelHolder.chanceText.setTextColor(ContextCompat.getColor(context, R.color.color_0198ff));
        }
        // The listener field and the position are both read at tap time, so a listener set after
        // binding still receives taps and a moved row reports its current index.
        levelHolder.levelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onMatchLevelClick(levelHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty map rather than a crash.
        return levelList != null ? levelList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        // Odd ids are centred (type 2); even ids alternate by position, right (3) when position %
        // 4 is 1 and left (1) otherwise. For ids 5,4,3,2,1 at positions 0 to 4 this gives
        // 2,3,2,1,2: centre, right, centre, left, centre.
        if ((levelList.get(position).id - 1) % 2 == 0) {
            type = 2;
        } else if (position % 4 == 1) {
            type = 3;
        }
        return type;
    }

    /**
     * Holds the row's views plus the look they had right after inflation; the defaults are
     * captured before any bind changes them.
     */
    class EnMatchCheckpointLevelHolder extends RecyclerView.ViewHolder {
        ImageView statusIcon;
        TextView levelNum;
        TextView chanceText;
        FrameLayout panel;
        FrameLayout levelLayout;
        Drawable defaultStatusIcon;
        ColorStateList defaultNumColors;
        ColorStateList defaultChanceColors;
        CharSequence defaultChanceText;
        int defaultChanceVisibility;

        EnMatchCheckpointLevelHolder(View itemView) {
            super(itemView);
            statusIcon = (ImageView) itemView.findViewById(R.id.iv_match_checkpoint_level_status);
            levelNum = (TextView) itemView.findViewById(R.id.tv_match_checkpoint_level_num);
            chanceText = (TextView) itemView.findViewById(R.id.tv_match_checkpoint_level_chance);
            panel = (FrameLayout) itemView.findViewById(R.id.fl_match_checkpoint_level_panel);
            levelLayout = (FrameLayout) itemView.findViewById(R.id.fl_match_checkpoint_level);
            defaultStatusIcon = statusIcon.getDrawable();
            defaultNumColors = levelNum.getTextColors();
            defaultChanceColors = chanceText.getTextColors();
            defaultChanceText = chanceText.getText();
            defaultChanceVisibility = chanceText.getVisibility();
        }
    }

    private OnMatchLevelClickListener listener;

    public void setOnMatchLevelClickListener(OnMatchLevelClickListener listener){
        this.listener = listener;
    }

    public interface OnMatchLevelClickListener{
        void onMatchLevelClick(int pos);
    }
}

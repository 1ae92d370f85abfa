/*
 * Shows one level marker on the map in one of three states: finished, locked or not yet started.
 * Its child views are bound in onFinishInflate, so it must be created by inflating its layout
 * before setChallengeInfo is called.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.ch;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChSummerHolidayChallengeInfo.ChChallengeInfo;

public class ChWordMapItemView extends LinearLayout {
    protected ImageView selectedImage;
    protected TextView indexText;
    protected TextView coinCountText;

    private ChChallengeInfo challengeInfo;
    private View coinLayout;

    public ChWordMapItemView(Context context) {
        super(context);
    }

    public ChWordMapItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void findViews() {
        selectedImage = (ImageView) findViewById(R.id.map_item_selected);
        indexText = (TextView) findViewById(R.id.map_item_index);
        coinCountText = (TextView) findViewById(R.id.map_item_coin_cnt);
        coinLayout = findViewById(R.id.ll_map_item_coin_cnt);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViews();
    }

    /**
     * Finished takes precedence over locked. A finished level shows its number and a "+coins"
     * badge. Otherwise the coin badge is INVISIBLE, so its space is kept, and a locked level shows
     * no number. The selected image is hidden in every case.
     */
    public void setChallengeInfo(ChChallengeInfo challengeInfo) {
        this.challengeInfo = challengeInfo;
        selectedImage.setVisibility(GONE);

        if (challengeInfo.finished) {
            indexText.setBackgroundResource(R.drawable.bg_map_item_complete);
            indexText.setText(challengeInfo.level + "");
            coinLayout.setVisibility(VISIBLE);
            coinCountText.setText("+" + challengeInfo.coinCount);
        } else {
            coinLayout.setVisibility(INVISIBLE);
            if (challengeInfo.locked) {
                indexText.setBackgroundResource(R.drawable.bg_map_item_lock);
                indexText.setText("");
            } else {
                indexText.setBackgroundResource(R.drawable.bg_map_item_unstart);
                indexText.setText(challengeInfo.level + "");
            }
        }
    }
}

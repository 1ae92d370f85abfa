/*
 * A LinearLayout that draws one challenge cell of a map from an EnChallengeInfo. Its child views
 * are looked up in onFinishInflate, so showChallengeInfo works only on a view built by inflating a
 * layout. A finished challenge shows the complete background, its orderIndex and a coin badge; for
 * orderIndex 3 and coin 5, that is "3" and "+5". A locked challenge shows the lock background with
 * blank text. Any other challenge shows the unstart background with its index. In both unfinished
 * cases the coin badge is INVISIBLE, which keeps its space.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.enmodule.base.bean.EnSummerHolidayChallengeInfo;
import com.cyvorio.rc.teacher.R;

/**
 * 英语暑假作业的单词地图View
 *
 */

public class EnWordMapItemView extends LinearLayout {
    protected TextView coinCountView;
    protected TextView indexView;
    protected ImageView selectedView;

    /**
     * The last EnChallengeInfo passed to showChallengeInfo, stored whatever its state.
     */
    private EnSummerHolidayChallengeInfo.EnChallengeInfo challengeInfo;

    public EnWordMapItemView(Context context) {
        super(context);
    }

    public EnWordMapItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        selectedView = (ImageView) findViewById(R.id.map_item_selected);
        indexView = (TextView) findViewById(R.id.map_item_index);
        coinCountView = (TextView) findViewById(R.id.map_item_coin_cnt);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void showChallengeInfo(EnSummerHolidayChallengeInfo.EnChallengeInfo info) {
        this.challengeInfo = info;
        // The selected marker is hidden on every call, so refreshing a cell always clears it.
        selectedView.setVisibility(GONE);
        if (info.finished) {
            indexView.setBackgroundResource(R.drawable.bg_map_item_complete);
            indexView.setText("" + info.orderIndex);
            coinCountView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(coinCountView, View.VISIBLE);
            coinCountView.setText("+" + info.coin);
        } else {
            coinCountView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(coinCountView, View.INVISIBLE);
            if (info.locked) {
                indexView.setBackgroundResource(R.drawable.bg_map_item_lock);
                indexView.setText("");
            } else {
                indexView.setBackgroundResource(R.drawable.bg_map_item_unstart);
                indexView.setText("" + info.orderIndex);
            }
        }
    }
}

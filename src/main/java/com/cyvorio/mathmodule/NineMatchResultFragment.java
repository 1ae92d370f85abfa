/*
 * Shows a match result screen. The fragment reads the right rate, spent time and match id from its
 * arguments, inflates the result layout, and then fills the title bar, a falling-piece animation
 * and the result texts. The title bar back button, the hardware back key and the goto-homework
 * text all finish the parent and then this fragment. The goto-homework tap also logs an event with
 * the match id. The animation starts when the view is created and stops when it is destroyed.
 */
package com.cyvorio.mathmodule;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.mathmodule.base.PlayResultFragment;
import com.cyvorio.rc.commons.widgets.SnowFall;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.DateUtil;

import java.util.HashMap;

public class NineMatchResultFragment extends PlayResultFragment {

    @AttachViewStrId(value = "spill_flower_view")
    private SnowFall spillFlowerView;

    @AttachViewStrId("tv_new_right_percent")
    private TextView rightPercentView;

    @AttachViewStrId("tv_new_spent_time")
    private TextView spentTimeView;

    @AttachViewStrId("tv_goto_homework")
    private TextView gotoHomeworkView;

    @AttachViewStrId(value = "im_left_line")
    private ImageView leftLineView;
    @AttachViewStrId("im_right_line")
    private ImageView rightLineView;

    /**
     * Divided by 1000 before formatting, so it is treated as milliseconds.
     */
    private long spendTime;

    /**
     * Shown with a percent sign appended, so 85 shows as "85%".
     */
    private int rightRate;

    private String matchId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The arguments must not be null, or this throws. Missing keys give 0, 0 and null, and a
        // null matchId would be logged as a null match_id.
        rightRate = getArguments().getInt("rightRate");
        spendTime = getArguments().getLong("spendTime");
        matchId = getArguments().getString("bundle_args_matchId");
        // Inflated with a null parent, so inflation does not apply the layout root's own layout
        // params.
        return View.inflate(getActivity(), R.layout.layout_homework_nine_match_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("比赛结果");
        getUIFragmentHelper().getBoxTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getBoxTitleBar().setTitleColor(getResources().getColor(R.color.color_4F6171));
        getUIFragmentHelper().getBoxTitleBar().setBackButton(R.drawable.arrow_back_blue, 0, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The parent is finished before this fragment, the same order used by the homework
                // button and the back key.
                getParent().finish();
                finish();
            }
        });

        // Eight piece drawables feed the falling-piece view. It is started here and stopped in
        // onDestroyViewImpl, so those two calls must stay paired.
        spillFlowerView.setSnowRes(new int[]{R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4, R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8});
        spillFlowerView.startSnow(4);
        gotoHomeworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                HashMap<String, String> param = new HashMap<>();
                param.put("match_id", matchId);
                // The tap is logged before the screens close, so the event is still sent when the
                // user leaves.
                BoxLogUtils.logEventWithParams("ksjnh006", param, false);
                getParent().finish();
                finish();
            }
        });

        // Runs after the listeners are set, and also reveals the goto-homework view.
        updateResultViews();
    }

    private void updateResultViews() {
        //背景线长度
        ViewGroup.LayoutParams layoutParams = leftLineView.getLayoutParams();
        //需要设置的长度
        layoutParams.height = UIUtils.dip2px(180.0F);
        // Both lines get the same fixed 180dp height whatever the result values are.
        leftLineView.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams2 = rightLineView.getLayoutParams();
        //需要设置的长度
        layoutParams2.height = UIUtils.dip2px(180.0F);
        rightLineView.setLayoutParams(layoutParams2);

        rightPercentView.setText(rightRate + "%");
        // Integer division truncates to whole seconds, so 125999 ms becomes 125 before DateUtil
        // formats it with 2 as its second argument.
        spentTimeView.setText(DateUtil.formatDurationUnits((int) (spendTime / 1000), 2));
        gotoHomeworkView.setVisibility(View.VISIBLE);
        // Reports the visibility change to the analytics agent alongside the real setVisibility
        // call.
        VdsAgent.onSetViewVisibility(gotoHomeworkView, View.VISIBLE);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops the animation started in onViewCreatedImpl.
        spillFlowerView.stopSnow();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, returning true, after the parent and this fragment are closed.
        // Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getParent().finish();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows a registration progress header of up to three numbered nodes joined by channels, inflated
 * from view_register_fill_info_nav. setLightNode advances the highlight one step: the finished
 * node shrinks to 24 dp with 13 dp text, the next node grows to 31 dp with white 18 dp text and a
 * new background, and the channel between them shows its open view. setMode(2) hides the third
 * node and its channels, and after that setLightNode(2) does nothing. Node sizes are changed by
 * editing the existing layout params in place.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;

public class RegisterInfoNav extends LinearLayout {
    private RelativeLayout node1;
    private RelativeLayout node2;
    private RelativeLayout node3;

    private TextView node1Number;
    private TextView node2Number;
    private TextView node3Number;

    private View channel1;
    private View channel2;

    private View channel1Open;
    private View channel2Open;

    private RelativeLayout.LayoutParams node1Params;
    private RelativeLayout.LayoutParams node2Params;
    private RelativeLayout.LayoutParams node3Params;
    /** 1：显示三个节点，2：隐藏第三个节点 */
    private int mode = 1;

    public RegisterInfoNav(Context context) {
        super(context);
        initViews();
    }
    public RegisterInfoNav(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public RegisterInfoNav(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with a null root drops the root element's layout_ attributes; addView then
        // gives the inflated view this LinearLayout's default params.
        View inflate = View.inflate(getContext(), R.layout.view_register_fill_info_nav, null);
        addView(inflate);

        node1 = (RelativeLayout) inflate.findViewById(R.id.node_1);
        node2 = (RelativeLayout) inflate.findViewById(R.id.node_2);
        node3 = (RelativeLayout) inflate.findViewById(R.id.node_3);

        // The nodes' own params are kept so that setLightNode can resize them later by changing
        // width and height.
        node1Params = (android.widget.RelativeLayout.LayoutParams) node1.getLayoutParams();
        node2Params = (android.widget.RelativeLayout.LayoutParams) node2.getLayoutParams();
        node3Params = (android.widget.RelativeLayout.LayoutParams) node3.getLayoutParams();

        node1Number = (TextView) inflate.findViewById(R.id.node_1_no);
        node2Number = (TextView) inflate.findViewById(R.id.node_2_no);
        node3Number = (TextView) inflate.findViewById(R.id.node_3_no);

        channel1 = inflate.findViewById(R.id.channel_1);
        channel2 = inflate.findViewById(R.id.channel_2);
        channel1Open = inflate.findViewById(R.id.channel_1_open);
        channel2Open = inflate.findViewById(R.id.channel_2_open);
    }

    /**
     * node is the step just finished: 1 moves the highlight to node 2, and 2 moves it to node 3 in
     * mode 1 only. Any other value changes nothing.
     */
    public void setLightNode(int node) {
        if(node == 1) {
            node2.setBackgroundResource(R.drawable.bg_circle_blue_stroke_3_gray);
            node1Params.height = UIUtils.dip2px(24);
            node1Params.width = UIUtils.dip2px(24);
            node2Params.height = UIUtils.dip2px(31);
            node2Params.width = UIUtils.dip2px(31);

            node1Number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            node2Number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            node2Number.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            channel1Open.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(channel1Open, VISIBLE);

        } else if (node == 2 && mode == 1) {
            node3.setBackgroundResource(R.drawable.bg_circle_blue_stroke_3_gray);
            node2Params.height = UIUtils.dip2px(24);
            node2Params.width = UIUtils.dip2px(24);
            node3Params.height = UIUtils.dip2px(31);
            node3Params.width = UIUtils.dip2px(31);

            node2Number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            node3Number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            node3Number.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            channel2Open.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(channel2Open, VISIBLE);
        }
    }

    /**
     * @param mode 1:显示三个节点,2:隐藏第三个节点
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Only mode 2 changes any views; setting mode 1 afterwards records the value but does not
        // make the hidden views visible again.
        if(mode == 2) {
            node3.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(node3, GONE);
            channel2.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(channel2, GONE);
            channel2Open.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(channel2Open, GONE);
        }
    }
}

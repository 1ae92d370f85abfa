/*
 * Shows one exam challenge as a vertical stack: a gate picture chosen by index, an optional name
 * badge for types "B" and "C", and a status pill. bindChallenge builds these children from the
 * challenge's open flag, name and star count. It also installs a click handler that hands the
 * stored challenge to the stored listener. Each call to bindChallenge adds new children after any
 * already present.
 */
package com.cyvorio.chmodule.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.base.bean.PoetryExamInfo;
import com.cyvorio.rc.commons.widgets.FZCYTextView;

/**
 * Gate View
 */
public class PoemExamGateLayout extends LinearLayout {
    /**
     * Read when a click happens, not when the handler is made, so the latest bindChallenge call
     * decides who is told and with which challenge.
     */
    private OnChallengeClickListener clickListener;
    private PoetryExamInfo.ChallengeInfo challenge;


    public PoemExamGateLayout(Context context) {
        super(context);
        init();
    }

    public PoemExamGateLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PoemExamGateLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    public void bindChallenge(int index, PoetryExamInfo.ChallengeInfo challenge,
            OnChallengeClickListener clickListener, String type) {
        this.challenge = challenge;
        this.clickListener = clickListener;
        // The whole layout is the click target; the handler does nothing when no listener was
        // given.
        setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (PoemExamGateLayout.this.clickListener != null) {
                    PoemExamGateLayout.this.clickListener.onChallengeClick(PoemExamGateLayout.this.challenge);
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ImageView image = new ImageView(getContext());
        // The drawable is found by name at runtime, so index 2 looks for poetry_exam_gate_2; the
        // lookup gives 0 when no drawable has that name.
        image.setImageResource(getContext().getResources().getIdentifier("poetry_exam_gate_" + index,
                "drawable", getContext().getPackageName()));
        addView(image, params);
        // Selected state follows challenge.open, so a state-list drawable can show its open or
        // locked look.
        image.setSelected(challenge.open);

        // 标题
        if (isTypeB(type) || isTypeC(type)) {
            // The badge is built only for type "B" or "C"; any other type, null included, leaves
            // it out and puts the status right under the picture.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.CENTER_HORIZONTAL;
            titleParams.topMargin = UIUtils.dip2px(2.0F);
            LinearLayout layout = new LinearLayout(getContext());
            layout.setBackgroundResource(R.drawable.bg_poetry_exam_map_item);
            layout.setPadding(UIUtils.dip2px(12.0F), 0, UIUtils.dip2px(12.0F), 0);

            LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            FZCYTextView title = new FZCYTextView(getContext());
            title.setTextColor(getResources().getColor(R.color.white));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(11);
            title.setText(challenge.challengeName);
            // Limited to about six ems on one line, with an ellipsis at the end for longer names.
            title.setMaxEms(6);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setSingleLine(true);
            layout.addView(title, titleViewParams);
            addView(layout, titleParams);
            layout.setSelected(challenge.open);
        }

        // status
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                UIUtils.dip2px(80.0F), UIUtils.dip2px(17.0F));
        statusParams.gravity = Gravity.CENTER_HORIZONTAL;
        statusParams.topMargin = com.solsabex.framework.utils.UIUtils.dip2px(5.0F);
        TextView status = new TextView(getContext());
        status.setTextColor(getResources().getColor(R.color.white));
        status.setBackgroundResource(R.drawable.poetry_exam_gate_status_selector);
        status.setGravity(Gravity.CENTER);
        status.setPadding(UIUtils.dip2px(10.0F), 0, UIUtils.dip2px(10.0F), 0);
        status.setTextSize(10);
        // The view keeps this same params object, so the widths assigned below still take effect
        // at the next layout pass.
        addView(status, statusParams);

        // Three cases: open with starCount -1 shows "GO!" at 50dp; open with any other count, say
        // 3, shows "x 3" beside a star at 60dp; locked shows the lock icon and its label at 65dp.
        if (challenge.open) {
            if (challenge.starCount == -1) {
                status.setText("GO!");
                statusParams.width = UIUtils.dip2px(50.0F);
            } else {
                statusParams.width = UIUtils.dip2px(60.0F);
                status.setText("x " + challenge.starCount);
                Drawable drawable = getResources().getDrawable(R.drawable.icon_poetry_star);
                // setCompoundDrawables draws with the bounds already on the drawable, so they are
                // set to its intrinsic size first or the icon would not appear.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                status.setCompoundDrawables(drawable, null, null, null);
            }
            status.setSelected(true);
        } else {
            statusParams.width = UIUtils.dip2px(65.0F);
            status.setText("未解锁");
            status.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            status.getPaint().setFakeBoldText(true);
            Drawable drawable = getResources().getDrawable(R.drawable.icon_poetry_exam_suo);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            status.setCompoundDrawables(drawable, null, null, null);
            status.setCompoundDrawablePadding(UIUtils.dip2px(3.0F));
            // Unselected picks the locked look of the status selector background.
            status.setSelected(false);
        }
    }

    /**
     * TextUtils.equals accepts null, so a null type simply does not match.
     */
    private boolean isTypeB(String questionType) {
        return TextUtils.equals("B", questionType);
    }

    private boolean isTypeC(String questionType) {
        return TextUtils.equals("C", questionType);
    }

    /**
     * Receives the challenge most recently bound to the clicked layout.
     */
    public interface OnChallengeClickListener {

        void onChallengeClick(PoetryExamInfo.ChallengeInfo challengeInfo);

    }

}

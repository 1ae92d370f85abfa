/*
 * Builds a membership introduction panel. onCreateView inflates the layout and caches every view
 * it needs, onViewCreatedImpl wires the close, VIP-buy and product-buy clicks to a
 * VipIntroducePageDialogBtnListener, and setSmoothVipIntroduceInfo fills the titles, button labels
 * and four course rows from an OnlineSmoothVipIntroduceInfo. The wording branches on needUpgrade
 * and promotionPrice, while setLeftContent styles each course row by its locked flag. The dialog
 * closes itself only on the close icon and leaves the buy buttons' outcome to the listener.
 */
package com.cyvorio.rc.commons.dialog;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.OnlineSmoothVipIntroduceInfo;
import com.cyvorio.rc.commons.widgets.FakeTextView;
import com.cyvorio.rc.commons.xutils.FrameDialog;

@Scene("VipIntroducePageDialog")
public class VipIntroducePageDialog extends FrameDialog{

    private ImageView ivClose;
    private FakeTextView tvTitleDialog;
    private FakeTextView tvTitleRightContent;
    private FakeTextView tvLeftTitle;
    private LinearLayout layoutContent1;
    private ImageView ivContent1;
    private TextView tvContent1;
    private LinearLayout layoutContent2;
    private ImageView ivContent2;
    private TextView tvContent2;
    private LinearLayout layoutContent3;
    private ImageView ivContent3;
    private TextView tvContent3;
    private LinearLayout layoutContent4;
    private ImageView ivContent4;
    private TextView tvContent4;
    /**
     * Divider views, one per course row; setLeftContent shows them only for locked courses and
     * stretches them to the row's width.
     */
    private View line1;
    private View line2;
    private View line3;
    private View line4;
    private FakeTextView tvVipBuyBtn;
    private TextView tvOriginBuyBtn;

    private OnlineSmoothVipIntroduceInfo onlineSmoothVipIntroduceInfo;
    /**
     * Receives all three button clicks and is used without a null check, so it must be set before
     * the user can tap anything.
     */
    VipIntroducePageDialogBtnListener vipIntroducePageDialogBtnListener;

    @Override
    public View onCreateView() {
        // Every view field is looked up once from this freshly inflated layout, and both setters
        // write into these references, so they can only run after this method.
        View view = View.inflate(getActivityIn(), R.layout.layout_vip_introduce_page, null);
        ivClose = view.findViewById(R.id.iv_close);
        tvTitleDialog = view.findViewById(R.id.tv_title_dialog);
        tvTitleRightContent = view.findViewById(R.id.tv_title_right_content);
        tvLeftTitle = view.findViewById(R.id.tv_left_title);

        layoutContent1 = view.findViewById(R.id.layout_content_1);
        ivContent1 = view.findViewById(R.id.iv_content_1);
        tvContent1 = view.findViewById(R.id.tv_content_1);
        line1 = view.findViewById(R.id.line_1);

        layoutContent2 = view.findViewById(R.id.layout_content_2);
        ivContent2 = view.findViewById(R.id.iv_content_2);
        tvContent2 = view.findViewById(R.id.tv_content_2);
        line2 = view.findViewById(R.id.line_2);

        layoutContent3 = view.findViewById(R.id.layout_content_3);
        ivContent3 = view.findViewById(R.id.iv_content_3);
        tvContent3 = view.findViewById(R.id.tv_content_3);
        line3 = view.findViewById(R.id.line_3);

        layoutContent4 = view.findViewById(R.id.layout_content_4);
        ivContent4 = view.findViewById(R.id.iv_content_4);
        tvContent4 = view.findViewById(R.id.tv_content_4);
        line4 = view.findViewById(R.id.line_4);

        tvVipBuyBtn = view.findViewById(R.id.tv_vip_buy_btn);
        tvOriginBuyBtn = view.findViewById(R.id.tv_origin_buy_btn);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Fills the root behind the panel with the color_black_60 resource, and skips this when
        // FrameDialog has no root view.
        if (getRootView() != null) {
            getRootView().setBackgroundColor(getResources().getColor(
                    R.color.color_black_60));
        }

        // setFlags replaces all paint flags with the underline flag and clears anti-aliasing with
        // them, which is why the next line turns it back on.
        tvOriginBuyBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvOriginBuyBtn.getPaint().setAntiAlias(true);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Dismisses before notifying, so the listener is called while the dialog is
                // already closing.
                dismiss();
                vipIntroducePageDialogBtnListener.onCloseClick();
            }
        });
        // Neither buy button dismisses the dialog here; closing it is up to the listener.
        tvVipBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                vipIntroducePageDialogBtnListener.onVipBuyClick();
            }
        });
        tvOriginBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                vipIntroducePageDialogBtnListener.onOriginBuyClick();
            }
        });
    }

    /**
     * Must be called after onCreateView because every line writes into cached views, and both the
     * info and its courseList must be non-null.
     */
    public void setSmoothVipIntroduceInfo(OnlineSmoothVipIntroduceInfo onlineSmoothVipIntroduceInfo){
        this.onlineSmoothVipIntroduceInfo = onlineSmoothVipIntroduceInfo;
        tvLeftTitle.setText("购买" + onlineSmoothVipIntroduceInfo.title);
        tvOriginBuyBtn.setText(onlineSmoothVipIntroduceInfo.productDesc);
        // A needUpgrade of 0 selects the first title and right-label pair, and any other value,
        // including a negative one, selects the second.
        if (onlineSmoothVipIntroduceInfo.needUpgrade == 0) {
            tvTitleDialog.setText("开通会员免费学");
            tvTitleRightContent.setText("开通会员");
        }else {
            tvTitleDialog.setText("升级会员免费学");
            tvTitleRightContent.setText("升级会员");
        }
        // The price label appears only when needUpgrade is 0 and promotionPrice is non-zero,
        // joined with Java's default string conversion. For example, a promotionPrice of 9 puts
        // "9" in the label, a price of 0 falls back to the plain label, and an upgrade always gets
        // the upgrade label.
        if (onlineSmoothVipIntroduceInfo.needUpgrade == 0) {
            if (onlineSmoothVipIntroduceInfo.promotionPrice != 0) {
                tvVipBuyBtn.setText("首月仅" + onlineSmoothVipIntroduceInfo.promotionPrice + "元，立即开通");
            }else {
                tvVipBuyBtn.setText("立即开通");
            }
        }else {
            tvVipBuyBtn.setText("立即升级");
        }

        // Fills exactly the four fixed rows from the first four courses. courseList needs at least
        // four entries or get throws IndexOutOfBoundsException, and any entries past the fourth
        // are not shown.
        setLeftContent(onlineSmoothVipIntroduceInfo.courseList.get(0), layoutContent1, ivContent1, tvContent1, line1);
        setLeftContent(onlineSmoothVipIntroduceInfo.courseList.get(1), layoutContent2, ivContent2, tvContent2, line2);
        setLeftContent(onlineSmoothVipIntroduceInfo.courseList.get(2), layoutContent3, ivContent3, tvContent3, line3);
        setLeftContent(onlineSmoothVipIntroduceInfo.courseList.get(3), layoutContent4, ivContent4, tvContent4, line4);

    }

    /**
     * Styles one course row: it sets the title, then picks the text colour, the check icon and the
     * divider's visibility from locked. linearLayout and view are final because the layout
     * listener reads them later.
     */
    private void setLeftContent(OnlineSmoothVipIntroduceInfo.CourseInfo courseInfo, final LinearLayout linearLayout,
                                ImageView leftImg, TextView leftText, final View view) {
        leftText.setText(courseInfo.title);
        if (courseInfo.locked) {
            // stretch the strike line to the width of its row once laid out
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Runs on every global layout pass of the view's tree, not just the
                            // first, so the line keeps matching the row's measured width whenever
                            // the row is re-measured.
                            int width = linearLayout.getMeasuredWidth();

                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            layoutParams.width = width;
                            view.setLayoutParams(layoutParams);
                        }
                    });

            // Locked rows get the grey check icon and a visible line, and the VdsAgent call
            // reports the visibility change to the GrowingIO SDK alongside the real setVisibility.
            leftText.setTextColor(Color.parseColor("#bec0c2"));
            leftImg.setImageResource(R.drawable.icon_vip_pop_equitycheck_grey);
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        } else {
            leftText.setTextColor(Color.parseColor("#919294"));
            leftImg.setImageResource(R.drawable.icon_vip_pop_equitycheck_dark);
            // Unlocked rows use the dark icon and set the line to GONE, so it takes no layout
            // space at all.
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
    }

    public void setVipIntroducePageDialogBtnListener(VipIntroducePageDialogBtnListener vipIntroducePageDialogBtnListener) {
        this.vipIntroducePageDialogBtnListener = vipIntroducePageDialogBtnListener;
    }

    /**
     * onCloseClick fires after the dialog is dismissed, while the two buy callbacks fire while it
     * is still showing.
     */
    public interface VipIntroducePageDialogBtnListener{
        void onVipBuyClick();
        void onOriginBuyClick();
        void onCloseClick();
    }

}

/*
 * Shows a course purchase panel on a color_black_80 backdrop. onCreateView binds the views and
 * routes close, try-listen and unlock clicks to onClick. A caller must then fill the views through
 * showCourseInfo, which also stores the product name, id and price. The unlock click later packs
 * these values into a Bundle for the doNewPay scene. The try-listen click is passed on to an
 * OnClickListenBtnListener. The shared isShown flag is set on view creation and updated on
 * visibility changes; it decides whether resume and destroy hide or show the bottom player,
 * depending on whether the parent is a CoursePaymentFragment.
 */
package com.cyvorio.bukelistening.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;
import com.cyvorio.bukelistening.BottomPlayerManager;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.CourseDescription;
import com.cyvorio.bukelistening.fragment.CoursePaymentFragment;
import com.cyvorio.bukelistening.widgets.CourseDescriptionView;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.List;

public class CoursePaymentDialog extends FrameDialog implements View.OnClickListener {

    private ImageView closeView;
    private TextView titleView;
    private TextView sectionNumView;
    private TextView playNumView;
    private TextView tryListenView;
    private TextView unlockView;
    private CourseDescriptionView introView;
    private OnClickListenBtnListener listener;

    /**
     * Set to true in onViewCreatedImpl, then follows each setVisibleToUser value once the dialog
     * is inited; onResumeImpl and onDestroyImpl touch the bottom player only while it is true.
     */
    private boolean isShown = false;

    /**
     * Stored only by showCourseInfo and read only by the unlock click, so they stay null if unlock
     * is tapped before showCourseInfo runs.
     */
    private String productName;
    private String productId;
    private String price;

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.course_payment_dialog_layout, null);
        titleView = (TextView) view.findViewById(R.id.tv_payment_title);
        sectionNumView = (TextView) view.findViewById(R.id.tv_section_number);
        playNumView = (TextView) view.findViewById(R.id.tv_play_number);
        tryListenView = (TextView) view.findViewById(R.id.tv_try_listen);
        unlockView = (TextView) view.findViewById(R.id.tv_unlock_course);
        closeView = (ImageView) view.findViewById(R.id.iv_course_payment_close);
        introView = (CourseDescriptionView) view.findViewById(R.id.cv_course_introduction);
        closeView.setOnClickListener(this);
        tryListenView.setOnClickListener(this);
        unlockView.setOnClickListener(this);
        return view;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = super.onCreateViewImpl(savedInstanceState);
        getRootView().setBackgroundColor(getResources().getColor(R.color.color_black_80));
        return view;
    }

    /**
     * Writes straight into the views bound in onCreateView, so it must be called after the view
     * exists.
     */
    public void showCourseInfo(String title, int sectionNum, int playNum, boolean isFull,
                               String productId, String price, List<CourseDescription> list) {
        this.productName = title;
        titleView.setText(title);
        // The formatted resource string is parsed as HTML, so any markup in total_section_num is
        // rendered rather than shown as text.
        sectionNumView.setText(Html.fromHtml(String.format(getActivityIn().getString(R.string.total_section_num), sectionNum)));
        String num = "";
        // Integer division chooses the format: 9999 gives 0 and shows "9999", while 35000 gives 3
        // and shows "3万", dropping the remainder.
        if (playNum / 10000 == 0) {
            num += playNum;
        } else {
            num += (playNum / 10000) + "万";
        }
        playNumView.setText(Html.fromHtml(String.format(getActivityIn().getString(R.string.section_play_num), num)));

        // The price string is inserted as given, with no number formatting.
        unlockView.setText(String.format(getActivityIn().getString(R.string.unlock_course), price));

        this.productId = productId;
        this.price = price;
        introView.setCourseInfo(list);

        // Only a true isFull changes visibility; a false value leaves both buttons as they already
        // are.
        if (isFull) {
            unlockView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(unlockView, View.GONE);
            tryListenView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tryListenView, View.GONE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent before it is dispatched by view id.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.tv_try_listen) {
            // With no listener registered, a try-listen tap does nothing.
            if (listener != null) {
                listener.onTryListen();
            }
        } else if (id == R.id.tv_unlock_course) {
            BoxLogUtils.logEventWithParams("bktsj_js_pv", null, false);
            Bundle b = new Bundle();
            // Product and coupon price are the same value, and the discount, VIP and ad flags are
            // all false, so the payment scene gets a plain full-price purchase.
            b.putInt("payment_come_from", 96);
            b.putString("productID", productId);
            b.putString("product_name", productName);
            b.putString("product_sub_title", "");
            b.putString("product_desc", productName);
            b.putString("product_price",  price + "");
            b.putString("coupon_price",  price + "");
            b.putString("vip_price",  "");
            b.putBoolean("is_with_discount", false);
            b.putBoolean("is_vip", false);
            b.putBoolean("ad_is_show", false);
            // The bottom player is hidden only after openScene returns; if the scene is not found,
            // the stack trace is printed and the dialog stays open.
            try {
                getUIFragmentHelper().openScene("doNewPay", b);
                BottomPlayerManager.getInstance(this).setPlayerVisibility(View.GONE);
            } catch (SceneNotFoundException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.iv_course_payment_close) {
            finish();
        }
    }

    public void setOnClickListenBtnListener(OnClickListenBtnListener l) {
        this.listener = l;
    }

    public interface OnClickListenBtnListener {
        void onTryListen();
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Without an attached activity, the player toggle is skipped, but isShown is still set so
        // that later resume and destroy calls apply the rule.
        if (getActivity() != null) {
            if (getParent() instanceof CoursePaymentFragment) {
                BottomPlayerManager.getInstance(this).setPlayerVisibility(View.GONE);
            } else {
                BottomPlayerManager.getInstance(this).setPlayerVisibility(View.VISIBLE);
            }
        }
        isShown = true;
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // Visibility changes before the dialog is inited leave isShown and the player alone; after
        // that, hiding only clears the flag and never touches the player.
        if (isInited()) {
            isShown = visible;
            if (isShown) {
                if (getParent() instanceof CoursePaymentFragment) {
                    BottomPlayerManager.getInstance(this).setPlayerVisibility(View.GONE);
                } else {
                    BottomPlayerManager.getInstance(this).setPlayerVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Re-applies the same parent-based rule on each resume, because other screens may have
        // changed the bottom player's visibility meanwhile.
        if (isShown) {
            if (getParent() instanceof CoursePaymentFragment) {
                BottomPlayerManager.getInstance(this).setPlayerVisibility(View.GONE);
            } else {
                BottomPlayerManager.getInstance(this).setPlayerVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // On destroy, the rule is applied once more, so the player's visibility depends on the
        // parent: hidden inside a CoursePaymentFragment, shown elsewhere.
        if (isShown) {
            if (getParent() instanceof CoursePaymentFragment) {
                BottomPlayerManager.getInstance(this).setPlayerVisibility(View.GONE);
            } else {
                BottomPlayerManager.getInstance(this).setPlayerVisibility(View.VISIBLE);
            }
        }
    }
}

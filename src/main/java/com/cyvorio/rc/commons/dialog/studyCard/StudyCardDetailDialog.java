/*
 * Shows a dialog with the current user's study card balance and, depending on a stored VIP flag,
 * either one charge button for VIP users or the open-VIP and charge buttons for everyone else.
 * Setup follows the dialog lifecycle: onCreateImpl looks up the analytics and module services,
 * onCreateView inflates the layout and wires the click handlers, and onViewCreatedImpl fetches the
 * card service, subscribes to its updates and draws the first state. Each refresh and each button
 * press reports analytics events chosen by an event index combined with mFromType. A press goes to
 * a caller-supplied OnBtnClickListener when one is set; otherwise the dialog opens the payment or
 * VIP screens itself.
 */
package com.cyvorio.rc.commons.dialog.studyCard;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.CardService;
import com.cyvorio.rc.commons.services.UmengService;
import com.cyvorio.rc.commons.services.card.CardInfoUpdateListener;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.HashMap;

/**
 * Registered as the scene studyCardDetailDialog. Call setFromType before the view is created,
 * because the first refresh already reports events keyed on it; the product id and listener are
 * only read when a button is clicked.
 */
@Scene("studyCardDetailDialog")
public class StudyCardDetailDialog extends FrameDialog {

    /**
     * Shows the total card count returned by CardService.getStudyCard().
     */
    private TextView mStudyCardNumTv;
    private TextView mStudyCardUseTipTv;
    /**
     * Shows how many of those cards were given; refreshView hides it when that count is zero or
     * less.
     */
    private TextView mGivenStudyCardTv;
    private TextView mOpenVipTv;
    private TextView mChargeStudyCardTv;
    private TextView mStudyCardChargeTipTv;
    private View mCloseBtn;
    /**
     * Charge button shown only to VIP users; a press reports event index 3.
     */
    private TextView mVipChargeStudyCardTv;
    /**
     * Holds the non-VIP open-VIP and charge buttons; it is visible only when the VIP flag is
     * false.
     */
    private LinearLayout mNotVipView;
    /**
     * Sent to the payment screen under the key bundel_args_productid by both charge paths; it
     * keeps this default unless setProductId replaces it.
     */
    private String mPorductId = "1";//购买产品id
    /**
     * Picks which analytics events are sent. It defaults to 0, which matches no case, so then only
     * the debug log line in uMengCount is written.
     */
    private int mFromType;//来自那个页面

    /**
     * Page type whose events use the book_ names and whose bundle value is "10".
     */
    public static final int FROM_TYPE_GRADED = 1007;

    /**
     * When non-null, the open-VIP and charge buttons call this instead of navigating.
     */
    private OnBtnClickListener mOnBtnClickLisetener;
    private UmengService mUmengService;
    private ModuleManager mModuleManager;


    @Override
    public void onCreateImpl(Bundle savedBundle) {
        super.onCreateImpl(savedBundle);
        // Both services are looked up by string key. mUmengService must be set before refreshView
        // runs, since every refresh reports events through it.
        mUmengService = (UmengService) getSystemService("service_umeng");
        mModuleManager = (ModuleManager) getSystemService("com.cyvorio.module_manager");
    }

    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.study_card_detail_dialog, null);
        mStudyCardNumTv = (TextView) view.findViewById(R.id.tv_study_card_num);
        mGivenStudyCardTv = (TextView) view.findViewById(R.id.tv_given_study_card_num);
        mVipChargeStudyCardTv = (TextView) view.findViewById(R.id.tv_vip_charge_study_card);
        mNotVipView = (LinearLayout) view.findViewById(R.id.ll_not_vip);
        mOpenVipTv = (TextView) view.findViewById(R.id.tv_open_vip);
        mChargeStudyCardTv = (TextView) view.findViewById(R.id.tv_charge_study_card);
        mCloseBtn = view.findViewById(R.id.img_close);
        mStudyCardUseTipTv = (TextView) view.findViewById(R.id.tv_study_card_use_tip);
        // Must run after the findViewById calls above, because initListener dereferences those
        // view fields when it attaches handlers.
        initListener();
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // initData has to run first: it assigns mCardService, which refreshView reads without a
        // null check.
        initData();
        refreshView();
    }


    /**
     * The first refreshView, run from onViewCreatedImpl, already reports load events using this
     * value, so a later call only affects later events.
     */
    public void setFromType(int fromType) {
        mFromType = fromType;
    }

    /***
     * 设置产品id
     *
     * @param productId
     */
    public void setProductId(String productId) {
        // Read at click time, so changing it while the dialog is open affects the next charge
        // click.
        mPorductId = productId;
    }

    private void initListener() {
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dismisses; no analytics event is reported for it.
                dismiss();
            }
        });
        mVipChargeStudyCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is counted before choosing who handles the click, so it is reported
                // whether or not a listener is set.
                uMengCount(3);
                if (mOnBtnClickLisetener != null) {
                    mOnBtnClickLisetener.onChargeClick();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("bundel_args_productid", mPorductId);
                    // Opens the payment fragment through the module manager, with this dialog as
                    // the host and the product id in the bundle.
                    mModuleManager.showModuleWithArg(StudyCardDetailDialog.this, "module_id_cyvorio_main", "studyCardPaymentFragment", bundle);
                }
            }
        });
        mOpenVipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uMengCount(6);
                if (mOnBtnClickLisetener != null) {
                    mOnBtnClickLisetener.onOpenVipClick();
                } else {
                    // The VIP centre is opened with no arguments.
                    mModuleManager.showModuleWithArg(StudyCardDetailDialog.this, "module_id_cyvorio_main", "vipCenter", null);
                }
            }
        });
        mChargeStudyCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uMengCount(5);
                if (mOnBtnClickLisetener != null) {
                    mOnBtnClickLisetener.onChargeClick();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("bundel_args_productid", mPorductId);
                    // This path opens the payment scene through the fragment helper rather than
                    // the module manager; if the scene is not registered, the exception is only
                    // printed and nothing opens.
                    try {
                        getUIFragmentHelper().openScene("studyCardPaymentFragment", bundle);
                    } catch (SceneNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private CardService mCardService;
    protected CardInfoUpdateListener mCardInfoUpdateListener;

    private void initData() {
        // Unlike the services in onCreateImpl, the card service is taken from the host activity's
        // getSystemService.
        mCardService = (CardService) getActivityIn().getSystemService("com.cyvorio.card");
        // The card service calls this when its data changes, so the counts and VIP layout are
        // redrawn while the dialog stays open.
        mCardInfoUpdateListener = new CardInfoUpdateListener() {
            @Override
            public void onCardInfoUpdated() {
                refreshView();
            }
        };
        // Removed again in onDestroyImpl; each onViewCreatedImpl call adds one more listener.
        mCardService.getObserver().addListener(mCardInfoUpdateListener);
    }

    /**
     * Rebuilds the view state from CardService and the stored VIP flag. Because it also runs on
     * every card update, the load events at the end are reported once per refresh, not once per
     * display.
     */
    private void refreshView() {
        if (mStudyCardNumTv != null) {
            mStudyCardNumTv.setText(mCardService.getStudyCard() + "");
        }
        if (mGivenStudyCardTv != null) {
            // Example: with 3 given cards the text reads （含3张赠送卡） and the check below keeps it
            // visible; with 0 it is hidden.
            mGivenStudyCardTv.setText("（含" + mCardService.getStudyCardGiven() + "张赠送卡）");
        }
        if (mCardService.getStudyCardGiven() <= 0) {
            mGivenStudyCardTv.setVisibility(View.GONE);
        } else {
            mGivenStudyCardTv.setVisibility(View.VISIBLE);
        }
        AppPreferences.getPreferences();
        // The VIP flag is stored per user under sp_is_vip followed by the user id, and is treated
        // as false when absent.
        boolean isVip = AppPreferences.getBoolean("sp_is_vip" + BaseApp.getUserInfo().userId, false);
        if (isVip) {//如果是Vip
            mVipChargeStudyCardTv.setVisibility(View.VISIBLE);
            mNotVipView.setVisibility(View.GONE);
            // VIP users get the short tip; the non-VIP tip adds that opening VIP or charging
            // directly both give study cards.
            mStudyCardUseTipTv.setText("学习卡可以解锁地图包和自学功能");
        } else {
            mVipChargeStudyCardTv.setVisibility(View.GONE);
            mNotVipView.setVisibility(View.VISIBLE);
            mStudyCardUseTipTv.setText("学习卡可以解锁地图包和自学功能开通会员或直接充值均可获得学习卡");
        }

        // Index 1 is reported on every refresh, then 2 for VIP or 4 for non-VIP, matching the
        // button set just made visible.
        uMengCount(1);
        uMengCount(isVip ? 2 : 4);
    }

    /**
     * 设置回调
     *
     * @param l
     */
    public void setListener(OnBtnClickListener l) {
        // Replaces any earlier listener; passing null brings back the built-in navigation in the
        // click handlers.
        mOnBtnClickLisetener = l;
    }

    /**
     * 点击按钮回调接口
     */
    public interface OnBtnClickListener {
        /**
         * Called by the open-VIP button after its analytics event is counted.
         */
        public void onOpenVipClick();

        /**
         * Called by both charge buttons, the VIP one and the non-VIP one.
         */
        public void onChargeClick();
    }

    /***
     * 获取统计Bundle中参数值
     *
     */
    private String getEventBundleValue() {
        // Maps mFromType to a string parameter for analytics. 1003 and 1006 share "5", and any
        // unlisted type, including the default 0, returns the empty string; for example, mFromType
        // 1004 returns "7".
        String value = "";
        switch (mFromType) {
            case 1001:
                value = "2";
                break;
            case 1002:
                value = "3";
                break;
            case 1003:
            case 1006:
                value = "5";
                break;
            case 1004:
                value = "7";
                break;
            case 1005:
                value = "6";
                break;
            case FROM_TYPE_GRADED:
                value = "10";
                break;
        }
        return value;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Both fields are still null if the view was never created, since initData assigns them.
        // Removing the listener stops card updates from calling refreshView on this destroyed
        // dialog.
        if (mCardService != null && mCardInfoUpdateListener != null) {
            mCardService.getObserver().removeListener(mCardInfoUpdateListener);
        }
    }

    /**
     * 友盟统计
     *
     * @param index
     */
    private void uMengCount(int index, Object... value) {
        // Written on every call, even when mFromType matches no case and nothing else is reported.
        LogUtil.d("sam.park", "mFromType" + mFromType + "umengIndex" + index);
        // Index meanings follow the call sites: 1 balance shown, 2 VIP layout shown, 3 VIP charge
        // click, 4 non-VIP layout shown, 5 non-VIP charge click, 6 open-VIP click. Each index then
        // switches on mFromType to pick the event name.
        switch (index) {
            case 1:
                switch (mFromType) {
                    // Under every index, types 1001 to 1003 send only the counted event, while
                    // 1004 to 1006 and FROM_TYPE_GRADED also log a BoxLogUtils event.
                    case 1001:
                        mUmengService.countEvent("b_syncmath_pay_card_ver_card_amount_load");
                        break;
                    case 1002:
                        mUmengService.countEvent("b_syncchinese_pay_card_ver_card_amount_load");
                        break;
                    case 1003:
                        mUmengService.countEvent("b_syncenglish_pay_card_ver_card_amount_load");
                        break;
                    case 1004:
                        mUmengService.countEvent("b_phrase_pay_card_ver_card_amount_load");
                        BoxLogUtils.logEventWithParams("cp3h", null, false);
                        break;
                    case 1005:
                        mUmengService.countEvent("b_study_pay_card_ver_card_amount_load");
                        BoxLogUtils.logEventWithParams("cp3z", null, false);
                        break;
                    case 1006:
                        mUmengService.countEvent("b_head_pay_card_ver_card_amount_load");
                        BoxLogUtils.logEventWithParams("cp35", null, false);
                        break;
                    case FROM_TYPE_GRADED:
                        mUmengService.countEvent("b_book_pay_card_ver_card_amount_load");
                        BoxLogUtils.logEventWithParams("cp2t", null, false);
                        break;
                }
                break;
            // Reported from refreshView only when the VIP flag is true.
            case 2:
                switch (mFromType) {
                    case 1001:
                        mUmengService.countEvent("b_syncmath_pay_card_ver_card_popup_vip_load");
                        break;
                    case 1002:
                        mUmengService.countEvent("b_syncchinese_pay_card_ver_card_popup_vip_load");
                        break;
                    case 1003:
                        mUmengService.countEvent("b_syncenglish_pay_card_ver_card_popup_vip_load");
                        break;
                    case 1004:
                        mUmengService.countEvent("b_phrase_pay_card_ver_card_popup_vip_load");
                        BoxLogUtils.logEventWithParams("cp3i", null, false);
                        break;
                    case 1005:
                        mUmengService.countEvent("b_study_pay_card_ver_card_popup_vip_load");
                        BoxLogUtils.logEventWithParams("cp40", null, false);
                        break;
                    case 1006:
                        mUmengService.countEvent("b_head_pay_card_ver_card_popup_vip_load");
                        BoxLogUtils.logEventWithParams("cp36", null, false);
                        break;
                    case FROM_TYPE_GRADED:
                        mUmengService.countEvent("b_book_pay_card_ver_card_popup_vip_load");
                        // From index 2 onward, FROM_TYPE_GRADED passes an empty map to the log
                        // call where the other types pass null.
                        BoxLogUtils.logEventWithParams("cp2u", new HashMap<String, String>(), false);
                        break;
                }
                break;
            // Reported from the VIP-only charge button, before the listener or module navigation
            // runs.
            case 3:
                switch (mFromType) {
                    case 1001:
                        mUmengService.countEvent("b_syncmath_pay_card_ver_card_popup_vip_pay_click");
                        break;
                    case 1002:
                        mUmengService.countEvent("b_syncchineseh_pay_card_ver_card_popup_vip_pay_click");
                        break;
                    case 1003:
                        mUmengService.countEvent("b_syncenglish_pay_card_ver_card_popup_vip_pay_click");
                        break;
                    case 1004:
                        mUmengService.countEvent("b_phrase_pay_card_ver_card_popup_vip_pay_click");
                        BoxLogUtils.logEventWithParams("cp3j", null, false);
                        break;
                    case 1005:
                        mUmengService.countEvent("b_study_pay_card_ver_card_popup_vip_pay_click");
                        BoxLogUtils.logEventWithParams("cp41", null, false);
                        break;
                    case 1006:
                        mUmengService.countEvent("b_head_pay_card_ver_card_popup_vip_pay_click");
                        BoxLogUtils.logEventWithParams("cp37", null, false);
                        break;
                    case FROM_TYPE_GRADED:
                        mUmengService.countEvent("b_book_pay_card_ver_card_popup_vip_pay_click");
                        BoxLogUtils.logEventWithParams("cp2v", new HashMap<String, String>(), false);
                        break;

                }
                break;
            // Reported from refreshView only when the VIP flag is false.
            case 4:
                switch (mFromType) {
                    case 1001:
                        mUmengService.countEvent("b_syncmath_pay_card_ver_card_popup_nor_load");
                        break;
                    case 1002:
                        mUmengService.countEvent("b_syncchinese_pay_card_ver_card_popup_nor_load");
                        break;
                    case 1003:
                        mUmengService.countEvent("b_syncenglish_pay_card_ver_card_popup_nor_load");
                        break;
                    case 1004:
                        mUmengService.countEvent("b_phrase_pay_card_ver_card_popup_nor_load");
                        BoxLogUtils.logEventWithParams("cp3k", null, false);
                        break;
                    case 1005:
                        mUmengService.countEvent("b_study_pay_card_ver_card_popup_nor_load");
                        BoxLogUtils.logEventWithParams("cp42", null, false);
                        break;
                    case 1006:
                        mUmengService.countEvent("b_head_pay_card_ver_card_popup_nor_load");
                        BoxLogUtils.logEventWithParams("cp38", null, false);
                        break;
                    case FROM_TYPE_GRADED:
                        mUmengService.countEvent("b_book_pay_card_ver_card_popup_nor_load");
                        BoxLogUtils.logEventWithParams("cp2w", new HashMap<String, String>(), false);
                        break;
                }
                break;
            // Reported from the non-VIP charge button, whose fallback opens the payment scene
            // through the fragment helper.
            case 5:
                switch (mFromType) {
                    case 1001:
                        mUmengService.countEvent("b_syncmath_pay_card_ver_card_popup_nor_pay_click");
                        break;
                    case 1002:
                        mUmengService.countEvent("b_syncchinese_pay_card_ver_card_popup_nor_pay_click");
                        break;
                    case 1003:
                        mUmengService.countEvent("b_syncenglish_pay_card_ver_card_popup_nor_pay_click");
                        break;
                    case 1004:
                        mUmengService.countEvent("b_phrase_pay_card_ver_card_popup_nor_pay_click");
                        BoxLogUtils.logEventWithParams("cp3l", null, false);
                        break;
                    case 1005:
                        mUmengService.countEvent("b_study_pay_card_ver_card_popup_nor_pay_click");
                        BoxLogUtils.logEventWithParams("cp43", null, false);
                        break;
                    case 1006:
                        mUmengService.countEvent("b_head_pay_card_ver_card_popup_nor_pay_click");
                        BoxLogUtils.logEventWithParams("cp39", null, false);
                        break;
                    case FROM_TYPE_GRADED:
                        mUmengService.countEvent("b_book_pay_card_ver_card_popup_nor_pay_click");
                        BoxLogUtils.logEventWithParams("cp2x", new HashMap<String, String>(), false);
                        break;
                }
                break;
            // Reported from the open-VIP button, shown only inside the non-VIP container.
            case 6:
                switch (mFromType) {
                    case 1001:
                        mUmengService.countEvent("b_syncmath_pay_card_ver_card_popup_nor_vip_click");
                        break;
                    case 1002:
                        mUmengService.countEvent("b_syncchinese_pay_card_ver_card_popup_nor_vip_click");
                        break;
                    case 1003:
                        mUmengService.countEvent("b_syncenglish_pay_card_ver_card_popup_nor_vip_click");
                        break;
                    case 1004:
                        mUmengService.countEvent("b_phrase_pay_card_ver_card_popup_nor_vip_click");
                        BoxLogUtils.logEventWithParams("cp3m", null, false);
                        break;
                    case 1005:
                        mUmengService.countEvent("b_study_pay_card_ver_card_popup_nor_vip_click");
                        BoxLogUtils.logEventWithParams("cp44", null, false);
                        break;
                    case 1006:
                        mUmengService.countEvent("b_head_pay_card_ver_card_popup_nor_vip_click");
                        BoxLogUtils.logEventWithParams("cp3a", null, false);
                        break;
                    case FROM_TYPE_GRADED:
                        mUmengService.countEvent("b_book_pay_card_ver_card_popup_nor_vip_click");
                        BoxLogUtils.logEventWithParams("cp2y", new HashMap<String, String>(), false);
                        break;
                }
                break;
        }
    }

}

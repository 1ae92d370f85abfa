/*
 * Shows a bottom-sliding dialog with a product's price in study cards, and lets the user exchange
 * cards or go to the VIP centre. setData stores the price values and binds them at once if the
 * views exist; otherwise onCreateView binds them after inflating. bindData picks one of three
 * price layouts: limited offer first, then VIP-only, then standard. In each, the user's owned
 * count is compared with the relevant price string parsed as an int. An exchange click opens
 * StudyCardUseConfirmDialog with the matching card count, then closes only this dialog.
 * ActionHandler turns message 17 into a call to onActionTimeout, and pending messages are dropped
 * when the dialog is hidden.
 */
package com.cyvorio.rc.commons.dialog.studyCard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.CardService;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 学习卡兑换对话框
 */
public class StudyCardExchangeDialog extends FrameDialog implements View.OnClickListener {
    /**
     * Confirm dialog opened by showUseConfirm; dismiss() closes it before closing this dialog.
     */
    private StudyCardUseConfirmDialog useConfirmDialog;
    private CardService cardService;
    private ModuleManager moduleManager;
    private TextView titleText;
    private TextView subTitleText;
    private TextView discountPriceText;
    private HorizontalLineTextView originPriceText;
    private LinearLayout doubleBtnLayout;
    private TextView toBuyVipButton;
    private TextView toExchangeButton;
    private TextView singleButton;
    private RelativeLayout parentView;
    private RelativeLayout contentView;
    private TextView discountDescText;
    private ImageView discountDescIcon;

    /**
     * Card count of the branch bindData chose; if parsing throws first, it keeps its previous
     * value.
     */
    private int exchangeCount;
    /**
     * Number of cards the user holds, compared against the parsed price to decide whether the
     * price and buttons are filled in.
     */
    private int ownedCount;
    private String buyHint;
    private String productInfo;
    /**
     * Sent as the "sku" parameter of every event logEvent records.
     */
    private String sku;
    private String originPrice;
    private String discountPrice;
    private String description;

    private String vipPrice;
    private String normalCardNum;
    private String limitedCardNum;
    private String vipCardNum;
    /**
     * With limitedOffer, these two flags select which price, card count and button layout bindData
     * uses.
     */
    private boolean vipOnly;
    private boolean limitedOffer;
    /**
     * Handed to each confirm dialog, so it must be set before the user taps an exchange button.
     */
    private StudyCardUseConfirmDialog.OnViewClickListener confirmListener;
    /**
     * Selects the logged event name and the friend ids; negative values turn logging off.
     */
    private int productType;
    /**
     * Handler built on the instance, holding the dialog only weakly.
     */
    private ActionHandler actionHandler = new ActionHandler(this);

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        // Looked up on the activity under a custom service name, with an unchecked cast.
        cardService = (CardService) getActivity().getSystemService("com.cyvorio.card");
    }

    @Override
    public View onCreateView() {
        View rootView = View.inflate(getActivityIn(), R.layout.study_card_dialog_exchange_layout, null);
        bindViews(rootView);
        // Needed by the to_buy_vip click, which opens the VIP centre through it.
        moduleManager = (ModuleManager) getSystemService("com.cyvorio.module_manager");
        // Values kept by a setData before the views existed are bound here.
        bindData(productInfo, description, ownedCount, buyHint, originPrice, discountPrice, vipPrice,
                normalCardNum, limitedCardNum, vipCardNum, vipOnly, limitedOffer);
        return rootView;
    }

    public void bindViews(View rootView) {
        titleText = (TextView) rootView.findViewById(R.id.title);
        subTitleText = (TextView) rootView.findViewById(R.id.sub_title);
        discountPriceText = (TextView) rootView.findViewById(R.id.discount_price_text);
        originPriceText = (HorizontalLineTextView) rootView.findViewById(R.id.origin_price_text);
        toBuyVipButton = (TextView) rootView.findViewById(R.id.to_buy_vip);
        toExchangeButton = (TextView) rootView.findViewById(R.id.to_exchange);
        doubleBtnLayout = (LinearLayout) rootView.findViewById(R.id.double_btn_layout);
        singleButton = (TextView) rootView.findViewById(R.id.single_btn);
        parentView = (RelativeLayout) rootView.findViewById(R.id.parent_view);
        contentView = (RelativeLayout) rootView.findViewById(R.id.content_view);
        discountDescText = (TextView) rootView.findViewById(R.id.discount_desc);
        discountDescIcon = (ImageView) rootView.findViewById(R.id.discount_desc_icon);

        originPriceText.setLineColor(getActivityIn().getResources().getColor(R.color.color_b6c6d4));

        // content_view gets a listener but no branch in onClick, so taps inside the content are
        // consumed and do nothing. Taps on parent_view outside it close the dialog.
        toBuyVipButton.setOnClickListener(this);
        toExchangeButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);
        parentView.setOnClickListener(this);
        contentView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.to_buy_vip) {
            // Opens the "vipCenter" page of the main module, with this dialog as the caller and no
            // argument.
            moduleManager.showModuleWithArg(this, "module_id_cyvorio_main", "vipCenter", null);
        } else if (v.getId() == R.id.to_exchange) {
            // A limited offer exchanges limitedCardNum cards; otherwise the standard normalCardNum
            // is used.
            showUseConfirm(limitedOffer ? limitedCardNum : normalCardNum);
            // super.dismiss() is used so the confirm dialog just shown stays open, because
            // dismiss() closes useConfirmDialog first.
            super.dismiss();
        } else if (v.getId() == R.id.single_btn) {
            // The single button appears only for VIP-only products, so it uses vipCardNum unless a
            // limited offer applies.
            showUseConfirm(limitedOffer ? limitedCardNum : vipCardNum);
            super.dismiss();
        } else if (v.getId() == R.id.parent_view) {
            // Uses the overriding dismiss(), which also closes any open confirm dialog.
            dismiss();
        }
    }

    /**
     * Writes to the views directly, so bindViews must already have run. Worked example:
     * limitedOffer true, discountPrice "30", ownedCount 50. Since 50 >= 30, the subtitle reads
     * 限时特惠价, the price reads ￥30 and the original price is shown. If vipOnly is false, both
     * buttons appear and the exchange button reads 兑换x5张 when limitedCardNum is "5".
     */
    public void bindData(String productInfo, String description, int ownedCount, String buyHint,
                         String originPrice, String discountPrice, String vipPrice,
                         String normalNum, String limitedNum, String vipNum,
                         boolean vipOnly, boolean shouldShowLimitedCardExchange) {
        this.productInfo = productInfo;
        this.description = description;
        this.ownedCount = ownedCount;
        this.buyHint = buyHint;
        this.originPrice = originPrice;
        this.discountPrice = discountPrice;
        this.vipPrice = vipPrice;
        this.vipOnly = vipOnly;
        this.limitedOffer = shouldShowLimitedCardExchange;

        this.normalCardNum = normalNum;
        this.limitedCardNum = limitedNum;
        this.vipCardNum = vipNum;

        titleText.setText(productInfo);
        // The discount description and its icon are hidden in every case.
        discountDescText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(discountDescText, View.GONE);
        discountDescIcon.setVisibility(View.GONE);

        this.productInfo = productInfo;
        this.description = description;
        this.ownedCount = ownedCount;
        this.buyHint = buyHint;
        this.originPrice = originPrice;
        this.discountPrice = discountPrice;
        this.vipPrice = vipPrice;
        this.vipOnly = vipOnly;
        this.limitedOffer = shouldShowLimitedCardExchange;

        titleText.setText(productInfo);

        // Any price or card count that is null or not a whole number throws NumberFormatException
        // from parseInt. That ends the branch, leaving the views set so far and exchangeCount
        // unchanged.
        try {
            if (limitedOffer) {
                // If the user owns fewer cards than the price, no views are changed here, but
                // exchangeCount is still updated below.
                if (ownedCount >= Integer.parseInt(discountPrice)) {
                    subTitleText.setText("限时特惠价");
                    discountPriceText.setText("￥" + discountPrice);
                    originPriceText.setText("(原价：" + originPrice + ")");
                    originPriceText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(originPriceText, View.VISIBLE);

                    if (vipOnly) {
                        singleButton.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(singleButton, View.VISIBLE);
                        doubleBtnLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(doubleBtnLayout, View.GONE);
                        // Index 2 of "兑换x5张" is the "x", which createCountSpan replaces with the
                        // card image.
                        singleButton.setText(createCountSpan("兑换x" + limitedCardNum + "张", 2));
                        singleButton.setBackgroundResource(R.drawable.bg_corner_22_329eff);
                    } else {
                        singleButton.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(singleButton, View.GONE);
                        doubleBtnLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(doubleBtnLayout, View.VISIBLE);
                        toBuyVipButton.setText("开通超级会员");
                        toExchangeButton.setText(createCountSpan("兑换x" + limitedCardNum + "张", 2));
                    }
                }
                // Parsed whether or not the owned count covered the price.
                exchangeCount = Integer.parseInt(limitedCardNum);
            } else {
                if (vipOnly) {
                    // VIP-only products use vipPrice and show just the single button, with the VIP
                    // card count.
                    if (ownedCount >= Integer.parseInt(vipPrice)) {
                        subTitleText.setText("超级会员价");
                        doubleBtnLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(doubleBtnLayout, View.GONE);
                        singleButton.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(singleButton, View.VISIBLE);
                        discountPriceText.setText("￥" + vipPrice);
                        originPriceText.setText("(原价：" + originPrice + ")");
                        originPriceText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(originPriceText, View.VISIBLE);
                        singleButton.setText(createCountSpan("兑换x" + vipCardNum + "张", 2));
                        singleButton.setBackgroundResource(R.drawable.bg_corner_22_329eff);
                    }
                    exchangeCount = Integer.parseInt(vipCardNum);
                } else {
                    // Standard pricing shows both buttons and hides the original price, since the
                    // shown price already is the original.
                    if (ownedCount >= Integer.parseInt(originPrice)) {
                        subTitleText.setText("原价");
                        discountPriceText.setText("￥" + originPrice);
                        originPriceText.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(originPriceText, View.GONE);
                        doubleBtnLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(doubleBtnLayout, View.VISIBLE);
                        singleButton.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(singleButton, View.GONE);
                        // Index 4 is the "x" after the four-character 超级会员, so the card image
                        // lands there.
                        toBuyVipButton.setText(createCountSpan("超级会员x" + vipCardNum + "张", 4));
                        toExchangeButton.setText(createCountSpan("兑换x" + normalCardNum + "张", 2));
                    }
                    exchangeCount = Integer.parseInt(normalCardNum);
                }
            }
        } catch (NumberFormatException e) {
            //ignore
        }
    }

    /**
     * Binds the values at once when the views exist; otherwise onCreateView hands them to bindData.
     */
    public void setData(String productInfo, String description, int ownedCount, String buyHint,
                        String originPrice, String discountPrice, String vipPrice,
                        String normalNum, String limitedNum, String vipNum,
                        boolean vipOnly, boolean shouldShowLimitedCardExchange) {
        this.productInfo = productInfo;
        this.description = description;
        this.ownedCount = ownedCount;
        this.buyHint = buyHint;
        this.originPrice = originPrice;
        this.discountPrice = discountPrice;
        this.vipPrice = vipPrice;
        this.normalCardNum = normalNum;
        this.limitedCardNum = limitedNum;
        this.vipCardNum = vipNum;
        this.vipOnly = vipOnly;
        this.limitedOffer = shouldShowLimitedCardExchange;
        // titleText is set only by bindViews, so a call made before onCreateView just stores the
        // values for later.
        if (titleText != null) {
            bindData(productInfo, description, ownedCount, buyHint, originPrice, discountPrice, vipPrice,
                    normalNum, limitedNum, vipNum, vipOnly, shouldShowLimitedCardExchange);
        }
    }

    public void setConfirmListener(StudyCardUseConfirmDialog.OnViewClickListener listener) {
        confirmListener = listener;
    }

    @Override
    public void dismiss() {
        // The confirm dialog is closed first, so it never outlives this dialog.
        if (useConfirmDialog != null) {
            useConfirmDialog.dismiss();
        }
        super.dismiss();
    }

    private void showUseConfirm(String count) {
        // Logs event 1 before the confirm dialog is built.
        logEvent(1);
        useConfirmDialog = FrameDialog.createCenterDialog(getActivity(), StudyCardUseConfirmDialog.class, 0);
        // count must parse as an int; a non-numeric value throws here, unguarded.
        useConfirmDialog.setData(Integer.parseInt(count), productInfo, confirmListener);
        useConfirmDialog.show(this);
    }

    /**
     * Replaces the single character at startIndex with the card drawable; text must be longer than
     * startIndex.
     */
    private SpannableString createCountSpan(String text, int startIndex) {
        SpannableString temp = new SpannableString(text);
        ImageSpan imageSpan = new ImageSpan(getActivityIn(),
                R.drawable.study_card_exercise_middle);
        // Covers exactly one character, from startIndex to startIndex + 1.
        temp.setSpan(imageSpan, startIndex, startIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return temp;
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        if (productType == 1001) {
            return new String[]{"studyCardAndMoneyExercisePayPageFragment"};
        } else if (productType == 1002) {
            return new String[]{"studyCardAndMoneyExerciseChinesePayPageFragment"};
        } else if (productType == 1003) {
            return new String[]{"studyCardAndMoneyExerciseEnglishPayPageFragment"};
        } else if (productType == 1006 || productType == 1007) {
            return super.getFriendIds(args);
        } else if (productType == 1004) {
            return null;
        }

        return super.getFriendIds(args);
    }

    /**
     * Only eventId 1 logs anything, and only for product types 1001–1007, each with its own event
     * name. Other types, other ids and negative productType log nothing.
     */
    private void logEvent(int eventId, Object... args) {
        if (productType < 0) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("sku", sku);
        switch (eventId) {
            case 1:
                switch (productType) {
                    case 1001:
                        BoxLogUtils.logEventWithParams("cp0x", map, false);
                        return;
                    case 1002:
                        BoxLogUtils.logEventWithParams("cp1w", map, false);
                        return;
                    case 1003:
                        BoxLogUtils.logEventWithParams("cp2c", map, false);
                        return;
                    case 1004:
                        BoxLogUtils.logEventWithParams("cp3e", map, false);
                        return;
                    case 1005:
                        BoxLogUtils.logEventWithParams("cp3w", map, false);
                        return;
                    case 1006:
                        BoxLogUtils.logEventWithParams("cp32", map, false);
                        return;
                    case 1007:
                        BoxLogUtils.logEventWithParams("cp2q", map, false);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Before initialisation there is nothing queued to clear.
        if (!isInited()) {
            return;
        }

        if (!isVisibleToUser) {
            // Drops every queued message and callback, so no timeout runs while the dialog is
            // hidden.
            actionHandler.removeCallbacksAndMessages(null);
        }
    }

    private void onActionTimeout() {

    }

    /**
     * Static, holding the dialog through a WeakReference, so queued messages don't keep a closed
     * dialog in memory.
     */
    private static class ActionHandler extends Handler {
        private WeakReference<StudyCardExchangeDialog> dialogRef;

        private ActionHandler(StudyCardExchangeDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 17:
                    if (dialogRef == null) {
                        return;
                    }

                    // The dialog may already have been collected; the message is then ignored.
                    if (dialogRef.get() == null) {
                        return;
                    }

                    dialogRef.get().onActionTimeout();
                    break;
            }
        }
    }
}

/*
 * Shows the dedicated-assistant WeChat page, whose content and single action button depend on two
 * integer arguments and on fetched assistant info. onCreateImpl reads isCore and
 * hadAddedWechatAssist from the arguments. onViewCreatedImpl binds the views, colours the tip text
 * and calls loadDefaultData(1). onProcess fetches OnlineWeChatAssistInfo, and onGet fills the
 * views from the result. onGet and the click listener branch on the same two flags, giving three
 * states: not core (invite students), core but not added (copy the WeChat number), and core and
 * added (open WeChat).
 */
package com.cyvorio.rc.teacher.modules.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineWeChatAssistInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;

/**
 *
 *
 * 专属助教微信页面
 *
 */

public class WXPrivateCoachFragment extends BaseUIFragment<UIFragmentHelper> {
    private LinearLayout notCoreTeacherLayout;
    private LinearLayout coreTeacherLayout;

    private ImageView headPhotoView;
    private TextView customerServiceNameView;
    private TextView wechatNumberView;
    private TextView wechatGuideTipsView;
    private TextView controlButton;

    private LinearLayout tipsLayout;
    private TextView wechatGuide1to1View;
    private TextView wechatGuidePersonalizeView;

    /**
     * Set only in onGet and only when isCore is non-zero; it is null until then, and it is the
     * text the copy action places on the clipboard.
     */
    private String wechatId;
    /**
     * Zero means not core; any other value is treated as core by both onGet and the click
     * listener.
     */
    private int isCore = 0;
    /**
     * Zero means the assistant is not added yet; a non-zero value selects the open-WeChat state,
     * but only when isCore is non-zero.
     */
    private int hadAddedWechatAssist = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

        // Without arguments both flags keep their default of 0, which gives the not-core invite
        // state; Bundle.getInt also returns 0 for a missing key.
        if (getArguments() != null) {
            hadAddedWechatAssist = getArguments().getInt("hadAddedWechatAssist");
            isCore = getArguments().getInt("isCore");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_wx_private_coach, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("专属助教服务");

        notCoreTeacherLayout = (LinearLayout) contentView.findViewById(R.id.layout_not_core_teacher);
        coreTeacherLayout = (LinearLayout) contentView.findViewById(R.id.layout_core_teacher);

        headPhotoView = (ImageView) contentView.findViewById(R.id.iv_head_photo);
        customerServiceNameView = (TextView) contentView.findViewById(R.id.tv_customer_service_name);
        wechatNumberView = (TextView) contentView.findViewById(R.id.tv_wechat_number);
        wechatGuideTipsView = (TextView) contentView.findViewById(R.id.tv_wechat_guide_tips);
        controlButton = (TextView) contentView.findViewById(R.id.tv_control);

        tipsLayout = (LinearLayout) contentView.findViewById(R.id.layout_tips);
        wechatGuide1to1View = (TextView) contentView.findViewById(R.id.tv_wechat_guide_1to1);
        wechatGuidePersonalizeView = (TextView) contentView.findViewById(R.id.tv_wechat_guide_personalize);

        // A single span object is applied to both tip strings below, colouring the first three
        // characters of each.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#fe6443"));

        SpannableString spannableString1to1 = new SpannableString(wechatGuide1to1View.getText().toString());
        // The range 0 to 3 colours characters 0, 1 and 2, so the layout text must have at least
        // three characters or setSpan throws IndexOutOfBoundsException.
        spannableString1to1.setSpan(foregroundColorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //需要注意的是焦点的位置是前闭后开
        wechatGuide1to1View.setText(spannableString1to1);

        SpannableString spannablePersonalize = new SpannableString(wechatGuidePersonalizeView.getText().toString());
        spannablePersonalize.setSpan(foregroundColorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //需要注意的是焦点的位置是前闭后开
        wechatGuidePersonalizeView.setText(spannablePersonalize);

        // The listener is attached before any data loads, but the button label is set only in
        // onGet, so until then the text comes from the layout.
        controlButton.setOnClickListener(clickListener);

        // onProcess ignores the action value 1 passed here, so any action fetches the same
        // assist-info URL.
        loadDefaultData(1);
    }

    /**
     * Reacts only to the control button and repeats the three-way branch from onGet, so each
     * state's action matches the label onGet gave it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (v.getId() == R.id.tv_control) {
                if (isCore == 0) {
                    // 立即邀请学生
                    BoxLogUtils.logEventWithParams("wx08", null, false);
                    // removeAllFragment runs before a new MainFragment is instantiated and shown,
                    // and sendMainTab is called with "class" only after that fragment has been
                    // shown.
                    removeAllFragment();
                    MainFragment mainFragment = (MainFragment) Fragment.instantiate(getActivity(), MainFragment.class.getName());
                    showFragment(mainFragment);
                    ActionUtils.sendMainTab("class", "");
                } else {
                    if (hadAddedWechatAssist == 0) {
                        // 复制微信号
                        BoxLogUtils.logEventWithParams("wx10", null, false);

                        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText(null, wechatId));

                        // After the number is copied, the user is sent to WXGuideFragment, whose
                        // button launches WeChat.
                        WXGuideFragment wxGuideFragment = newFragment(getActivity(), WXGuideFragment.class);
                        showFragment(wxGuideFragment);
                    } else {
                        // 打开微信
                        if (!Utils.isWeChatInstalled(getContext())) {
                            ToastUtil.showToast(getContext(), "尊敬的老师您好，您尚未安装微信");
                            return;
                        }

                        BoxLogUtils.logEventWithParams("wx14", null, false);

                        Intent intent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(comp);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        // Ignores action, type and params; every call builds a new DataAcquirer, fetches the same
        // URL into a fresh OnlineWeChatAssistInfo and returns it.
        String url = OnlineServices.wechatAssistInfoUrl();
        DataAcquirer<OnlineWeChatAssistInfo> dataAcquirer = new DataAcquirer<>();
        OnlineWeChatAssistInfo assistInfo = dataAcquirer.get(url, new OnlineWeChatAssistInfo());
        return assistInfo;
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);

        OnlineWeChatAssistInfo assistInfo = (OnlineWeChatAssistInfo) result;
        // When showService is false nothing below runs, so the button, the tips and both teacher
        // layouts keep the visibility set in the layout.
        if (assistInfo.showService) {
            controlButton.setVisibility(View.VISIBLE);
            // Each setVisibility call is paired with VdsAgent.onSetViewVisibility so the GrowingIO
            // SDK records the change.
            VdsAgent.onSetViewVisibility(controlButton, View.VISIBLE);
            tipsLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tipsLayout, View.VISIBLE);

            // Branches on the argument flags, not on the fetched data; only the core branch reads
            // the assistant fields of assistInfo.
            if (isCore == 0) {
                // 未获得助教微信
                BoxLogUtils.logEventWithParams("wx07", null, false);
                notCoreTeacherLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(notCoreTeacherLayout, View.VISIBLE);
                controlButton.setText("立即邀请学生");
            } else {
                // 获得助教微信
                wechatId = assistInfo.wechatNumber;

                coreTeacherLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(coreTeacherLayout, View.VISIBLE);
                // The name and number are shown after fixed prefixes; for example, a number abc123
                // is shown as 微信号：abc123.
                customerServiceNameView.setText("专属客服：" + assistInfo.serviceName);
                wechatNumberView.setText("微信号：" + assistInfo.wechatNumber);
                ImageUtil.displayImage(assistInfo.headPhotoUrl, headPhotoView, R.drawable.default_headphoto_img);

                if (hadAddedWechatAssist == 0) {
                    // 已获得助教微信，未添加
                    BoxLogUtils.logEventWithParams("wx09", null, false);
                    controlButton.setText("复制微信号");
                } else {
                    // 已获得助教微信，且已添加
                    BoxLogUtils.logEventWithParams("wx13", null, false);
                    wechatGuideTipsView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(wechatGuideTipsView, View.VISIBLE);
                    controlButton.setText("打开微信");
                }
            }
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... params) {
        // Adds nothing to the base handling, so a failed load leaves the page in its pre-load
        // state.
        super.onFail(action, type, result, params);
    }
}

/*
 * Shows the player's stamina and stamina-card stock in a sized panel and lets them spend a card.
 * onCreateView looks up the stamina, card and config services, registers a config listener, sizes
 * the panel and renders from the services. The spend button runs a network request in onProcess,
 * which writes the server's counts back into the services; onGet then re-renders from them, and
 * onFail returns to the content view. The VIP tip's visibility comes from saved preferences and is
 * recomputed whenever the online config changes. The listener added in onCreateView is removed in
 * onDestroyViewImpl.
 */
package com.cyvorio.rc.commons.dialog;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MathUtils;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.CardService;
import com.cyvorio.rc.commons.services.Manual.ManualService;
import com.cyvorio.rc.commons.services.UmengService;
import com.cyvorio.rc.commons.services.config.ConfigChangesObserver;
import com.cyvorio.rc.commons.services.config.ConfigInfo;
import com.cyvorio.rc.commons.services.config.OnlineConfigChangeListener;
import com.cyvorio.rc.commons.services.config.OnlineConfigService;
import com.cyvorio.rc.commons.services.config.OnlinePowerCardInfo;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.widgets.line.VLineView;
import com.cyvorio.rc.commons.widgets.power.LowPowerIndicatorView;
import com.cyvorio.rc.commons.widgets.power.PowerIndicatorView;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class PowerInfoDialog extends FrameDialog {

    private PowerIndicatorView powerIndicator;
    private View withCardPanel;
    private VLineView withCardLine;
    private TextView cardCountText;
    private View noCardPanel;
    private VLineView noCardLine;
    private LowPowerIndicatorView lowPowerIndicator;
    /**
     * Stamina below this value (for example 4 when it is 5) switches to the low-power indicator in
     * refreshPowerViews; 5 or more shows the normal one.
     */
    private int lowPowerThreshold = 5;
    private boolean lowPowerMode = false;
    /**
     * Holds the last server reply from onProcess. It stays null until a card has been spent, so
     * refreshPowerViews skips its low-power check on first display.
     */
    private OnlinePowerCardInfo powerCardInfo;
    private ManualService manualService;
    private CardService cardService;
    private UmengService umengService;
    private OnlineConfigService onlineConfigService;
    private ModuleManager moduleManager;
    private TextView vipTipsText;
    /**
     * The callback touches vipTipsText, so it is posted to the UI thread rather than run on
     * whatever thread delivers the config change.
     */
    private OnlineConfigChangeListener configChangeListener = new OnlineConfigChangeListener() {
        @Override
        public void onChange(ConfigChangesObserver.Mode mode, ConfigInfo configInfo) {
            getActivityIn().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateVipTips();
                }
            });
        }
    };

    @Override
    public View onCreateView() {
        // The services are fetched before anything else because refreshPowerViews and
        // updateVipTips, called at the end of this method, read from them.
        manualService = (ManualService) getActivityIn().getSystemService("com.cyvorio.wb_manual");
        cardService = (CardService) getActivityIn().getSystemService("com.cyvorio.card");
        umengService = (UmengService) getActivityIn().getSystemService("service_umeng");
        onlineConfigService = (OnlineConfigService) getActivityIn().getSystemService("service_config");
        // Registered here and removed in onDestroyViewImpl; without the removal the service would
        // keep calling into a dialog whose views are gone.
        onlineConfigService.getObserver().addConfigChangeListener(configChangeListener);
        moduleManager = (ModuleManager) getSystemService("com.cyvorio.module_manager");
        View view= View.inflate(getActivityIn(), R.layout.dialog_power_info, null);

        int marginWidth = UIUtils.dip2px(35);
        // The panel fills the screen width minus 35dp on each side and keeps a 528:429 ratio. At
        // 1080px wide and 3x density, 35dp is 105px, so width = 1080 - 210 = 870 and height = 870
        // * 429 / 528 = 706 after integer division.
        int newPanelWidth = UIUtils.getScreenWidth(getActivityIn()) - 2 * marginWidth;
        int panelHeight = (newPanelWidth * 429) / 528;

        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) view.findViewById(R.id.power_info_panel).getLayoutParams();
        llParams.height = panelHeight;
        llParams.width = newPanelWidth;

        powerIndicator = (PowerIndicatorView) view.findViewById(R.id.power_info_indicator);
        lowPowerIndicator = (LowPowerIndicatorView) view.findViewById(R.id.power_info_indicator_low);
        withCardPanel = view.findViewById(R.id.power_info_withcard);
        noCardPanel = view.findViewById(R.id.power_info_nocard);
        withCardLine = (VLineView) view.findViewById(R.id.power_info_withcard_line);
        noCardLine = (VLineView) view.findViewById(R.id.power_info_nocard_line);
        withCardLine.setLineColor(0xFFF9B236);
        noCardLine.setLineColor(0x66FEC447);
        cardCountText = (TextView) view.findViewById(R.id.power_info_cardcnt);
        View costCardBtn = view.findViewById(R.id.power_info_costcard);
        costCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BoxLogUtils.logEvent("sstl");
                // Starts the framework load with type 2. onProcess performs the card-use request
                // and onGet redraws from the updated services.
                PowerInfoDialog.this.loadDefaultData(2);
            }
        });
        noCardPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtils.showLongToast(getActivityIn(), "没有体力卡可用");
            }
        });
        TextView hintText = (TextView) view.findViewById(R.id.power_info_hint);
        hintText.setText(Html.fromHtml("每5分钟恢复 <b>1</b> 点体力"));

        vipTipsText = (TextView) view.findViewById(R.id.power_info_vip_tips);
        vipTipsText.getPaint().setAntiAlias(true);
        // 设置体力及体力卡
        refreshPowerViews();
        // If the config is already loaded, the tip is set now. Otherwise a reload is requested and
        // the listener registered above updates the tip once the config changes.
        if (onlineConfigService.getConfigInfo() != null) {
            updateVipTips();
        } else {
            onlineConfigService.reload();
        }
        return view;
    }

    /**
     * 切换低体力显示
     * @param status 是否低体力
     */
    public void setLowPowerMode(boolean status) {
        // Only the indicator visibility changes here. Both indicators already hold the same power
        // values, so no redraw of the numbers is needed.
        lowPowerMode = status;
        if (status) {
            lowPowerIndicator.setVisibility(View.VISIBLE);
            powerIndicator.setVisibility(View.GONE);
        } else {
            lowPowerIndicator.setVisibility(View.GONE);
            powerIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 体力显示
     */
    private void refreshPowerViews() {
        // This comparison uses the server's manualValue, not the service value. powerCardInfo is
        // stored even when the reply is not available, so an unavailable reply can still decide
        // which indicator shows.
        if (powerCardInfo != null) {
            if (powerCardInfo.manualValue >= lowPowerThreshold) {
                lowPowerIndicator.setVisibility(View.GONE);
                powerIndicator.setVisibility(View.VISIBLE);
            } else {
                lowPowerIndicator.setVisibility(View.VISIBLE);
                powerIndicator.setVisibility(View.GONE);
            }
        }
        // Any positive count shows the with-card panel and a remaining-cards line. Zero or below
        // shows the no-card panel, whose click only shows a toast.
        if (cardService.getPowerCard() > 0) {
            withCardPanel.setVisibility(View.VISIBLE);
            noCardPanel.setVisibility(View.GONE);
            cardCountText.setText("剩余" + cardService.getPowerCard() + "张");
        } else {
            withCardPanel.setVisibility(View.GONE);
            noCardPanel.setVisibility(View.VISIBLE);
        }
        // Both indicators receive the same current and maximum values, so whichever one the
        // visibility logic shows is already up to date.
        powerIndicator.setPower(manualService.getManualValue(), manualService.getMaxManualValue());
        lowPowerIndicator.setPower(manualService.getManualValue(), manualService.getMaxManualValue());
    }

    @Override
    public void onDestroyViewImpl() {
        // The null check covers a dialog destroyed before onCreateView assigned the service.
        if (onlineConfigService != null) {
            onlineConfigService.getObserver().removeConfigChangeListener(configChangeListener);
        }
        super.onDestroyViewImpl();
    }

    @Override
    public void onPreAction(int loadType, int id) {
        super.onPreAction(loadType, id);
    }

    @Override
    public BaseObject onProcess(int loadType, int id, Object... params) {
        String url = CommonOnlineServices.getPowerCardUseUrl();
        DataAcquirer<OnlinePowerCardInfo> acquirer = new DataAcquirer<OnlinePowerCardInfo>();
        // The reply is dereferenced right away, so this relies on post returning an object,
        // presumably the instance passed in, rather than null.
        powerCardInfo = acquirer.post(url, null,
                CommonOnlineServices.getUsePowerCardParams(), new OnlinePowerCardInfo());
        // The services are updated only for an available reply; otherwise they keep their old
        // counts, and refreshPowerViews in onGet shows those.
        if (powerCardInfo.isAvailable()) {
            if (cardService != null) {
                cardService.setPowerCard(powerCardInfo.powerCard);
            }
            if (manualService != null) {
                manualService.setManualValue(powerCardInfo.manualValue);
            }
        }
        return powerCardInfo;
    }

    @Override
    public void onGet(int loadType, int id, BaseObject baseObject) {
        super.onGet(loadType, id, baseObject);
        refreshPowerViews();
    }

    @Override
    public void onFail(int loadType, int id, BaseObject baseObject) {
        super.onFail(loadType, id, baseObject);
        // After a failed request the dialog goes back to its content view; the stamina views are
        // not refreshed.
        showContent();
    }

    final void updateVipTips() {
        LogUtil.d(PowerInfoDialog.class.getName(), "get Vip");
        // The tip is hidden only when settings exist and the saved vipStatus parses above zero.
        // For example, "2" hides it, while "0", a missing value or missing settings show it.
        if (onlineConfigService.hasSettings()){
            if (!TextUtils.isEmpty(AppPreferences.getString("vipStatus", null))){
                int vipStatus = MathUtils.parseInt(AppPreferences.getString("vipStatus", null));
                LogUtil.d(PowerInfoDialog.class.getName(), vipStatus+"");
                if(vipStatus>0){
                    vipTipsText.setVisibility(View.GONE);
                }else{
                    vipTipsText.setVisibility(View.VISIBLE);
                }
            }else {
                vipTipsText.setVisibility(View.VISIBLE);
            }
        } else {
            vipTipsText.setVisibility(View.VISIBLE);
        }

        // A per-user flag keyed by "isPure" plus the user id hides the tip regardless of the VIP
        // result above, so it must stay the last step.
        if(AppPreferences.getBoolean("isPure"+BaseApp.getUserInfo().userId, false)) {
            vipTipsText.setVisibility(View.GONE);
        }
    }

}

/*
 * Shows the signed-in teacher's profile screen. The header comes from the locally stored user, and
 * a server-driven menu supplies level progress, authentication, a national-platform entrance, a
 * report row and a dynamic list of cards that open pages or web views when tapped. A load starts
 * with loadData(1, 2). onProcess fetches the profile menu, and onGet binds it through
 * bindMenuInfo; until a prize response has arrived, onGet also chains loadData(5, 2) to fetch
 * prize records. The prize result sets hasPendingPrize, which decides whether the type "7" card's
 * prompt is visible: bindMenuInfo applies it when that row is built, and onGet applies it to the
 * existing row when prize data arrives. An action interceptor and a local broadcast receiver are
 * registered when the view is created and removed when it is destroyed; they refresh the header
 * and the prize state on outside events.
 */
package com.cyvorio.rc.teacher.modules.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.service.action.ActionInterceptor;
import com.solsabex.framework.service.action.ActionService;
import com.solsabex.framework.service.debug.DebugService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.MathUtils;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlinePrizeInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineProfileMenuInfo;
import com.cyvorio.rc.teacher.modules.beans.SwitchInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.main.WXPrivateCoachFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.profile.authentic.TeacherAuthenticateFragment;
import com.cyvorio.rc.teacher.modules.profile.national.NationalPlatformMatchResultFragment;
import com.cyvorio.rc.teacher.modules.profile.national.NationalPlatformMatchSchoolFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.SavingTextBookFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.SettingTextBookFragment;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

public class MainProfileFragment extends BaseUIFragment<UIFragmentHelper> {

    private NestedScrollView scrollView;
    private ProgressBar levelProgress;
    private TextView planValueText;
    private TextView actualValueText;
    private RelativeLayout levelLayout;
    private ImageView headPhoto;
    private TextView usernameText;
    private TextView schoolText;
    private View authenticationLayout;
    private TextView authenticationTitleText;
    private TextView authenticationStateText;
    private View nationalPlatformLayout;
    private View savingResourceItem;
    private View reportItem;
    private View settingResourceItem;
    private TextView reportTitleText;
    private TextView reportHintText;
    private ImageView gradeImage;
    private TextView gradeText;
    /**
     * Hint view of the most recently built type "7" card row, kept so onGet can change its
     * visibility after prize data arrives. It stays null until such a row is built.
     */
    private TextView promptText;

    private TextView titleNameText;


    private LinearLayout selfAudioLayout;

    /**
     * Level page URL from the last bound menu. When it is empty, tapping the level area opens
     * MyLevelFragment with data from menuInfo instead.
     */
    private String levelWebUrl;
    private String itemUrl;

    /**
     * Kept from the last bound menu so a tap on the national-platform row can choose between the
     * match result page and the match-school page.
     */
    private OnlineProfileMenuInfo.MatchSchoolInfo matchSchoolInfo;

    /**
     * True until a prize response reaches onGet, and while true every profile menu response chains
     * a prize request. A failed prize request leaves it true, so the next menu load tries again.
     */
    private boolean firstLoad = true;

    /**
     * Last non-null menu response. The click handlers read its level fields and its
     * WeChat-assistant flags from here.
     */
    private OnlineProfileMenuInfo menuInfo;

    private OnlineConfigService configService;
    private DebugService debugService;
    private LoginService loginService;

    /**
     * Set to true when a prize request starts. The response clears it once it finds a prize with
     * type 1 and state 0. While it stays true, the type "7" prompt is INVISIBLE, so the
     * prompt shows only when such a prize exists.
     */
    private boolean hasPendingPrize;

    /**
     * Package-private so PendingCountResetTask can set it back to zero.
     */
    int pendingCount;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);

        // Services are looked up by name from the host activity. setVisibleToUser dereferences
        // loginService, so this must have run before the fragment becomes visible.
        configService = (OnlineConfigService) getActivity().getSystemService("service_config");
        debugService = (DebugService) getActivity().getSystemService("debug_service");
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        LogUtil.e("crash", getClass().getSimpleName());
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View parentView = View.inflate(getActivity(), R.layout.fragment_main_profile, null);
        return parentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Every view field that updateUserInfo, bindMenuInfo and the scroll listener touch is
        // assigned here, before updateUserInfo runs and before any load starts below.
        levelProgress = (ProgressBar) view.findViewById(R.id.lp_level);
        levelProgress.setOnClickListener(clickListener);
        planValueText = (TextView) view.findViewById(R.id.profile_plan_value_text);
        actualValueText = (TextView) view.findViewById(R.id.profile_actual_value_text);

        levelLayout = (RelativeLayout) view.findViewById(R.id.profile_level_bg);
        levelLayout.setOnClickListener(clickListener);
        headPhoto = (ImageView) view.findViewById(R.id.headphoto_img);
        headPhoto.setOnClickListener(clickListener);
        usernameText = (TextView) view.findViewById(R.id.username_text);
        schoolText = (TextView) view.findViewById(R.id.school_text);
        authenticationLayout = view.findViewById(R.id.authentication_layout);
        authenticationLayout.setOnClickListener(clickListener);
        authenticationTitleText = (TextView) view.findViewById(R.id.authenication_title_text);
        authenticationStateText = (TextView) view.findViewById(R.id.authenication_state_text);
        nationalPlatformLayout = view.findViewById(R.id.national_platform_layout);
        nationalPlatformLayout.setOnClickListener(clickListener);
        reportItem = view.findViewById(R.id.profile_item_report);
        reportItem.setOnClickListener(clickListener);
        savingResourceItem = view.findViewById(R.id.profile_item_saving_resource);
        savingResourceItem.setOnClickListener(clickListener);
        settingResourceItem = view.findViewById(R.id.profile_item_setting_resource);
        settingResourceItem.setOnClickListener(clickListener);
        reportTitleText = (TextView) view.findViewById(R.id.report_title_text);
        reportHintText = (TextView) view.findViewById(R.id.report_hint_text);

        selfAudioLayout = (LinearLayout) view.findViewById(R.id.self_audio_ll);
        titleNameText = (TextView) view.findViewById(R.id.title_name);
        titleNameText.setAlpha(0);
        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView scrollView, int i, int i1, int i2, int i3) {
                // 标题随滚动距离渐显，滚过头像高度后完全显示
                float alpha;
                if (i1 >= headPhoto.getHeight()) {
                    alpha = 1f;
                } else {
                    // Example: with a 200px head photo, a 50px scroll gives alpha 0.25. A
                    // zero-height photo takes the branch above for any offset of 0 or more, so no
                    // division by zero happens.
                    alpha = ((float)i1) / headPhoto.getHeight();
                }
                titleNameText.setAlpha(alpha);
            }
        });

        gradeImage = (ImageView)view.findViewById(R.id.profile_grade_img);
        gradeText = (TextView)view.findViewById(R.id.profile_grade_text);

        view.findViewById(R.id.profile_item_settings).setOnClickListener(clickListener);
        view.findViewById(R.id.profile_item_suggest).setOnClickListener(clickListener);
        view.findViewById(R.id.profile_item_debug).setOnClickListener(clickListener);
        // settingImage is declared near the end of the class. It is both a click target and the
        // anchor that showSubjectGuide points its guide at.
        settingImage = (ImageView) view.findViewById(R.id.pfofile_setting);
        settingImage.setOnClickListener(clickListener);

        updateUserInfo();

        // Removed again in onDestroyViewImpl, so "HOME_USER_TABLE" actions refresh the header only
        // while this view exists.
        ActionService actionService = (ActionService) getSystemService("action_event_srv");
        actionService.addInterceptor(actionInterceptor);

        // setVisibleToUser also loads the menu every time the page becomes visible; this call only
        // adds an immediate load for users whose stored flag asks for it.
        if (Utils.getCurrentUser().autoLoadProfile == 1) {
            loadData(1, 2);
        }

        // Broadcasts of the prize-state action make prizeStateReceiver request prize records
        // again. The registration is undone in onDestroyViewImpl.
        IntentFilter prizeFilter = new IntentFilter();
        prizeFilter.addAction("com.cyvorio.rc.action_prize_state_change");
        MsgCenter.registerLocalReceiver(prizeStateReceiver, prizeFilter);
    }




    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Undoes both registrations from onViewCreatedImpl so that no callback reaches this
        // fragment's views after they are gone.
        ActionService actionService = (ActionService) getSystemService("action_event_srv");
        actionService.removeInterceptor(actionInterceptor);
        MsgCenter.unregisterLocalReceiver(prizeStateReceiver);
    }

    private ActionInterceptor actionInterceptor = new ActionInterceptor() {

        @Override
        public boolean onAction(String action, Bundle bundle) {
            // Only the user-table action is handled. The header refresh is posted to the UI thread
            // because it changes views.
            if (action.equals("HOME_USER_TABLE")) {
                UiThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateUserInfo();
                    }
                });
            }
            return false;
        }
    };

    /**
     * Fills the header from the current stored user, writing each field only when its value is
     * non-null, so a null value leaves the previous text or image in place. Example: a name of 8
     * or more characters is drawn at 22sp, and one of 7 or fewer at 28sp. It ends with the locally
     * stored authentication state, which bindMenuInfo may later replace with the server's
     * certificate state.
     */
    private void updateUserInfo() {
        UserItem userItem = Utils.getCurrentUser();
        if (usernameText != null && userItem.userName != null) {
            usernameText.setText(userItem.userName);
            if(userItem.userName.length() > 7){
                usernameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            }else{
                usernameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            }
            // titleNameText has no null check of its own; it relies on the usernameText check,
            // since both are bound in the same pass.
            titleNameText.setText(userItem.userName);
        }
        if (schoolText != null && userItem.school != null) {
            schoolText.setText(userItem.school);
        }
        if(headPhoto != null && userItem.headPhoto != null){
            ImageUtil.displayRoundImage(userItem.headPhoto, headPhoto, R.drawable.default_headphoto_img);
        }
        updateAuthState(userItem.authenticationState);
    }

    private void updateAuthState(int state) {
        // The colour is reset on every call so the red set for state 3 does not stay on a later
        // state.
        authenticationStateText.setTextColor(Color.parseColor("#737884"));
        authenticationStateText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) authenticationStateText, View.VISIBLE);
        switch (state) {
            case 0:
                authenticationStateText.setText("未认证");
                break;
            case 1:
                authenticationStateText.setText("认证中");
                break;
            case 2:
                authenticationStateText.setText("已认证");
                break;
            case 3:
                authenticationStateText.setText("认证未通过");
                authenticationStateText.setTextColor(getResources().getColor(R.color.red_fail));
                break;
            // Unknown states hide the label. The reset above shows it again for a later known state.
            default:
                authenticationStateText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) authenticationStateText, View.GONE);
                break;
        }
    }
    

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Runs only while the fragment is added. Each time the page becomes visible, the user info
        // is refreshed, the menu is reloaded and the subject guide is offered.
        if (isVisibleToUser && isAdded()) {
            loginService.refreshUserInfo();
            loadData(1, 2);
            showSubjectGuide();
        }
    }

    /**
     * Applies a profile menu response to the views and stores it in menuInfo for the click
     * handlers. A null response is ignored, leaving the previous binding on screen. The dynamic
     * card list is rebuilt from scratch on every call.
     */
    private void bindMenuInfo(OnlineProfileMenuInfo menuInfo) {
        if (menuInfo == null) {
            return;
        }

        this.menuInfo = menuInfo;
        // The key includes the current user's token, so each login session keeps its own city
        // flag.
        AppPreferences.setValue("isKeyboardShowCity" + Utils.getCurrentUser().token, menuInfo.isCityGray);
        if (menuInfo.userInfo != null) {
            OnlineProfileMenuInfo.UserInfo userInfo = menuInfo.userInfo;
            // 计划
            int planValue = MathUtils.parseInt(TextUtils.isEmpty(userInfo.planValue) ? "0" : userInfo.planValue);
            levelProgress.setMax(planValue);
            // 实际
            levelProgress.setProgress(userInfo.actualValue);
            planValueText.setText(planValue + "");
            actualValueText.setText(userInfo.actualValue+"");


            // The grade icon and grade name are replaced only when present, so an empty value
            // keeps what was shown before.
            if(!TextUtils.isEmpty(userInfo.gradeIcon)) {
                ImageUtil.displayImage(userInfo.gradeIcon, gradeImage, R.drawable.profile_grade_icon);
            }
            levelWebUrl = userInfo.levelUrl;
            if(!TextUtils.isEmpty(userInfo.gradeName)) {
                gradeText.setText(userInfo.gradeName);
            }
        }
        
        // The entrance shows only when matchSchoolInfo exists and showEntrance is 1. Any other
        // value, or a missing object, hides it.
        matchSchoolInfo = menuInfo.matchSchoolInfo;
        if (matchSchoolInfo != null) {
            if (matchSchoolInfo.showEntrance == 1) {
                nationalPlatformLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) nationalPlatformLayout, View.VISIBLE);
            } else {
                nationalPlatformLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) nationalPlatformLayout, View.GONE);
            }
        } else {
            nationalPlatformLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) nationalPlatformLayout, View.GONE);
        }

        OnlineProfileMenuInfo.Certificate certificate = menuInfo.certificate;
        // A non-empty certificate tag is written onto the current user and saved to the user
        // table.
        if (!TextUtils.isEmpty(certificate.certificateTag)) {
            UserItem currentUser = Utils.getCurrentUser();
            currentUser.certificateTag = certificate.certificateTag;
            DataBaseManager.getInstance().getTable(UserTable.class).update(currentUser);
        }
        // A non-empty title shows the authentication row with the server's state, and an empty
        // title hides the row. The state goes through Integer.parseInt, so it must be a decimal
        // integer string.
        if (!TextUtils.isEmpty(certificate.title)) {
            authenticationLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) authenticationLayout, View.VISIBLE);
            if (authenticationTitleText != null) {
                authenticationTitleText.setText(certificate.title);
            }
            updateAuthState(Integer.parseInt(certificate.state));
        } else {
            authenticationLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) authenticationLayout, View.GONE);
        }

        // The card under key "4" drives the fixed report row rather than the dynamic list. It is
        // stored as the row's tag so openProfileItem can read it on tap.
        OnlineProfileMenuInfo.ProfileItem profileMenuInfo = menuInfo.profileItems.get("4");
        if (profileMenuInfo != null) {
            reportItem.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) reportItem, View.VISIBLE);
            reportItem.setTag(profileMenuInfo);
            if (profileMenuInfo.title != null) {
                reportTitleText.setText(profileMenuInfo.title);
            }
            if (!TextUtils.isEmpty(profileMenuInfo.hint)) {
                reportHintText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(reportHintText, View.VISIBLE);
                reportHintText.setText(profileMenuInfo.hint);
            } else {
                reportHintText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(reportHintText, View.GONE);
            }
        } else {
            reportItem.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) reportItem, View.GONE);

        }

        // The progress bar is hidden when the response carries no user info.
        if (this.menuInfo.userInfo == null) {
            levelProgress.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) levelProgress, View.GONE);
        } else {
            levelProgress.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) levelProgress, View.VISIBLE);
        }
        // Clearing first keeps repeated loads from stacking duplicate rows.
        selfAudioLayout.removeAllViews();

        // Rows are added in the iteration order of the profileItems key set.
        for (String key : menuInfo.profileItems.keySet()) {
            OnlineProfileMenuInfo.ProfileItem card = menuInfo.profileItems.get(key);
            View childView = View.inflate(getActivity(), R.layout.profile_item, null);
            View selfLayout = childView.findViewById(R.id.profile_item_self);
            ImageView iconImg = (ImageView) childView.findViewById(R.id.self_icon);
            TextView titleText = (TextView) childView.findViewById(R.id.self_title_text);
            ImageView titleImg = (ImageView) childView.findViewById(R.id.self_title_icon);
            TextView hintText = (TextView) childView.findViewById(R.id.self_hint_text);
            TextView clickText = (TextView) childView.findViewById(R.id.self_text);
            // Type "4" cards and null cards are skipped because the report row already shows type
            // "4". The last row actually added has its bottom divider hidden after the loop.
            if (card == null || "4".equals(card.type)) {
                continue;
            }

            // openProfileItem reads this tag back when the row is tapped.
            selfLayout.setTag(card);
            if (card.title != null) {
                titleText.setText(card.title);
            }

            ImageUtil.displayImage(card.icon, iconImg, R.drawable.default_headphoto_img);

            // A type "1" card shows its hint only while the "isActivityReaded" preference is still
            // false.
            if ("1".equals(card.type)) {
                boolean readed = AppPreferences.getBoolean("isActivityReaded", false);
                if (!TextUtils.isEmpty(card.hint) && !readed) {
                    hintText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(hintText, View.VISIBLE);
                    hintText.setText(card.hint);
                } else {
                    hintText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(hintText, View.GONE);
                }
            } else if ("3".equals(card.type)) {
                if (!TextUtils.isEmpty(card.hint)) {
                    clickText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(clickText, View.VISIBLE);
                    clickText.setText(card.hint);
                } else {
                    clickText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(clickText, View.GONE);
                }
            } else if ("2".equals(card.type)) {
                // A type "2" card needs both a hint and a count. Example: count "3" shows "3" in
                // clickText and hides the hint, count "0" shows the hint instead, and a missing
                // hint or count hides both.
                if (!TextUtils.isEmpty(card.hint) && !TextUtils.isEmpty(card.count)) {
                    if(MathUtils.parseInt(card.count)>0){
                        hintText.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(hintText, View.GONE);
                        clickText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(clickText, View.VISIBLE);
                        clickText.setText(card.count);
                    }else{
                        hintText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(hintText, View.VISIBLE);
                        clickText.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(clickText, View.GONE);
                        hintText.setText(card.hint);
                    }
                } else {
                    hintText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(hintText, View.GONE);
                    clickText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(clickText, View.GONE);
                }
            } else if("5".equals(card.type)){
                if (!TextUtils.isEmpty(card.hint)) {
                    hintText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(hintText, View.VISIBLE);
                    hintText.setText(card.hint);

                    // Campaign state "0" adds a gold icon to the left of the hint, with 10px of
                    // padding.
                    if("0".equals(card.campaignState)){
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_campaign_gold);
                        hintText.setCompoundDrawablePadding(10);
                        hintText.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                    }

                } else {
                    hintText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(hintText, View.GONE);
                }

                // If several type "5" cards exist, itemUrl ends up holding the URL of the last one
                // bound.
                itemUrl = card.url;
            } else if("6".equals(card.type)){
                if (!TextUtils.isEmpty(card.hint)) {
                    hintText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(hintText, View.VISIBLE);
                    hintText.setText(card.hint);
                } else {
                    hintText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(hintText, View.GONE);
                }
            }else if("7".equals(card.type)){
                // The view is kept in promptText so onGet can change its visibility later.
                // INVISIBLE still keeps the prompt's space in the row.
                promptText = hintText;
                promptText.setText(card.hint);
                promptText.setTextColor(0xffff5555);
                int promptVisibility = hasPendingPrize ? View.INVISIBLE : View.VISIBLE;
                promptText.setVisibility(promptVisibility);
                VdsAgent.onSetViewVisibility((View) promptText, promptVisibility);
            } else if ("11".equals(card.type)) {
                clickText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(clickText, View.GONE);
                // 未添加微信助手且为核心用户时显示new标记
                if (this.menuInfo.hadAddedWechatAssist == 0 && this.menuInfo.isCore == 1) {
                    titleImg.setVisibility(View.VISIBLE);
                    titleImg.setImageResource(R.drawable.flag_new);
                }
                
            } else {
                if (!TextUtils.isEmpty(card.hint)) {
                    hintText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(hintText, View.VISIBLE);
                    hintText.setText(card.hint);
                } else {
                    hintText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(hintText, View.GONE);
                }
            }
            selfLayout.setOnClickListener(clickListener);
            // The width matches the parent, and the height is then fixed at 55dp converted to
            // pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.height = UIUtils.dip2px(55);
            selfAudioLayout.addView(childView, params);
        }
        // Each row layout carries its own bottom_divider, and only the final one is hidden. An
        // empty list skips this step.
        if (selfAudioLayout.getChildCount() > 0) {
            View lastDivider = selfAudioLayout.getChildAt(selfAudioLayout.getChildCount() - 1).findViewById(R.id.bottom_divider);
            lastDivider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(lastDivider, View.GONE);
        }
    }

    /**
     * Shared by every clickable header view and by every card row, with dispatch by view id. As a
     * result, all dynamic card rows and the report row go to openProfileItem, which takes the card
     * from the view's tag.
     */
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                // The settings icon and the head photo open the same page but log different
                // events.
                case R.id.pfofile_setting:
                    BoxLogUtils.logEvent("hzxx031");
                    showFragment(ModifyUserInfoFragment.class, null);
                    break;
                case R.id.headphoto_img:
                    BoxLogUtils.logEvent("hzxx019");
                    showFragment(ModifyUserInfoFragment.class, null);
                    break;
                case R.id.profile_item_settings:
                    showFragmentByName(SettingsFragment.class.getName(), null);
                    break;
                case R.id.profile_item_suggest:
                    UmengUtils.onEvent(UmengUtils.classCreate);
                    BoxLogUtils.logEvent("hzxx030");
                    showFragmentByName(HelpAssistantFragment.class.getName(), null);
                    break;
                case R.id.profile_item_self:
                    openProfileItem(view);
                    break;
                case R.id.profile_item_report:
                    openProfileItem(view);
                    break;
                case R.id.profile_level_bg:
                    // With the myLevelEnabled switch off, the level area ignores taps. With no
                    // level URL and no bound menu or user info, the tap also does nothing.
                    if(!SwitchInfo.getInstance().myLevelEnabled){
                        return;
                    }

                    if (!TextUtils.isEmpty(levelWebUrl)) {
                        BoxLogUtils.logEvent("hzxx020");
                        Bundle bundle = new Bundle();
                        bundle.putString(WebFragment.WEBURL, levelWebUrl);
                        WebFragment webFragment = (WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle);
                        showFragment(webFragment);
                    } else if (menuInfo != null && menuInfo.userInfo != null) {
                        // 没有等级网页时打开"我的等级"
                        Bundle bundle = new Bundle();
                        bundle.putInt("mLevel", MathUtils.parseInt(menuInfo.userInfo.level));
                        bundle.putInt("totalExp", menuInfo.userInfo.totalExp);
                        bundle.putString("levelExp", menuInfo.userInfo.levelExp);
                        showFragment(MyLevelFragment.class, bundle);
                    }
                    break;
                case R.id.authentication_layout:
                    BoxLogUtils.logEvent("hzxx021");
                    showFragmentByName(TeacherAuthenticateFragment.class.getName(), null);
                    UmengUtils.onEvent(UmengUtils.profileTeacherCert);
                    break;
                case R.id.national_platform_layout:
                    // With no match info bound, the tap does nothing. matchState 1 opens the
                    // result page with the school name and address; any other value opens the
                    // school matching page.
                    if (matchSchoolInfo != null) {
                        if (matchSchoolInfo.matchState == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("MATCH_SCHOOL_NAME", matchSchoolInfo.schoolName);
                            bundle.putString("MATCH_SCHOOL_ADDRESS", matchSchoolInfo.schoolAddress);
                            showFragment(NationalPlatformMatchResultFragment.class, bundle);
                        } else {
                            showFragment(NationalPlatformMatchSchoolFragment.class, null);
                        }
                        BoxLogUtils.logEventWithParams("yqrk11", null, true);
                        BoxLogUtils.logEvent("hzxx022");
                        
                    }
                    break;
                case R.id.profile_item_saving_resource:
                    BoxLogUtils.logEvent("hzxx034");
                    showFragmentByName(SavingTextBookFragment.class.getName(), null);
                    break;
                case R.id.profile_item_setting_resource:
                    Bundle bundle = new Bundle();
                    bundle.putInt("back_view_status", 1001);
                    showFragmentByName(SettingTextBookFragment.class.getName(), bundle);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Opens the page for the tapped card stored in the view's tag. Type "11" always opens the
     * WeChat coach page with the two flags from menuInfo, even when the card has no URL. Every
     * other type needs a non-empty URL, which opens in a WebFragment titled with the card's title.
     */
    private void openProfileItem(View view) {
        OnlineProfileMenuInfo.ProfileItem card = (OnlineProfileMenuInfo.ProfileItem) view.getTag();
        if (TextUtils.equals("11", card.type)) {
            BoxLogUtils.logEventWithParams("wx06", null, false);
            Bundle bundle = new Bundle();
            bundle.putInt("hadAddedWechatAssist", menuInfo.hadAddedWechatAssist);
            bundle.putInt("isCore", menuInfo.isCore);
            WXPrivateCoachFragment wxAddFragment = BaseUIFragment.newFragment(getActivity(), WXPrivateCoachFragment.class);
            wxAddFragment.setArguments(bundle);
            showFragment(wxAddFragment);
            return;
        }

        // These intro events fire before the URL check, so they are sent even for cards with no
        // URL.
        switch (card.type){
            case "6":
                BoxLogUtils.logEvent("jxhd07");
                UmengUtils.onEvent(UmengUtils.homeMissionIntro);
                break;
            case "7":
                UmengUtils.onEvent(UmengUtils.homeRewardIntro);
                break;
        }

        if(TextUtils.isEmpty(card.url)){
            return;
        }
        // The per-type log events below are sent only once the card is known to have a URL.
        if ("10".equals(card.type)) {
            BoxLogUtils.logEventWithParams("slbc09", null, true);
            BoxLogUtils.logEvent("hzxx027");
        }
        else if("12".equals(card.type)){
            BoxLogUtils.logEvent("hzxx023");
        }else if("6".equals(card.type)){
            BoxLogUtils.logEvent("hzxx024");
        }else if("5".equals(card.type)){
            BoxLogUtils.logEvent("hzxx026");
        }else if("8".equals(card.type)){
            BoxLogUtils.logEvent("hzxx028");
        }else if("9".equals(card.type)){
            BoxLogUtils.logEvent("hzxx029");
        }else if("7".equals(card.type)){
            BoxLogUtils.logEvent("hzxx032");
        }else if ("4".equals(card.type)) {
            BoxLogUtils.logEvent("hzxx033");
        }

        Bundle bundle = new Bundle();
        // Web pages opened from type "5" cards have sliding turned off.
        if ("5".equals(card.type)) {
            bundle.putBoolean(WebFragment.SLIDABLE, false);
        }
        bundle.putString(WebFragment.TITLE, card.title);
        StringBuffer buffer = new StringBuffer();
        buffer.append(card.url);

        bundle.putString(WebFragment.WEBURL, buffer.toString());
        WebFragment webFragment = (WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle);
        showFragment(webFragment);
    }

    /**
     * Instantiates the named class with the given arguments. The name must denote a BaseUIFragment
     * subclass, or the cast fails.
     */
    private void showFragmentByName(String fragmentName, Bundle bundle) {
        BaseUIFragment fragment = (BaseUIFragment) Fragment.instantiate(getActivity(), fragmentName, bundle);
        showFragment(fragment);
    }

    @Override
    public void onPreAction(int actionType, int taskType) {
        // Profile menu loads (action type 1) skip the base pre-action handling, while every other
        // action type goes through it.
        if (actionType != 1) {
            super.onPreAction(actionType, taskType);
        }
    }

    @Override
    public BaseObject onProcess(int actionType, int taskType, Object... objects) {
        // Runs the request for the given action type and returns the parsed object. Type 1 fetches
        // the profile menu from its URL as given; type 5 fetches prize records with the common
        // parameters appended after "?"; any other type returns null.
        if (actionType == 1) {
            String urlFinal = OnlineServices.getProfileMenuUrl();
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            return acquirer.get(urlFinal, new OnlineProfileMenuInfo());
        } else if(actionType == 5){
            // Because the flag is set before the request, the type "7" prompt stays hidden from
            // the start of each prize request until onGet finds a matching prize.
            hasPendingPrize = true;
            String urlFinal = OnlineServices.getPrizeRecordUrl() + "?" + OnlineServices.getCommonParams(false);
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
            return acquirer.get(urlFinal, new OnlinePrizeInfo());
        }
        return null;
    }
    
    @Override
    public void onGet(int actionType, int taskType, BaseObject baseObject, Object... objects) {
        // On the first menu response the prize request is chained, so on first display prize
        // loading always follows menu binding.
        super.onGet(actionType, taskType, baseObject, objects);
        if (actionType == 1) {
            bindMenuInfo((OnlineProfileMenuInfo) baseObject);
            if(firstLoad){
                loadData(5, 2);
            }

        }
        if(actionType == 5){
            // Cleared on any successful prize response, which stops later menu responses from
            // chaining more prize requests. After that, prize loads come only from
            // prizeStateReceiver.
            firstLoad = false;
            OnlinePrizeInfo onlinePrizeInfo = (OnlinePrizeInfo) baseObject;
            // prizeList is iterated without a null check, so the response must contain it. The
            // loop breaks at the first prize with type 1 and state 0.
            for(OnlinePrizeInfo.PrizeInfo info : onlinePrizeInfo.prizeList){
                if(info.type == 1 && info.state == 0){
                    hasPendingPrize = false;
                    break;
                }
            }

            // promptText is null until a type "7" card has been bound. In that case the result
            // waits for the next bindMenuInfo call, which reads hasPendingPrize.
            if(promptText != null){
                int promptVisibility = hasPendingPrize ? View.INVISIBLE : View.VISIBLE;
                promptText.setVisibility(promptVisibility);
                VdsAgent.onSetViewVisibility((View) promptText, promptVisibility);
            }
        }
    }

    @Override
    public void onFail(int actionType, int taskType, BaseObject baseObject) {
        super.onFail(actionType, taskType, baseObject);

        // Turns the raw result and the error description into a message for the user, shows it as
        // a toast, and returns the page to its content state.
        String message = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());

        ToastUtil.showToast(getActivity(), message);
        showContent();
    }

    private ImageView settingImage;
    /**
     * Requests prize records again each time the prize-state action is broadcast. onGet then
     * updates the type "7" prompt from the new result.
     */
    private BroadcastReceiver prizeStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if ("com.cyvorio.rc.action_prize_state_change".equals(intent.getAction())) {
                loadData(5, 2);
            }
        }
    };

    private void showSubjectGuide(){
        // The flag is stored per user id, so each user sees the guide once. This check avoids
        // posting when the guide was already shown, and the runnable checks again after the delay.
        if(!PreferencesController.getBoolean("guide_modify_subject_type"+Utils.getCurrentUserId(), false) && settingImage != null){

            settingImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 300ms delay can outlast the fragment's attachment to an activity, so the
                    // guide is dropped when no activity is present; 多次显示本页时只弹一次
                    if(getActivity() == null || PreferencesController.getBoolean("guide_modify_subject_type"+Utils.getCurrentUserId(), false)){
                        return;
                    }

                    // The guide targets settingImage with alpha 0 and auto-dismiss on. It is
                    // marked as shown only when onShown fires, so a guide that never appears is
                    // offered again on a later visit.
                    new GuideBuilder(getActivity())
                        .setTargetView(settingImage)
                        .setAlpha(0)
                        .setAutoDismiss(true)
                        .addComponent(new ModifySubjectGuideComponent())
                        .setOnVisibleChangeListener(new GuideBuilder.OnVisibleChangeListener() {
                            @Override
                            public void onShown(String tag) {
                                //标记已显示
                                PreferencesController.putBoolean("guide_modify_subject_type"+Utils.getCurrentUserId(), true);
                            }

                            @Override
                            public void onDismiss(String tag) {
                            }
                        },"0").show(getActivity());
                }
            }, 300);
        }
    }
}

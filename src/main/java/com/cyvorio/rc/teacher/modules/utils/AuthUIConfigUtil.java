/*
 * Builds, in one static call, the screen configuration for the gateway auth SDK's one-tap
 * phone-number login. It fixes the texts, colors, sizes and vertical offsets of the navigation
 * bar, masked number, logo, login button, switch-account link and privacy line.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.graphics.Color;

import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.mobile.auth.gatewayauth.AuthUIConfig;

public class AuthUIConfigUtil {

    public static AuthUIConfig createAuthUIConfig() {
        // Each vertical offset is written as a value minus 26, e.g. 239-26 = 213 for the number
        // field, 314-26 = 288 for the button and 378-26 = 352 for the switch link. Both privacy
        // URLs are read from OnlineServices on every call.
        AuthUIConfig authUIConfig = new AuthUIConfig.Builder()
                .setNavText("欢迎登录")
                .setNavTextSize(17)
                .setNavTextColor(0xff161616)
                .setNavReturnImgPath("icon_navbar_back")
                .setNavReturnImgHeight(22)
                .setNavReturnImgWidth(22)
                .setNavColor(Color.WHITE)
                .setLightColor(true)
                .setNumberColor(0xff161616)
                .setNumberSize(20)
                .setNumFieldOffsetY(239-26)
                .setAppPrivacyOne("《用户服务协议》",OnlineServices.getServiceProtocolUrl())
                .setAppPrivacyTwo("《用户隐私协议》",OnlineServices.getPrivacyProtocolUrl())
                .setAppPrivacyColor(0xff919294,0xff43a5f3)
                .setPrivacyOffsetY_B(20)
                .setPrivacyBefore("登录即代表您同意")
                .setLogoImgPath("ic_launcher")
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setLogoOffsetY(115)
                .setSloganHidden(true)
                .setLogBtnText("本机号码一键登录注册")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnTextSize(17)
                .setLogBtnBackgroundPath("bg_corner_25_85cdfb")
                .setLogBtnOffsetY(314-26)
                .setLogBtnWidth(294)
                .setLogBtnHeight(49)
                .setSwitchAccText("其他手机号登录")
                .setSwitchAccTextColor(0xff919294)
                .setSwitchAccTextSize(13)
                .setSwitchOffsetY(378-26)
                .setSloganHidden(true)
                .setCheckboxHidden(true)
                .setPrivacyState(true)
                .create();
        return authUIConfig;
    }
}

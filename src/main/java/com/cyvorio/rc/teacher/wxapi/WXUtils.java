package com.cyvorio.rc.teacher.wxapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;

/**
 * 微信相关: 打开小程序
 */
public class WXUtils {

    /**
     * 打开微信小程序. 没有微信开放平台的 SDK, 只能把用户带到微信, 未安装微信时给出提示
     *
     * @param userName 小程序原始 id
     * @param name     小程序名称
     * @param path     小程序页面路径
     * @param type     0 正式版, 1 开发版, 2 体验版
     * @return 是否已打开微信
     */
    public static boolean openMiniProgram(Context context, String userName, String name, String path, int type) {
        if (!Utils.isWeChatInstalled(context)) {
            ToastUtil.showToast(context, "尊敬的老师您好，您尚未安装微信");
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        context.startActivity(intent);
        return true;
    }
}

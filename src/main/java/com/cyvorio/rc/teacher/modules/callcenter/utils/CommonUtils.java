package com.cyvorio.rc.teacher.modules.callcenter.utils;

import android.content.Context;

/**
 * 客服相关的工具
 */
public class CommonUtils {

    /**
     * 升级客服库的本地数据库. 这里的客服库(stubs 中的替身)只在内存里保存会话, 没有要升级的数据库
     */
    public static void upgradeDatabase(Context context) {
    }
}

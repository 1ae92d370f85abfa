/*
 * Static helpers for the English module: a table of grade names, digit-string to Chinese-numeral
 * conversion, reflection-based view binding into a fragment, lookup of an installed package's
 * version code, the logged-in user's token, and a teacher-app check. BaseApp supplies the app
 * context and user info, and gradeNames is the only state the class holds.
 */
package com.cyvorio.enmodule.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.activity.bean.BasicUserInfo;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ResourceUtils;
import com.cyvorio.rc.commons.xutils.Utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnUtils extends Utils {

    /**
     * Filled once by the static block with keys 1 to 6 only, so looking up any other grade returns
     * null.
     */
    public static Map<Integer, String> gradeNames = new HashMap<>();

    static {
        gradeNames.put(1, "一年级");
        gradeNames.put(2, "二年级");
        gradeNames.put(3, "三年级");
        gradeNames.put(4, "四年级");
        gradeNames.put(5, "五年级");
        gradeNames.put(6, "六年级");
    }

    /**
     * Maps each character c to a digit as c minus 48, the ASCII code of '0'. Every non-zero digit
     * except the last gets the unit Unit[length-2-i], and Digit[0] is empty, so zeros add nothing.
     * For example, "205" gives 二+百, then nothing, then 五, which is 二百五. The input must be ASCII
     * digits only and at most 12 characters long, or an array index goes out of range; an empty
     * string returns "".
     */
    public static String toChineseNumber(String numbers) {
        String[] Digit = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        String[] Unit = {"十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千"};
        String result = "";
        int lenght = numbers.length();
        for (int i = 0; i < numbers.length(); i++) {
            int num = numbers.charAt(i) - 48;
            if (i != lenght - 1 && num != 0) {
                result += Digit[num] + Unit[lenght - 2 - i];
            } else {
                result += Digit[num];
            }
        }
        return result;
    }

    /**
     * 遍历所有带 AttachViewStrId 注解的属性，自动find对应的view并赋值
     */
    public static void injectViews(Class cls, BaseUIFragment baseUIFragment) {
        try {
            // getDeclaredFields skips inherited fields, so only fields declared directly on cls
            // are bound. Values are set on baseUIFragment, so cls must be its class or a
            // superclass.
            Field[] fields = cls.getDeclaredFields();
            if(fields == null){
                return;
            }
            for (Field f : fields) {
                if (f.isAnnotationPresent(AttachViewStrId.class)) {
                    AttachViewStrId view = f.getAnnotation(AttachViewStrId.class);
                    if(f.isAnnotationPresent(AttachViewStrId.class)){
                        String viewId = view.value();
                        if(!TextUtils.isEmpty(viewId)){
                            f.setAccessible(true);
                            // getView must already return the created view. Any exception, such as
                            // a null view, is caught and printed, and it stops the binding of the
                            // remaining fields.
                            View v = baseUIFragment.getView().findViewById(ResourceUtils.getIdByName(baseUIFragment.getContext(),viewId));
                            f.set(baseUIFragment, v);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every installed package in turn. Returns -1 for an empty name, a null list or no
     * match, and otherwise returns the matching package's versionCode.
     */
    public static int getInstalledVersionCode2(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        PackageManager pm = BaseApp.getAppContext().getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(0);
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            PackageInfo info = list.get(i);
            if (packageName.equals(info.packageName)) {
                return info.versionCode;
            }
        }
        return -1;
    }

    /**
     * 当前登录用户的 token，未登录时为空串
     */
    public static String getToken() {
        BasicUserInfo userInfo = BaseApp.getUserInfo();
        return userInfo != null && userInfo.token != null ? userInfo.token : "";
    }

    public static boolean isTeacherApp() {
        // A substring test, so any package name that contains "teacher" counts.
        return BaseApp.getAppContext().getPackageName().contains("teacher");
    }
}

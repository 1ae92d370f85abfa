/*
 * Adds two helpers to Utils. One finds the version code of an installed package by name. The other
 * fills a fragment's public annotated fields with views looked up by resource id. The view lookup
 * reads fragment.getView(), so it works only once that view exists.
 */
package com.cyvorio.chmodule.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ResourceUtils;
import com.cyvorio.rc.commons.xutils.Utils;

import java.lang.reflect.Field;
import java.util.List;

public class ChUtils extends Utils {
    public static int getAppVersionCode(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            // An empty or null name, a null package list and a package that is not installed all
            // give -1.
            return -1;
        }
        PackageManager packageManager = BaseApp.getAppContext().getPackageManager();
        int retval = -1;
        List<PackageInfo> pkgList = packageManager.getInstalledPackages(0);
        if (pkgList == null) {
            return retval;
        }
        // Scans every installed package in order; the first matching name wins and ends the loop.
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if (pkg.equals(pI.packageName)) {
                retval = pI.versionCode;
                break;
            }
        }
        return retval;
    }

    public static void injectViews(Class clazz, BaseUIFragment fragment) {
        try {
            // getFields returns only public fields, inherited ones included, so private or
            // protected annotated fields are skipped.
            Field[] fields = clazz.getFields();
            if (fields == null) {
                return;
            }
            for (Field field : fields) {
                if (field.isAnnotationPresent(AttachViewId.class)) {
                    AttachViewId annotation = field.getAnnotation(AttachViewId.class);
                    int id = annotation.value();
                    // Ids of zero or less are skipped. A valid id that is not found in the view
                    // gives null, which is still stored.
                    if (id > 0) {
                        field.setAccessible(true);
                        Object view = fragment.getView().findViewById(id);
                        field.set(fragment, view);
                    }
                }
                if (field.isAnnotationPresent(AttachViewStrId.class)) {
                    AttachViewStrId annotation = field.getAnnotation(AttachViewStrId.class);
                    String strId = annotation.value();
                    if (!TextUtils.isEmpty(strId)) {
                        field.setAccessible(true);
                        // The string id is first turned into a numeric id by name.
                        Object view = fragment.getView().findViewById(ResourceUtils.getIdByName(fragment.getContext(), strId));
                        field.set(fragment, view);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

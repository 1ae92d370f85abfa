/*
 * Both lookups share getId and differ only in the resource type passed, "id" or "array".
 */
package com.solsabex.framework.utils;

import android.content.Context;

/**
 * 按名称查找应用资源id, 找不到时为0
 */
public class ResourceUtils {

    private static int getId(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        // An unqualified name is searched in this app's package; the null checks above give the
        // same 0 as a failed lookup.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdByName(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getArrayId(Context context, String name) {
        return getId(context, name, "array");
    }
}

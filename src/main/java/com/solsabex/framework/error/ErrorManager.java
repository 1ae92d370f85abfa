/*
 * Turns an error code and description into the text shown to the user. An app-supplied ErrorMap,
 * once set, answers every request; without one, the description is used as is, or a fixed network
 * hint when it is empty.
 */
package com.solsabex.framework.error;

import android.text.TextUtils;

/**
 * 错误提示管理, 由应用设置的ErrorMap把错误码转为提示语
 */
public class ErrorManager {

    private static final String DEFAULT_HINT = "网络连接异常，请稍候再试!";

    private static ErrorManager sInstance;

    private ErrorMap mErrorMap;

    public static synchronized ErrorManager getInstance() {
        if (sInstance == null) {
            sInstance = new ErrorManager();
        }
        return sInstance;
    }

    public void setErrorMap(ErrorMap errorMap) {
        mErrorMap = errorMap;
    }

    /**
     * When a map is set its answer is returned even if null or empty; the description and default
     * hint only apply with no map.
     */
    public String getErrorHint(String errorCode, String errorDescription) {
        if (mErrorMap != null) {
            return mErrorMap.getErrorHint(errorCode, errorDescription);
        }
        return TextUtils.isEmpty(errorDescription) ? DEFAULT_HINT : errorDescription;
    }
}

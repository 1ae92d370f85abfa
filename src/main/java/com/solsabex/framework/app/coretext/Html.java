/*
 * Parses HTML with the platform parser into a Spanned, treating a null source as empty text.
 */
package com.solsabex.framework.app.coretext;

import android.text.Spanned;

/**
 * 把html文本转为可显示的富文本
 */
public class Html {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        return android.text.Html.fromHtml(source == null ? "" : source);
    }
}

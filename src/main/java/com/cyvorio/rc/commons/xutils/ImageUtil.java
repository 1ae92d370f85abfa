/*
 * Turns a Base64 string, with or without a data-URI prefix, into a Bitmap.
 */
package com.cyvorio.rc.commons.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 图片工具
 */
public class ImageUtil {

    /**
     * 解码 Base64 图片，可带 "data:image/png;base64," 前缀；无法解码时返回 null
     */
    public static Bitmap decodeBase64Bitmap(String data) {
        if (data == null) {
            return null;
        }
        // Everything up to and including the first "base64," is dropped, so any MIME type in the
        // prefix works.
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // Bad Base64 throws IllegalArgumentException, caught below; bytes that are not an
            // image make decodeByteArray return null.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

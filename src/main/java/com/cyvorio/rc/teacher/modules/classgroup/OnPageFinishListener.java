/*
 * Single-method callback that hands its listener three strings: a title, a banner and a content
 * value.
 */
package com.cyvorio.rc.teacher.modules.classgroup;

public interface OnPageFinishListener {
    void onPageFinish(String title, String banner, String content);
}

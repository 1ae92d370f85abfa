/*
 * Subclasses a shared percent layout helper without adding behaviour, and supplies a
 * PercentLayoutInfo whose six fields can be set in code and copied into the support library's
 * percent fields by apply.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.widgets.percent;

import android.view.ViewGroup;

/**
 * 百分比布局辅助类，沿用通用的 PercentLayoutHelper
 */
public class PercentLayoutHelper extends com.cyvorio.rc.commons.widgets.percent.PercentLayoutHelper {

    public PercentLayoutHelper(ViewGroup host) {
        super(host);
    }

    /**
     * 以父布局的比例表示的位置和大小：a 宽度，b 高度，c 左边距，d 上边距，e 右边距，f 下边距
     */
    public static class PercentLayoutInfo extends android.support.percent.PercentLayoutHelper.PercentLayoutInfo {
        /**
         * All six fields start at -1 and are copied as they are by apply.
         */
        public float a = -1f;
        public float b = -1f;
        public float c = -1f;
        public float d = -1f;
        public float e = -1f;
        public float f = -1f;

        /** 把 a、b、c、d 写入父类的百分比字段 */
        android.support.percent.PercentLayoutHelper.PercentLayoutInfo apply() {
            widthPercent = a;
            heightPercent = b;
            leftMarginPercent = c;
            topMarginPercent = d;
            rightMarginPercent = e;
            bottomMarginPercent = f;
            // Returns the same object, now carrying the copied values.
            return this;
        }
    }
}

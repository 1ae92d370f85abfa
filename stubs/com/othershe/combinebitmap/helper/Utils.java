// Stand-in for CombineBitmap's Utils: dp to pixels.
package com.othershe.combinebitmap.helper;

import android.content.Context;

public class Utils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

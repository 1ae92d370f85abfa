/*
 * Comparison keyboard that adds three keys, ">", "<" and "=", at grid positions (0,0), (0,1) and
 * (0,2) after the base class's init. Each key passes its own symbol string to createKeyView.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.support.annotation.FloatRange;

import com.cyvorio.rc.commons.R;

public class CompareKeyBoard extends BaseKeyBoard{

    protected CompareKeyBoard(Context context, int spaceH, @FloatRange(from = 0.0, to = 1.0) float widthRatio) {
        super(context, 2, 3, 0, 0, 0, spaceH, widthRatio);
    }

    @Override
    public void init() {
        super.init();
        // All three keys share keyboard_selector as their background and differ only in their icon
        // and character.
        addKeyView(createKeyView(">", R.drawable.keyboard_bigger, R.drawable.keyboard_selector), 0, 0);
        addKeyView(createKeyView("<", R.drawable.keyboard_smaller, R.drawable.keyboard_selector), 0, 1);
        addKeyView(createKeyView("=", R.drawable.keyboard_equivalent, R.drawable.keyboard_selector), 0, 2);

    }
}

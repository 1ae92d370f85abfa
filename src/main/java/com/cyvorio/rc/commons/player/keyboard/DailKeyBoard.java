/*
 * Numeric keypad in the telephone layout: 1–9 fill grid rows 0–2, and the last row holds ".", "0"
 * and a delete key. The keys are added in init after the base class's init, each with the
 * character it passes to createKeyView.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.support.annotation.FloatRange;

import com.cyvorio.rc.commons.R;

public class DailKeyBoard extends BaseKeyBoard {
    protected DailKeyBoard(Context context, int spaceH, @FloatRange(from = 0.0, to = 1.0) float widthRatio) {
        super(context, 4, 3,0,0,0, spaceH, widthRatio);
    }


    @Override
    public void init() {
        super.init();
        addKeyView(createKeyView("1", R.drawable.keyboard_1, R.drawable.keyboard_selector), 0, 0);
        addKeyView(createKeyView("2", R.drawable.keyboard_2, R.drawable.keyboard_selector), 0, 1);
        addKeyView(createKeyView("3", R.drawable.keyboard_3, R.drawable.keyboard_selector), 0, 2);
        addKeyView(createKeyView("4", R.drawable.keyboard_4, R.drawable.keyboard_selector), 1, 0);
        addKeyView(createKeyView("5", R.drawable.keyboard_5, R.drawable.keyboard_selector), 1, 1);
        addKeyView(createKeyView("6", R.drawable.keyboard_6, R.drawable.keyboard_selector), 1, 2);
        addKeyView(createKeyView("7", R.drawable.keyboard_7, R.drawable.keyboard_selector), 2, 0);
        addKeyView(createKeyView("8", R.drawable.keyboard_8, R.drawable.keyboard_selector), 2, 1);
        addKeyView(createKeyView("9", R.drawable.keyboard_9, R.drawable.keyboard_selector), 2, 2);
        // The decimal point uses keyboard_delete_selector as its background, unlike the digit
        // keys, which use keyboard_selector.
        addKeyView(createKeyView(".", R.drawable.keyboard_point, R.drawable.keyboard_delete_selector), 3, 0);
        addKeyView(createKeyView("0", R.drawable.keyboard_0, R.drawable.keyboard_selector), 3, 1);
        // The delete key comes from createDeleteKey rather than createKeyView, so it has no
        // character string in this code.
        addKeyView(createDeleteKey(), 3, 2);
    }
}

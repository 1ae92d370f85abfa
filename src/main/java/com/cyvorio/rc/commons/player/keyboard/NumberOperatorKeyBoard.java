/*
 * Lays out a four-by-four keypad, with a column of arithmetic operator keys on the left and
 * digits, a decimal point and delete to its right. Layout and key behavior come from the base
 * class; this subclass only fixes the grid size and fills each cell in init.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.support.annotation.FloatRange;

import com.cyvorio.rc.commons.R;

/**
 *
 * @description
 *六宫格键盘
 * -----  ----- ----- -----
 * | + |   | 1 |  | 2 |  | 3 |
 * -----  ----- ----- -----
 * | - |   | 4 |  | 5 |  | 6 |
 * ----- ----- ----- -----
 * | × |   | 7 |  | 8 |  | 9 |
 * ----- ----- ----- -----
 * | ÷ |   | . |  | 0 |  |DEL|
 * ----- ----- ----- -----
 */
public class NumberOperatorKeyBoard extends BaseKeyBoard{

    protected NumberOperatorKeyBoard(Context context, int keyboardWidth, @FloatRange(from = 0.0,to = 1.0) float ratio) {
        // The 4 and 4 passed here match the four rows and four columns filled in init; the width
        // and ratio are forwarded unchanged.
        super(context, 4, 4, 0, 0, 0, keyboardWidth, ratio);
    }

    @Override
    public void init() {
        // The base init runs before any key is placed.
        super.init();
        // Positions are given as (row, column). Operator keys and the point use the delete-style
        // background, and digits use the plain key selector.
        addKeyView(createKeyView("+", R.drawable.keyboard_add, R.drawable.keyboard_delete_selector), 0, 0);
        addKeyView(createKeyView("1", R.drawable.keyboard_1, R.drawable.keyboard_selector), 0, 1);
        addKeyView(createKeyView("2", R.drawable.keyboard_2, R.drawable.keyboard_selector), 0, 2);
        addKeyView(createKeyView("3", R.drawable.keyboard_3, R.drawable.keyboard_selector), 0, 3);

        addKeyView(createKeyView("-", R.drawable.keyboard_subtract, R.drawable.keyboard_delete_selector), 1, 0);
        addKeyView(createKeyView("4", R.drawable.keyboard_4, R.drawable.keyboard_selector), 1, 1);
        addKeyView(createKeyView("5", R.drawable.keyboard_5, R.drawable.keyboard_selector), 1, 2);
        addKeyView(createKeyView("6", R.drawable.keyboard_6, R.drawable.keyboard_selector), 1, 3);


        addKeyView(createKeyView("×", R.drawable.keyboard_multiply, R.drawable.keyboard_delete_selector), 2, 0);
        addKeyView(createKeyView("7", R.drawable.keyboard_7, R.drawable.keyboard_selector), 2, 1);
        addKeyView(createKeyView("8", R.drawable.keyboard_8, R.drawable.keyboard_selector), 2, 2);
        addKeyView(createKeyView("9", R.drawable.keyboard_9, R.drawable.keyboard_selector), 2, 3);

        addKeyView(createKeyView("÷", R.drawable.keyboard_divide, R.drawable.keyboard_delete_selector), 3, 0);
        addKeyView(createKeyView(".", R.drawable.keyboard_point, R.drawable.keyboard_delete_selector), 3, 1);
        addKeyView(createKeyView("0", R.drawable.keyboard_0, R.drawable.keyboard_selector), 3, 2);
        // The delete key comes from its own factory rather than createKeyView and fills the last
        // cell, (3, 3).
        addKeyView(createDeleteKey(), 3, 3);
    }
}

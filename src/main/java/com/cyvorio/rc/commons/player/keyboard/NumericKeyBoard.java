/*
 * Lays out a four-by-five keypad: three columns of digits, the point, 0 and a key from
 * createSquareKey, then a column of operators, then a column holding keys from createXKey,
 * createYKey and createZKey above delete. This subclass only fixes the grid size and fills each
 * cell; layout and behavior come from the base class.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.support.annotation.FloatRange;

import com.cyvorio.rc.commons.R;

/**
 *
 * @description
 *七宫格键盘
 * -----  ----- ----- ----- ----- ------
 * | 1 |    | 2 |   | 3 |  | + |   | X |
 * -----  ----- ----- ----- ----  -----
 * | 4 |    | 5 |   | 6 |  | - |   | Y |
 * ----  ---- ----- ---- ----- ----
 * | 7 |    | 8 |    | 9 |  | × |   | Z |
 * ----- ----- ----- ----- ----  -----
 * | . |    | 0 |    | a2|  | ÷ |   |DEL|
 * ----- ----- ----- ----- ----- -----
 */
public class NumericKeyBoard extends BaseKeyBoard {

    protected NumericKeyBoard(Context context, int keyboardWidth, @FloatRange(from = 0.0, to = 1.0) float ratio) {
        // The 4 and 5 passed here match the four rows and five columns (indices 0 to 4) filled in
        // init.
        super(context, 4, 5, 0, 0, 0, keyboardWidth, ratio);
    }

    @Override
    public void init() {
        // The base init runs before any key is placed.
        super.init();
        addKeyView(createKeyView("1", R.drawable.keyboard_1, R.drawable.keyboard_selector), 0, 0);
        addKeyView(createKeyView("2", R.drawable.keyboard_2, R.drawable.keyboard_selector), 0, 1);
        addKeyView(createKeyView("3", R.drawable.keyboard_3, R.drawable.keyboard_selector), 0, 2);
        // Operator keys use the larger keyboard_big_* images with the delete-style background,
        // unlike the operator images in the four-column keypad.
        addKeyView(createKeyView("+", R.drawable.keyboard_big_add, R.drawable.keyboard_delete_selector), 0, 3);
        // Column 4 holds keys from dedicated factory methods rather than createKeyView, ending
        // with delete at (3, 4).
        addKeyView(createXKey(), 0, 4);

        addKeyView(createKeyView("4", R.drawable.keyboard_4, R.drawable.keyboard_selector), 1, 0);
        addKeyView(createKeyView("5", R.drawable.keyboard_5, R.drawable.keyboard_selector), 1, 1);
        addKeyView(createKeyView("6", R.drawable.keyboard_6, R.drawable.keyboard_selector), 1, 2);
        addKeyView(createKeyView("-", R.drawable.keyboard_big_subtract, R.drawable.keyboard_delete_selector), 1, 3);
        addKeyView(createYKey(), 1, 4);


        addKeyView(createKeyView("7", R.drawable.keyboard_7, R.drawable.keyboard_selector), 2, 0);
        addKeyView(createKeyView("8", R.drawable.keyboard_8, R.drawable.keyboard_selector), 2, 1);
        addKeyView(createKeyView("9", R.drawable.keyboard_9, R.drawable.keyboard_selector), 2, 2);
        addKeyView(createKeyView("×", R.drawable.keyboard_big_multiply, R.drawable.keyboard_delete_selector), 2, 3);
        addKeyView(createZKey(), 2, 4);

        addKeyView(createKeyView(".", R.drawable.keyboard_point, R.drawable.keyboard_delete_selector), 3, 0);
        addKeyView(createKeyView("0", R.drawable.keyboard_0, R.drawable.keyboard_selector), 3, 1);
        // Cell (3, 2) uses its own factory method rather than createKeyView.
        addKeyView(createSquareKey(), 3, 2);
        addKeyView(createKeyView("÷", R.drawable.keyboard_big_divide, R.drawable.keyboard_delete_selector), 3, 3);
        addKeyView(createDeleteKey(), 3, 4);
    }
}

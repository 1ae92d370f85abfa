/*
 * A small keyboard with big x, y and z keys, built on BaseKeyBoard's grid; the keys are added in
 * init after the base setup.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.support.annotation.FloatRange;

import com.cyvorio.rc.commons.R;

/**
 * 字母 X Y Z
 */
public class XYZKeyBoard extends BaseKeyBoard {
    /**
     * Fixed layout numbers go to BaseKeyBoard, and the caller supplies the key width and a ratio
     * between 0 and 1.
     */
    protected XYZKeyBoard(Context context, int baseKeyWidth, @FloatRange(from = 0.0, to = 1.0) float minRatio) {
        super(context, 2, 3, 0, 0, 0, baseKeyWidth, minRatio);
    }

    @Override
    public void init() {
        // The base setup runs first; the three keys then fill positions (0,0), (0,1) and (0,2) and
        // send "x", "y" and "z".
        super.init();
        addKeyView(createKeyView("x", R.drawable.keyboard_big_x, R.drawable.keyboard_selector), 0, 0);
        addKeyView(createKeyView("y", R.drawable.keyboard_big_y, R.drawable.keyboard_selector), 0, 1);
        addKeyView(createKeyView("z", R.drawable.keyboard_big_z, R.drawable.keyboard_selector), 0, 2);

    }
}

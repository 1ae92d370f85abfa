/*
 * Operator keyboard that the factory builds for code 4: init runs the base setup, then places +,
 * -, × and ÷ keys with their drawables at positions (0,0) to (0,3).
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.support.annotation.FloatRange;

import com.cyvorio.rc.commons.R;

/**
 * 数学键盘，包含加减乘除四种符号
 * 
 *
 */
public class MathKeyBoard extends BaseKeyBoard {

	/**
	 * Protected, so classes outside this package and its subclasses get one through
	 * KeyBoardFactory.createKeyBoard.
	 */
	protected MathKeyBoard(Context context, int baseWidth, @FloatRange(from = 0.0, to = 1.0) float aspectRatio) {
		super(context, 2, 4, 0, 0, 0, baseWidth, aspectRatio);
	}

	@Override
	public void init() {
		super.init();
		addKeyView(createKeyView("+", R.drawable.keyboard_big_add, R.drawable.keyboard_selector), 0, 0);
		addKeyView(createKeyView("-", R.drawable.keyboard_big_subtract, R.drawable.keyboard_selector), 0, 1);
		addKeyView(createKeyView("×", R.drawable.keyboard_big_multiply, R.drawable.keyboard_selector), 0, 2);
		addKeyView(createKeyView("÷", R.drawable.keyboard_big_divide, R.drawable.keyboard_selector), 0, 3);

	}
}

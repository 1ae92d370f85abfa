/*
 * Two-key judgement keyboard built on BaseKeyBoard: after the base init runs, a key labelled √ and
 * a key labelled × are added at positions (0, 0) and (0, 1), each with its own icon.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.support.annotation.FloatRange;

import com.cyvorio.rc.commons.R;

/**
 * 判断键盘 -- 2个键
 */
public class JudgeKeyBoard extends BaseKeyBoard {


    protected JudgeKeyBoard(Context context,  int keyCountPerRow, @FloatRange(from = 0.0, to = 1.0) float keyAspectRatio) {
        super(context, 2, 2, 0, 0, 0, keyCountPerRow, keyAspectRatio);
    }

    @Override
    public void init() {
        super.init();

        addKeyView(createKeyView("√", R.drawable.icon_judge_question_right, R.drawable.keyboard_selector), 0, 0);
        addKeyView(createKeyView("×", R.drawable.icon_judge_question_wrong, R.drawable.keyboard_selector), 0, 1);
    }
}

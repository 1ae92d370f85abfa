package com.cyvorio.base.coretext;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYEditFace;
import com.solsabex.coretext.blocks.ICYEditable;

/**
 * 填空的外观
 */
public class EditFace extends CYEditFace {
    public EditFace(TextEnv textEnv, ICYEditable editable) {
        super(textEnv, editable);
    }
}

/*
 * Base result screen that serves as its own result fragment and keeps the listener it is given in
 * a private field.
 */
package com.cyvorio.mathmodule.playnative.base;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.mathmodule.MathBaseUIFragment;

public class PlayResultFragment extends MathBaseUIFragment implements IPlayResultScene {
    private ResultListener resultListener;

    @Override
    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public BaseUIFragment getResultFragment() {
        return this;
    }
}

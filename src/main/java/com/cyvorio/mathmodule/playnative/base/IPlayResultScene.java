/*
 * A result screen hands back its fragment for display and accepts a result listener.
 */
package com.cyvorio.mathmodule.playnative.base;

import com.solsabex.framework.app.fragment.BaseUIFragment;

public interface IPlayResultScene {
    public interface ResultListener{

    }

    public void setResultListener(ResultListener listener);

    public BaseUIFragment getResultFragment();
}

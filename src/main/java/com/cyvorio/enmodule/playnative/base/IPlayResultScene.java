/*
 * Contract for a play result screen that sends the user's choice, a new scene with arguments or
 * exit, to a registered listener and exposes its fragment.
 */
package com.cyvorio.enmodule.playnative.base;

import android.os.Bundle;

import com.cyvorio.enmodule.EnBaseUIFragment;

/**
 * 游戏结算页面接口
 *
 */
public interface IPlayResultScene {
    interface ResultListener {
        void onNewScene(Bundle args);

        void onExit();
    }

    void setResultListener(ResultListener resultListener);

    EnBaseUIFragment getFragment();
}

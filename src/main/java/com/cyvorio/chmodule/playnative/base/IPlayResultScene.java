/*
 * Contract for a result screen. The host registers a ResultListener, and the screen reports
 * through it either a request to open the next scene with a Bundle or an exit.
 */
package com.cyvorio.chmodule.playnative.base;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;

public interface IPlayResultScene {

    /**
     * 设置结果监听
     */
    public void setResultListener(ResultListener listener);

    /**
     * 获取结果页面
     */
    public BaseUIFragment getFragment();

    public static interface ResultListener {

        /**
         * 打开下个场景
         */
        public void onNewScene(Bundle bundle);

        /**
         * 退出
         */
        public void onExit();

    }
}

package com.cyvorio.rc.commons.services.module;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.BaseService;

/**
 * Modules are looked up by the key passed to registerModule, which every show and run method takes
 * as to. In ModuleManagerImpl an unknown key shows a toast rather than throwing.
 */
public interface ModuleManager extends BaseService{

    /**
     * 注册各个模块
     * @param key 模块的名称
     * @param value 模块
     */
    public void registerModule(String key, Module value);

    /**
     * 显示一个模块
     * @param from 从哪个Fragment开启的模块
     * @param to 模块的名称
     * @param data 传递的Bundle
     */
    public void showModule(BaseUIFragment<?> from,String to, Bundle data);
    /**
     * 显示某一个模块的具体功能
     * @param from 从哪个Fragment开启的模块
     * @param to 模块的名称，用于进入某一个模块
     * @param hint 用于进入某个模块的具体功能，比如科目
     * @param data 传递的Bundle
     */
    public void showModuleWithArg(BaseUIFragment<?> from,String to,String hint, Bundle data);

    /**
     * 显示某一个模块的具体功能，并返回打开的Fragment
     * @param from 从哪个Fragment开启的模块
     * @param to 模块的名称
     * @param hint 模块内的具体功能
     * @param data 传递的Bundle
     * @return 打开的Fragment，失败时为null
     */
    public BaseUIFragment<?> showModuleForResult(BaseUIFragment<?> from,String to,String hint, Bundle data);

    /**
     * 运行某一个模块的具体功能
     * @param from 从哪个Fragment执行
     * @param to 模块的名称
     * @param action 要执行的功能
     * @param data 传递的Bundle
     */
    public void runAction(BaseUIFragment<?> from, String to,String action, Bundle data);

}

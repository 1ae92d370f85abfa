/*
 * Base for a pluggable module. A subclass turns a hint into a fragment class name; the class is
 * loaded through the module's own class loader, and a fragment is created with the given Bundle as
 * its arguments and shown from the calling fragment. Subclasses supply findClassName, and
 * runAction does nothing unless a subclass overrides it.
 */
package com.cyvorio.rc.commons.services.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.annotation.NotProguard;
import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * Description 模块抽象类
 * 各个模块的fragment必须是BaseUIFragment才能open起来
 */
@NotProguard
public abstract class Module{

    /**
     * description：根据模块名，找到对应的模块类名
     * @param hint 如科目的名称
     *  @return String  类名称
     */
    protected abstract String findClassName(String hint);

    /**
     * description：执行模块
     * @param from 从哪个Fragment执行
     * @param action 要执行的功能
     * @param data 传递的Bundle
     */
    public void runAction(BaseUIFragment<?> from,String action, Bundle data) {

    }

    /**
     * Works like the hinted overload with an empty hint, so findClassName("") decides which screen
     * the module opens by default.
     */
    public void showModule(BaseUIFragment<?> from, Bundle data){
        String classname=findClassName("");
        // A null or empty class name means nothing is shown and no error is raised.
        if(TextUtils.isEmpty(classname)){
            return;
        }
        Class<?> c;
        try {
            // Loading with initialize true runs the class's static setup. asSubclass throws
            // ClassCastException, which is not caught here, when the class is not a
            // BaseUIFragment.
            c = Class.forName(classname,true,getClass().getClassLoader());
            BaseUIFragment<?> fragment = BaseUIFragment.newFragment(from.getContext(), c.asSubclass(BaseUIFragment.class));
            fragment.setArguments(data);
            from.showFragment(fragment);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * description：显示某个模块
     * @param data 传递的Bundle
     * @param from 从哪个Fragment开启的模块
     * @param hint 如科目的名称
     */
    public void showModule(BaseUIFragment<?> from,String hint, Bundle data) {
        String classname=findClassName(hint);
        if(TextUtils.isEmpty(classname)){
            return;
        }
        Class<?> c;
        try {
            c = Class.forName(classname,true,getClass().getClassLoader());
            BaseUIFragment<?> fragment = BaseUIFragment.newFragment(from.getContext(), c.asSubclass(BaseUIFragment.class));
            fragment.setArguments(data);
            from.showFragment(fragment);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shown fragment so the caller can keep a handle on it. Returns null when no class
     * name is found or the class cannot be loaded.
     */
    public BaseUIFragment<?> showModuleForResult(BaseUIFragment<?> from,String hint, Bundle data) {
        String classname=findClassName(hint);
        if(TextUtils.isEmpty(classname)){
            return null;
        }
        Class<?> c;
        try {
            c = Class.forName(classname,true,getClass().getClassLoader());
            BaseUIFragment<?> fragment = BaseUIFragment.newFragment(from.getContext(), c.asSubclass(BaseUIFragment.class));
            fragment.setArguments(data);
            from.showFragment(fragment);
            return fragment;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Lets page transformers be chained. transformPage first runs nextTransformer, unless it is null,
 * and then the subclass's transformChild. The subclass's changes are applied last, so they
 * override any property both set.
 */
package com.cyvorio.rc.commons.widgets;

import android.annotation.TargetApi;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager.PageTransformer的基类
 * 增加执行TransForm chain的功能。
 *
 */

public abstract class BasePageTransformer implements ViewPager.PageTransformer{
    protected ViewPager.PageTransformer nextTransformer = NonPageTransformer.INSTANCE;

    @TargetApi(11)
    @Override
    public void transformPage(View page, float position) {
        if(nextTransformer!=null){
            nextTransformer.transformPage(page,position);
        }
        transformChild(page, position);
    }

    protected abstract void transformChild(View page,float position);
}

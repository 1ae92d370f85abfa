/*
 * Preview cache whose filled questions are tagged with cache type 2.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

//计算 智能批改 信息缓存
public class IntelligentPreviewCache extends PreviewCache {

    @Override
    int getCacheType() {
        return 2;
    }
}

/*
 * Preview cache whose filled questions are tagged with cache type 6.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

//本地题包 信息缓存
public class LocalPreviewCache extends PreviewCache {

    @Override
    int getCacheType() {
        return 6;
    }
}

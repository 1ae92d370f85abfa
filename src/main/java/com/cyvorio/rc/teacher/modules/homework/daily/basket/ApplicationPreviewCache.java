/*
 * Preview cache whose filled questions are tagged with cache type 4.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

//在线应用  信息缓存
public class ApplicationPreviewCache extends PreviewCache {

    @Override
    int getCacheType() {
        return 4;
    }
}

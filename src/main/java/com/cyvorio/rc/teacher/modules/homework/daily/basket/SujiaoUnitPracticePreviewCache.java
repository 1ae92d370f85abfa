/*
 * Specializes PreviewCache by overriding only its cache type code, returning 9.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

public class SujiaoUnitPracticePreviewCache extends PreviewCache {

    @Override
    int getCacheType() {
        return 9;
    }
}

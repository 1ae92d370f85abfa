/*
 * Maps short scene names to the fully qualified class names of fragments under the chmodule
 * packages. It has the same shape as the bukelistening SceneIds but its own key set. Lookups are
 * exact string matches on the key, so any name used to find a scene must match these spellings,
 * including case.
 */
package com.cyvorio.rc.chmodule.ss;

import java.util.HashMap;

public class SceneIds {

    /**
     * Returns a newly filled raw HashMap of fifteen entries on every call. Nothing is cached, and
     * the caller must cast each value to String.
     */
    public static HashMap getSceneClassNames() {
        HashMap hashMap = new HashMap();
        hashMap.put("PoetryExamRouterBFragment", "com.cyvorio.chmodule.playnative.homework.poetryExam.PoetryExamRouterBFragment");
        hashMap.put("CnShootFragment", "com.cyvorio.chmodule.playnative.homework.dictation.CnShootFragment");
        hashMap.put("IdiomMatchSignUpFragment", "com.cyvorio.chmodule.playnative.homework.idiom.IdiomMatchSignUpFragment");
        hashMap.put("PoetryExamRouterFragment", "com.cyvorio.chmodule.playnative.homework.poetryExam.PoetryExamRouterFragment");
        hashMap.put("PinyinPlanetSignUpFragment", "com.cyvorio.chmodule.playnative.homework.pinyinPlanet.PinyinPlanetSignUpFragment");
        hashMap.put("ChPlayLightCourseLoadingFragment", "com.cyvorio.chmodule.playnative.lightcourse.PlayLightCourseLoadingFragment");
        hashMap.put("ListenPrepareFragment", "com.cyvorio.chmodule.playnative.homework.dictation.ListenPrepareFragment");
        hashMap.put("PinyinPlanetRouterFragment", "com.cyvorio.chmodule.playnative.homework.pinyinPlanet.PinyinPlanetRouterFragment");
        // The key differs from the target class name: "MainPlayFragment" resolves to
        // MainChPlayFragment.
        hashMap.put("MainPlayFragment", "com.cyvorio.chmodule.playnative.MainChPlayFragment");
        hashMap.put("baseWebViewFragment", "com.cyvorio.chmodule.base.BaseWebViewFragment");
        // The key has a ChPlay prefix that the class name PlayHWLoadingFragment lacks.
        hashMap.put("ChPlayHWLoadingFragment", "com.cyvorio.chmodule.playnative.base.PlayHWLoadingFragment");
        // The short key "web" resolves to WebFragment, which is a different class from the
        // BaseWebViewFragment entry above it.
        hashMap.put("web", "com.cyvorio.chmodule.base.WebFragment");
        hashMap.put("StudentReadAbilityFragment", "com.cyvorio.chmodule.playnative.homework.stratifiedread.StudentReadAbilityFragment");
        hashMap.put("IdiomMatchResultFragment", "com.cyvorio.chmodule.playnative.homework.idiom.IdiomMatchResultFragment");
        hashMap.put("PlayChExamLoadingFragment", "com.cyvorio.chmodule.playnative.base.PlayChExamLoadingFragment");
        return hashMap;
    }

}

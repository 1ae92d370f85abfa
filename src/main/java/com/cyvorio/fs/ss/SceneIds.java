/*
 * Builds a lookup from short scene keys to fully qualified fragment and dialog class names,
 * returning a raw HashMap with six entries.
 */
package com.cyvorio.fs.ss;

import java.util.HashMap;

public class SceneIds {
    /**
     * Each call allocates and fills a new map, so a caller may change its copy without affecting
     * later calls.
     */
    public static HashMap getSceneClassMap() {
        HashMap classMap = new HashMap();
        classMap.put("FSParentOralworkDetailFragment", "com.cyvorio.fs.teacher.detail.survey.FSParentSurveyDetailFragment");
        classMap.put("FSMultiSubmitFragment", "com.cyvorio.fs.teacher.publish.FSMultiSubmitFragment");
        classMap.put("FSCreateNoticeEntryDialog", "com.cyvorio.fs.teacher.publish.FSCreateNoticeEntryDialog");
        classMap.put("FSCreateResearchFragment", "com.cyvorio.fs.teacher.publish.FSCreateResearchFragment");
        classMap.put("FSCreateNoticeFragment", "com.cyvorio.fs.teacher.publish.FSCreateNoticeFragment");
        classMap.put("FSCreateOralWorkFragment", "com.cyvorio.fs.teacher.publish.FSCreateOralWorkFragment");
        return classMap;
    }
}

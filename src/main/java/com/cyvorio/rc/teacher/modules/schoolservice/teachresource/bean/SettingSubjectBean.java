/*
 * Pairs a subject id with a textbook version id; OnLineTextBook builds one for each element of
 * data.setting.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean;

public class SettingSubjectBean {

    public int subjectId;
    public int textbookVersionId;

    public SettingSubjectBean(int subId, int versionId) {
        this.subjectId = subId;
        this.textbookVersionId = versionId;
    }
}

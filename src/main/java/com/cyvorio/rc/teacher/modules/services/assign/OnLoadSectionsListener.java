/*
 * Load callbacks whose success delivers a list of OnlineSectionInfo.SectionInfo items.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;

import java.util.List;

public interface OnLoadSectionsListener  extends OnLoadListener {
    void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> list);
}

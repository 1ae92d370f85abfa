/*
 * Load callbacks whose success delivers one paper term section info.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import com.cyvorio.rc.teacher.modules.beans.OnlinePaperTermSectionInfo;

public interface OnLoadPaperTermSectionsListener extends OnLoadListener {
    void onLoadSuccess(OnlinePaperTermSectionInfo sectionInfo);
}

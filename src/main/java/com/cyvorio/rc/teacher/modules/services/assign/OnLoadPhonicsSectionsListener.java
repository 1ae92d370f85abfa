/*
 * Load callbacks whose success delivers one OnlinePhonicsSectionInfo object.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import com.cyvorio.rc.teacher.modules.beans.OnlinePhonicsSectionInfo;

public interface OnLoadPhonicsSectionsListener extends OnLoadListener {
    void onLoadSuccess(OnlinePhonicsSectionInfo onlinePhonicsSectionInfo);
}

/*
 * Load callbacks whose success delivers a list of literature page beans.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import com.cyvorio.rc.teacher.modules.beans.OnlineLiteratureInfo;

import java.util.List;

public interface OnLoadLiteratureListener extends OnLoadListener {
    void onLoadSuccess(List<OnlineLiteratureInfo.LiteraturePageBean> list);
}

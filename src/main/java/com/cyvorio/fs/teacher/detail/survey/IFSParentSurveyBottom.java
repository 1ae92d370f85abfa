/*
 * Adds to the base bottom contract a listener that receives the current number of enabled survey
 * options after each change.
 */
package com.cyvorio.fs.teacher.detail.survey;

import com.cyvorio.fs.bean.parent.FS_OnlineParentSurveyDetailInfo;
import com.cyvorio.fs.teacher.detail.IFSParentDetailBottom;

public interface IFSParentSurveyBottom extends IFSParentDetailBottom<FS_OnlineParentSurveyDetailInfo> {
    void setOnSelectedOptionChangedListener(OnSelectedOptionChangedListener listener);

    interface OnSelectedOptionChangedListener {
        void onSelectedCountChanged(int count);
    }
}

/*
 * Declares what the oral-practice fragment needs from its bottom list: data binding from
 * IFSParentDetailBottom, play-state updates keyed by audio URL, publish results, and listeners for
 * media taps and the row end button.
 */
package com.cyvorio.fs.teacher.detail.oralwork;

import com.cyvorio.fs.bean.parent.FS_OnlineParentOralworkDetailInfo;
import com.cyvorio.fs.teacher.detail.IFSParentDetailBottom;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;

public interface IFSParentOralworkBottom extends IFSParentDetailBottom<FS_OnlineParentOralworkDetailInfo> {
    void playAudio(String audioUrl);
    void stopAudio(String audioUrl);
    void completeAudio(String audioUrl);
    void seekAudio(String audioUrl, int localProgress, int localDuration);
    void publishSuccess(String noticeId);
    void publishFail(String noticeId);
    void setOnMediaEventListener(FSDetailFeedItemView.OnMediaEventListener listener);

    void setRightBottomClickListener(OnRightBottomClickListener listener);

    /**
     * Receives the commitor whose end button was tapped.
     */
    interface OnRightBottomClickListener {
        void onRightBottomClick(FS_OnlineParentOralworkDetailInfo.Commitor commitor);
    }
}

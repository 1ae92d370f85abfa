/*
 * Stands between VideoEditorCore's save and the user's save listener. It clears the editor's
 * saving flags and forwards each outcome to editor.saveListener. On error code 16, when the filter
 * chain has no video format and no retry is pending, it sets needsTranscodeRetry and calls save
 * again with itself; that makes save stop the preview player first. A second failure is forwarded
 * and the retry flag is cleared.
 */
package com.qiniu.pili.droid.shortvideo.editor;

import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.util.Logger;

class SaveRetryListener implements PLVideoSaveListener {
    VideoEditorCore editor;

    @Override
    public void onSaveVideoSuccess(String s) {
        editor.saving = false;
        editor.needsTranscodeRetry = false;
        if (editor.saveListener != null) {
            editor.saveListener.onSaveVideoSuccess(s);
        }
    }

    @Override
    public void onSaveVideoFailed(int errorCode) {
        editor.saving = false;
        // The needsTranscodeRetry check limits this path to one retry per failing save.
        if (errorCode == 16 &&
                editor.filterChain.getVideoFormat() == null && !editor.needsTranscodeRetry) {
            Logger.CODEC.warn("ShortVideoEditorCore", "not support multiple media codec, stop video player and transcode again!");
            editor.needsTranscodeRetry = true;
            editor.save(SaveRetryListener.this);
        } else {
            if (editor.saveListener != null) {
                editor.saveListener.onSaveVideoFailed(errorCode);
            }
            // The flag is reset so that the next save does not stop the preview player.
            editor.needsTranscodeRetry = false;
        }
    }

    @Override
    public void onSaveVideoCanceled() {
        Logger.EDITOR.info("ShortVideoEditorCore", "save video canceled");
        editor.saving = false;
        editor.needsTranscodeRetry = false;
        if (editor.saveListener != null) {
            editor.saveListener.onSaveVideoCanceled();
        }
    }

    @Override
    public void onProgressUpdate(float percentage) {
        if (editor.saveListener != null) {
            editor.saveListener.onProgressUpdate(percentage);
        }
    }
}

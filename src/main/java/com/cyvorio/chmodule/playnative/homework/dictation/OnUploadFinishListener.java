/*
 * Callback that receives a list of strings when an upload finishes.
 */
package com.cyvorio.chmodule.playnative.homework.dictation;

import java.util.List;

public interface OnUploadFinishListener {
    public void onUploadFinish(List<String> result);
}

/*
 * Callback that hands a finished list of picture strings back.
 */
package com.cyvorio.enmodule.playnative.homework.dictation;

import java.util.List;

public interface OnUploadFinishListener {

    void onUploadFinished(List<String> pictures);
}

/*
 * Maps short scene names to the fully qualified class names of the bukelistening fragments and one
 * dialog, so a scene can be resolved from a name given as text.
 */
package com.cyvorio.rc.bukelistening.ss;

import java.util.HashMap;

public class SceneIds {

    /**
     * Builds a new raw HashMap on every call, so a caller may change its copy freely. Values come
     * back as Object and must be cast to String. Keys need not match class names:
     * "playAudioListDialog" maps to SectionListDialog, and "BukeListenDownloadFragment" maps to
     * ListenDownloadFragment.
     */
    public static HashMap getSceneClassNames() {
        HashMap hashMap = new HashMap();
        hashMap.put("BukeListeningHomeFragment", "com.cyvorio.bukelistening.fragment.BukeListeningHomeFragment");
        hashMap.put("playAudioFragment", "com.cyvorio.bukelistening.fragment.PlayAudioFragment");
        hashMap.put("BukeListenFavoritFragment", "com.cyvorio.bukelistening.mine.BukeListenFavoritFragment");
        hashMap.put("BukeListenDownloadFragment", "com.cyvorio.bukelistening.mine.ListenDownloadFragment");
        hashMap.put("BukeMineListenFragment", "com.cyvorio.bukelistening.mine.MineListenFragment");
        hashMap.put("playAudioListDialog", "com.cyvorio.bukelistening.dialog.SectionListDialog");
        hashMap.put("BukeListenRecordFragment", "com.cyvorio.bukelistening.mine.ListenRecordFragment");
        hashMap.put("courseDetail", "com.cyvorio.bukelistening.fragment.CourseDetailFragment");
        hashMap.put("coursePayment", "com.cyvorio.bukelistening.fragment.CoursePaymentFragment");
        hashMap.put("BukeListengMsgFragment", "com.cyvorio.bukelistening.mine.MineMsgFragment");
        return hashMap;
    }

}

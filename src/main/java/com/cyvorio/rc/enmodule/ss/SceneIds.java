/*
 * Maps short scene names used in the English module to the fully qualified class names of its
 * fragments, dialogs and views. The names are plain strings: no class is loaded or checked here,
 * so a renamed or moved class only fails when a caller resolves it.
 */
package com.cyvorio.rc.enmodule.ss;

import java.util.HashMap;

/**
 * Has only a static lookup.
 */
public class SceneIds {

    /**
     * 英语模块的场景名到页面类名, 每次调用新建一份
     */
    public static HashMap getSceneClassNames() {
        // A new raw HashMap is built on every call, so callers may change their copy without
        // affecting others. Keys and values are Strings but untyped, so callers must cast.
        HashMap hashMap = new HashMap();
        // Most keys equal the class's simple name. The exceptions are "baseWebViewFragment", which
        // starts lowercase, and "web". Lookups are case-sensitive, so "BaseWebViewFragment" or
        // "WebFragment" return null.
        hashMap.put("BottomShareDialog", "com.cyvorio.enmodule.widgets.dialog.BottomShareDialog");
        hashMap.put("DuplicateNameDialog", "com.cyvorio.enmodule.widgets.dialog.DuplicateNameDialog");
        // Checkpoint match pages sit under playnative.match.checkpoint, while the other match
        // result and sign-up pages below sit under playnative.match.
        hashMap.put("EnCheckpointMatchMapFragment", "com.cyvorio.enmodule.playnative.match.checkpoint.EnCheckpointMatchMapFragment");
        hashMap.put("EnCheckpointMatchResultFragment", "com.cyvorio.enmodule.playnative.match.checkpoint.EnCheckpointMatchResultFragment");
        // EnDictationPlayFragment lives directly in playnative.homework, but its transition, photo
        // upload, photo edit and shoot pages are in homework.dictation. Keep the package part of
        // each value in step with the class.
        hashMap.put("EnDictationPlayFragment", "com.cyvorio.enmodule.playnative.homework.EnDictationPlayFragment");
        hashMap.put("EnDictationTransitionFragment", "com.cyvorio.enmodule.playnative.homework.dictation.EnDictationTransitionFragment");
        hashMap.put("EnDictationUploadPhotoFragment", "com.cyvorio.enmodule.playnative.homework.dictation.EnDictationUploadPhotoFragment");
        // The dubbing pages all share the homework.dubbing package; PlayDubbingFragment, further
        // down, is in playnative.homework.
        hashMap.put("EnDubbingAnswerFragment", "com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingAnswerFragment");
        hashMap.put("EnDubbingMatchOverviewFragment", "com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingMatchOverviewFragment");
        hashMap.put("EnDubbingMatchPreviewFragment", "com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingMatchPreviewFragment");
        hashMap.put("EnDubbingPersonalFragment", "com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingPersonalFragment");
        hashMap.put("EnDubbingPreviewFragment", "com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingPreviewFragment");
        hashMap.put("EnDubbingRankFragment", "com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingRankFragment");
        hashMap.put("EnDubbingVideoBaseFragment", "com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingVideoBaseFragment");
        hashMap.put("EnPhonicsPlayFragment", "com.cyvorio.enmodule.playnative.homework.EnPhonicsPlayFragment");
        hashMap.put("EnPhonicsTransitionFragment", "com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsTransitionFragment");
        // This entry names a question view, not a fragment or dialog, so callers cannot assume
        // every value is a page.
        hashMap.put("EnPhonicsWorldGameQuestionView", "com.cyvorio.enmodule.playnative.homework.phonics.EnPhonicsWorldGameQuestionView");
        hashMap.put("EnPhotoEditFragment", "com.cyvorio.enmodule.playnative.homework.dictation.EnPhotoEditFragment");
        hashMap.put("EnRolePlayFragment", "com.cyvorio.enmodule.playnative.homework.EnRolePlayFragment");
        hashMap.put("EnShootFragment", "com.cyvorio.enmodule.playnative.homework.dictation.EnShootFragment");
        hashMap.put("EnWordCardFragment", "com.cyvorio.enmodule.playnative.homework.EnWordCardFragment");
        hashMap.put("EnWordCardImageDialog", "com.cyvorio.enmodule.playnative.dialog.EnWordCardImageDialog");
        hashMap.put("EnglishExamOverviewFragment", "com.cyvorio.enmodule.playnative.exam.EnglishExamOverviewFragment");
        hashMap.put("EnglishMatchResultFragment", "com.cyvorio.enmodule.playnative.match.EnglishMatchResultFragment");
        hashMap.put("EnglishMatchSignUpFragment", "com.cyvorio.enmodule.playnative.match.EnglishMatchSignUpFragment");
        hashMap.put("ExamResultWaitingFragment", "com.cyvorio.enmodule.playnative.result.ExamResultWaitingFragment");
        hashMap.put("FullWindowGuideFragment", "com.cyvorio.enmodule.playnative.homework.FullWindowGuideFragment");
        hashMap.put("HWContentQuestionTypeDialog", "com.cyvorio.enmodule.widgets.dialog.HWContentQuestionTypeDialog");
        hashMap.put("HWGoldCoinDialog", "com.cyvorio.enmodule.widgets.dialog.HWGoldCoinDialog");
        hashMap.put("HWIntegralDialog", "com.cyvorio.enmodule.widgets.dialog.HWIntegralDialog");
        hashMap.put("HWIntegralTopDialog", "com.cyvorio.enmodule.widgets.dialog.HWIntegralTopDialog");
        hashMap.put("HWTransitionFragment", "com.cyvorio.enmodule.playnative.homework.role.HWTransitionFragment");
        hashMap.put("MainPlayFragment", "com.cyvorio.enmodule.playnative.MainPlayFragment");
        hashMap.put("PlayDubbingFragment", "com.cyvorio.enmodule.playnative.homework.PlayDubbingFragment");
        hashMap.put("PlayEnExamBaseFragment", "com.cyvorio.enmodule.playnative.exam.PlayEnExamBaseFragment");
        hashMap.put("PlayEnExamFragment", "com.cyvorio.enmodule.playnative.exam.PlayEnExamFragment");
        hashMap.put("PlayEnExamLoadingFragment", "com.cyvorio.enmodule.playnative.exam.PlayEnExamLoadingFragment");
        hashMap.put("PlayEnHwBaseFragment", "com.cyvorio.enmodule.playnative.homework.PlayEnHwBaseFragment");
        hashMap.put("PlayEnHwLoadingFragment", "com.cyvorio.enmodule.playnative.homework.PlayEnHwLoadingFragment");
        // The match play fragments are listed under playnative.homework, not under
        // playnative.match.
        hashMap.put("PlayEnMatchBaseFragment", "com.cyvorio.enmodule.playnative.homework.PlayEnMatchBaseFragment");
        hashMap.put("PlayEnMatchFragment", "com.cyvorio.enmodule.playnative.homework.PlayEnMatchFragment");
        hashMap.put("PlayEnMatchWordFragment", "com.cyvorio.enmodule.playnative.homework.PlayEnMatchWordFragment");
        hashMap.put("PlayHWHolidayHintDialog", "com.cyvorio.enmodule.playnative.dialog.PlayHWHolidayHintDialog");
        hashMap.put("PlayHWLoadingFragment", "com.cyvorio.enmodule.playnative.homework.PlayHWLoadingFragment");
        hashMap.put("PlayLoadingFragment", "com.cyvorio.enmodule.playnative.base.PlayLoadingFragment");
        hashMap.put("PlayNativeFragment", "com.cyvorio.enmodule.playnative.base.PlayNativeFragment");
        hashMap.put("PlayResultFragment", "com.cyvorio.enmodule.playnative.base.PlayResultFragment");
        hashMap.put("VideoPlayerFragment", "com.cyvorio.enmodule.widgets.video.VideoPlayerFragment");
        hashMap.put("WrongResultFragment", "com.cyvorio.enmodule.playnative.wrong.WrongResultFragment");
        // The map has no duplicate keys; another put with an existing key would silently replace
        // the earlier class name.
        hashMap.put("baseWebViewFragment", "com.cyvorio.enmodule.base.BaseWebViewFragment");
        hashMap.put("web", "com.cyvorio.enmodule.widgets.web.WebFragment");
        return hashMap;
    }

}

/*
 * Chooses which play fragment to create from values in an argument Bundle, builds it with
 * BaseUIFragment.newFragment and passes the same Bundle to it as its arguments.
 * createPlayFragmentByType tests the question-type string in a fixed order, so the first match
 * wins. createMatchFragment chooses by the matchCategory of a serialized question info, and
 * createExamFragment always builds a PlayEnExamFragment.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.enmodule.base.bean.OnlineNewEnQuestionInfo;
import com.cyvorio.enmodule.playnative.base.PlayNativeFragment;
import com.cyvorio.enmodule.playnative.exam.PlayEnExamFragment;
import com.cyvorio.enmodule.playnative.homework.dubbing.PlayEnMatchDubbingFragment;
import com.cyvorio.enmodule.utils.EnCourseUtils;

public class EnPlayFragmentFactory {

    public static PlayNativeFragment createPlayFragmentByType(Context context, Bundle args) {
        String questionType = args.getString("bundle_args_question_type");
        // showAllWord becomes true only for the two holiday outdoor types when the challenge type
        // is 4; it then routes to role play below.
        boolean showAllWord = false;
        if (TextUtils.equals(questionType, "question_type_en_holiday_outdoor") || TextUtils.equals(questionType, "question_type_en_holiday_outdoor_teacher")) {
            // A missing challenge type reads as 0, which never equals 4.
            int type = args.getInt("bundle_args_challenge_type");
            if (type == 4) {
                showAllWord = true;
            }
        }
        // Dubbing is checked before role play, phonics, the special course types and word hero.
        // For example, "6" reaches the phonics branch, and an unmatched string falls through to
        // PlayEnHWFragment.
        if (TextUtils.equals(questionType, "47") || TextUtils.equals(questionType, "5")) {
            PlayDubbingFragment playFragment = BaseUIFragment.newFragment(context, PlayDubbingFragment.class);
            playFragment.setArguments(args);
            return playFragment;
        } else if (showAllWord || TextUtils.equals(questionType, "38") || TextUtils.equals(questionType, "4")) {
            EnRolePlayFragment rolePlayFragment = BaseUIFragment.newFragment(context, EnRolePlayFragment.class);
            rolePlayFragment.setArguments(args);
            return rolePlayFragment;
        } else if ((TextUtils.equals(questionType, "3001") || TextUtils.equals(questionType, "6"))) {
            EnPhonicsPlayFragment phonicsPlayFragment = BaseUIFragment.newFragment(context, EnPhonicsPlayFragment.class);
            phonicsPlayFragment.setArguments(args);
            return phonicsPlayFragment;
        } else if (EnCourseUtils.isSpecialCourseType(questionType)) {
            EnDictationPlayFragment enDictationPlayFragmentV2 = BaseUIFragment.newFragment(context, EnDictationPlayFragment.class);
            enDictationPlayFragmentV2.setArguments(args);
            return enDictationPlayFragmentV2;
        } else if ((TextUtils.equals(questionType, "3007") || TextUtils.equals(questionType, "7"))) {
            EnWordHeroPlayFragment enWordHeroPlayFragmentV2 = BaseUIFragment.newFragment(context, EnWordHeroPlayFragment.class);
            enWordHeroPlayFragmentV2.setArguments(args);
            return enWordHeroPlayFragmentV2;
        } else {
            PlayEnHWFragment playEnHWFragment = BaseUIFragment.newFragment(context, PlayEnHWFragment.class);
            playEnHWFragment.setArguments(args);
            return playEnHWFragment;
        }
    }

    /**
     * 创建连连看的游戏界面
     */
    public static PlayNativeFragment createMatchFragment(Context context, Bundle bundle) {
        PlayNativeFragment fragment = null;
        // A missing question info falls back to PlayEnMatchFragment, the same class as any
        // unlisted category. Categories 4 and 11 give PlayEnMatchWordFragment, and category 9
        // gives PlayEnMatchDubbingFragment.
        OnlineNewEnQuestionInfo info = (OnlineNewEnQuestionInfo) bundle.getSerializable("bundle_args_question_info");
        if (info != null) {
            if (info.matchCategory == 4
                    || info.matchCategory == 11) {
                fragment = BaseUIFragment.newFragment(context, PlayEnMatchWordFragment.class);
            } else if (info.matchCategory == 9) {
                fragment = BaseUIFragment.newFragment(context, PlayEnMatchDubbingFragment.class);
            } else {
                fragment = BaseUIFragment.newFragment(context, PlayEnMatchFragment.class);
            }
        } else {
            fragment = BaseUIFragment.newFragment(context, PlayEnMatchFragment.class);
        }
        // Every branch assigns a fragment, so the bundle is always attached.
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 创建考试题界面
     */
    public static PlayNativeFragment createExamFragment(Context context, Bundle bundle) {
        PlayNativeFragment fragment = null;
        fragment = BaseUIFragment.newFragment(context, PlayEnExamFragment.class);
        fragment.setArguments(bundle);
        return fragment;
    }

}

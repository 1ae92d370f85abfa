/*
 * Fetches the question list for a light-course section from a URL built from the course and block
 * ids in the fragment arguments. onProcess does the fetch, and onGet handles the result. onGet
 * updates the question set and initializes the voice engine, then calls doReady only if that
 * initialization succeeds.
 */
package com.cyvorio.chmodule.playnative.lightcourse;

import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.chmodule.playnative.base.PlayHWLoadingFragment;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;

/**
 * 轻课习题，加载
 */
@Scene("ChPlayLightCourseLoadingFragment")
public class PlayLightCourseLoadingFragment extends PlayHWLoadingFragment {


    // 轻课问题实体
    private OnlineQuestionInfo mQuestionInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public BaseObject onProcess(int taskId, int actionId, Object... objects) {
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments; a missing key yields a null id that is passed to the URL builder.
        String bundleCourseId = getArguments().getString("bundle_course_id");
        String bundleBlockId = getArguments().getString("bundle_block_id");

        String url = ChOnlineServices.getLightSectionQuestionListUrl(bundleCourseId, bundleBlockId);

        return new DataAcquirer<OnlineQuestionInfo>().<OnlineQuestionInfo>get(url, new OnlineQuestionInfo());
    }

    @Override
    public void onGet(int taskId, int actionId, BaseObject baseObject, Object... objects) {
        super.onGet(taskId, actionId, baseObject, objects);

        mQuestionInfo = (OnlineQuestionInfo) baseObject;
        // A null result or one without questions skips both the update and doReady, so no ready
        // signal is sent from here.
        if (mQuestionInfo != null && mQuestionInfo.questions != null) {

            updateChpoetryQuestion(mQuestionInfo.questions);

            // A false return from initVoiceEngine leaves the questions updated but doReady not
            // called.
            if (initVoiceEngine(mQuestionInfo.questions)) {
                doReady(mQuestionInfo);
            }
        }
    }
}

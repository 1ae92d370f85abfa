/*
 * Loads punch practice questions for the homework id held in the fragment arguments. onProcess
 * initializes the voice engine right after the fetch and returns null if that fails. doReady then
 * passes the arguments, updated with the homework id from the response, and the result to the
 * loading listener.
 */
package com.cyvorio.chmodule.playnative.punch;

import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.chmodule.playnative.base.PlayHWLoadingFragment;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;

/**
 * 口算特训的习题加载
 */
public class PlayPunchHWLoadingFragment extends PlayHWLoadingFragment {

    @Override
    protected void doReady(BaseObject baseObject) {
        // Without a listener, or when the result is not an OnlineQuestionInfo (including null),
        // nothing is reported.
        if (mLoadingListener != null && baseObject instanceof OnlineQuestionInfo) {
            Bundle bundle = getArguments();
            OnlineQuestionInfo onlineQuestionInfo = (OnlineQuestionInfo) baseObject;
            // The bundle is the fragment's own arguments, changed in place; a non-empty homeworkId
            // from the server overwrites the id used for the request, and an empty or null one
            // keeps it.
            if (!TextUtils.isEmpty(onlineQuestionInfo.homeworkId)) {
                bundle.putString("bundle_args_homeworkId", onlineQuestionInfo.homeworkId);
            }
            mLoadingListener.onReady(bundle, baseObject);
        }
    }

    @Override
    public BaseObject onProcess(int taskId, int actionId, Object... objects) {
        String url = ChOnlineServices.getPunchQuestionListUrl(getArguments().getString("bundle_args_homeworkId"));

        OnlineQuestionInfo onlineQuestionInfo = new DataAcquirer<OnlineQuestionInfo>().<OnlineQuestionInfo>get(url,
                new OnlineQuestionInfo());
        // A result with null questions skips voice initialization and is still returned; only a
        // failed initialization turns the result into null.
        if (onlineQuestionInfo != null && onlineQuestionInfo.questions != null) {
            if (!initVoiceEngine(onlineQuestionInfo.questions)) {
                return null;
            }
        }
        return onlineQuestionInfo;
    }
}

/*
 * Loading step for the exam: in the background it fetches the questions for the homework id and,
 * if any question has a voice type, starts the oral evaluation services before handing the data
 * on. A failed request or an empty question list is logged with the request URL; an empty list
 * also cancels the load and shows a toast.
 */
package com.cyvorio.enmodule.playnative.exam;

import android.content.Context;
import android.os.Bundle;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.enmodule.base.bean.OnlineNewEnQuestionInfo;
import com.cyvorio.enmodule.playnative.base.loading.CommonLoadingFragment;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

import java.util.HashMap;
import java.util.List;

@Scene("PlayEnExamLoadingFragment")
public class PlayEnExamLoadingFragment extends CommonLoadingFragment {


    /**
     * 当前拉取的url地址
     */
    private String mCurrentUrl;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

    }


    @Override
    public BaseObject onProcess(int requestType, int searchId, Object... params) {
        // The evaluation helper's cache path is set from the homework id before anything is
        // fetched.
        String homeworkId = getArguments().getString("bundle_args_homeworkId");
        //设置缓存路径
        OralEvalServiceHelper.getInstance().setCachePath(homeworkId);
        // Kept in a field so doFailLog can report which URL failed.
        mCurrentUrl = EnOnlineServices.getExamStartUrl(homeworkId, true);
        OnlineQuestionInfo onlineQuestionInfo = new DataAcquirer<OnlineQuestionInfo>().get(mCurrentUrl,
                new OnlineNewEnQuestionInfo(true, homeworkId));
        // Engine setup runs only when questions arrived; if it returns false, the load yields null
        // instead of the questions.
        if (null != onlineQuestionInfo && null != onlineQuestionInfo.questions)
            if (!initVoiceEngine(onlineQuestionInfo.questions)) {//初始化评测引擎
                return null;
            }
        return onlineQuestionInfo;
    }

    @Override
    public void onGet(int requestType, int searchId, BaseObject baseObject, Object... params) {
        super.onGet(requestType, searchId, baseObject, params);
        // The cast assumes the fetch produced an OnlineNewEnQuestionInfo; an empty list is treated
        // as a failure rather than passed to doReady.
        OnlineNewEnQuestionInfo onlineNewEnQuestionInfo = (OnlineNewEnQuestionInfo) baseObject;
        if (onlineNewEnQuestionInfo.questions == null || onlineNewEnQuestionInfo.questions.isEmpty()) {
            doCancel();
            doFailLog();
            ToastUtils.showShortToast(getContext(),"获取数据失败");
        } else {
            doReady(baseObject);
        }
    }

    @Override
    public void onFail(int requestType, int searchId, BaseObject baseObject, Object... params) {
        doFailLog();
        super.onFail(requestType, searchId, baseObject, params);
    }

    /**
     * Returns true without touching the evaluation services when no top-level question has one of
     * the seven voice types (subItems are not scanned); otherwise it initialises the services and
     * returns isAnyEvalRunning's result.
     */
    private boolean initVoiceEngine(List<QuestionInfo> questionList) {
        boolean needInitEvalServices = false;
        for (QuestionInfo questionInfo : questionList) {
            if (questionInfo.questionType == 40
                    || questionInfo.questionType == 37
                    || questionInfo.questionType == 38
                    || questionInfo.questionType == 39
                    || questionInfo.questionType == 18
                    || questionInfo.questionType == 19
                    || questionInfo.questionType == 20
                    ) {
                needInitEvalServices = true;
                break;
            }
        }
        if (needInitEvalServices) {
            OralEvalServiceHelper.getInstance().initEvalServices(getActivity());
            return OralEvalServiceHelper.getInstance().isAnyEvalRunning((Context) getActivity());
        }
        return true;
    }

    /**
     * 拉取题目接口失败记录日志
     */
    private void doFailLog() {
        // Sends event 8119 with an empty postData, subject "2", the current user id and the last
        // requested URL.
        HashMap<String, String> postMap = new HashMap<>();
        postMap.put("postData", "");
        postMap.put("subject", "2");
        postMap.put("userId", BaseApp.getUserInfo().userId);
        postMap.put("url", mCurrentUrl);
        BoxLogUtils.logEventWithParams("8119", postMap, false);
    }

}

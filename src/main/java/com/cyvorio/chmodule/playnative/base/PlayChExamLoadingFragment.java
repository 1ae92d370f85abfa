/*
 * Loads exam questions in the background. If the server returns no questions, it uses those
 * preloaded by the preload service instead. onGet passes a non-empty list to the listener through
 * doReady, or cancels the screen with a toast. Load failures go through CommonLoadingFragment's
 * handling unchanged.
 */
package com.cyvorio.chmodule.playnative.base;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.CollectionUtil;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.bean.OnlinePreloadQuestionInfo;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.services.PreloadService;

@Scene("PlayChExamLoadingFragment")
public class PlayChExamLoadingFragment extends CommonLoadingFragment {
    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        String homeworkId = getArguments().getString("bundle_args_homeworkId");

        // The preload service may be absent, and then preloadQuestionInfo stays null. The flag
        // given to the URL builders is true whenever there is no preload or its question list is
        // empty.
        PreloadService preloadService = (PreloadService) this.getUIFragmentHelper().getService("srv_preload");
        OnlinePreloadQuestionInfo.PreloadQuestionInfo preloadQuestionInfo = null;
        if (preloadService != null) {
            preloadQuestionInfo = preloadService.getPreloadQuestion(homeworkId);
        }

        String url = ChOnlineServices.getExamStartUrl(homeworkId, preloadQuestionInfo == null || CollectionUtil.isEmpty(preloadQuestionInfo.questions));
        String questionType = getArguments().getString("bundle_args_question_type");
        // Question type "1055" swaps the exam-start URL for the question-list URL, with the same
        // preload flag.
        if ("1055".equals(questionType)) {
            url = ChOnlineServices.getExamQuestionListUrl(homeworkId, preloadQuestionInfo == null || CollectionUtil.isEmpty(preloadQuestionInfo.questions));
        }
        DataAcquirer<OnlineQuestionInfo> getQuestionListAcquirer = new DataAcquirer<OnlineQuestionInfo>();
        OnlineQuestionInfo chOnlineQuestionInfo = getQuestionListAcquirer.get(url, new OnlineQuestionInfo(true, homeworkId));
        // Preloaded questions are used only when the fetched list is null or empty; a non-empty
        // server list is kept.
        if (preloadQuestionInfo != null) {
            // 获取到了预加载结果
            if (CollectionUtil.isEmpty(chOnlineQuestionInfo.questions)) {
                // 题目为空时使用预加载结果
                chOnlineQuestionInfo.questions = preloadQuestionInfo.questions;
            }
        }
        return chOnlineQuestionInfo;
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        OnlineQuestionInfo chExamQuestionInfo = (OnlineQuestionInfo) result;
        // A null or empty list, even after the preload fallback, counts as a failure. doCancel
        // notifies the listener and finishes the screen before the toast is shown.
        if (chExamQuestionInfo.questions != null && !chExamQuestionInfo.questions.isEmpty()) {
            doReady(result);
        } else {
            this.doCancel();
            ToastUtils.showShortToast(getContext(), "获取数据失败");
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... arg) {
        super.onFail(action, type, result, arg);
    }
}

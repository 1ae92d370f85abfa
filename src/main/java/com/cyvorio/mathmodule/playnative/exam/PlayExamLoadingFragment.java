/*
 * Fetches an exam's questions before the exam screen opens. onProcess reads the exam id from the
 * arguments, passes it to OralEvalServiceHelper and requests the start URL. onGet reports a
 * failure, with a toast, when the result has no questions; otherwise it reports the result as
 * loaded.
 */
package com.cyvorio.mathmodule.playnative.exam;

import android.os.Bundle;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.mathmodule.base.bean.OnlineNewQuestionInfo;
import com.cyvorio.mathmodule.playnative.base.loading.CommonLoadingFragment;
import com.cyvorio.mathmodule.playnative.utils.OnlineServices;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;

public class PlayExamLoadingFragment extends CommonLoadingFragment {

    private String examUrl;


    @Override
    public BaseObject onProcess(int requestType, int resourceType, Object... params) {
        Bundle bundle = getArguments();
        String examId = bundle.getString("bundle_args_homeworkId");
        OralEvalServiceHelper.getInstance().setHomeworkId(examId);
        examUrl = OnlineServices.getExamStartUrl(examId, true);
        DataAcquirer<OnlineQuestionInfo> dataAcquirer = new DataAcquirer<OnlineQuestionInfo>();
        return dataAcquirer.get(examUrl, new OnlineNewQuestionInfo(true, examId));
    }

    @Override
    public void onGet(int requestType, int resourceType, BaseObject result, Object... params) {
        super.onGet(requestType, resourceType, result, params);
        OnlineQuestionInfo questionInfo = (OnlineQuestionInfo) result;
        // A null or empty question list counts as a failed load, so the exam screen is not handed
        // an exam without questions.
        if (questionInfo.questions == null || questionInfo.questions.isEmpty()) {
            notifyFailed(result);
            ToastUtils.showShortToast(getContext(), "获取数据失败");
            return;
        }

        notifyLoaded(result);
    }

    @Override
    public void onFail(int requestType, int resourceType, BaseObject result, Object... params) {
        super.onFail(requestType, resourceType, result, params);
    }


}

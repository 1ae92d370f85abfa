/*
 * Shows a survey notice, filling the base fragment's header, bottom area and submit button for the
 * survey type. The vote button starts disabled, and the listener on FSParentSurveyDetailBottomView
 * enables it once at least one option is enabled. A tap builds a JSON payload from the enabled
 * options and, if it is not empty, starts ACTION_SUBMIT. onProcess posts a freshly built payload
 * from mDetailInfo to the submit endpoint, and onGet then reloads with action 0.
 */
package com.cyvorio.fs.teacher.detail.survey;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.fs.bean.parent.FS_OnlineParentSurveyDetailInfo;
import com.cyvorio.fs.teacher.detail.FSParentDetailBaseFragment;
import com.cyvorio.fs.teacher.detail.IFSParentDetailBottom;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;
import com.cyvorio.fs.xutils.FSDateUtils;
import com.cyvorio.fs.xutils.FSOnlineServices;
import com.cyvorio.fs.xutils.FSToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调查详情Fragment
 */
@Scene("FSParentSurveyDetailFragment")
public class FSParentSurveyDetailFragment extends FSParentDetailBaseFragment<FS_OnlineParentSurveyDetailInfo> {

    /**
     * Action code that onProcess and onGet check to recognise the request started by submit.
     */
    private static final int ACTION_SUBMIT = 99;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // This is set after the base onCreateImpl has run, so it replaces any value set there.
        type = 2;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mTvType.setText("调查详情");
    }

    @Override
    public void configHeader(FSDetailFeedItemView detailFeedView, FS_OnlineParentSurveyDetailInfo detailInfo) {
        detailFeedView.setHeadImage(detailInfo.classInfo.headUrl).setTitle(detailInfo.classInfo.masterName)
                .setSubTitle(FSDateUtils.formatTimestamp(detailInfo.startTime) + "发布")
                .setEndTime(FSDateUtils.formatTimestamp(detailInfo.endTime) + "截止", null)
                .bind(detailInfo.content).setExpandEnabled(false).refreshExpandState();
    }

    @Override
    public BaseObject onProcess(int actionType, int sort, Object... results) {
        if (ACTION_SUBMIT == actionType) {//调查提交
            // The URL carries only the path; noticeId and the choices travel in the posted body.
            String url = FSOnlineServices.buildUrl("/parent/survey/submit-survey", new KeyValuePair[0]);
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            // The body is rebuilt from mDetailInfo at this point, so it reflects the option flags
            // at the moment of posting.
            return acquirer.post(url, buildSubmitData(mDetailInfo), new BaseObject());
        }
        return super.onProcess(actionType, sort, results);
    }

    @Override
    public void onGet(int actionType, int pageNum, BaseObject result, Object... results) {
        // The base handling runs first for every action, and the reload below is added only after
        // a submit.
        super.onGet(actionType, pageNum, result, results);
        if (actionType == ACTION_SUBMIT) {//调查提交
            loadData(0, 2);//刷新底部布局
        }
    }

    @Override
    public IFSParentDetailBottom configBottom(FrameLayout container, final FS_OnlineParentSurveyDetailInfo detailInfo) {
        IFSParentSurveyBottom detailBottomView = new FSParentSurveyDetailBottomView(getContext());
        detailBottomView.setData(detailInfo);
        detailBottomView.setOnSelectedOptionChangedListener(new IFSParentSurveyBottom.OnSelectedOptionChangedListener() {
            @Override
            public void onSelectedCountChanged(int count) {
                // count is the number of options enabled after the tap. Any positive value enables
                // the button, and zero restores the same disabled look configSubmit uses for an
                // open, unsubmitted survey.
                if (count > 0) {
                    tvSubmit.setText("投票");
                    tvSubmit.setBackgroundColor(0xFF43A5F3);
                    tvSubmit.setEnabled(true);
                } else {
                    tvSubmit.setText("投票");
                    tvSubmit.setBackgroundColor(0xFFF5F5F5);
                    tvSubmit.setEnabled(false);
                }
            }
        });
        return detailBottomView;
    }

    @Override
    public void configSubmit(TextView tvSubmit, final FS_OnlineParentSurveyDetailInfo detailInfo) {
        // A non-empty resultMap is checked before isFinish. Both states disable the button, and an
        // open survey also starts disabled until the bottom view reports a selection.
        if (detailInfo.resultMap.size() > 0) {  //此时已提交
            tvSubmit.setText("已投票");
            tvSubmit.setTextColor(0xFFD0D1D7);
            tvSubmit.setBackgroundColor(0xFFEAEBF0);
            tvSubmit.setEnabled(false);
        } else if (detailInfo.isFinish) {   //此处已结算
            tvSubmit.setText("已结束");
            tvSubmit.setTextColor(0xFFD0D1D7);
            tvSubmit.setBackgroundColor(0xFFEAEBF0);
            tvSubmit.setEnabled(false);
        } else {    //此处未提交 也未结算
            tvSubmit.setText("投票");
            tvSubmit.setBackgroundColor(0xFFF5F5F5);
            tvSubmit.setEnabled(false);
        }
        // The listener is attached in every state, but a disabled TextView does not respond to
        // taps, so submit runs only after a selection has enabled the button.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                submit(detailInfo);
            }
        });
    }

    private void submit(FS_OnlineParentSurveyDetailInfo detailInfo) {
        // The payload is built here only to test for an empty choice; onProcess builds it again
        // for the actual post.
        if (TextUtils.isEmpty(buildSubmitData(detailInfo))) {
            FSToastUtil.showShortToast(getActivity(), "请选择您的选项");
        } else {
            loadData(ACTION_SUBMIT, 2);
        }
    }


    //构建提交的选项
    private String buildSubmitData(FS_OnlineParentSurveyDetailInfo detailInfo) {
        // This starts from the object FSOnlineServices.getSecurityService returns, adds noticeId,
        // then lists the option values of the enabled options in list order; for example, enabled
        // options A and C give result [A, C].
        JSONObject postObject = null;
        try {
            postObject = FSOnlineServices.getSecurityService();
            postObject.put("noticeId", noticeId);

            JSONArray resultArray = new JSONArray();
            for (int i = 0; i < detailInfo.options.size(); i++) {
                if (detailInfo.options.get(i).enabled) {   //是选中的
                    resultArray.put(detailInfo.options.get(i).option);
                }
            }

            if (resultArray.length() == 0) {    //若一个选项都没选中
                // The empty string tells the caller there is no choice; submit tests for it with
                // TextUtils.isEmpty.
                return "";
            }
            postObject.put("result", resultArray);
        } catch (JSONException e) {
            // After a JSONException the stack trace is printed, and whatever postObject holds is
            // still serialized.
            e.printStackTrace();
        }
        return postObject.toString();
    }
}

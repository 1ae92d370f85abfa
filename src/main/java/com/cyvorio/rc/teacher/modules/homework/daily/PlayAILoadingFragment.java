/*
 * Shows a loading screen that fetches AI mock homework for one knowledge-point node and then hands
 * over to PlayAiNativeFragment in preview mode. onCreateImpl reads the node id from the arguments,
 * with a fixed fallback when it is empty. onViewCreatedImpl starts the load, onProcess builds and
 * posts the request, and onGet or onFail handle the outcome. Both outcomes call finish, so this
 * fragment does not stay open after the request ends.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.commons.ai.PlayAiNativeFragment;
import com.cyvorio.rc.commons.ai.bean.OnlineAIHomeworkInfo;
import com.cyvorio.rc.commons.ai.services.AIHomeworkService;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineAIMockInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;

import org.json.JSONArray;

public class PlayAILoadingFragment extends BaseUIFragment<UIFragmentHelper> {

    public String nodeId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Arguments must be set before creation; the node id is read from them directly.
        nodeId = getArguments().getString("nodeId");
        if (TextUtils.isEmpty(nodeId)) {
            //没拿到知识点时使用默认知识点
            nodeId = "2553";
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Starts the request as soon as the view exists.
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int i, int i1, Object... objects) {
        super.onProcess(i, i1, objects);
        ArrayList<KeyValuePair> params =
                OnlineServices.buildCommonParams();
        JSONArray jsonArray = new JSONArray();
        // The single node id is sent as a JSON array string, e.g. node 12 becomes ["12"].
        jsonArray.put(nodeId);
        params.add(new KeyValuePair("nodeIds", jsonArray.toString()));
        DataAcquirer mDataAcquirer = new DataAcquirer();

        // The response is parsed into an OnlineAIMockInfo, which onGet casts back.
        return mDataAcquirer.post(OnlineServices.getMockNodeListUrl(), params,
                new OnlineAIMockInfo());

    }

    @Override
    public void onGet(int i, int i1, BaseObject baseObject, Object... objects) {
        super.onGet(i, i1, baseObject, objects);
        OnlineAIMockInfo aiMockInfo = (OnlineAIMockInfo) baseObject;
        OnlineAIHomeworkInfo onlineAIHomeworkInfo = aiMockInfo.homeworkInfo;
        PlayAiNativeFragment aiPuzzleFragment = newFragment(getActivity(),
                PlayAiNativeFragment.class);
        Bundle bundle = new Bundle();
        // The homework info goes to the next fragment as a serializable argument, and preview mode
        // is set before it is shown.
        bundle.putSerializable("bundle_args_question_info", onlineAIHomeworkInfo);
        aiPuzzleFragment.setArguments(bundle);
        aiPuzzleFragment.setMode(AIHomeworkService.AIMode.DO_PREVIEW);
        showFragment(aiPuzzleFragment);
        // Closes this loading screen once the next fragment is shown.
        finish();
    }

    @Override
    public void onFail(int i, int i1, BaseObject baseObject, Object... objects) {
        // Checks connectivity first, so when offline the user gets only the network message and
        // the result is never read.
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            ToastUtils.showShortToast(getActivity(), "暂无网络请稍后再试!");
            finish();
            return;
        }
        // When the server returned a body, its mapped error hint is shown, and an empty hint shows
        // no toast; without a body the generic failure text is used.
        if(baseObject != null && !TextUtils.isEmpty(baseObject.getRawResult())){
            String message = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
            if(!TextUtils.isEmpty(message)){
                ToastUtils.showShortToast(getActivity(), message);
            }
        } else {
            ToastUtils.showShortToast(getActivity(), "获取数据失败!");
        }
        finish();
    }

    @Override
    protected Animation getAnimationIn() {
        // Null means no enter animation for this screen.
        return null;
    }

    @Override
    protected Animation getAnimationOut() {
        // Null means no exit animation for this screen.
        return null;
    }

}

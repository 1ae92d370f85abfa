/*
 * Shows a loading screen that cannot be slid away and starts a default load once its view exists.
 * On failure it hides the loading view, passes the result to notifyFailed, and then either closes
 * the screen when there is no network or shows an error toast.
 */
package com.cyvorio.mathmodule.playnative.base.loading;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.mathmodule.playnative.base.PlayLoadingFragment;

public class CommonLoadingFragment extends PlayLoadingFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int loaderId, int type, Object... params) {
        return super.onProcess(loaderId, type, params);
    }


    @Override
    public void onFail(int loaderType, int loaderId, BaseObject result, Object... values) {
        LoadingView mLoadingView = getLoadingView();
        mLoadingView.setVisibility(View.GONE);
        // Reports the same visibility change to the tracking agent.
        VdsAgent.onSetViewVisibility(mLoadingView, View.GONE);
        notifyFailed(result);
        // With no network the screen closes after the toast instead of staying open empty.
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            ToastUtils.showShortToast(getActivity(), "暂无网络请稍后再试!");
            finish();
        } else {
            // A hint is looked up only when raw result text exists. If the lookup returns empty,
            // no toast is shown at all.
            if (result != null && !TextUtils.isEmpty(result.getRawResult())) {
                String info = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                if (!TextUtils.isEmpty(info)) {
                    ToastUtils.showShortToast(getActivity(), info);
                }
            } else {
                // A null result or empty raw text gets the generic failure toast.
                ToastUtils.showShortToast(getActivity(), "获取数据失败!");
            }
        }
    }

}

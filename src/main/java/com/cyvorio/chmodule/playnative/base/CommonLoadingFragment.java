/*
 * Base loading screen for play sessions. On creation it fixes the title style and turns sliding
 * off, and it starts a default data load once its view exists. A failed load hides the spinner,
 * reports the result to the listener through doFail, and then shows a message to the user.
 */
package com.cyvorio.chmodule.playnative.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.ToastUtils;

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
        // Loading starts only after super has set up the view. The value 2 is passed as is to the
        // framework loader.
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        return super.onProcess(action, type, params);
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... params) {
        LoadingView loadingView = getLoadingView();
        loadingView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(loadingView, View.GONE);
        this.doFail(result);
        // The failure branches are tested in order. With no network, a toast is shown and the
        // screen closes. Otherwise a non-empty raw result is mapped to a hint by ErrorManager, and
        // the hint is shown only if it is non-empty. A null result or empty raw text gets the
        // generic failure toast.
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            ToastUtils.showShortToast(getActivity(), "暂无网络请稍后再试!");
            this.finish();
        } else if (result != null && !TextUtils.isEmpty(result.getRawResult())) {
            String meg = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
            if (!TextUtils.isEmpty(meg)) {
                ToastUtils.showShortToast(getActivity(), meg);
            }
        } else {
            ToastUtils.showShortToast(getActivity(), "获取数据失败!");
        }
    }

}

/*
 * Loading-screen fragment that sets its title style and turns sliding off on create, and starts
 * the default load once its view exists. On a failed load it hides the loading view, passes the
 * failure to doFail, and reports it by toast. With no network the page is closed; otherwise it
 * stays open and shows either the mapped error hint or a generic failure message.
 */
package com.cyvorio.enmodule.playnative.base.loading;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.enmodule.playnative.base.PlayLoadingFragment;

public class CommonLoadingFragment extends PlayLoadingFragment {
    @Override
    public void onCreateImpl(Bundle paramBundle) {
        super.onCreateImpl(paramBundle);
        setTitleStyle(1);
        setSlideable(false);

    }

    @Override
    public void onViewCreatedImpl(View paramView, Bundle paramBundle) {
        super.onViewCreatedImpl(paramView, paramBundle);
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int paramInt1, int paramInt2, Object... paramVarArgs) {
        return super.onProcess(paramInt1, paramInt2, paramVarArgs);
    }

    @Override
    public void onFail(int paramInt1, int paramInt2, BaseObject paramBaseObject, Object... paramVarArgs) {
        LoadingView loadingView = getLoadingView();
        loadingView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(loadingView, View.GONE);
        doFail(paramBaseObject);
        // Network state is checked first, so a failure while offline always closes the page, even
        // when the response carries an error body.
        if (!NetworkProvider.getInstance().getNetworkStatus().isAvailable()) {
            ToastUtils.showShortToast(getActivity(), "暂无网络请稍后再试!");
            finish();
        } else if ((paramBaseObject != null) && (!TextUtils.isEmpty(paramBaseObject.getRawResult()))) {
            String errorHint = ErrorManager.getInstance().getErrorHint(paramBaseObject.getRawResult(), paramBaseObject.getErrorDescription());
            // The hint is shown only when ErrorManager maps the raw result to non-empty text; an
            // empty hint leaves this failure without a toast.
            if (!TextUtils.isEmpty(errorHint))
                ToastUtils.showShortToast(getActivity(), errorHint);
        } else {
            ToastUtils.showShortToast(getActivity(), "获取数据失败!");
        }
    }
}

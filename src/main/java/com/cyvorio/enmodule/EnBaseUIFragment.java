/*
 * Base fragment for the module's screens: it supplies EnUIFragmentHelper as its UI helper and
 * turns failed requests into a toast or an update check. After the framework's own onFail
 * handling, onFailImpl checks the cases in order. With no network, a fixed toast is shown. A raw
 * result equal to the version error code sets MainPlayFragment's update flag and asks the update
 * service for a version check. Any other non-empty raw result shows ErrorManager's hint, and a
 * null result or empty raw result gives a generic failure toast.
 */
package com.cyvorio.enmodule;

import android.text.TextUtils;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.enmodule.base.EnUIFragmentHelper;
import com.cyvorio.enmodule.playnative.MainPlayFragment;
import com.cyvorio.rc.commons.services.update.UpdateService;

public class EnBaseUIFragment extends BaseUIFragment<EnUIFragmentHelper> {
    /**
     * Matched by string equality against the raw result of a failed request, so it is never parsed
     * as a number.
     */
    public static final String ENGLISH_CHINESE_VERSION_ERROR_CODE = "20073";
    public static boolean UPDATE_FROM_HOMEWORK = false;

    @Override
    public EnUIFragmentHelper getUIFragmentHelper() {
        // A new helper bound to this fragment is built on every call.
        return new EnUIFragmentHelper(this);
    }

    @Override
    public void onFail(int taskType, int errno, BaseObject result, Object... objects) {
        super.onFail(taskType, errno, result, objects);
        onFailImpl(result);
    }

    private void onFailImpl(BaseObject result) {
        if (!NetworkProvider.getInstance().getNetworkStatus().isAvailable()) {
            ToastUtils.showShortToast(getActivity(), "暂无网络请稍后再试!");
            return;
        }
        if (result != null && !TextUtils.isEmpty(result.getRawResult())) {
            // the server reports an outdated client version: ask for an update
            if (TextUtils.equals(ENGLISH_CHINESE_VERSION_ERROR_CODE, result.getRawResult())) {
                MainPlayFragment.UPDATE_FROM_HOMEWORK = true;
                UpdateService updateService = (UpdateService) getSystemService("com.cyvorio.wb_update");
                updateService.checkVersion(true, null);
            } else {
                String errorMessage = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
                ToastUtils.showShortToast(getActivity(), errorMessage);
            }
        } else {
            ToastUtils.showShortToast(getActivity(), "获取数据失败!");
        }
    }
}

/*
 * Adapts the shared fragment helper to the math module. It reads the title bar from the wrapped
 * fragment as a BoxTitleBar, shows a fixed long toast when there is no network, tags friend
 * notifications with an action key, and opens web URLs through a bundle. It also declares the
 * callback that receives a scene's result on close.
 */
package com.cyvorio.mathmodule.base;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.mathmodule.utils.MathActionUtils;
import com.cyvorio.rc.commons.widgets.BoxTitleBar;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;

public class MathUIFragmentHelper extends CommonUIFragmentHelper {
    private CommonDialog dialog = null;

    public MathUIFragmentHelper(BaseUIFragment<?> fragment) {
        super(fragment);
    }

    @Override
    public BoxTitleBar getBoxTitleBar() {
        // The cast throws ClassCastException if the fragment's title bar is of another type.
        return (BoxTitleBar) getBaseUIFragment().getTitleBar();
    }

    @Override
    public void showNoNetworkToast() {
        ToastUtils.showLongToast(getBaseUIFragment().getActivity(), "没有网络连接，请连接后重试");
    }

    @Override
    public void notifyFriendsAction(String action, Bundle bundle) {
        // A null bundle is replaced so that the action can still be attached and sent.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(MathActionUtils.friendAction2, action);
        getBaseUIFragment().notifyFriendsDataChange(bundle);
    }

    @Override
    public void openWebUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("weburl", url);
        openWebPage(bundle);
    }

    public interface SceneCloseListener {
        void onSceneClose(BaseObject result);
    }
}

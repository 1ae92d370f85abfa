/*
 * A fragment on the framework's base UI fragment that, at creation, applies title style 1 and
 * turns sliding off, then builds its view exactly as the base class does; its nested listener
 * interface declares no methods.
 */
package com.cyvorio.rc.commons.player;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;

public class PlayLoadingFragment extends BaseUIFragment<CommonUIFragmentHelper> {
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
    }


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);

    }

    public interface LoadingDataListener {
    }
}

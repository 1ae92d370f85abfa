/*
 * Base fragment whose getUIFragmentHelper builds a new ChUIFragmentHelper around this fragment on
 * every call; sClient is a static field shared by all instances.
 */
package com.cyvorio.chmodule;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.chmodule.base.ChUIFragmentHelper;

/**
 * 应用基类Fragment
 */
public class ChBaseUIFragment extends BaseUIFragment<ChUIFragmentHelper> {

    public static String sClient;

    @Override
    public ChUIFragmentHelper getUIFragmentHelper() {
        return new ChUIFragmentHelper(this);
    }
}

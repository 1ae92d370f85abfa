/*
 * Fragment base that ties BaseUIFragment to MathUIFragmentHelper, building a new helper around
 * itself on each call.
 */
package com.cyvorio.mathmodule;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.mathmodule.base.MathUIFragmentHelper;

public class MathBaseUIFragment extends BaseUIFragment<MathUIFragmentHelper> {
    
    @Override
    public MathUIFragmentHelper getUIFragmentHelper() {
        return new MathUIFragmentHelper(this);
    }

}

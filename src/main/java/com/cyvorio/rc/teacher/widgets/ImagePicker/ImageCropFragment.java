/*
 * Defines a fragment whose three lifecycle hooks each only delegate to the base fragment, so it
 * adds no layout or behaviour beyond what the base class already supplies.
 */
package com.cyvorio.rc.teacher.widgets.ImagePicker;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;

public class ImageCropFragment extends BaseUIFragment {
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

    }
}

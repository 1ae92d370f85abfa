/*
 * One-screen guide for publishing OCR homework. Creating it logs a view event. Tapping publish
 * opens OcrTransparentFragment with a copy of this fragment's arguments, and the guide closes
 * itself once that fragment reports it is finished. The same tap stores a per-user flag marking
 * the guide as shown.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrTransparentFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;

public class OCRHomeworkGuideFragment extends BaseUIFragment<UIFragmentHelper> {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Swiping back is turned off, so the guide can only be left through its own flow or the
        // system back action.
        setSlideable(false);
        BoxLogUtils.logEvent("600410");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_ocr_assign_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.id_publish_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BoxLogUtils.logEvent("600411");
                // The child receives a copy of the arguments, so its changes do not reach this
                // fragment's bundle.
                Bundle arguments = new Bundle(getArguments());

                OcrTransparentFragment ocrTransparentFragment = BaseUIFragment.newFragment(getActivity(), OcrTransparentFragment.class);
                ocrTransparentFragment.setArguments(arguments);
                // The guide stays underneath until the OCR fragment calls onFinish and then
                // removes itself, so going back from that flow skips the guide.
                ocrTransparentFragment.setOnFinishListener(new OcrTransparentFragment.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        finish();
                    }
                });
                showFragment(ocrTransparentFragment);

                // The key includes the current user id, so each user on the device has a separate
                // flag. The flag is written only after the OCR screen has been opened.
                PreferencesController.putBoolean("ocr_guide_show_new" + Utils.getCurrentUserId(), true);
            }
        });
    }
}

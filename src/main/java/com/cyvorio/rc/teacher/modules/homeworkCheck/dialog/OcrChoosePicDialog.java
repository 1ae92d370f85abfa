/*
 * Asks whether a picture should come from the camera or the album. Every button closes the dialog.
 * Camera and album first notify the OnChooseWayListener set through setOnChooseWayListener, while
 * cancel closes without any callback.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck.dialog;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class OcrChoosePicDialog extends FrameDialog implements View.OnClickListener{

    @AttachViewId(R.id.id_album)
    View albumButton;
    @AttachViewId(R.id.id_camera)
    View cameraButton;
    @AttachViewId(R.id.id_cancel)
    View cancelButton;

    private OnChooseWayListener listener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // Adds nothing beyond the superclass behaviour.
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.fragment_ocr_choose_pic_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Relies on the @AttachViewId fields already holding their views once super has run.
        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()){
            case R.id.id_camera:
                // The listener runs before dismiss, and a missing listener still lets the dialog
                // close.
                if(listener != null) listener.onCamera();
                dismiss();
                break;
            case R.id.id_album:
                if(listener != null) listener.onAlbum();
                dismiss();
                break;

            case R.id.id_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Can be set before or after showing, because onClick reads the field only at click time.
     */
    public void setOnChooseWayListener(OnChooseWayListener listener){
        this.listener = listener;
    }

    public interface OnChooseWayListener{
        void onCamera();
        void onAlbum();
    }
}

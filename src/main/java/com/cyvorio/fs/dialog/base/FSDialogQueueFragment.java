/*
 * Makes every dialog pass through a shared queue so queued dialogs appear one after another. show
 * only enqueues, and displays at once when this dialog is the sole entry. When a dialog's view is
 * destroyed it tells the service to drop the head and call showDialog on the next, which performs
 * the real show through the parent class.
 */
package com.cyvorio.fs.dialog.base;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.xutils.FSFrameDialog;

public abstract class FSDialogQueueFragment extends FSFrameDialog implements FSIDialog{

    @SystemService("service_dialogQueue")
    FSDialogQueueService dialogQueueService;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Assumes this dialog is the head, since the service removes the head without checking who
        // called.
        dialogQueueService.showNextDialog();
    }

    /**
     * 不直接显示，而是加入队列
     * */
    @Override
    public void show(BaseUIFragment fragment) {
        // The parent argument is ignored; showDialog uses getParent instead.
        enqueueAndShow();
    }

    @Override
    public void showDialog() {
        if(getParent() != null && getParent() instanceof BaseUIFragment) {
            super.show((BaseUIFragment) getParent());
        }else{
            super.show(null);
        }
    }


    private void enqueueAndShow(){
        if(dialogQueueService == null){
            dialogQueueService = (FSDialogQueueService) getSystemService("service_dialogQueue");
        }
        dialogQueueService.enqueue(this);
        // A size of 1 means the queue was empty before, so nothing else is waiting to be shown.
        if(dialogQueueService.getQueueSize() == 1){
            showDialog();
        }
    }
}

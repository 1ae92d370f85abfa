/*
 * Base for dialogs that wait their turn in a shared DialogQueueService. show only enqueues, and a
 * dialog is shown at once only when it is the sole entry in the queue. Destroying its view calls
 * advance so the service can move on, so subclasses must not expect show to display anything by
 * itself.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.modules.dialog.base.DialogQueueService;
import com.cyvorio.rc.teacher.modules.dialog.base.IDialog;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 该类的子类通过调用{@link #show(BaseUIFragment)} 将弹出框加入弹出队列
 * 调用{@link #showFromQueue()} 实际展示对话框
 */
public abstract class DialogQueueFragment extends FrameDialog implements IDialog {

    @SystemService("service_dialogQueue")
    DialogQueueService queueService;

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
        // Runs whenever the view is torn down. queueService must have been set by then, either by
        // injection or by enqueue.
        queueService.advance();
    }

    /**
     * 将本身加入弹出队列
     */
    @Override
    public void show(BaseUIFragment parent) {
        enqueue();
    }

    /**
     * 队列中前面的弹出框执行完后执行.实际展示该弹框
     */
    @Override
    public void showFromQueue() {
        if (getParent() != null && getParent() instanceof BaseUIFragment) {
            super.show((BaseUIFragment) getParent());
        } else {
            super.show(null);
        }
    }

    /**
     * 将未展示的弹出框入队
     */
    private void enqueue() {
        if (queueService == null) {
            queueService = (DialogQueueService) getSystemService("service_dialogQueue");
        }
        queueService.enqueue(this);
        // A size of 1 means nothing was queued ahead of this dialog.
        if (queueService.size() == 1) {
            showFromQueue();
        }
    }
}

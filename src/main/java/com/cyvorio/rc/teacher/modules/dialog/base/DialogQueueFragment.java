/*
 * Base for dialogs that share one queue so that only one shows at a time. show only enqueues, and
 * a dialog that is alone in the queue shows at once. Destroying a dialog's view advances the queue
 * to the next waiting dialog.
 */
package com.cyvorio.rc.teacher.modules.dialog.base;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public abstract class DialogQueueFragment extends FrameDialog implements IDialog {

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
		//当弹窗关闭时，启动后一个排队的弹窗
		queueService.advance();
	}

	@SystemService("service_dialogQueue")
	DialogQueueService queueService;

	@Override
	public void show(BaseUIFragment parent) {
		enqueue();
	}

	/**
	 * 弹窗队列弹窗后显示自己
	 */
	@Override
	public void showFromQueue() {
		// Falls back to showing without a parent when the parent is missing or not a
		// BaseUIFragment.
		if(getParent() != null && getParent() instanceof BaseUIFragment){
			super.show((BaseUIFragment)getParent());
		}else {
			super.show(null);
		}
	}

	private void enqueue() {
		if (queueService == null) {
			queueService = (DialogQueueService) getSystemService("service_dialogQueue");
		}
		queueService.enqueue(this);
		//队列中只有自己时立即显示，否则等待前面的弹窗关闭
		if (queueService.size() == 1) {
			showFromQueue();
		}
	}
}

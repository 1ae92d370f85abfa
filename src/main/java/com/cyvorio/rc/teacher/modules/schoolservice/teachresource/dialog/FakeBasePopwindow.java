/*
 * Fakes a popup window inside a LinearLayout supplied by the caller. The constructor inflates the
 * subclass layout into that container and replaces whatever it held, and showing or hiding just
 * toggles the container's visibility. Subclasses supply the layout through getLayoutId and look up
 * their views with findViewById. dismiss also clears the content and notifies the registered
 * listener.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public abstract class FakeBasePopwindow{

	/**
	 * Tapping the container itself only hides it; unlike dismiss, it keeps the content and does
	 * not notify the dismiss listener.
	 */
	private View.OnClickListener dismissClickListener = new View.OnClickListener() {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			container.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(container, View.GONE);
		}
	};

	protected LinearLayout container;
	protected Context context;
	private OnDialogDissListener dismissListener;
	private View contentView;
	public FakeBasePopwindow(Context context,LinearLayout animator) {
		super();
		container = animator;
		this.context = context;
		// getLayoutId runs here, before the subclass constructor body, so it must not depend on
		// subclass fields.
		contentView = LayoutInflater.from(context).inflate(getLayoutId(), container,false);
		container.removeAllViews();
		container.addView(contentView);
		container.setOnClickListener(dismissClickListener);
	}
	
	protected abstract int getLayoutId();

	protected <T extends View> T findViewById(int paramInt) {
		return contentView.findViewById(paramInt);
	}

	public void show(View anchor) {
		container.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(container, View.VISIBLE);
	}

	public void dismiss() {
		container.removeAllViews();
		container.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(container, View.GONE);
		if (dismissListener != null) {
			dismissListener.onDismiss(this);
		}
	}

	public boolean isShowing() {
		return container.getVisibility() == View.VISIBLE;
	}

	public void setOnDismissListener(OnDialogDissListener listener) {
		dismissListener = listener;
	}

	public interface OnDialogDissListener {
		void onDismiss(FakeBasePopwindow dialog);
	}
}

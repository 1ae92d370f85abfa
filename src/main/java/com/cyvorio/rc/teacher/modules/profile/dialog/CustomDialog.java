/*
 * Builds a themed dialog from one fixed layout that holds up to three buttons and either a text
 * message or a caller-supplied view. The Builder collects strings, listeners and the content view,
 * and create() reads them all once. It inflates the layout, hides each button whose text is empty
 * along with its divider line, and wires every shown button to its listener or to a plain dismiss.
 * It then fills the message area and returns the dialog without showing it.
 */
package com.cyvorio.rc.teacher.modules.profile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Every field starts null and is only read inside create(), so all setters must be called
	 * before create() for their values to take effect.
	 */
	public static class Builder {
		private Context context;
		private String messageText;
		private String confirmText, cancelText, neutralText;
		private OnClickListener confirmListener, cancelListener, neutralListener;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from a string resource
		 * 
		 * @param messageId
		 * @return this builder
		 */
		public Builder setMessage(int messageId) {
			// The text is resolved from the resource at once and stored; create() puts it in the
			// message view only if it is non-empty.
			messageText = (String) context.getText(messageId);
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 *
		 * @param confirmText
		 * @param listener
		 * @return this builder
		 */
		public Builder setPositiveButton(int confirmText, OnClickListener listener) {
			// An empty or unset confirm text makes create() hide the confirm button and give the
			// cancel button the single-button background.
			this.confirmText = (String) context.getText(confirmText);
			this.confirmListener = listener;
			return this;
		}


		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context, R.style.mystyle);
			// The layout is inflated with no parent, so its width and height come from the
			// LayoutParams passed just below: full width, height wrapping its content.
			final View layout = inflater.inflate(R.layout.dialog_custom_layout, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			Button confirmButton = (Button)layout.findViewById(R.id.confirm_btn);
			Button middleButton = (Button)layout.findViewById(R.id.neutral_btn);
			Button cancelButton = (Button)layout.findViewById(R.id.cancel_btn);

			// The neutral button is shown only when all three texts are non-empty. For example,
			// with confirm "OK", cancel "Cancel" and no neutral text, the neutral button and its
			// single_line divider are both hidden.
			if(TextUtils.isEmpty(neutralText) || TextUtils.isEmpty(confirmText) || TextUtils.isEmpty(cancelText)){
				middleButton.setVisibility(View.GONE);
				// Each VdsAgent call follows the matching view change, so the growingio SDK is
				// told about every visibility change and click made here.
				VdsAgent.onSetViewVisibility(middleButton, View.GONE);
				View singleLine = layout.findViewById(R.id.single_line);
				singleLine.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(singleLine, View.GONE);
			}else{
				middleButton.setText(neutralText);
				// With a listener, a click passes the dialog and BUTTON_NEUTRAL to it and does not
				// dismiss, so the listener must dismiss if needed; without one, a click only
				// dismisses.
				if (neutralListener != null) {
					middleButton.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					});
				} else {
					middleButton.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							dialog.dismiss();
						}
					});
				}
			}

			if(!TextUtils.isEmpty(confirmText)){
				confirmButton.setText(confirmText);
				if (confirmListener != null) {
					confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				} else {
					confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							dialog.dismiss();
						}
					});
				}
			} else {
				// With no confirm text, the confirm button and the second_line divider are hidden,
				// and the lone cancel button takes the single-button background.
				confirmButton.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(confirmButton, View.GONE);
				View secondLine = layout.findViewById(R.id.second_line);
				secondLine.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(secondLine, View.GONE);
				cancelButton.setBackgroundResource(R.drawable.dialog_single_btn_select);
			}

			if(!TextUtils.isEmpty(cancelText)){
				cancelButton.setText(cancelText);
				if (cancelListener != null) {
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				} else {
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							dialog.dismiss();
						}
					});
				}
			} else {
				// This mirrors the confirm branch. If both confirm and cancel texts are empty,
				// both buttons end up hidden and second_line is hidden twice.
				cancelButton.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(cancelButton, View.GONE);
				View secondLine = layout.findViewById(R.id.second_line);
				secondLine.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(secondLine, View.GONE);
				confirmButton.setBackgroundResource(R.drawable.dialog_single_btn_select);
			}

			// A non-empty message takes priority, so contentView is used only when there is no
			// message. It replaces every child of layout_message and is laid out to fill it.
			if(!TextUtils.isEmpty(messageText)) {
				((TextView) layout.findViewById(R.id.message))
						.setText(messageText);
			}else if(contentView != null){
				LinearLayout contetLayout = (LinearLayout) layout.findViewById(R.id.layout_message);
				contetLayout.removeAllViews();
				LayoutParams params = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				contetLayout.addView(contentView, params);
			}
			// The dialog is returned without being shown; the caller must call show().
			dialog.setContentView(layout);
			return dialog;
		}

	}
}

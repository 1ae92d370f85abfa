/*
 * Renders a location message as its address text, choosing the received or sent layout from the
 * message direction. For sent messages it registers the send callback and shows or hides the
 * progress bar and status view according to the current send status. Map clicks and bubble clicks
 * have empty handlers, and onUpdateView just refreshes the whole adapter.
 */
package com.cyvorio.rc.teacher.modules.callcenter.chatrow;

import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;
import com.cyvorio.rc.teacher.R;

public class ChatRowLocation extends ChatRow{

	private TextView locationText;
	private EMLocationMessageBody locationBody;

	protected ChatRowLocation() {
		super(null, null, 0, null);
	}

	@Override
	protected void onInflatView() {
		inflater.inflate(message.direct() == Message.Direct.RECEIVE ?
				R.layout.hd_row_received_location : R.layout.hd_row_sent_location, this);
	}

	@Override
	protected void onFindViewById() {
		locationText = (TextView) findViewById(R.id.tv_location);
	}

	@Override
	protected void onSetUpView() {

		// The cast assumes this row is only used for messages with an EMLocationMessageBody.
		locationBody = (EMLocationMessageBody) message.getBody();
		locationText.setText(locationBody.getAddress());

		// handle sending message
		if(message.direct() == Message.Direct.SEND){
			// The callback is registered before the status switch, which only reflects the status
			// as it is when the row is set up.
			setMessageSendCallback();
			switch (message.getStatus()) {
				// A freshly created message shows the status view the same way as a failed one.
				case CREATE:
					progressBar.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				case SUCCESS: // 发送成功
					progressBar.setVisibility(View.GONE);
					statusView.setVisibility(View.GONE);
					break;
				case FAIL: // 发送失败
					progressBar.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS: // 发送中
					progressBar.setVisibility(View.VISIBLE);
					statusView.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}

	}

	/**
	 * 点击地图消息listener
	 *
	 */
	protected class MapClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}

	@Override
	protected void onUpdateView() {
		// Refreshes the whole list instead of only this row.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {

	}
}

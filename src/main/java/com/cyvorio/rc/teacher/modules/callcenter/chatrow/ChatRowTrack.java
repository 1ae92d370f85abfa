/*
 * Renders visitor-track messages. A layout is inflated only when the message has a VisitorTrack:
 * received messages use the generic received text layout, and sent ones use the track layout.
 * During setup, received messages show the text body, while sent messages show the track's
 * description and price. Update and bubble clicks do nothing.
 */
package com.cyvorio.rc.teacher.modules.callcenter.chatrow;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.widget.chatrow.ChatRow;
import com.hyphenate.helpdesk.model.MessageHelper;
import com.hyphenate.helpdesk.model.VisitorTrack;
import com.cyvorio.rc.teacher.R;

public class ChatRowTrack extends ChatRow {

    TextView descriptionView;
    ImageView pictureView;
    TextView priceView;
    TextView contentView;

    protected ChatRowTrack() {
        super(null, null, 0, null);
    }

    @Override
    protected void onInflatView() {
        // When getVisitorTrack returns null, no layout is inflated for this row.
        if (MessageHelper.getVisitorTrack(message) != null) {
            inflater.inflate(message.direct() == Message.Direct.RECEIVE ? R.layout.hd_row_received_message
                    : R.layout.em_row_sent_track, this);
        }
    }

    @Override
    protected void onFindViewById() {
        // The ids come from both layouts; received rows use contentView, sent rows use
        // descriptionView and priceView, and each lookup finds only the views its own inflated
        // layout contains.
        descriptionView = (TextView) findViewById(R.id.tv_description);
        priceView = (TextView) findViewById(R.id.tv_price);
        pictureView = (ImageView) findViewById(R.id.iv_picture);
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onBubbleClick() {

    }

    @Override
    protected void onSetUpView() {
        // Both directions cast to a text body, but only the received branch reads it.
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        if (message.direct() == Message.Direct.RECEIVE) {
            contentView.setText(txtBody.getMessage());
            // Returning true consumes the long click, so no further long-click handling runs for
            // received track text.
            contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        } else {
            VisitorTrack track = MessageHelper.getVisitorTrack(message);

            // A sent message without a track leaves the description and price views untouched.
            if (track == null) {
                return;
            }
            descriptionView.setText(track.getDesc());
            priceView.setText(track.getPrice());
            TextUtils.isEmpty(track.getImageUrl());
        }
    }
}

/*
 * Feeds a RecyclerView with home-page messages, and when there are two or more it reports
 * Integer.MAX_VALUE items so the list seems to scroll without end, mapping each position back to a
 * real message with a modulo. setMessages copies the given list into the adapter's own list,
 * stores the click listener and triggers a full rebind. Each bound row shows the HTML-rendered
 * content, picks an icon from the message type and passes taps to the listener.
 */
package com.cyvorio.bukelistening.fragment.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeHomeInfo;

import java.util.ArrayList;
import java.util.List;

public class BukeHomeMsgAdapter extends RecyclerView.Adapter {
    /**
     * Owned by the adapter and never reassigned: setMessages clears and refills it, so the list
     * passed in must not be null, since addAll would throw.
     */
    private List<BukeHomeInfo.Message> messages = new ArrayList<>();
    private MsgViewClickListener listener;

    public BukeHomeMsgAdapter() {
    }

    // 自定义的ViewHolder，持有每个Item的的所有界面元素

    class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        ImageView iconImage;

        public MsgViewHolder(View view) {
            super(view);
            contentText = view.findViewById(R.id.msg_content_tv);
            iconImage = view.findViewById(R.id.msg_icon_img);
        }
    }

    @Override
    public int getItemCount() {
        // A single message gives exactly one row with no looping, two or more give
        // Integer.MAX_VALUE rows, and an empty list gives none.
        if (messages != null && messages.size() > 0) {
            if (messages.size() == 1) {
                return 1;
            } else {
                // 多条消息时无限循环滚动
                return Integer.MAX_VALUE;
            }
        }
        return 0;
    }

    public void setMessages(List<BukeHomeInfo.Message> messages, MsgViewClickListener listener) {
        this.messages.clear();
        this.messages.addAll(messages);
        this.listener = listener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.item_buke_home_msg, null);

        return new MsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {

        if (viewHolder instanceof MsgViewHolder && messages.size() > 0) {

            // Wraps the very large positions back into the list, e.g. with 3 messages position 7
            // gives 7 % 3 = 1, the second message.
            final BukeHomeInfo.Message message = messages.get(i % messages.size());

            ((MsgViewHolder) viewHolder).contentText.setText(Html.fromHtml(message.content));

            // Types "1" to "4" each pick their own icon drawable; any other type leaves the icon
            // the recycled view already showed.
            switch (message.type) {
                case "1":
                    ((MsgViewHolder) viewHolder).iconImage.setImageResource(R.drawable.msg_type_icon_like);
                    break;
                case "2":
                    ((MsgViewHolder) viewHolder).iconImage.setImageResource(R.drawable.msg_type_icon_given);
                    break;
                case "3":
                    ((MsgViewHolder) viewHolder).iconImage.setImageResource(R.drawable.msg_type_icon_order);
                    break;
                case "4":
                    ((MsgViewHolder) viewHolder).iconImage.setImageResource(R.drawable.msg_type_icon_listen);
                    break;
                default:
                    break;
            }

            ((MsgViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    // Reports the click to the GrowingIO analytics agent before the app's own
                    // handling.
                    VdsAgent.onClick(this, v);
                    // Sends the message captured at bind time to the listener stored by
                    // setMessages.
                    listener.onMessageClick(message);
                }
            });

        }

    }

    /**
     * Callback for taps on a whole message row.
     */
    public interface MsgViewClickListener {

        void onMessageClick(BukeHomeInfo.Message message);
    }
}

// Stand-in for the Hyphenate help desk UI kit's ChatRow: one row of the help desk chat list. It inflates the
// subclass's layout, finds the sending progress and status views (ids @android:id/progress and @android:id/icon in
// the row layouts), and redraws the row as a send goes on.
package com.hyphenate.helpdesk.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.Message;

public abstract class ChatRow extends LinearLayout {
    protected Context context;
    protected LayoutInflater inflater;
    protected Message message;
    protected int position;
    protected BaseAdapter adapter;
    protected ProgressBar progressBar;
    protected View statusView;

    public ChatRow(Context context, Message message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        onInflatView();
        progressBar = (ProgressBar) findViewById(android.R.id.progress);
        statusView = findViewById(android.R.id.icon);
        onFindViewById();
    }

    protected void setMessageSendCallback() {
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                update();
            }

            @Override
            public void onError(int code, String error) {
                update();
            }

            @Override
            public void onProgress(int progress, String status) {
                update();
            }
        });
    }

    private void update() {
        post(new Runnable() {
            @Override
            public void run() {
                onUpdateView();
            }
        });
    }

    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    protected abstract void onUpdateView();

    protected abstract void onSetUpView();

    protected abstract void onBubbleClick();
}

/*
 * Shows a BaseEmptyView's FAQ line. The caller sets owner, text and listener and then runs it; run
 * sets the text and click listener and makes the line visible.
 */
package com.cyvorio.rc.commons.widgets;

import android.text.Spanned;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

class EmptyFaqRunnable implements Runnable {
    BaseEmptyView owner;
    Spanned text;
    View.OnClickListener listener;

    public EmptyFaqRunnable() {
    }

    @Override
    public void run() {
        owner.faqView.setText(text);
        owner.faqView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(owner.faqView, View.VISIBLE);
        owner.faqView.setOnClickListener(listener);
    }
}

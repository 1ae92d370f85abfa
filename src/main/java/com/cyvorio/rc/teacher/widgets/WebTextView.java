/*
 * A TextView that reports taps on links, taps elsewhere and long presses to an
 * OnLinkClickListener. setupLinks must be called after the text is set: it rebuilds the text with
 * each URLSpan replaced by a NoClickSpan and installs a touch listener. That listener times each
 * gesture from DOWN to tell long presses from taps, and on UP maps the touch point to a character
 * offset to find a NoClickSpan.
 */
package com.cyvorio.rc.teacher.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 可显示Link
 */
@SuppressLint("AppCompatCustomView")
public class WebTextView extends TextView {

    private OnLinkClickListener listener;

    public WebTextView(Context context) {
        super(context);
    }

    public WebTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WebTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Non-Spannable text is left as is, but the listener is still installed, and every tap then
     * goes to onTextClick.
     */
    public void setupLinks() {
        CharSequence currentText = getText();
        if (currentText instanceof Spannable) {
            int end = currentText.length();
            Spannable spannableText = (Spannable) getText();
            URLSpan[] spans = spannableText.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(currentText);
            // clearSpans drops every span copied from the text, styling included; only the URL
            // spans are added back, as NoClickSpan.
            ssb.clearSpans();
            for (URLSpan span : spans) {
                int start = spannableText.getSpanStart(span);
                end = spannableText.getSpanEnd(span);

                // EXCLUSIVE_INCLUSIVE makes the span grow over text inserted at its end.
                ssb.setSpan(new NoClickSpan(span.getURL()),
                        start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            setText(ssb);
        }
        // Since the touch listener returns true for most events, TextView's own handling, the
        // movement method included, runs only for events where it returns false.
        setOnTouchListener(new CustomTextViewTouchListener());
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnLinkClickListener(OnLinkClickListener onLinkClickListener) {
        listener = onLinkClickListener;
    }


    class CustomTextViewTouchListener implements OnTouchListener {

        /**
         * Start time of the current gesture, reset on each DOWN.
         */
        private long downTime = -1;

        private boolean longClickFired;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

            TextView textView = (TextView) v;
            CharSequence text = textView.getText();

            if (action == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
                longClickFired = false;

            } else {
                // Any event after DOWN that comes past the long-press timeout lands here, MOVE as
                // well as UP, but the long click fires only once per gesture. The whole text is
                // passed. Returning false lets TextView handle the event.
                if (System.currentTimeMillis() - downTime >= ViewConfiguration.getLongPressTimeout()
                        && listener != null) {
                    if (!longClickFired) {
                        longClickFired = true;
                        listener.onLinkLongClick(textView.getText().toString());
                    }
                    return false;
                }

                if (action == MotionEvent.ACTION_UP) {
                    if (text instanceof Spanned) {

                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        // Turns view coordinates into layout coordinates by removing padding and
                        // adding the scroll offset.
                        x -= textView.getTotalPaddingLeft();
                        y -= textView.getTotalPaddingTop();

                        x += textView.getScrollX();
                        y += textView.getScrollY();

                        Layout layout = textView.getLayout();
                        int line = layout.getLineForVertical(y);
                        // Gives the nearest character offset, so a touch past the end of a line
                        // maps to that line's last offset.
                        int off = layout.getOffsetForHorizontal(line, x);

                        // Zero-length range query; if spans overlap, only the first is reported.
                        NoClickSpan[] link = ((Spanned) text).getSpans(off, off, NoClickSpan.class);
                        if (link.length == 0) {
                            if (listener != null) {
                                listener.onTextClick(textView.getText().toString());
                            }
                        } else {
                            if (listener != null) {
                                listener.onLinkClick(link[0].url);
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onTextClick(textView.getText().toString());
                        }
                    }
                }
            }
            // Consuming DOWN keeps the later events of the gesture coming to this listener.
            return true;
        }
    }


    public interface OnLinkClickListener {
        void onLinkClick(String url);

        /**
         * The touch listener passes the whole text of the view here, not a link URL, and
         * onTextClick gets the same.
         */
        void onLinkLongClick(String url);

        void onTextClick(String url);
    }

    /**
     * Holds the URL read by the touch listener; its onClick only forwards the event to the
     * analytics agent, and link callbacks come from the touch listener.
     */
    private class NoClickSpan extends ClickableSpan {

        private String url;

        NoClickSpan(String url) {
            this.url = url;
        }

        @Override
        @Instrumented
        public void onClick(View widget) {
            VdsAgent.onClick(this, widget);
        }
    }
}

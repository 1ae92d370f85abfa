/*
 * Extends TextView link handling so that FillInSpan regions are checked before ordinary clickable
 * spans. A touch-down on a FillInSpan marks it selected and clears the previously selected one;
 * the touch-up clicks it and reports it to the optional listener. Touches outside any FillInSpan
 * fall through to clickable-span handling at the touched character offset, and all other actions
 * go straight to LinkMovementMethod.
 */
package com.solsabex.framework.app.coretext;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.solsabex.framework.app.coretext.span.FillInSpan;

public class FillInMovementMethod extends LinkMovementMethod {

    /**
     * Last span touched, kept across events so the next touch-down can deselect it.
     */
    private FillInSpan selectedSpan;

    public interface OnFillInSelectedListener {
        void onFillInSelected(final FillInSpan span);
    }

    private OnFillInSelectedListener listener;

    public void setOnFillInSelectedListener(OnFillInSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates: a touch at x 120 with 16 of left
            // padding and 30 of horizontal scroll becomes 134.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            if (buffer != null) {
                // FillInSpans are matched by their own contains test on the point, not by
                // character offset, and the first match wins.
                FillInSpan[] fillInSpans = buffer.getSpans(0, buffer.length(), FillInSpan.class);
                for (int i = 0; i < fillInSpans.length; i++) {
                    if (fillInSpans[i].contains(x, y)) {
                        if (action == MotionEvent.ACTION_UP) {
                            fillInSpans[i].onClick(widget);
                            selectedSpan = fillInSpans[i];
                            if (null != listener) {
                                listener.onFillInSelected(selectedSpan);
                            }
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            if (null != selectedSpan) {
                                selectedSpan.setSelected(false);
                            }
                            fillInSpans[i].setSelected(true);
                            selectedSpan = fillInSpans[i];
                        }

                        // Consumes both down and up for a matched span, so the link handling below
                        // never runs for it.
                        return true;
                    }
                }
            }

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Falls back to link-style handling: touch-down highlights the span's text range,
            // touch-up clicks it.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));
                }

                return true;
            } else {
                // Touching plain text clears any link highlight before the event goes on to the
                // superclass.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}

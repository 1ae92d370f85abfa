/*
 * Renders a bold "score/total" string as HTML into view, colouring the score when it exceeds
 * total; view, score and total must all be set before run.
 */
package com.cyvorio.rc.commons.xutils;

import android.text.Html;
import android.widget.TextView;

final class ScoreRunnable implements Runnable {

    TextView view;

    int score;

    int total;

    @Override
    public void run() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<b>");
        // For example, score 12 with total 10 shows a coloured 12/10, while 8 with 10 shows a
        // plain 8/10.
        if (score > total) {
            buffer.append("<font color='#fc645c'>" + score + "</font>");
        } else {
            buffer.append(score + "");
        }
        buffer.append(("/" + total)).append("</b>");
        view.setText(Html.fromHtml(buffer.toString()));
    }
}

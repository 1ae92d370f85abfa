/*
 * Builds the rows of a poem display from a list of ChinesePoetyBean entries, one TextView per
 * entry, which the LRCAdapter base class requests by position through getCount and getView. Row 0
 * is a bold title inside a RelativeLayout with an audio icon to its right, row 1 is a smaller
 * line, and the last row gets an extra bottom margin. Each built TextView is stored in textViews
 * at its position and the icon in audioIcon. Until getView has built those rows, the getters hand
 * back empty slots or null.
 */
package com.cyvorio.rc.teacher.modules.homework.poety;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChinesePoetyBean;
import com.cyvorio.rc.teacher.widgets.LRCAdapter;

import java.util.List;

public class PoetyLRCAdapter extends LRCAdapter {

    private Context context;
    private List<ChinesePoetyBean> poems;
    private TextView[] textViews;
    private ImageView audioIcon;

    public PoetyLRCAdapter(Context context, List<ChinesePoetyBean> poems) {
        this.context = context;
        this.poems = poems;
        // Sized once from the list at construction; each getView call writes its TextView into the
        // slot at its position, replacing any earlier one.
        this.textViews = new TextView[poems.size()];
    }

    private Context getContext() {
        return this.context;
    }

    @Override
    public int getCount() {
        return this.poems.size();
    }

    public TextView[] getTextViews() {
        return this.textViews;
    }

    public ImageView getAudioIcon() {
        return this.audioIcon;
    }

    @Override
    public View getView(int position, View convertView) {
        // Shared params for every row: -1 and -2 are MATCH_PARENT and WRAP_CONTENT, gravity 17 is
        // Gravity.CENTER, and a 20dp top margin spaces the lines.
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(-1, -2);
        llParams.gravity = 17;
        llParams.topMargin = UIUtils.dip2px(20.0F);
        TextView textView = new TextView(this.getContext());
        textView.setText(this.poems.get(position).text);
        textView.setGravity(17);
        textView.setTextColor(-11574927);
        textView.setLines(1);
        this.textViews[position] = textView;
        RelativeLayout relativeLayout;
        RelativeLayout.LayoutParams layoutParams;
        // Branch order decides the style. With 5 poems, row 0 is the title, row 1 the small line,
        // row 4 the line with a bottom margin, and rows 2 and 3 plain 20sp lines. With 2 poems,
        // row 1 matches the small style first and gets no bottom margin.
        if (position == 0) {
            relativeLayout = new RelativeLayout(this.getContext());
            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.addRule(14);
            textView.setTextSize(20.0F);
            // The id lets the icon's RIGHT_OF rule find the title inside this RelativeLayout.
            textView.setId(R.id.poety_text_title);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setLayoutParams(layoutParams);
            relativeLayout.addView(textView);

            // A new icon is created each time row 0 is built, replacing the one getAudioIcon
            // returns.
            this.audioIcon = new ImageView(this.getContext());
            this.audioIcon.setImageResource(R.drawable.icon_poety_audio);
            this.audioIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            layoutParams = new RelativeLayout.LayoutParams(UIUtils.dip2px(24.0F), UIUtils.dip2px(24.0F));
            layoutParams.addRule(RelativeLayout.RIGHT_OF, textView.getId());
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.leftMargin = UIUtils.dip2px(10.0F);
            this.audioIcon.setLayoutParams(layoutParams);
            relativeLayout.addView(this.audioIcon);

            this.audioIcon.setOnClickListener(this.audioClickListener);

            relativeLayout.setLayoutParams(llParams);
            return relativeLayout;
        } else if (position == 1) {
            textView.setTextSize(13.0F);
            textView.setLayoutParams(llParams);
            return textView;
        } else if (position == this.getCount() - 1) {
            llParams.bottomMargin = UIUtils.dip2px(20.0F);
            textView.setTextSize(20.0F);
            textView.setLayoutParams(llParams);
            return textView;
        } else {
            textView.setTextSize(20.0F);
            textView.setLayoutParams(llParams);
            return textView;
        }
    }

    /**
     * Click handler attached to the audio icon; it forwards the click to VdsAgent.
     */
    private View.OnClickListener audioClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
        }
    };
}

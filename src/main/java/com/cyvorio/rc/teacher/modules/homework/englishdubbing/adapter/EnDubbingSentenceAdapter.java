/*
 * Shows the string items as a numbered list of sentences in recycled rows. The score view and the
 * divider line appear only when show_score is true.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;

public class EnDubbingSentenceAdapter extends SingleTypeAdapter<String> {
    /**
     * Controls whether each row shows its score view and divider line. It starts false, which
     * hides both.
     */
    private boolean show_score;

    public EnDubbingSentenceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_en_dubbing_sentence, null);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
            holder.sentenceView = (TextView) convertView.findViewById(R.id.tv_sentence);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);
            holder.lineView = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Numbering starts at 1, so position 0 shows "1." and position 4 shows "5.".
        holder.numberView.setText((position + 1) + ".");
        // Visibility is set in both branches because a recycled row may carry the state from its
        // previous bind.
        if (show_score) {
            holder.scoreView.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.scoreView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
        }
        String item = getItem(position);
        holder.sentenceView.setText(item);
        return convertView;
    }

    class ViewHolder {
        public TextView numberView;
        public TextView sentenceView;
        public TextView scoreView;
        public View lineView;

    }
}

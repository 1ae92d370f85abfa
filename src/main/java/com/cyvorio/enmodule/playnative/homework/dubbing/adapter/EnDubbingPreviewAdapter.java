/*
 * Lists each dubbing line with its one-based index, score, Chinese text and English text, and
 * highlights the English text using the line's scoreDetail. A recycled row is reused through its
 * ViewHolder tag, and a null item leaves the row unbound.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.xutils.Utils;

public class EnDubbingPreviewAdapter extends SingleTypeAdapter<EnVoiceQuestionInfo> {

    public EnDubbingPreviewAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EnVoiceQuestionInfo item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_en_dubbing_preview, null);
            holder.indexView = (TextView)convertView.findViewById(R.id.tv_dubbing_index);
            holder.scoreView = (TextView)convertView.findViewById(R.id.tv_dubbing_score);
            holder.englishView = (TextView) convertView.findViewById(R.id.tv_dubbing_en_content);
            holder.chineseView = (TextView)convertView.findViewById(R.id.tv_dubbing_zh_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (item != null) {
            // Shows the position as one-based, so position 0 is shown as 1.
            holder.indexView.setText(context.getString(R.string.en_dubbing_index, position + 1));
            holder.scoreView.setText(context.getString(R.string.hw_en_spoken_contest_score, item.score));
            holder.englishView.setText(item.voiceInfo.englishRead);
            holder.chineseView.setText(item.voiceInfo.chineseText);
            // This replaces the plain English text set just above with the highlighted version
            // built from the same englishRead.
            Utils.setHighlightedText(holder.englishView, item.voiceInfo.englishRead, item.scoreDetail);
        }
        return convertView;
    }

    class ViewHolder{
        TextView indexView;
        TextView scoreView;
        TextView englishView;
        TextView chineseView;
    }
}

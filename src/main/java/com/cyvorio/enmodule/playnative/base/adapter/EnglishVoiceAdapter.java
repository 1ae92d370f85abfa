/*
 * Builds rows for a spoken English exercise. Each item shows either as a prompt row, with English
 * and Chinese text and a score icon, or as a recording row backed by EnglishVoiceSubView. Items
 * marked isMine, and null items, use the recording row; all others use the prompt row. Recording
 * rows report state changes to a hosting EnglishVoiceQuestionView through onSubItemCompleted.
 * Unappraised prompt rows are dimmed unless they come first or follow an appraised item, and
 * appraised rows show a score band icon with highlighted English text.
 */
package com.cyvorio.enmodule.playnative.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.question.EnglishVoiceQuestionView;
import com.cyvorio.rc.commons.widgets.EnglishVoiceSubView;
import com.cyvorio.rc.commons.xutils.Utils;

/**
 * 英语口语
 *
 */
public class EnglishVoiceAdapter extends SingleTypeAdapter<EnVoiceQuestionInfo> {
    private final int textViewType = 0;
    private final int voiceViewType = 1;

    /**
     * Passes null as the context to the base adapter, while both row builders inflate with the
     * inherited context field.
     */
    protected EnglishVoiceAdapter() {
        super(null);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Unlike EnExamSentenceReadAdapter, null items go to the recording row, so
        // getVoiceItemView may pass null to setData.
        EnVoiceQuestionInfo info = getItem(position);
        if (info != null) {
            if (info.isMine) {
                return voiceViewType;
            }
        } else {
            return voiceViewType;
        }
        return textViewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case textViewType:
                return getTextItemView(position, convertView);
            case voiceViewType:
                return getVoiceItemView(position, convertView, parent);
            default:
                return getTextItemView(position, convertView);
        }
    }

    private View getVoiceItemView(int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.question_english_voice_response_item_m, null);
            viewHolder = new ViewHolder();
            viewHolder.voiceView = (EnglishVoiceSubView) convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EnVoiceQuestionInfo info = getItem(position);
        viewHolder.voiceView.setData(info);
        viewHolder.voiceView.showIndex(position, getCount());
        // A new listener is attached on every bind, replacing the one from the row's previous
        // item. The sub view's curIndex is forwarded with false.
        viewHolder.voiceView.setRecordStateListener(new com.cyvorio.rc.commons.player.adapter.EnglishVoiceAdapter.RecordStateListener() {

            @Override
            public void onRecordStateChanged(int curIndex) {
                // Only a host of type EnglishVoiceQuestionView is notified; any other parent
                // ignores the change.
                if (parent instanceof EnglishVoiceQuestionView) {
                    ((EnglishVoiceQuestionView) parent).onSubItemCompleted(curIndex, false);
                }
            }
        });
        return convertView;
    }

    private View getTextItemView(int position, View convertView) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.question_english_voice_text_item_m, null);
            viewHolder = new ViewHolder();
            viewHolder.englishText = (TextView) convertView.findViewById(R.id.tv_question_english_content);
            viewHolder.chineseText = (TextView) convertView.findViewById(R.id.tv_question_chinese_content);
            viewHolder.scoreIcon = (ImageView) convertView.findViewById(R.id.iv_score);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        EnVoiceQuestionInfo info = getItem(position);
        if (info == null) {
            return convertView;
        }
        EnVoiceQuestionInfo.EnVoiceInfo voiceInfo = info.voiceInfo;
        viewHolder.chineseText.setText(voiceInfo.chineseText);
        // An item with an empty appraise hides the score icon and shows plain englishRead. It is
        // fully opaque when first or when the previous item has an appraise, and 40% opaque
        // otherwise. For example, with items 0 and 1 appraised, item 2 is opaque and item 3 is
        // dimmed.
        if (TextUtils.isEmpty(info.appraise)) {
            viewHolder.scoreIcon.setVisibility(View.GONE);
            viewHolder.englishText.setText(voiceInfo.englishRead);
            if (position > 0) {
                EnVoiceQuestionInfo preInfo = getItem(position - 1);
                if (preInfo != null && !TextUtils.isEmpty(preInfo.appraise)) {
                    viewHolder.chineseText.setAlpha(1f);
                    viewHolder.englishText.setAlpha(1f);
                } else {
                    viewHolder.chineseText.setAlpha(0.4f);
                    viewHolder.englishText.setAlpha(0.4f);
                }
            } else {
                viewHolder.chineseText.setAlpha(1f);
                viewHolder.englishText.setAlpha(1f);
            }
        } else {
            viewHolder.chineseText.setAlpha(1f);
            viewHolder.englishText.setAlpha(1f);
            viewHolder.scoreIcon.setVisibility(View.VISIBLE);
            // The score bands are above 90 good, above 80 fine, above 55 pass, and unpass
            // otherwise. For example, 90 gives fine and 55 gives unpass.
            if (info.score > 90) {
                viewHolder.scoreIcon.setImageResource(R.drawable.icon_voice_score_good);
            } else if (info.score > 80) {
                viewHolder.scoreIcon.setImageResource(R.drawable.icon_voice_score_fine);
            } else if (info.score > 55) {
                viewHolder.scoreIcon.setImageResource(R.drawable.icon_voice_score_pass);
            } else {
                viewHolder.scoreIcon.setImageResource(R.drawable.icon_voice_score_unpass);
            }
            // Appraised rows show englishRead with highlighting driven by colorNote instead of
            // plain text.
            Utils.setHighlightedText(viewHolder.englishText, voiceInfo.englishRead, info.colorNote);
        }
        return convertView;
    }

    /**
     * One holder type serves both row kinds. Prompt rows fill the three text and icon fields;
     * recording rows fill only voiceView.
     */
    private class ViewHolder {
        ImageView scoreIcon;
        TextView englishText;
        TextView chineseText;
        //answer
        EnglishVoiceSubView voiceView;
    }
}

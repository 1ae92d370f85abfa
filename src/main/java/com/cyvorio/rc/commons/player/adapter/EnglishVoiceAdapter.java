/*
 * Lists English read-aloud items in four row kinds: a plain and a "match" variant of both a prompt
 * row and a recording row. The match variants are used when subQuestionCount is 5 or 8, and the
 * recording variants when isMine is set. Prompt rows show Chinese and English text. They are
 * dimmed or given a score badge depending on whether this item and the one before it carry an
 * appraise. Recording rows delegate to sub views and forward record-state changes to a parent
 * EnglishVoiceQuestionView. The isExam flag replaces score grades with a finished icon in plain
 * prompt rows, and it is passed on to every sub view.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.question.EnglishVoiceQuestionView;
import com.cyvorio.rc.commons.widgets.EnglishMatchVoiceSubView;
import com.cyvorio.rc.commons.widgets.EnglishVoiceSubView;
import com.cyvorio.rc.commons.xutils.Utils;

public class EnglishVoiceAdapter extends SingleTypeAdapter<EnVoiceQuestionInfo> {
    private final int commonViewType = 0;
    private final int responseViewType = 1;
    private final int matchTextViewType = 2;
    private final int matchResponseViewType = 3;

    public EnglishVoiceAdapter(Context context) {
        super(context);
    }

    /**
     * The flag is read on each bind, so it only affects rows bound after this call.
     */
    public void setIsExam(boolean isExam) {
        this.isExam = isExam;
    }

    private boolean isExam;

    /**
     * This field is private and never reassigned in this class, so every plain recording row
     * receives true.
     */
    private boolean isShowScore = true;

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        switch (getItemViewType(position)) {
            case commonViewType:
                return getTextView(position, convertView);
            case responseViewType:
                return getResponseView(position, convertView, parent);
            case matchTextViewType:
                return getMatchTextView(position, convertView);
            case matchResponseViewType:
                return getMatchResponseView(position, convertView, parent);
            default:
                return getTextView(position, convertView);
        }
    }

    private View getResponseView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.question_english_voice_response_item, null);
            holder = new ViewHolder();
            holder.subView = (EnglishVoiceSubView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EnVoiceQuestionInfo questionInfo = getItem(position);
        // The exam flag, data, score flag and index are pushed on every bind, because a recycled
        // sub view may have shown another position.
        holder.subView.setIsExam(isExam);
        holder.subView.setData(questionInfo);
        holder.subView.setIsShowScore(isShowScore);
        holder.subView.showIndex(position, getCount());
        // A new listener is created on each bind and replaces the one left by the previous
        // position. It captures the parent of the current call.
        holder.subView.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onRecordStateChanged(int state) {
                if (parent instanceof EnglishVoiceQuestionView) {
                    ((EnglishVoiceQuestionView) parent).onSubItemCompleted(state, false);
                }
            }
        });
        return convertView;
    }

    private View getTextView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.question_english_voice_text_item, null);
            holder = new ViewHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_question_english_content);
            holder.chineseText = (TextView) convertView.findViewById(R.id.tv_question_chinese_content);
            holder.scoreIcon = (ImageView) convertView.findViewById(R.id.iv_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EnVoiceQuestionInfo item = getItem(position);
        if (item == null) {
            return convertView;
        }
        EnVoiceQuestionInfo.EnVoiceInfo voiceInfo = item.voiceInfo;
        holder.chineseText.setText(voiceInfo.chineseText);
        holder.contentText.setText(voiceInfo.englishRead);
        // An empty appraise keeps the score icon hidden. Such a row stays at full opacity only if
        // it is the first row or the row before it has an appraise; otherwise it is dimmed to 0.4.
        // For example, with appraise set on rows 0 and 1 only, row 2 is fully opaque and row 3
        // onward are dimmed.
        if (TextUtils.isEmpty(item.appraise)) {
            holder.scoreIcon.setVisibility(View.GONE);
            if (position > 0) {
                EnVoiceQuestionInfo preQuestionInfo = getItem(position - 1);
                if (preQuestionInfo != null && !TextUtils.isEmpty(preQuestionInfo.appraise)) {
                    holder.chineseText.setAlpha(1f);
                    holder.contentText.setAlpha(1f);
                } else {
                    holder.chineseText.setAlpha(0.4f);
                    holder.contentText.setAlpha(0.4f);
                }
            } else {
                holder.chineseText.setAlpha(1f);
                holder.contentText.setAlpha(1f);
            }
        } else {
            holder.chineseText.setAlpha(1f);
            holder.contentText.setAlpha(1f);
            holder.scoreIcon.setVisibility(View.VISIBLE);
            // In exam mode, every appraised row shows the same finished icon whatever its score,
            // and no highlighting is applied.
            if (isExam) {
                holder.scoreIcon.setImageResource(R.drawable.icon_en_record_finished);
            } else {
                // The thresholds are checked from the top down. A score of 95 gives good, 85 gives
                // fine, 60 gives pass and 40 gives unpass. Exactly 90 falls to fine, and exactly
                // 80 falls to pass.
                if (item.score > 90) {
                    holder.scoreIcon.setImageResource(R.drawable.icon_voice_score_good);
                } else if (item.score > 80) {
                    holder.scoreIcon.setImageResource(R.drawable.icon_voice_score_fine);
                } else if (item.score >= 55) {
                    holder.scoreIcon.setImageResource(R.drawable.icon_voice_score_pass);
                } else {
                    holder.scoreIcon.setImageResource(R.drawable.icon_voice_score_unpass);
                }
                // colorNote drives the highlighting of the English sentence, replacing the plain
                // text set above.
                Utils.setHighlightedText(holder.contentText, voiceInfo.englishRead, item.colorNote);
            }
        }
        return convertView;
    }

    private View getMatchResponseView(int position, View convertView, final ViewGroup parent) {
        MatchViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.question_english_match_voice_response_item, null);
            holder = new MatchViewHolder();
            holder.subView = (EnglishMatchVoiceSubView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (MatchViewHolder) convertView.getTag();
        }

        EnVoiceQuestionInfo questionInfo = getItem(position);
        holder.subView.setIsExam(isExam);
        holder.subView.setData(questionInfo);
        // The match sub view receives only the position, not the total count.
        holder.subView.setIndex(position);
        holder.subView.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onRecordStateChanged(int state) {
                if (parent instanceof EnglishVoiceQuestionView) {
                    ((EnglishVoiceQuestionView) parent).onSubItemCompleted(state, false);
                }
            }
        });

        // When the list has a single item, the voice controls get a 48dp top margin; otherwise
        // they get 8dp.
        if (getCount() == 1) {
            holder.subView.setVoiceControlMarginTop(UIUtils.dip2px(48));
        } else {
            holder.subView.setVoiceControlMarginTop(UIUtils.dip2px(8));
        }
        return convertView;
    }

    private View getMatchTextView(int position, View convertView) {
        MatchViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.question_english_match_voice_text_item, null);
            holder = new MatchViewHolder();
            holder.englishText = (TextView) convertView.findViewById(R.id.tv_question_english_content);
            holder.chineseText = (TextView) convertView.findViewById(R.id.tv_question_chinese_content);
            holder.scoreIcon = (ImageView) convertView.findViewById(R.id.iv_match_score);
            holder.scoreText = (TextView) convertView.findViewById(R.id.tv_match_voice_score);
            convertView.setTag(holder);
        } else {
            holder = (MatchViewHolder) convertView.getTag();
        }

        EnVoiceQuestionInfo item = getItem(position);
        if (item == null) {
            return convertView;
        }
        EnVoiceQuestionInfo.EnVoiceInfo voiceInfo = item.voiceInfo;
        holder.chineseText.setText(voiceInfo.chineseText);
        holder.englishText.setText(voiceInfo.englishRead);
        // INVISIBLE rather than GONE keeps the space for the score tag, so unscored rows line up
        // with scored ones. The dimming rule matches the plain prompt rows.
        if (TextUtils.isEmpty(item.appraise)) {
            holder.scoreIcon.setVisibility(View.INVISIBLE);
            holder.scoreText.setVisibility(View.INVISIBLE);
            if (position > 0) {
                EnVoiceQuestionInfo preQuestionInfo = getItem(position - 1);
                if (preQuestionInfo != null && !TextUtils.isEmpty(preQuestionInfo.appraise)) {
                    holder.chineseText.setAlpha(1f);
                    holder.englishText.setAlpha(1f);
                } else {
                    holder.chineseText.setAlpha(0.4f);
                    holder.englishText.setAlpha(0.4f);
                }
            } else {
                holder.chineseText.setAlpha(1f);
                holder.englishText.setAlpha(1f);
            }
        } else {
            holder.chineseText.setAlpha(1f);
            holder.englishText.setAlpha(1f);
            holder.scoreIcon.setVisibility(View.VISIBLE);
            // Scores of 55 and above get the blue tag, and lower scores get the red tag. For
            // example, 55 is blue and 54 is red.
            holder.scoreIcon.setImageResource(item.score >= 55 ?
                    R.drawable.eng_match_voice_score_tag_blue : R.drawable.eng_match_voice_score_tag_red);
            holder.scoreText.setVisibility(View.VISIBLE);
            // Unlike the plain prompt rows, the match rows show the numeric score and apply
            // highlighting in exam mode as well.
            holder.scoreText.setText(context.getString(R.string.en_match_score, item.score));
            Utils.setHighlightedText(holder.englishText, voiceInfo.englishRead, item.colorNote);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // A subQuestionCount of exactly 5 or 8 selects the match layouts. A null item falls back
        // to the plain recording layout. The four return values 0 to 3 must stay within
        // getViewTypeCount.
        EnVoiceQuestionInfo item = getItem(position);
        if (item != null) {
            if (item.subQuestionCount == 5 || item.subQuestionCount == 8) {
                return item.isMine ? matchResponseViewType : matchTextViewType;
            } else {
                return item.isMine ? responseViewType : commonViewType;
            }
        } else {
            return responseViewType;
        }
    }

    /**
     * Plain rows and match rows use separate holder classes. The casts of getTag depend on the
     * list recycling views only within the same view type.
     */
    private class ViewHolder {
        TextView contentText;
        TextView chineseText;
        ImageView scoreIcon;
        EnglishVoiceSubView subView;
    }

    private class MatchViewHolder {
        TextView chineseText;
        TextView englishText;
        ImageView scoreIcon;
        TextView scoreText;
        EnglishMatchVoiceSubView subView;
    }

    /**
     * This listener is also used by EnglishOralExamAdapter. The meaning of the state value is
     * defined by the sub views that call it.
     */
    public interface RecordStateListener {
        void onRecordStateChanged(int state);
    }
}

/*
 * Renders one line-dubbing homework as a list of two row kinds: the current user's own items
 * (isMine) use an interactive EnDubbingAnswerView, and the rest use a read-only row with Chinese
 * text, English text and an optional score badge. getItemViewType picks the kind per position, and
 * getView sends it to the matching builder, each of which reuses a recycled row through a
 * ViewHolder stored as its tag. The two listeners are passed only to answer rows when they are
 * first inflated, so their setters must be called before the list first draws.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.enmodule.playnative.homework.dubbing.view.EnDubbingQuestionView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.widgets.EnDubbingAnswerView;
import com.cyvorio.rc.commons.xutils.Utils;

/**
 * 英语-台词配音
 */

public class EnDubbingListAdapter extends SingleTypeAdapter<EnVoiceQuestionInfo> {

    /**
     * Values returned by getItemViewType; they must stay below getViewTypeCount (2), so that the
     * list recycles each row only into a row of the same kind.
     */
    private final int typeNormal = 0;
    private final int typeAnswer = 1;

    /**
     * Given only to answer rows at inflation, so replacing it later does not reach rows already
     * created.
     */
    private EnDubbingQuestionView.OnChangeNextListener onChangeNextListener;

    private EnDubbingAnswerView.OnClickCallBack onClickCallBack;

    public EnDubbingListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case typeAnswer:
                return getAnswerView(position, convertView, parent);
            case typeNormal:
            default:
                return getFinishedView(position, convertView);
        }
    }

    /**
     * Binds the current user's row. Setup happens once per new view, and the data, index and
     * hideAnswerSecond are applied on every call, so a recycled row is rebound too.
     */
    private View getAnswerView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.question_english_dubbing_answer_item, null);
            viewHolder = new ViewHolder();
            viewHolder.answerView = (EnDubbingAnswerView) convertView;
            viewHolder.answerView.setOnChangeNextListener(onChangeNextListener);
            viewHolder.answerView.setOnClickCallBack(onClickCallBack);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        EnVoiceQuestionInfo item = getItem(position);
        viewHolder.answerView.setData(item);
        // Passes the zero-based position with the total count, for example 2 of 5.
        viewHolder.answerView.setIndex(position, getCount());
        viewHolder.answerView.hideAnswerSecond();
        return convertView;
    }

    /**
     * Builds the read-only row. The avatar and nickname views on both sides of the shared layout
     * are hidden once at inflation, leaving only the score and the text fields.
     */
    private View getFinishedView(int position, View convertView) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.question_english_role_read_finish_item, null);
            viewHolder = new ViewHolder();
            convertView.findViewById(R.id.tv_left_nickname).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_left_head).setVisibility(View.GONE);
            convertView.findViewById(R.id.tv_right_nickname).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_right_head).setVisibility(View.GONE);
            viewHolder.scoreView = (TextView) convertView.findViewById(R.id.tv_left_score);
            viewHolder.englishContent = (TextView) convertView.findViewById(R.id.tv_question_english_content);
            viewHolder.chineseContent = (TextView) convertView.findViewById(R.id.tv_question_chinese_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EnVoiceQuestionInfo item = getItem(position);
        // A null item returns the row without binding any text.
        if (item == null) {
            return convertView;
        }

        EnVoiceQuestionInfo.EnVoiceInfo info = item.voiceInfo;
        viewHolder.chineseContent.setText(info.chineseText);

        // An empty answerResult means the line has no answer yet: the score is hidden and the
        // English text is plain. Otherwise the score is shown and scoreDetail highlights the
        // English text.
        if (TextUtils.isEmpty(item.answerResult)) {
            viewHolder.scoreView.setVisibility(View.GONE);
            viewHolder.englishContent.setText(info.englishRead);
        } else {
            viewHolder.scoreView.setVisibility(View.VISIBLE);
            viewHolder.scoreView.setText(item.score + "分");
            // Scores under 55 get the red badge and 55 and up get the blue one, so 54 is red and
            // 55 is blue.
            viewHolder.scoreView.setBackgroundResource(item.score < 55 ?
                    R.drawable.icon_en_role_score_red : R.drawable.icon_en_role_score_blue);
            Utils.setHighlightedText(viewHolder.englishContent, info.englishRead, item.scoreDetail);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item is treated as a read-only row.
        EnVoiceQuestionInfo item = getItem(position);
        if (item == null) {
            return typeNormal;
        }
        return item.isMine ? typeAnswer : typeNormal;
    }

    public void setOnChangeNextListener(EnDubbingQuestionView.OnChangeNextListener nextListener) {
        onChangeNextListener = nextListener;
    }

    public void setOnClickCallBack(EnDubbingAnswerView.OnClickCallBack callBack) {
        onClickCallBack = callBack;
    }

    private class ViewHolder {
        EnDubbingAnswerView answerView;

        TextView scoreView;

        TextView englishContent;
        TextView chineseContent;

    }
}

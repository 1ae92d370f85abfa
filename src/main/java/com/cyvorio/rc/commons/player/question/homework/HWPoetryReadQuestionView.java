/*
 * Lists a poetry question's details as title and text rows in a ListView. fillQuestion converts
 * the QuestionInfo with QuestionUtils.toChPoetryInfo, parses its content into a new
 * OnlinePoetryInfo, and sets a new PoetryAdapter over that object's details. Each row shows the
 * pair's key as the title and its value as the text. setIsFillAnswer and setOnItemClickListener
 * have empty bodies, so neither the flag nor the listener has any effect on this view.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.OnlinePoetryInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.BaseChPoetryView;
import com.cyvorio.rc.commons.xutils.QuestionUtils;

import org.greenrobot.eventbus.Subscribe;

public class HWPoetryReadQuestionView
        extends FrameLayout
        implements IHWQuestionView {
    private ListView listView;
    private OnlinePoetryInfo poetryInfo;

    public void setIsFillAnswer(boolean paramBoolean) {
    }

    public HWPoetryReadQuestionView(@NonNull Context paramContext, @Nullable AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initView();
    }

    @Subscribe
    private void initView() {
        addView(View.inflate(getContext(), R.layout.layout_question_chpoetry_read, null));
        // The lookup runs on this view rather than the inflated root, which works because the root
        // has already been added.
        this.listView = ((ListView) findViewById(R.id.question_content));
    }

    @Override
    public void fillQuestion(View paramView, QuestionInfo paramQuestionInfo, String paramString) {
        // Each call makes a new adapter that replaces the previous one, so rows from an earlier
        // question are not reused as data.
        PoetryAdapter localPoetryAdapter = new PoetryAdapter(getContext());
        BaseChPoetryView.ChPoetryInfo chPoetryInfo = QuestionUtils.toChPoetryInfo(paramQuestionInfo);
        this.poetryInfo = new OnlinePoetryInfo();
        // parseJson runs only when paramQuestionInfo is non-null; otherwise the adapter gets the
        // details of an OnlinePoetryInfo that was never parsed.
        if (paramQuestionInfo != null) {
            this.poetryInfo.parseJson(chPoetryInfo.content);
        }
        localPoetryAdapter.setItems(this.poetryInfo.details);
        this.listView.setAdapter(localPoetryAdapter);
    }

    public void setOnItemClickListener(HWAdapterClickListener paramHWAdapterClickListener) {
    }

    class PoetryAdapter
            extends SingleTypeAdapter<KeyValuePair> {
        public PoetryAdapter(Context paramContext) {
            super(paramContext);
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            HWPoetryReadQuestionView.ViewHolder localViewHolder = null;
            View localView = null;
            if (paramView == null) {
                localViewHolder = new HWPoetryReadQuestionView.ViewHolder();
                localView = View.inflate(HWPoetryReadQuestionView.this.getContext(), R.layout.layout_poetry_detail_item, null);
                localViewHolder.textView = ((TextView) localView.findViewById(R.id.text));
                localViewHolder.titleView = ((TextView) localView.findViewById(R.id.title));
                localView.setTag(localViewHolder);
            } else {
                localView = paramView;
                localViewHolder = (HWPoetryReadQuestionView.ViewHolder) paramView.getTag();
            }
            KeyValuePair localKeyValuePair = (KeyValuePair) getItem(paramInt);
            localViewHolder.titleView.setText(localKeyValuePair.getKey());
            localViewHolder.textView.setText(localKeyValuePair.getValue());
            return localView;
        }
    }

    /**
     * Caches a row's two text views, so getView does not call findViewById on recycled rows.
     */
    class ViewHolder {
        public TextView textView;
        public TextView titleView;
    }
}

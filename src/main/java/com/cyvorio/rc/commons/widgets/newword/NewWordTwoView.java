/*
 * Shows a word with its dictionary details. After the base class fills the spell and content text,
 * setWordInfo sorts each detail pair by its key, either into three dedicated labels or into a list
 * rendered by the inner adapter. A new adapter is built on every call that has details, while a
 * null detail list leaves the previous adapter in place.
 */
package com.cyvorio.rc.commons.widgets.newword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.AccuracListView;
import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.PreviewNewWordInfo;

import java.util.ArrayList;
import java.util.List;

public class NewWordTwoView extends NewWordBaseView {

    private AccuracListView detailList;
    private TextView radicalView,structureView,strokeView;

    public NewWordTwoView(Context context) {
        super(context);
    }

    public NewWordTwoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewWordTwoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        spellView = (TextView) findViewById(R.id.word_spell);
        detailList = (AccuracListView) findViewById(R.id.word_detail);
        contentView = (TextView) findViewById(R.id.word_content);
        radicalView = (TextView)findViewById(R.id.tv_bs);
        structureView = (TextView)findViewById(R.id.tv_jg);
        strokeView = (TextView)findViewById(R.id.tv_bh);
        applyTypeface();
    }

    @Override
    public void setWordInfo(PreviewNewWordInfo wordInfo) {
        super.setWordInfo(wordInfo);

        if (wordInfo.word_desails != null){
            // Collects the pairs whose key matches none of the three fixed labels, keeping their
            // original order.
            List<KeyValuePair> mList = new ArrayList<>();
            for (int i=0; i<wordInfo.word_desails.size(); i++) {
                KeyValuePair object = wordInfo.word_desails.get(i);
                if (object.getKey().equals("部首")) {
                    // Only the first character of the value is shown after the label, and an empty
                    // value makes substring throw StringIndexOutOfBoundsException.
                    radicalView.setText("部首 "+object.getValue().substring(0, 1));
                }else if (object.getKey().equals("结构")) {
                    structureView.setText(object.getValue());
                }else if (object.getKey().equals("笔画")) {
                    // The stroke count is shown with a fixed suffix appended, so value 9 shows as
                    // 9 画.
                    strokeView.setText(object.getValue()+" 画");
                }else {
                    mList.add(object);
                }
            }
            WordDetailAdapter adapter = new WordDetailAdapter(getContext());
            adapter.addItems(mList);
            detailList.setAdapter(adapter);
        }
    }

    /**
     * Renders each remaining pair as a title row holding the key and a text row holding the value.
     */
    class WordDetailAdapter extends SingleTypeAdapter<KeyValuePair> {

        public WordDetailAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches the two text views only for a fresh row; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(NewWordTwoView.this.getContext(), R.layout.layout_newword_detail_item_m, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView =  (TextView) convertView.findViewById(R.id.detail_title);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.detail_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            KeyValuePair keyValuePair = getItem(position);
            // A full-width colon follows the key, so key X shows as X：.
            viewHolder.titleView.setText(keyValuePair.getKey() + "：");
            viewHolder.textView.setText(keyValuePair.getValue());
            return convertView;
        }

    }

    /**
     * Holds the row's views so recycled rows avoid repeated findViewById calls.
     */
    class ViewHolder {
        public TextView titleView;
        public TextView textView;
    }
}

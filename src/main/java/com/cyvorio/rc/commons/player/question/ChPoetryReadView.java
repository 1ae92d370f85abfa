/*
 * Shows the poem's explanations as a list of key/value rows under a title-and-author heading.
 * bindInfo calls the base bindInfo, feeds this.poetryInfo.details into a PoetryAdapter and sets
 * the heading texts; the view plays no audio and keeps no state beyond the bound info.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;

public class ChPoetryReadView extends BaseChPoetryView {
    private ListView verseList;
    private TextView indexText;
    private TextView authorText;

    public ChPoetryReadView(Context context, CoreTextBlockBuilder.ParagraphStyle style) {
        super(context, style);
        initViews();
    }

    private void initViews() {
        // Inflates into this view itself, so the findViewById calls below search the new layout.
        LayoutInflater.from(activity).inflate(R.layout.layout_question_chpoetry_read, this);
        verseList = (ListView) findViewById(R.id.question_content);
        indexText = (TextView) findViewById(R.id.question_index);
        authorText = (TextView) findViewById(R.id.question_author);
    }

    @Override
    public View bindInfo(BaseChPoetryView.ChPoetryInfo poetryInfo) {
        super.bindInfo(poetryInfo);
        PoetryAdapter adapter = new PoetryAdapter(getContext());
        adapter.setItems(this.poetryInfo.details);
        verseList.setAdapter(adapter);
        indexText.setText("3、诗词理解");
        // Formats the heading as 《title》 -author; for example, title A and author B give "《A》 -B".
        authorText.setText("《"+ this.poetryInfo.titleText + "》" + " -" + this.poetryInfo.authorText);
        return this;
    }

    /**
     * Each KeyValuePair becomes one row, with the key in the title view and the value in the text
     * view.
     */
    class PoetryAdapter extends SingleTypeAdapter<KeyValuePair> {

        public PoetryAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;
            ViewHolder holder;
            // Reuses convertView when given and reads the cached ViewHolder from its tag instead
            // of searching the row again.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(ChPoetryReadView.this.getContext(), R.layout.layout_poetry_detail_item, null);
                holder.textView = (TextView) view.findViewById(R.id.text);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            KeyValuePair pair = getItem(i);
            holder.titleView.setText(pair.getKey());
            holder.textView.setText(pair.getValue());
            return view;
        }
    }

    /**
     * Caches the two TextViews of layout_poetry_detail_item for reuse.
     */
    class ViewHolder {
        public TextView titleView;
        public TextView textView;
    }
}

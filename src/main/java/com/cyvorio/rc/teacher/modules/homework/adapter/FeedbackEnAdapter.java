/*
 * Shows feedback options as rows with text, an icon and a divider, and hides the divider only on
 * the last row. Each row's text view carries the option id as its tag. All rows share one click
 * listener, which passes the tapped view to the registered OnItemClickListener.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.FeedbackInfo;

public class FeedbackEnAdapter  extends SingleTypeAdapter<FeedbackInfo> {
    public FeedbackEnAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates a row only when none can be recycled, then keeps its views in a holder set
            // as the tag.
            view = View.inflate(context, R.layout.layout_preview_and_edit_modification_item, null);
            holder.text = (TextView) view.findViewById(R.id.txt_modification);
            holder.divider = view.findViewById(R.id.modification_divider);
            holder.icon = (ImageView) view.findViewById(R.id.img_modification);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Every row but the last shows a divider. For example, with three items the dividers
        // appear at positions 0 and 1.
        if (position == getItems().size() - 1) {
            holder.divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.divider, View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.divider, View.VISIBLE);
        }

        FeedbackInfo info = getItem(position);
        holder.text.setText(info.text);
        holder.icon.setImageResource(info.iconResId);
        // Tagging the text view with the id lets the receiver identify the option from the clicked
        // view.
        holder.text.setTag(info.id);
        holder.text.setOnClickListener(clickListener);
        return view;
    }

    /**
     * A single shared listener forwards the clicked text view to itemClickListener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            itemClickListener.onItemClick(v);
        }
    };

    private FeedbackEnAdapter.OnItemClickListener itemClickListener;

    /**
     * Register this before taps happen, because the shared listener calls it without a check.
     */
    public void setOnItemClickListener(FeedbackEnAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    private class ViewHolder {
        TextView text;
        ImageView icon;
        View divider;
    }
}

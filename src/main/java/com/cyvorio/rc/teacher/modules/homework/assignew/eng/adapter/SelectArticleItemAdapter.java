/*
 * Shows articles with image, title, content and two selection controls, selectText and
 * selectButton. Both controls toggle the item's selected flag and report ADD or DELETE through the
 * listener. Adding is refused with a toast once RolesReadingHelper's selected article list holds 5
 * or more; this class reads that list but never changes it. Removing is always allowed. After a
 * tap, each control redraws only itself, and the other one shows the new state on the row's next
 * bind.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineArticleInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.RolesReadingHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

public class SelectArticleItemAdapter extends SingleTypeAdapter<OnlineArticleInfo.ItemArticleInfo> {


    /**
     * Set by the enclosing SelectArticleAdapter on each bind; if it is null, taps still flip
     * selected but report nothing.
     */
    private OnCallbackListener<OnlineArticleInfo.ItemArticleInfo> listener;

    public SelectArticleItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_select_article_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OnlineArticleInfo.ItemArticleInfo info = getItem(position);
        holder.titleText.setText(info.packageTitle);
        holder.contentText.setText(info.content);
        // A final copy so the click handlers can reach this row's views.
        final ViewHolder finalHolder = holder;
        // The handler is replaced on each bind, so it always acts on this position's info.
        holder.selectText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (info.selected) {
                    info.selected = false;
                    dispatchChange(OnCallbackListener.ChangedType.DELETE, info);
                } else {
                    // The cap is checked against the helper's list, not this adapter's items. With
                    // 5 already selected anywhere, a sixth tap returns here with selected
                    // unchanged and no event sent.
                    if (RolesReadingHelper.getInstance().getSelectedArticles().size() >= 5) {
                        ToastUtil.showToast((Context) context, context.getString(R.string.tv_select_articles_limit));
                        return;
                    }
                    // The flag is flipped before dispatch, so the listener sees the new state.
                    info.selected = true;
                    dispatchChange(OnCallbackListener.ChangedType.ADD, info);
                }
                updateSelectButton(finalHolder.selectText, info.selected);
            }
        });
        // selectButton's state is set directly here, while selectText's is set by
        // updateSelectButton below.
        holder.selectButton.setSelected(info.selected);
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (info.selected) {
                    info.selected = false;
                    dispatchChange(OnCallbackListener.ChangedType.DELETE, info);
                } else {
                    if (RolesReadingHelper.getInstance().getSelectedArticles().size() >= 5) {
                        ToastUtil.showToast((Context) context, context.getString(R.string.tv_select_articles_limit));
                        return;
                    }
                    info.selected = true;
                    dispatchChange(OnCallbackListener.ChangedType.ADD, info);
                }
                // Only selectButton is refreshed here; selectText shows the change when getView
                // runs again for this row.
                finalHolder.selectButton.setSelected(info.selected);
            }
        });
        updateSelectButton(holder.selectText, info.selected);
        // The default drawable is passed as the fallback image for packageImg.
        ImageFetcher.getInstance().loadImage(info.packageImg, holder.picView, R.drawable.default_image_for_reading_book);
        return convertView;
    }

    /**
     * Selected rows get the tv_move label with the dfe3e5 background, and others get the
     * tv_selected label with white text. A null view is skipped.
     */
    private void updateSelectButton(TextView selectText, boolean selected) {
        if (selectText == null) {
            return;
        }
        if (selected) {
            selectText.setText(context.getString(R.string.tv_move));
            selectText.setTextColor(context.getResources().getColor(R.color.color_01affe));
            selectText.setBackgroundResource(R.drawable.bg_shape_dfe3e5_50);
        } else {
            selectText.setText(context.getString(R.string.tv_selected));
            selectText.setTextColor(context.getResources().getColor(R.color.white));
            selectText.setBackgroundResource(R.drawable.bg_shape_select_article);
        }
    }

    /**
     * Drops the event when no listener is set or value is null.
     */
    private void dispatchChange(OnCallbackListener.ChangedType changedType, OnlineArticleInfo.ItemArticleInfo value) {
        if (listener != null && value != null) {
            listener.onChanged(changedType, value);
        }
    }

    public void setListener(OnCallbackListener<OnlineArticleInfo.ItemArticleInfo> listener) {
        this.listener = listener;
    }

    class ViewHolder {
        private ImageView picView;
        private ImageView selectButton;
        private TextView titleText;
        private TextView contentText;
        private TextView selectText;

        ViewHolder(View convertView) {

            titleText = (TextView) convertView.findViewById(R.id.tv_title);
            contentText = (TextView) convertView.findViewById(R.id.tv_content);
            selectText = (TextView) convertView.findViewById(R.id.tv_select);
            picView = (ImageView) convertView.findViewById(R.id.iv_pic);
            selectButton = (ImageView) convertView.findViewById(R.id.tv_btn_select);
        }
    }

}

/*
 * Renders articles, each with a title, a content text, an expand or fold toggle and a move view.
 * Expanded state is kept in the article's own checked field rather than in the view, so it
 * survives recycling and scrolling. updateExpandState applies that state to the content's max
 * height, the toggle's label and icon, and the mask. adjustExpandVisibility then runs after
 * binding and hides the toggle when the content is short. When enableDelete has been called the
 * move view is hidden; otherwise it is shown, and a click on it reports a DELETE change for the
 * article to the listener.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineArticleInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

public class ArticlePreviewItemAdapter extends SingleTypeAdapter<OnlineArticleInfo.ItemArticleInfo> {
    private boolean deleteEnabled;
    private OnCallbackListener<OnlineArticleInfo.ItemArticleInfo> listener;

    public ArticlePreviewItemAdapter(Context context) {
        super(context);
        deleteEnabled = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (null == convertView) {
            View view = View.inflate(context, R.layout.adapter_article_preview_item, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners below capture the article for this bind. They are set again
        // on every bind, so a recycled view always acts on its current article.
        final OnlineArticleInfo.ItemArticleInfo article = getItem(position);
        viewHolder.titleView.setText(article.packageTitle);
        viewHolder.contentView.setText(article.content);
        // Both branches set visibility because a recycled view may come in with either state. The
        // VdsAgent calls pass each visibility change and click to the GrowingIO tracking SDK.
        if (deleteEnabled) {
            viewHolder.moveView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.moveView, View.GONE);
        } else {
            viewHolder.moveView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.moveView, View.VISIBLE);
        }
        // The listener field is read when the click happens, so a setListener call made after
        // binding still takes effect. With no listener the click does nothing.
        viewHolder.moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (null != listener) {
                    listener.onChanged(OnCallbackListener.ChangedType.DELETE, article);
                }
            }
        });
        viewHolder.expandView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The event is chosen from the state before the toggle: an expanded article logs a
                // fold event, a collapsed one logs an unfold event.
                if (article.checked) {
                    UmengUtils.onEvent(EventConsts.clickFoldText);
                    BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.hwEvent8023);
                } else {
                    UmengUtils.onEvent(EventConsts.clickUnfoldText);
                    BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.hwEvent8022);
                }
                // Stored on the data item so the expanded state comes back when the row scrolls
                // away and is bound again.
                article.checked = !article.checked;
                updateExpandState(article, viewHolder);
                viewHolder.contentView.postInvalidate();
            }
        });
        // updateExpandState must come first. It sets the max height that the posted runnable in
        // adjustExpandVisibility later measures against.
        updateExpandState(article, viewHolder);
        adjustExpandVisibility(article, viewHolder);
        return convertView;
    }

    /**
     * Expanded (checked) means unlimited height, the close label, the up icon and no mask.
     * Collapsed means a 140dp height cap, the expand label, the drop icon and a visible mask.
     */
    private void updateExpandState(OnlineArticleInfo.ItemArticleInfo article, ViewHolder viewHolder) {
        Drawable drawable;
        if (article.checked) {
            viewHolder.contentView.setMaxHeight(Integer.MAX_VALUE);
            viewHolder.expandView.setText(context.getString(R.string.tv_close_article));
            drawable = context.getResources().getDrawable(R.drawable.up);
            viewHolder.maskView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.maskView, View.GONE);
        } else {
            // collapsed articles are cut to 140dp
            viewHolder.contentView.setMaxHeight(UIUtils.dip2px(140F));
            viewHolder.expandView.setText(context.getString(R.string.tv_expand_article));
            drawable = context.getResources().getDrawable(R.drawable.arrow_drop);
            viewHolder.maskView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.maskView, View.VISIBLE);
        }
        // setCompoundDrawables draws a drawable only at the bounds already set on it, so without
        // this step the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        viewHolder.expandView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Posted to the UI thread queue so it runs after the current binding. Because maxHeight caps
     * the measure, a collapsed long text measures exactly the 140dp cap and keeps its toggle. Only
     * text that is shorter than the cap measures below it, and that hides the toggle.
     */
    private void adjustExpandVisibility(final OnlineArticleInfo.ItemArticleInfo item, final ViewHolder holder) {
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the view has not been measured yet, its width is bounded by the screen width
                // so the text wraps, and its height by a very large AT_MOST bound
                // ((1 << 29) - 1 = 536,870,911 px). That way only its own maxHeight limits it.
                if (holder.contentView.getMeasuredHeight() <= 0) {
                    int width = context.getResources().getDisplayMetrics().widthPixels;
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.AT_MOST);
                    int measureSpec = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
                    holder.contentView.measure(widthSpec, measureSpec);
                }
                // short content needs no expand toggle
                if (holder.contentView.getMeasuredHeight() < UIUtils.dip2px(140F)) {
                    holder.expandView.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(holder.expandView, View.INVISIBLE);
                    holder.maskView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.maskView, View.GONE);
                } else {
                    holder.expandView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.expandView, View.VISIBLE);
                    // Sets the mask to match the checked state, the same way updateExpandState
                    // does.
                    if (item.checked) {
                        holder.maskView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder.maskView, View.GONE);
                    } else {
                        holder.maskView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder.maskView, View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Must be called before rows are bound, because getView reads the flag then.
     */
    public void enableDelete() {
        deleteEnabled = true;
    }

    public void setListener(OnCallbackListener<OnlineArticleInfo.ItemArticleInfo> listener) {
        this.listener = listener;
    }

    /**
     * Holds the views looked up once per inflated row, kept in the row's tag.
     */
    class ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private TextView moveView;
        private TextView expandView;
        private View maskView;
        ViewHolder(View view) {
            titleView = view.findViewById(R.id.tv_title);
            contentView = view.findViewById(R.id.tv_content);
            moveView = view.findViewById(R.id.tv_move);
            expandView = view.findViewById(R.id.tv_expand);
            maskView = view.findViewById(R.id.viewMask);
        }
    }
}

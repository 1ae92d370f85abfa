/*
 * Builds the rows of an oral English exam list in two layouts. Items with isMine set, and null
 * items, become recording rows backed by an EnglishOralExamSubView; all other items become prompt
 * rows showing English text, a picture, or both. getItemViewType picks the layout, getView
 * dispatches on it, and each builder keeps a ViewHolder in the row's tag so recycled rows skip the
 * view lookups. Recording rows report record-state changes and playback status to the parent list
 * when that parent is an EnglishOralExamVoiceQuestionView. The screen width is read once in the
 * constructor and sizes every prompt picture.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.question.EnglishOralExamVoiceQuestionView;
import com.cyvorio.rc.commons.widgets.EnglishOralExamSubView;

public class EnglishOralExamAdapter extends SingleTypeAdapter<EnVoiceQuestionInfo> {
    private final int commonViewType = 0;
    private final int responseViewType = 1;
    private int screenWidth;

    public EnglishOralExamAdapter(Context context) {
        super(context);
        // The cast requires the context to be an Activity. The width is read only here, and every
        // later bind sizes the picture from it.
        screenWidth = UIUtils.getScreenWidth((Activity) context);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // getItemViewType only returns 0 or 1, so the default branch is just a fallback to the
        // prompt layout.
        switch (getItemViewType(position)) {
            case commonViewType:
                return getCommonView(position, convertView);
            case responseViewType:
                return getResponseView(position, convertView, parent);
            default:
                return getCommonView(position, convertView);
        }
    }

    private View getResponseView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.question_en_oral_exam_response_item, null);
            holder = new ViewHolder();
            holder.subView = (EnglishOralExamSubView) convertView;
            // Both listeners are attached only when the row is inflated, so they capture the
            // parent passed on that first call and stay with the view through recycling. State
            // changes are forwarded with false as the second argument.
            holder.subView.setRecordStateListener(new EnglishVoiceAdapter.RecordStateListener() {
                @Override
                public void onRecordStateChanged(int state) {
                    if (parent instanceof EnglishOralExamVoiceQuestionView) {
                        ((EnglishOralExamVoiceQuestionView) parent).onSubItemFinished(state, false);
                    }
                }
            });
            // The status listener is the parent's own playRecordListener field, so every recording
            // row reports playback to the same object.
            if (parent instanceof EnglishOralExamVoiceQuestionView) {
                holder.subView.setStatusListener(((EnglishOralExamVoiceQuestionView) parent).playRecordListener);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EnVoiceQuestionInfo questionInfo = getItem(position);
        // setData and showIndex run on every bind, because a recycled sub view may still hold
        // another position's item. showIndex receives the position and the total count.
        holder.subView.setData(questionInfo);
        holder.subView.showIndex(position, getCount());
        return convertView;
    }

    private View getCommonView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.question_en_oral_exam_common_item, null);
            holder = new ViewHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_question_english_content);
            holder.picImage = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.finishedIcon = (ImageView) convertView.findViewById(R.id.iv_finished);
            holder.dividerView = convertView.findViewById(R.id.view_divider);
            holder.contentRoot = convertView.findViewById(R.id.rl_content_root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EnVoiceQuestionInfo item = getItem(position);
        // A null item leaves the view exactly as it was inflated or last bound.
        if (item == null) {
            return convertView;
        }

        EnVoiceQuestionInfo.EnExamVoiceInfo voiceInfo = item.examVoiceInfo;

        // The finished icon is shown only for items that have a non-empty subGroupName.
        if (TextUtils.isEmpty(item.subGroupName)) {
            holder.finishedIcon.setVisibility(View.GONE);
        } else {
            holder.finishedIcon.setVisibility(View.VISIBLE);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
        // A subQuestionIndex of 0 gets a 10dp light divider and a white background. Any other
        // index gets a 1dp divider and a tinted background. The layout params are changed in
        // place.
        if (item.subQuestionIndex == 0) {
            params.height = UIUtils.dip2px(10);
            holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.color_f1f5f8));
            holder.contentRoot.setBackgroundResource(R.color.white);
        } else {
            params.height = UIUtils.dip2px(1);
            holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.color_d9e2ea));
            holder.contentRoot.setBackgroundResource(R.color.color_f1f5f8);
        }
        // The last row hides its divider, so nothing is drawn below the final item.
        holder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        // the picture keeps a 335:188 ratio
        int tw = (screenWidth - UIUtils.dip2px(40));
        // Integer math truncates. For example, if the screen is 1080 px and dip2px(40) is 120,
        // then tw = 960 and th = 960 * 188 / 335 = 538.
        int th = tw * 188 / 335;
        holder.picImage.getLayoutParams().width = tw;
        holder.picImage.getLayoutParams().height = th;
        // Question type 37 shows either the picture or the English text, never both; the picture
        // wins whenever img is non-empty. Every other type shows both the picture and the text.
        if (item.questionType == 37) {
            if (TextUtils.isEmpty(voiceInfo.img)) {
                holder.picImage.setVisibility(View.GONE);
                holder.contentText.setText(voiceInfo.englishText);
                holder.contentText.setVisibility(View.VISIBLE);
            } else {
                holder.picImage.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.GONE);
                // The image URL is stored as the view's tag before the load starts.
                holder.picImage.setTag(voiceInfo.img);
                loadImage(voiceInfo.img, holder.picImage);
            }
        } else {
            holder.picImage.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(voiceInfo.englishText);
            holder.picImage.setTag(voiceInfo.img);
            loadImage(voiceInfo.img, holder.picImage);
        }
        return convertView;
    }

    /**
     * The loader shows the load placeholder while fetching. If the completed load yields no
     * bitmap, the image is swapped to the fail placeholder. Progress updates are ignored.
     */
    private void loadImage(String url, final ImageView imageView) {
        ImageDisplayer displayer = new ImageDisplayer(imageView.getContext(), imageView);
        ImageFetcher.getInstance().loadImage(url, displayer, R.drawable.hw_english_exam_load_placeholder, new ImageLoaderListener() {
            @Override
            public void onLoadComplete(String url, Bitmap bitmap, Object o) {
                if (bitmap == null) {
                    imageView.setImageResource(R.drawable.hw_english_exam_fail_placeholder);
                }
            }

            @Override
            public void onProgressUpdate(String url, View view, int current, int max) {

            }
        });
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Items with isMine set get the recording layout, and so do null items. Everything else
        // gets the prompt layout.
        EnVoiceQuestionInfo item = getItem(position);
        if (item != null) {
            return item != null && item.isMine ? responseViewType : commonViewType;
        } else {
            return responseViewType;
        }
    }

    /**
     * The ViewHolder is shared by both layouts, and each builder fills only its own fields. The
     * casts of getTag stay valid because getViewTypeCount is 2, so each convertView comes back
     * only for its own type.
     */
    private class ViewHolder {
        TextView contentText;
        ImageView picImage;
        EnglishOralExamSubView subView;
        View finishedIcon;
        View contentRoot;
        View dividerView;
    }
}

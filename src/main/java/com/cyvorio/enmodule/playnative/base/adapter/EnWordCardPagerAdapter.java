/*
 * Pager adapter that builds one word card page for each entry of cardListInfo.wordCards. A page
 * shows the word, a voice button, an optional picture, an optional video entry, and a list of
 * meanings with example sentences. Pages are inflated fresh in instantiateItem and removed in
 * destroyItem, and POSITION_NONE from getItemPosition makes a data set change rebuild every page.
 * Clickable views carry their URL in the view tag, and the single onClick routes picture, video
 * and voice taps to the OnCardClickListener by view id. Pictures load through ImageFetcher; a
 * failed load shows a fallback image, and tapping it retries with the tagged URL.
 */
package com.cyvorio.enmodule.playnative.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.EnWordContentInfo;
import com.cyvorio.enmodule.base.bean.OnlineEnWordCardListInfo;

/**
 * 描述：单词卡片adapter
 */
public class EnWordCardPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private Context context;
    private OnlineEnWordCardListInfo cardListInfo;
    /**
     * Public, and also settable through setCardClickListener; onClick ignores taps while it is
     * null.
     */
    public OnCardClickListener cardClickListener;
    /**
     * Read once in the constructor and used to size the picture and video thumbnails of every
     * page.
     */
    private int screenWidth;

    public EnWordCardPagerAdapter(Context context, OnlineEnWordCardListInfo cardListInfo) {
        this.cardListInfo = cardListInfo;
        this.context = context;
        // The cast throws ClassCastException unless the context is an Activity.
        this.screenWidth = UIUtils.getScreenWidth((Activity) context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object objects) {
        // Each page object is the inflated view itself, so removing that view from the container
        // is the whole cleanup.
        container.removeView((View) objects);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A missing or empty card list goes to the base PagerAdapter instead of building a page;
        // getCount returns 0 in that case.
        if (cardListInfo == null || cardListInfo.wordCards == null || cardListInfo.wordCards.size() == 0) {
            return super.instantiateItem(container, position);
        }
        final OnlineEnWordCardListInfo.EnWordCardInfo info = cardListInfo.wordCards.get(position);
        View view = View.inflate(context, R.layout.layout_homework_en_word_card_item, null);
        TextView tvEnglishWord = (TextView) view.findViewById(R.id.tv_word);
        ImageView ivPlayVoice = (ImageView) view.findViewById(R.id.iv_play_voice);
        // Saves the layout's original drawable under the iv_play_voice key before the image is
        // replaced. onClick later hands it to onVoiceClick. This keyed tag is separate from the
        // plain tag, which holds the audio URL.
        ivPlayVoice.setTag(R.id.iv_play_voice, ivPlayVoice.getDrawable());
        ivPlayVoice.setImageResource(R.drawable.selector_english_voice_play_origin);
        LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_word_example_container);
        View layoutPic = view.findViewById(R.id.layout_picture);
        ImageView ivWordPic = (ImageView) view.findViewById(R.id.iv_word_pic);
        View picAboveLine = view.findViewById(R.id.line_pic_above);
        RelativeLayout layoutVideo = (RelativeLayout) view.findViewById(R.id.layout_video);
        ImageView ivVideoPic = (ImageView) view.findViewById(R.id.iv_video_pic);
        View ivPlayVideo = view.findViewById(R.id.iv_play_video);

        // Width is the screen width minus 80dp on each side, and height keeps an 84:210 ratio. For
        // example, a 1080px screen at 3x density gives 1080 - 480 = 600px wide and 600 * 84 / 210
        // = 240px high, using integer division.
        int curScreenWidth = screenWidth - 2 * UIUtils.dip2px(80);
        ivWordPic.getLayoutParams().width = curScreenWidth;
        ivWordPic.getLayoutParams().height = curScreenWidth * 84 / 210;
        ivVideoPic.getLayoutParams().width = curScreenWidth;
        ivVideoPic.getLayoutParams().height = curScreenWidth * 84 / 210;

        // With a null card, the page keeps the inflated layout as it is.
        if (info != null) {
            tvEnglishWord.setText(info.word);
            final EnWordContentInfo contentInfo = info.content;
            if (contentInfo != null) {
                if (TextUtils.isEmpty(contentInfo.audio)) {
                    // INVISIBLE hides the button but keeps its space in the layout.
                    ivPlayVoice.setVisibility(View.INVISIBLE);
                } else {
                    ivPlayVoice.setVisibility(View.VISIBLE);
                    ivPlayVoice.setOnClickListener(this);
                    ivPlayVoice.setTag(contentInfo.audio);
                }

                // With no image, both the picture block and the line above it are hidden.
                if (TextUtils.isEmpty(contentInfo.image)) {
                    layoutPic.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(layoutPic, View.GONE);
                    picAboveLine.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(picAboveLine, View.GONE);
                } else {
                    layoutPic.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(layoutPic, View.VISIBLE);
                    picAboveLine.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(picAboveLine, View.VISIBLE);
                    // The URL in the tag lets onClick and the retry listener recover it from the
                    // view.
                    ivWordPic.setTag(contentInfo.image);
                    loadImage(contentInfo.image, ivWordPic);
                }

                // The video block is only switched on here; with no video URL it keeps the
                // visibility given by the inflated layout.
                if (!TextUtils.isEmpty(contentInfo.video)) {
                    layoutVideo.setVisibility(View.VISIBLE);
                    ivPlayVideo.setTag(contentInfo.video);
                    ivPlayVideo.setOnClickListener(this);
                }

                llContainer.removeAllViews();
                if (contentInfo.details != null) {
                    for (int i = 0; i < contentInfo.details.size(); i++) {
                        EnWordContentInfo.EnWordDetailInfo detailInfo = contentInfo.details.get(i);
                        View viewExample = View.inflate(context, R.layout.item_homework_english_word_card, null);
                        TextView wordChinese = (TextView) viewExample.findViewById(R.id.tv_chinese_word);
                        TextView wordEnglish = (TextView) viewExample.findViewById(R.id.tv_english_sentence);
                        TextView tvChineseSentence = (TextView) viewExample.findViewById(R.id.tv_chinese_sentence);

                        // The meaning line joins wordProperty and chineseWord with no separator
                        // and skips either one when empty; if both are empty, the line is empty.
                        String text = "";
                        if (!TextUtils.isEmpty(detailInfo.wordProperty)) {
                            text = text + detailInfo.wordProperty;
                        }
                        if (!TextUtils.isEmpty(detailInfo.chineseWord)) {
                            text = text + detailInfo.chineseWord;
                        }
                        wordChinese.setText(text);
                        tvChineseSentence.setText(detailInfo.chineseSentence);
                        wordEnglish.setText(detailInfo.englishSentence);
                        llContainer.addView(viewExample);
                    }
                }
            }
        }

        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        if (cardListInfo != null && cardListInfo.wordCards != null) {
            return cardListInfo.wordCards.size();
        }
        return 0;
    }

    /**
     * Loads the picture asynchronously. A non-null bitmap makes a tap open the picture through
     * onClick; a null one shows the failure image and makes a tap retry. Exceptions while setting
     * the result are printed, not rethrown.
     */
    private void loadImage(String url, final ImageView imageView) {
        ImageFetcher.getInstance().loadImage(url, imageView, 0, new ImageLoaderListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int progress, int total) {

            }

            @Override
            public void onLoadComplete(String imageUri, Bitmap bitmap, Object extraInfo) {
                try {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        imageView.setOnClickListener(EnWordCardPagerAdapter.this);
                    } else {
                        imageView.setImageResource(R.drawable.en_image_fail_small);
                        imageView.setOnClickListener(retryClickListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Retries with the URL kept in the tapped view's tag, which registers a fresh load listener on
     * each tap.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            loadImage((String) v.getTag(), (ImageView) v);
        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Every view given this listener gets a String URL tag first, so views without a tag are
        // skipped.
        if (v.getTag() == null) {
            return;
        }
        if (cardClickListener == null) {
            return;
        }
        String url = (String) v.getTag();
        int i = v.getId();
        if (i == R.id.iv_word_pic) {
            cardClickListener.onImageClick(url);

        } else if (i == R.id.iv_play_video) {
            cardClickListener.onVideoClick(url);

        } else if (i == R.id.iv_play_voice) {
            // The voice button also passes the drawable saved under its keyed tag, cast to
            // AnimationDrawable.
            cardClickListener.onVoiceClick((ImageView) v, (AnimationDrawable) v.getTag(R.id.iv_play_voice), url);

        }
    }

    /**
     * Callbacks for card taps, each given the URL from the tapped view.
     */
    public interface OnCardClickListener {

        void onImageClick(String url);

        void onVideoClick(String url);

        void onVoiceClick(ImageView iv, AnimationDrawable animationDrawable, String url);

    }

    public void setCardClickListener(OnCardClickListener cardClickListener) {
        this.cardClickListener = cardClickListener;
    }
}

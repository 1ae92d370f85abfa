/*
 * Builds one ViewPager page per entry of cardListInfo.wordCards, filling in the word, a voice
 * button, a picture sized from the screen width and one row per meaning. The adapter registers
 * itself as the click listener on voice buttons and on pictures that loaded. Each click hands the
 * view's tag to cardClickListener as the payload. A picture that fails to load shows a
 * placeholder, and tapping it reloads from the URL kept in its tag. Every page is rebuilt on a
 * data change.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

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
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.EnWordContentInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnWordCardListInfo;

/**
 * Pager of word cards; each page is rebuilt from cardListInfo.wordCards, and this adapter is also
 * the click handler for image and voice views, dispatching by view id.
 */
public class EnWordCardPagerAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * Read on every getCount and instantiateItem call, so changes to it show after
     * notifyDataSetChanged.
     */
    private OnlineEnWordCardListInfo cardListInfo;
    private Context context;
    private int screenWidth;
    public OnCardClickListener cardClickListener;

    public EnWordCardPagerAdapter(Context context, OnlineEnWordCardListInfo
            cardListInfo) {
        this.cardListInfo = cardListInfo;
        this.context = context;
        // The context must be an Activity, or this cast throws. The width is cached once and only
        // used to size pictures.
        screenWidth = UIUtils.getScreenWidth(((Activity) context));
    }

    @Override
    public int getCount() {
        // A null list or null wordCards gives an empty pager rather than an exception.
        return cardListInfo != null && cardListInfo.wordCards != null ? cardListInfo.wordCards.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem added and returned as the page's key.
        container.removeView((View) object);
    }


    //重新刷新图片
    private View.OnClickListener failPicClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            loadPicture((String) v.getTag(), (ImageView) v);
        }
    };


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This builds a page only when cards exist; otherwise it falls back to the base
        // PagerAdapter implementation.
        if (cardListInfo != null && cardListInfo.wordCards != null && cardListInfo.wordCards.size() != 0) {
            final OnlineEnWordCardListInfo.EnWordCardInfo cardInfo = cardListInfo.wordCards.get(position);
            View view = View.inflate(context, R.layout.layout_homework_english_word_card_item, null);
            TextView tvWord = (TextView) view.findViewById(R.id.tv_word);
            ImageView ivPlayVoice = (ImageView) view.findViewById(R.id.iv_play_voice);
            // Each voice button keeps its own drawable (语音播放动画) in a keyed tag, which its click
            // passes on.
            ivPlayVoice.setTag(R.id.iv_play_voice, ivPlayVoice.getDrawable());
            ivPlayVoice.setImageResource(R.drawable.icon_voice_play_origin_useable);  //装载原来的图片
            final LinearLayout llexamples = (LinearLayout) view.findViewById(R.id.ll_word_example_container);
            View layoutPic = view.findViewById(R.id.layout_picture);
            ImageView ivPic = (ImageView) view.findViewById(R.id.iv_word_pic);
            View linePicAbove = view.findViewById(R.id.line_pic_above);
            RelativeLayout layoutVideo = (RelativeLayout) view.findViewById(R.id.layout_video);
            ImageView ivVideo = (ImageView) view.findViewById(R.id.iv_video_pic);
            View ivPlayVviceo = view.findViewById(R.id.iv_play_video);
            View tvFindErr = view.findViewById(R.id.tv_find_error);
            // Worked example: with a screen 1080 px wide and 80 dp equal to 240 px, picWidth is
            // 1080 - 480 = 600. picHeight is then 84 * 600 / 210 = 240, a 5:2 box. Multiplying
            // before dividing keeps integer precision.
            int picWidth = screenWidth - 2 * UIUtils.dip2px(80.0F);
            int picHeight =  84 * picWidth / 210;
            //设置图片的宽高
            ivPic.getLayoutParams().width = picWidth;
            ivPic.getLayoutParams().height = picHeight;
            // The video image gets the same box as the word picture.
            ivVideo.getLayoutParams().width = picWidth;
            ivVideo.getLayoutParams().height = picHeight;
            if (cardInfo != null) {
                tvWord.setText(cardInfo.word);
                // The click passes the captured card's wordId and word to cardClickListener.
                tvFindErr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        cardClickListener.onErrorClick(cardInfo.wordId, cardInfo.word);
                    }
                });
                EnWordContentInfo wordContentInfo = cardInfo.contentInfo;
                if (wordContentInfo != null) {

                    //单词声音的处理
                    if (TextUtils.isEmpty(wordContentInfo.audio)) {
                        ivPlayVoice.setVisibility(View.INVISIBLE);
                    } else {
                        ivPlayVoice.setVisibility(View.VISIBLE);
                        ivPlayVoice.setOnClickListener(this);
                        // The plain tag holds the audio URL, which onClick forwards as the voice
                        // argument. The drawable stays under the keyed tag.
                        ivPlayVoice.setTag(wordContentInfo.audio);
                    }
                    // With no image, both the picture block and its divider are removed from the
                    // layout. Each visibility change is also reported through VdsAgent.
                    if (TextUtils.isEmpty(wordContentInfo.image)) {
                        layoutPic.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(layoutPic, View.GONE);
                        linePicAbove.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(linePicAbove, View.GONE);
                    } else {
                        layoutPic.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(layoutPic, View.VISIBLE);
                        linePicAbove.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(linePicAbove, View.VISIBLE);
                        // The URL goes into the tag first, so the retry listener and onPicClick
                        // can both read it later.
                        ivPic.setTag(wordContentInfo.image);
                        loadPicture(wordContentInfo.image, ivPic);
                    }
                    llexamples.removeAllViews();
                    if (wordContentInfo.details != null) {
                        for (int i = 0; i < wordContentInfo.details.size(); i++) {
                            EnWordContentInfo.EnWordDetailInfo info = wordContentInfo.details.get(i);
                            View exampleView = View.inflate(context, R.layout
                                    .item_homework_english_word_card, null);
                            TextView tvStr1 = (TextView) exampleView.findViewById(R.id.tv_chinese_word);
                            TextView tvStr2 = (TextView) exampleView.findViewById(R.id.tv_english_sentence);
                            TextView tvStr3 = (TextView) exampleView.findViewById(R.id.tv_chinese_sentence);
                            // Part of speech and meaning are joined with no separator, and empty
                            // parts are skipped. For example, "n." and "apple" give "n.apple", and
                            // a missing part of speech gives just "apple".
                            StringBuilder stringBuilder = new StringBuilder();
                            if (!TextUtils.isEmpty(info.partOfSpeech)) {
                                stringBuilder.append(info.partOfSpeech);
                            }
                            if (!TextUtils.isEmpty(info.chineseMeaning)) {
                                stringBuilder.append(info.chineseMeaning);
                            }
                            tvStr1.setText(stringBuilder.toString());
                            tvStr3.setText(info.chineseSentence);
                            tvStr2.setText(info.englishSentence);
                            llexamples.addView(exampleView);
                        }
                    }
                }
            }
            container.addView(view);
            return view;
        }
        // Reached only when there are no cards to show.
        return super.instantiateItem(container, position);
    }

    //加载图片，失败时显示占位图，点击可重新加载
    private void loadPicture(String imgUrl, final ImageView imageView) {
        // The view's click behaviour follows the outcome of the load. A bitmap makes the adapter
        // the handler, so a tap sends onPicClick with the tagged URL. A null bitmap shows the fail
        // image and switches to the retry listener.
        ImageFetcher.getInstance().loadImage(imgUrl, imageView, 0, new ImageLoaderListener() {
            @Override
            public void onProgressUpdate(String imageUrl, View view, int progress, int total) {
            }

            @Override
            public void onLoadComplete(String imageUrl, Bitmap bitmap, Object object) {
                try {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        imageView.setOnClickListener(EnWordCardPagerAdapter.this);
                    } else {
                        imageView.setImageResource(R.drawable.en_image_fail_small);
                        imageView.setOnClickListener(failPicClickListener);
                    }
                } catch (Exception e) {
                    // Exceptions thrown while updating the view are printed and swallowed, so a
                    // failed callback leaves the view as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page view is its own key object, matching what instantiateItem returns.
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as changed makes ViewPager destroy and re-create all pages on
        // notifyDataSetChanged, so edited card data is redrawn.
        return POSITION_NONE;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Views with no tag, or clicks before a listener is set, are ignored.
        if (v.getTag() != null && cardClickListener != null) {
            // Both dispatched cases store a String here: the image URL or the audio URL.
            String tag = (String) v.getTag();
            switch (v.getId()) {
                case R.id.iv_word_pic:
                    cardClickListener.onPicClick(tag);
                    break;
                case R.id.iv_play_voice:
                    // The keyed tag holds the voice button's original layout drawable, which is
                    // cast to AnimationDrawable. The button's visible image has already been
                    // replaced by the static icon.
                    cardClickListener.onVoiceClick(((ImageView) v), (AnimationDrawable) v.getTag(R.id.iv_play_voice), tag);
                    break;
                case R.id.iv_play_video:
                    cardClickListener.onVideoClick(tag);
                    break;
            }
        }
    }

    public void setOnCardClickListener(OnCardClickListener cardClickListener) {
        this.cardClickListener = cardClickListener;
    }

    /**
     * Callbacks raised by card taps. Each one receives the URL or id read from the tapped view or
     * card.
     */
    public interface OnCardClickListener {
        /**
         * Receives the tapped button, the animation saved in its keyed tag and the audio URL.
         */
        void onVoiceClick(ImageView imageView, AnimationDrawable answerAnimation, String voice);

        void onPicClick(String tag);

        void onErrorClick(String wordId, String word);

        void onVideoClick(String videoUrl);
    }


}

/*
 * Turns tagged content into text blocks for the coretext renderer, overriding three tags and
 * leaving every other tag to DefaultBlockBuilder. An audio tag becomes an audio block whose icons
 * follow one of two sets, chosen by the style field of its JSON content. A para_begin tag becomes
 * a paragraph block that adjusts its style by style name. A match tag becomes a MatchBlock after
 * the env text size is fixed.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.graphics.Bitmap;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYHorizontalAlign;
import com.solsabex.coretext.blocks.CYStyle;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.base.coretext.DefaultBlockBuilder;
import com.cyvorio.base.coretext.MatchBlock;
import com.cyvorio.base.coretext.ParagraphBlock;
import com.cyvorio.base.service.audio.AudioListener;
import com.cyvorio.rc.teacher.R;

import org.json.JSONObject;

public class BoxBlockBuilder extends DefaultBlockBuilder {

    /**
     * Chooses a block by tag; the unchecked cast is needed because the caller picks T and each
     * branch returns a concrete subclass.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected <T extends CYBlock> T buildBlock(TextEnv env, String tag, String content) {
        if ("audio".equals(tag)) {
            BoxAudioBlock block = null;
            try {
                JSONObject jsonObject = new JSONObject(content);
                // optString returns an empty string for a missing key, so only an explicit
                // math_reading style reaches the math icon set.
                if (jsonObject.optString("style").equals("math_reading")) {
                    block = new BoxAudioBlock(env, content, false);
                    block.init(content, false);
                    // The listener's onPlayFailed is empty, so a failed playback of a math-reading
                    // block triggers nothing here.
                    block.setListener(new AudioListener() {
                        @Override
                        public void onPlayFailed() {
                        }
                    });
                }
            } catch (Exception e) {
            }
            // Any case not handled above, including a non-math style or a parse failure, gets the
            // common icons and the one-argument init.
            if (block == null) {
                block = new BoxAudioBlock(env, content, true);
                block.init(content);
            }
            return (T) block;
        } else if ("para_begin".equals(tag)) {
            return (T) new BoxListParagraphBlock(env, content);
        } else if ("match".equals(tag)) {
            // Sets the size on the env object itself before building, so the MatchBlock is built
            // with 15 × density text and later users of the same env also see that size.
            env.setTextSize(Const.DENSITY * 15);
            return (T) new MatchBlock(env, content);
        }
        // Every other tag is built as the base builder decides.
        return super.buildBlock(env, tag, content);
    }

    /**
     * Audio block that swaps its idle, playing and loading icons between two drawable sets
     * according to one flag.
     */
    private class BoxAudioBlock extends AudioBlock {

        /**
         * True selects the msg_audio drawables, false the ic_math drawables; the constructor
         * always overwrites the default.
         */
        private boolean mIsCommonStyle = true;

        public BoxAudioBlock(TextEnv env, String content, boolean commonStyle) {
            super(env, content);
            mIsCommonStyle = commonStyle;
        }

        @Override
        protected Bitmap getStartPlayBitmap() {
            if (mIsCommonStyle)
                return ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.msg_audio4);
            else
                return ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.ic_math_play_3);
        }

        /**
         * Three frames shown while playing; the common set reuses its idle icon, msg_audio4, as
         * its last frame.
         */
        @Override
        protected Bitmap[] getPlayingBitmaps() {
            if (mIsCommonStyle)
                return new Bitmap[]{ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.msg_audio1),
                        ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.msg_audio2),
                        ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.msg_audio4)};
            else
                return new Bitmap[]{ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.ic_math_play_0),
                        ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.ic_math_play_1),
                        ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.ic_math_play_3)};
        }

        /**
         * Three loading frames per set, shown while the audio is being downloaded.
         */
        @Override
        protected Bitmap[] getDownloadBitmaps() {
            if (mIsCommonStyle)
                return new Bitmap[]{ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.msg_audio_loading_1),
                        ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.msg_audio_loading_2),
                        ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.msg_audio_loading_3)};
            else
                return new Bitmap[]{ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.ic_math_loading_1),
                        ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.ic_math_loading_2),
                        ImageFetcher.getInstance().getBitmap("drawable://"+R.drawable.ic_math_loading_3)};
        }

        /**
         * Calls stop() after super.resume() so the block is always left stopped, then redraws it
         * so the idle icon shows.
         */
        @Override
        public void resume() {
            super.resume();
            stop();
            postInvalidate();
        }
    }

    /**
     * Paragraph block whose style gets fixed alignment, size, color and bottom margin for known
     * style names.
     */
    public class BoxListParagraphBlock extends ParagraphBlock {

        public BoxListParagraphBlock(TextEnv env, String content) {
            super(env, content);
        }

        /**
         * Changes the style returned by the base class and returns that same object. Setters take
         * absolute values, so repeated calls give the same result, and any unlisted name passes
         * through unchanged.
         */
        public CYStyle getStyle() {
            CYStyle style = super.getStyle();
            String name = style.getStyleName();
            // Sizes and margins are density-scaled: at density 2, a 14 text size becomes 28 px and
            // a 12 margin becomes 24 px. Colors are opaque ARGB values.
            if ("chinese_guide".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(Const.DENSITY * 14);
                style.setTextColor(0xff5c6166);
                style.setMarginBottom(Const.DENSITY * 12);
            } else if ("chinese_text".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(Const.DENSITY * 15);
                style.setTextColor(0xff333333);
                style.setMarginBottom(Const.DENSITY * 15);
            } else if ("chinese_picture".equals(name)) {
                // Picture and audio styles set only alignment and bottom margin, leaving text size
                // and color as the base style had them.
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(Const.DENSITY * 15);
            } else if ("chinese_audio".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(Const.DENSITY * 15);
            } else if ("chinese_tiptext".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(Const.DENSITY * 18);
                style.setTextColor(0xff333333);
                style.setMarginBottom(Const.DENSITY * 12);
            } else if ("chinese_read".equals(name) || "chinese_read_pinyin".equals(name) ||
                    "chinese_recite".equals(name) || "chinese_recite_pinyin".equals(name) ||
                    "chinese_paratext".equals(name)) {
                // This group sets no alignment, so it keeps whatever alignment the base style
                // carries.
                style.setTextColor(0xff3e4e5e);
                style.setTextSize(Const.DENSITY * 15);
                style.setMarginBottom(Const.DENSITY * 12);
            } else if ("english_guide".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(Const.DENSITY * 14);
                style.setTextColor(0xff5c6166);
                style.setMarginBottom(Const.DENSITY * 9);
            } else if ("english_text".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(Const.DENSITY * 15);
                style.setTextColor(0xff333333);
                style.setMarginBottom(Const.DENSITY * 12);
            } else if ("english_picture".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(Const.DENSITY * 12);
            } else if ("english_audio".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(Const.DENSITY * 12);
            } else if ("english_tiptext".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(Const.DENSITY * 18);
                style.setTextColor(0xff333333);
                style.setMarginBottom(Const.DENSITY * 9);
            } else if ("english_blank".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(Const.DENSITY * 15);
                style.setTextColor(0xff333333);
                style.setMarginBottom(Const.DENSITY * 12);
            } else if ("english_spell".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(Const.DENSITY * 15);
                style.setTextColor(0xff333333);
                style.setMarginBottom(Const.DENSITY * 12);
            } else if ("english_sentence".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(Const.DENSITY * 15);
                style.setTextColor(0xff333333);
                style.setMarginBottom(Const.DENSITY * 12);
            } else if ("english_read".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(Const.DENSITY * 15);
                style.setTextColor(0xff333333);
                style.setMarginBottom(Const.DENSITY * 12);
            } else if ("english_recite".equals(name)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(Const.DENSITY * 15);
                style.setTextColor(0xff333333);
                style.setMarginBottom(Const.DENSITY * 12);
            } else if ("math_guide".equals(name)) {
                style.setTextSize(Const.DENSITY * 14);
                style.setTextColor(0xff5c6166);
                style.setMarginBottom(Const.DENSITY * 9);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_text".equals(name)) {
                style.setTextSize(Const.DENSITY * 16);
                style.setTextColor(0xff333333);
                style.setMarginBottom(Const.DENSITY * 12);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_picture".equals(name)) {
                style.setMarginBottom(Const.DENSITY * 12);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_audio".equals(name)) {
                style.setMarginBottom(Const.DENSITY * 12);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_tiptext".equals(name)) {
                style.setTextSize(Const.DENSITY * 18);
                style.setTextColor(0xff333333);
                style.setMarginBottom(Const.DENSITY * 9);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_shushi_hengshi".equals(name)) {
                style.setTextSize(Const.DENSITY * 16);
                style.setTextColor(0xff333333);
                style.setMarginBottom(Const.DENSITY * 12);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            }
            // The style is returned even when no branch matched.
            return style;
        }
    }
}

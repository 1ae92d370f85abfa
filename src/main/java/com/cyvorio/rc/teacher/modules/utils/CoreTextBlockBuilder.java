/*
 * Extends the base block builder so rich-text content gets this app's paragraph styling and audio
 * bubbles. The overridden factory a() turns the "audio" tag into a BoxAudioBlock and the
 * "para_begin" tag into a BoxListParagraphBlock, and passes every other tag to the base builder.
 * The BoxAudioBlock uses a small or large bubble image set depending on whether its JSON text
 * declares the math_reading style. createEditParagraphBlock and createVoiceParagraphBlock choose
 * one of the styled ParagraphBlock subclasses from a ParagraphStyle value, and each falls back to
 * a default when the value is null. Each of those subclasses takes the base style in getStyle,
 * matches its style name against a fixed list of subject tags, and overwrites alignment, text
 * size, colour and bottom margin for the names it knows. The block classes are non-static inner
 * classes, so creating one needs an enclosing builder instance, which is why the factories are
 * instance methods.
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
import com.cyvorio.base.coretext.ParagraphBlock;
import com.cyvorio.base.service.audio.AudioListener;
import com.cyvorio.rc.teacher.R;

import org.json.JSONObject;

/**
 * In every styled block below, a style name outside its if/else chain matches no branch, so the
 * parent's style comes back untouched. A new tag therefore needs its own branch in each block
 * class that should style it. Sizes and margins are plain numbers multiplied by Const.DP; for
 * example, if Const.DP were 2, 17 * Const.DP would give 34.
 */
public class CoreTextBlockBuilder extends DefaultBlockBuilder {

    /**
     * Styles paragraphs for the living edit mode, and both factory methods return it for
     * EDIT_LIVING. Body and tip text use the 0xff8c98d6 colour, guides use light grey 0xffadadad
     * and the math_shushi_hengshi tag uses dark grey 0xff333333. The leading 0xff byte of each
     * colour is the opaque alpha of Android's ARGB int format.
     */
    public class LivingEditParagraphBlock extends ParagraphBlock {

        public LivingEditParagraphBlock(TextEnv e, String text) {
            super(e, text);
        }

        @Override
        public CYStyle getStyle() {
            // super.getStyle() supplies both the style object and its name. This override only
            // changes fields on that same object and returns it, so anything not set in a branch
            // keeps the parent's value.
            CYStyle style = super.getStyle();
            // equals is called on the literal, not on the name, so a null style name matches no
            // branch and cannot throw here; the parent's style is returned as is.
            String content = style.getStyleName();
            // Guide lines are left aligned in a 17 size with a 20 bottom margin. With a Const.DP
            // of 2, that would be a text size of 34 and a margin of 40.
            if ("chinese_guide".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xffadadad);
                style.setMarginBottom(20 * Const.DP);
            } else if ("chinese_text".equals(content)) {
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(18 * Const.DP);
            } else if ("chinese_picture".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(18 * Const.DP);
            } else if ("chinese_audio".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(34 * Const.DP);
            } else if ("chinese_tiptext".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(20 * Const.DP);
            } else if ("english_guide".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xffadadad);

                style.setMarginBottom(20 * Const.DP);
            } else if ("english_text".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(18 * Const.DP);
            } else if ("english_picture".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(18 * Const.DP);
            } else if ("english_audio".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(34 * Const.DP);
            } else if ("english_tiptext".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(20 * Const.DP);
            } else if ("english_blank".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(0);
            } else if ("english_spell".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(0);
            } else if ("english_sentence".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(0);
            } else if ("english_read".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(0);
            } else if ("english_recite".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(0);
            } else if ("math_guide".equals(content)) {
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xffadadad);

                style.setMarginBottom(20 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_text".equals(content)) {
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_picture".equals(content)) {
                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_audio".equals(content)) {
                style.setMarginBottom(34 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_tiptext".equals(content)) {
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(20 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            } else if ("math_shushi_hengshi".equals(content)) {
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            } else if ("math_fill_image".equals(content)) {
                // keeps the base style
            } else if ("math_shushi".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            }
            return style;
        }
    }

    /**
     * Applies the same tag-by-tag table as LivingEditParagraphBlock, except that math_shushi is
     * left aligned here. Only createEditParagraphBlock returns it, for EDIT_OCR_ERROR.
     */
    public class OcrErrorParagraphBlock extends ParagraphBlock {

        public OcrErrorParagraphBlock(TextEnv e, String text) {
            super(e, text);
        }

        @Override
        public CYStyle getStyle() {
            // Reads the style name the same way as the living block, so a null or unknown name
            // again returns the parent's style unchanged.
            CYStyle style = super.getStyle();
            String content = style.getStyleName();
            if ("chinese_guide".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xffadadad);

                style.setMarginBottom(20 * Const.DP);
            } else if ("chinese_text".equals(content)) {
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(18 * Const.DP);
            } else if ("chinese_picture".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(18 * Const.DP);
            } else if ("chinese_audio".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(34 * Const.DP);
            } else if ("chinese_tiptext".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(20 * Const.DP);
            } else if ("english_guide".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xffadadad);

                style.setMarginBottom(20 * Const.DP);
            } else if ("english_text".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(18 * Const.DP);
            } else if ("english_picture".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(18 * Const.DP);
            } else if ("english_audio".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(34 * Const.DP);
            } else if ("english_tiptext".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(20 * Const.DP);
            } else if ("english_blank".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(0);
            } else if ("english_spell".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(0);
            } else if ("english_sentence".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(0);
            } else if ("english_read".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(0);
            } else if ("english_recite".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(0);
            } else if ("math_guide".equals(content)) {
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xffadadad);

                style.setMarginBottom(20 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_text".equals(content)) {
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff8c98d6);

                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_picture".equals(content)) {
                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_audio".equals(content)) {
                style.setMarginBottom(34 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_tiptext".equals(content)) {
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff8c98d6);
                style.setMarginBottom(20 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            } else if ("math_shushi_hengshi".equals(content)) {
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            } else if ("math_fill_image".equals(content)) {
                // keeps the base style
            } else if ("math_shushi".equals(content)) {
                // This left alignment is the one place where this block differs from
                // LivingEditParagraphBlock.
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            }
            return style;
        }
    }

    /**
     * Default edit styling, returned by createEditParagraphBlock for null and EDIT_DEFAULT. Sizes
     * and margins are the same as the living variant, but body and tip text are dark grey
     * 0xff333333 instead of the accent colour. It also styles one extra tag, chinese_read_pinyin.
     * VoiceParagraphBlock inherits from this class, so changes here also reach voice paragraphs.
     */
    public class BoxEditParagraphBlock extends ParagraphBlock {

        public BoxEditParagraphBlock(TextEnv e, String text) {
            super(e, text);
        }

        @Override
        public CYStyle getStyle() {
            // Each call starts again from the parent's style and reapplies the branch, so the
            // result depends only on the style name.
            CYStyle style = super.getStyle();
            String content = style.getStyleName();
            if ("chinese_guide".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xffadadad);

                style.setMarginBottom(20 * Const.DP);
            } else if ("chinese_text".equals(content)) {
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(18 * Const.DP);
            } else if ("chinese_picture".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(18 * Const.DP);
            } else if ("chinese_audio".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(34 * Const.DP);
            } else if ("chinese_tiptext".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(20 * Const.DP);
            } else if ("chinese_read_pinyin".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(18 * Const.DP);
                style.setTextColor(0xff3e4e5e);
                style.setMarginBottom(14 * Const.DP);
            } else if ("english_guide".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xffadadad);

                style.setMarginBottom(20 * Const.DP);
            } else if ("english_text".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(18 * Const.DP);
            } else if ("english_picture".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(18 * Const.DP);
            } else if ("english_audio".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(34 * Const.DP);
            } else if ("english_tiptext".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(20 * Const.DP);
            } else if ("english_blank".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(0);
            } else if ("english_spell".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(0);
            } else if ("english_sentence".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(0);
            } else if ("english_read".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(0);
            } else if ("english_recite".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(0);
            } else if ("math_guide".equals(content)) {
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xffadadad);

                style.setMarginBottom(20 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_text".equals(content)) {
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_picture".equals(content)) {
                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_audio".equals(content)) {
                style.setMarginBottom(34 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_tiptext".equals(content)) {
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(20 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            } else if ("math_shushi_hengshi".equals(content)) {
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            } else if ("math_fill_image".equals(content)) {
                // keeps the base style
            } else if ("math_shushi".equals(content)) {
                // Centred here, matching the living and list blocks; only the OCR error block
                // left-aligns it.
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            }
            return style;
        }
    }

    /**
     * Chooses the block for voice paragraphs. EDIT_LIVING gives LivingEditParagraphBlock. Null,
     * EDIT_DEFAULT and EDIT_OCR_ERROR (through the default case) all give VoiceParagraphBlock, so
     * the OCR error styling is never produced on this path.
     */
    public ParagraphBlock createVoiceParagraphBlock(CoreTextBlockBuilder.ParagraphStyle paragraphStyle, TextEnv textEnv, String text){
        // The null check has to come before the switch, because switching on a null enum reference
        // throws NullPointerException.
        if (paragraphStyle == null) {
            return new CoreTextBlockBuilder.VoiceParagraphBlock(textEnv, text);
        }
        switch (paragraphStyle) {
            case EDIT_LIVING :
                return new LivingEditParagraphBlock(textEnv, text);
            case EDIT_DEFAULT :
                return new VoiceParagraphBlock(textEnv, text);
            default :
                return new VoiceParagraphBlock(textEnv, text);
        }
    }

    /**
     * Maps each ParagraphStyle to its edit block. EDIT_DEFAULT and null give
     * BoxEditParagraphBlock, EDIT_LIVING gives LivingEditParagraphBlock and EDIT_OCR_ERROR gives
     * OcrErrorParagraphBlock.
     */
    public ParagraphBlock createEditParagraphBlock(CoreTextBlockBuilder.ParagraphStyle paragraphStyle, TextEnv textEnv, String text) {
        // This is the same null guard as in the voice factory; here it falls back to the box edit
        // block.
        if (paragraphStyle == null) {
            return new CoreTextBlockBuilder.BoxEditParagraphBlock(textEnv, text);
        } switch (paragraphStyle) {

            case EDIT_DEFAULT :
                return new BoxEditParagraphBlock(textEnv, text);
            case EDIT_LIVING :
                return new LivingEditParagraphBlock(textEnv, text);
            case EDIT_OCR_ERROR :
                return new OcrErrorParagraphBlock(textEnv, text);
            // Each of the three current constants has its own case above, so the default only
            // serves a constant without a case; it gives the box edit block.
            default :
                return new BoxEditParagraphBlock(textEnv, text);
        }
    }

    /**
     * Overrides the parent's per-tag block factory. "audio" and "para_begin" are built here, and
     * any other tag, including null, goes to super.a unchanged. The result is cast to T without a
     * check, so a caller that expects a different block type for these tags fails with
     * ClassCastException where it assigns the result.
     */
    @Override
    protected <T extends CYBlock> T a(TextEnv env, String tag, String text) {
        // For audio, the tag text is parsed as a JSON object, and only a style field equal to
        // math_reading selects the small bubble set.
        if ("audio".equals(tag)){
            BoxAudioBlock block = null;
            try{
                // Invalid JSON throws here. The empty catch swallows the exception and leaves
                // block null, so the fallback below builds a large bubble block instead.
                JSONObject object = new JSONObject(text);
                // optString returns an empty string for a missing key, so this equals cannot throw
                // on an absent style. For example, {"style":"math_reading"} takes this branch,
                // while {"style":"x"} and {} do not.
                if (object.optString("style").equals("math_reading")){
                    block = new BoxAudioBlock(env, text, false);
                    // This path passes false as the second argument to init, and its listener's
                    // callback has an empty body, so events reported through it trigger nothing
                    // here.
                    block.init(text, false);
                    block.setListener(new AudioListener() {
                        @Override
                        public void a() {

                        }
                    });
                }
            }catch (Exception e){
            }
            // Reached when the JSON failed to parse or named any other style. It builds the large
            // bubble set and uses the one-argument init.
            if (block == null){
                block = new BoxAudioBlock(env, text, true);
                block.init(text);
            }
            return (T) block;
        } else if ("para_begin".equals(tag)){
            // Paragraphs opened by para_begin always get the compact list styling, whatever
            // ParagraphStyle the factory methods would choose.
            return (T) new BoxListParagraphBlock(env, text);
        }
        return super.a(env, tag, text);
    }

    /**
     * An audio block whose bubble bitmaps are chosen once in the constructor by isLarge. The three
     * getter overrides then serve those same bitmaps to the AudioBlock base on every call.
     */
    private class BoxAudioBlock extends AudioBlock{
        private Bitmap mStartBitmap;
        private Bitmap[] mPlayingBitmaps;
        private Bitmap[] mDownloadBitmaps;
        public BoxAudioBlock(TextEnv env, String text, boolean isLarge) {
            super(env, text);
            // In the large set, the playing sequence has four frames and the fourth is the start
            // image again. The download sequence has three loading frames.
            if (isLarge){
                mStartBitmap = ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.ic_reading_bubble_start);
                mPlayingBitmaps = new Bitmap[] {
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.ic_reading_bubble_frame1),
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.ic_reading_bubble_frame2),
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.ic_reading_bubble_frame3),
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.ic_reading_bubble_start)
                };

                mDownloadBitmaps = new Bitmap[] {
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.ic_reading_bubble_loading1),
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.ic_reading_bubble_loading2),
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.ic_reading_bubble_loading3)
                };
            } else {
                // In the small set, the start image is the third listen frame, so the resting
                // bubble is the same picture as the last playing frame. Playing has three frames
                // here, not four.
                mStartBitmap = ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.audioplayer_bubble_listen3);
                mPlayingBitmaps = new Bitmap[]{
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.audioplayer_bubble_listen1),
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.audioplayer_bubble_listen2),
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.audioplayer_bubble_listen3)
                };

                mDownloadBitmaps = new Bitmap[]{
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.audioplayer_bubble_loading1),
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.audioplayer_bubble_loading2),
                        ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.audioplayer_bubble_loading3)
                };
            }
        }

        @Override
        protected Bitmap getStartPlayBitmap() {
            return mStartBitmap;
        }

        @Override
        protected Bitmap[] getPlayingBitmaps() {
            return mPlayingBitmaps;
        }

        @Override
        protected Bitmap[] getDownloadBitmaps() {
            return mDownloadBitmaps;
        }
    }

    /**
     * Styles paragraphs opened by the para_begin tag with a more compact table than the edit
     * blocks. Body text is size 16, most bottom margins are 12 or 15 instead of 18 to 34, and all
     * coloured text is dark grey 0xff333333 except the light grey guides.
     */
    public class BoxListParagraphBlock extends ParagraphBlock {

        public BoxListParagraphBlock(TextEnv e, String text) {
            super(e, text);
        }

        @Override
        public CYStyle getStyle() {
            CYStyle style = super.getStyle();
            String content = style.getStyleName();
            if ("chinese_guide".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xffadadad);

                // Guides and tip text use the smallest margin in this block, 12 times Const.DP.
                style.setMarginBottom(12 * Const.DP);
            } else if ("chinese_text".equals(content)) {
                // Unlike in the edit blocks, chinese_text is explicitly left aligned here.
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(16 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(15 * Const.DP);
            } else if ("chinese_picture".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(15 * Const.DP);
            } else if ("chinese_audio".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(15 * Const.DP);
            } else if ("chinese_tiptext".equals(content)) {
                // Tip text is left aligned in this block, whereas the three edit blocks centre it.
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(12 * Const.DP);
            } else if ("english_guide".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xffadadad);

                style.setMarginBottom(12 * Const.DP);
            } else if ("english_text".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(16 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(15 * Const.DP);
            } else if ("english_picture".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_audio".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_tiptext".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(12 * Const.DP);
            } else if ("english_blank".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                // Unlike the edit variants, which pass 0 here, the English exercise tags keep a
                // non-zero c of 15 times Const.DP.
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_spell".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(15 * Const.DP);
            } else if ("english_sentence".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(15 * Const.DP);
            } else if ("english_read".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(15 * Const.DP);
            } else if ("english_recite".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(15 * Const.DP);
            } else if ("math_guide".equals(content)) {
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xffadadad);

                style.setMarginBottom(12 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_text".equals(content)) {
                style.setTextSize(16 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(15 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_picture".equals(content)) {
                style.setMarginBottom(16 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_audio".equals(content)) {
                style.setMarginBottom(15 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_tiptext".equals(content)) {
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xff333333);
                style.setMarginBottom(12 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_shushi_hengshi".equals(content)) {
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xff333333);

                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_fill_image".equals(content)) {
                // keeps the base style
            } else if ("math_shushi".equals(content)) {
                // math_shushi is centred here, as in the living and box edit blocks.
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            }
            return style;
        }
    }

    /**
     * Extends BoxEditParagraphBlock, so every tag keeps the box edit styling, and adds four poem
     * tags on top. Both factory methods return it only from createVoiceParagraphBlock.
     */
    public class VoiceParagraphBlock extends BoxEditParagraphBlock{

        public VoiceParagraphBlock(TextEnv e, String text) {
            super(e, text);
        }

        @Override
        public CYStyle getStyle() {
            // The box edit chain runs first, but none of its branches match the poem names, so the
            // poem branch below starts from the parent's style.
            CYStyle style = super.getStyle();
            String content = style.getStyleName();
            // All four poem variants share one style: centred, size 18, colour 0xff3e4e5e and a 14
            // margin. These are the same values as chinese_read_pinyin, except for the centring.
            if ("chinese_read_pinyin_poem".equals(content) || "chinese_read_poem".equals(content)
                    || "chinese_recite_pinyin_poem".equals(content) || "chinese_recite_poem".equals(content)) {
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
                style.setTextSize(18 * Const.DP);
                style.setTextColor(0xff3e4e5e);
                style.setMarginBottom(14 * Const.DP);
            }
            return style;
        }
    }

    /**
     * Selector for the two factory methods. createVoiceParagraphBlock only tells EDIT_LIVING
     * apart, while createEditParagraphBlock gives each of the three constants its own block class.
     */
    public enum ParagraphStyle {
        EDIT_DEFAULT, EDIT_LIVING, EDIT_OCR_ERROR;
    }
}

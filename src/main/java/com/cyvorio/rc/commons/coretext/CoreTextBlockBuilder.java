/*
 * Builds the styled blocks of a rich-text layout. The override of a turns "audio" and "para_begin"
 * entries into the nested block classes below and hands every other type to the parent builder.
 * The public new…Block methods let callers pick paragraph blocks by ParagraphStyle. Each paragraph
 * class overrides getStyle the same way: it takes the style the parent produced, matches its style
 * name against fixed strings, and overwrites alignment, text size, colour and bottom margin.
 * Subclasses of BoxEditParagraphBlock call super.getStyle() first, so their settings land on top
 * of the BoxEdit ones and win wherever both set the same property.
 */
package com.cyvorio.rc.commons.coretext;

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
import com.cyvorio.rc.commons.R;

import org.json.JSONObject;

/**
 * The block classes are inner, not static, so creating one needs an enclosing builder instance,
 * which the methods of this builder supply as this.
 */
public class CoreTextBlockBuilder extends DefaultBlockBuilder {

    /**
     * The returned block is cast to whatever T the caller expects, hence the unchecked
     * suppression; because of erasure, a caller asking for an unrelated block type gets a
     * ClassCastException at its own assignment rather than inside this method.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected <T extends CYBlock> T a(TextEnv textEnv, String type, String data) {
        // For an audio entry, data is a JSON string whose "style" field picks the icon set:
        // "math_reading" gives audioType 2, and anything else gives audioType 1.
        if ("audio".equals(type)) {
            BoxAudioBlock result = null;
            try {
                // A data string that is not valid JSON throws here; the empty catch swallows it
                // and result stays null, so the type-1 block below is used.
                JSONObject json = new JSONObject(data);
                String style = json.optString("style");
                // optString yields an empty string, not null, when "style" is absent, so this
                // equals call cannot throw and a missing style falls through to the default block.
                if (style.equals("math_reading")) {
                    result = new BoxAudioBlock(textEnv, data, 2);
                    // The math block is initialised with false and the default block with true;
                    // the two paths differ only in audioType and this flag.
                    result.init(data, false);
                }
            } catch (Exception e) {
            }
            // Reached when parsing failed or the style was not "math_reading"; for example, data
            // {"style":"x"} gives a type-1 BoxAudioBlock, whose constructor switch falls to its
            // default icon set.
            if (result == null) {
                result = new BoxAudioBlock(textEnv, data, 1);
                result.init(data, true);
            }
            return (T) result;
        } else if ("para_begin".equals(type)) {
            // This override returns a BoxListParagraphBlock for every paragraph start, whatever
            // its data holds.
            return (T) new BoxListParagraphBlock(textEnv, data);
        }
        // Every other type string is built by the parent builder as it stands.
        return super.a(textEnv, type, data);
    }


    /**
     * 创建一个文本<para></para>块
     */
    public ParagraphBlock newParagraphBlock(ParagraphStyle style, TextEnv textEnv, String data) {
        // The null check has to come before the switch, because switching on a null enum reference
        // throws NullPointerException; null yields the voice block.
        if (style == null) {
            return new VoiceParagraphBlock(textEnv, data);
        }
        // EDIT_DEFAULT gives plain BoxEdit styling, so the poem style names keep the parent's
        // style instead of the voice block's centring; EDIT_LIVING gives the living colours.
        switch (style) {
            case EDIT_DEFAULT:
                return new BoxEditParagraphBlock(textEnv, data);
            case EDIT_LIVING:
                return new LivingEditParagraphBlock(textEnv, data);
        }
        // Both enum constants return inside the switch, so this line is reached only for a
        // constant added to ParagraphStyle; Java also requires a return after a switch that has no
        // default.
        return new VoiceParagraphBlock(textEnv, data);
    }

    /**
     * The style argument is not read here or in the next two factories; each returns a new block
     * of one fixed type.
     */
    public VerticalCalculationBlock newVerticalCalculationBlock(ParagraphStyle style, TextEnv textEnv, String data) {
        return new VerticalCalculationBlock(textEnv, data);
    }


    public EnMatchBlock newEnMatchBlock(ParagraphStyle style, TextEnv textEnv, String data) {
        return new EnMatchBlock(textEnv, data);
    }

    public EnWordHeroBlock newEnWordHeroBlock(ParagraphStyle style, TextEnv textEnv, String data) {
        return new EnWordHeroBlock(textEnv, data);
    }

    public ParagraphBlock newEditParagraphBlock(ParagraphStyle style, TextEnv textEnv, String data) {
        // This is the same choice as newParagraphBlock, except that null and the fallback give
        // BoxEditParagraphBlock instead of VoiceParagraphBlock, so poem style names are not
        // centred.
        if (style == null) {
            return new BoxEditParagraphBlock(textEnv, data);
        }
        switch (style) {
            case EDIT_DEFAULT:
                return new BoxEditParagraphBlock(textEnv, data);
            case EDIT_LIVING:
                return new LivingEditParagraphBlock(textEnv, data);
        }
        return new BoxEditParagraphBlock(textEnv, data);
    }

    /**
     * Adjusts the base style according to the string key returned by style.a(). A key matching no
     * branch is returned exactly as the parent built it. The chinese_ and english_ branches use
     * the same values for the same suffixes. The math_ branches differ for picture (16 * Const.DP
     * passed to c), hengshi, and shushi, which is centred.
     */
    public class BoxListParagraphBlock extends ParagraphBlock {

        public BoxListParagraphBlock(TextEnv textEnv, String data) {
            super(textEnv, data);
        }

        /**
         * Compared with BoxEditParagraphBlock, this list variant uses 16 * Const.DP body text
         * instead of 19 * Const.DP and mostly smaller bottom margins, and it keeps every tiptext
         * name left-aligned.
         */
        @Override
        public CYStyle getStyle() {
            // Each comparison puts the literal first, so a null style name matches no branch. Each
            // branch sets absolute values, so applying it twice to the same style object gives the
            // same result.
            CYStyle style = super.getStyle();
            if ("chinese_guide".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xFFADADAD);
                style.setMarginBottom(12 * Const.DP);
            } else if ("chinese_text".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(16 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(15 * Const.DP);
            } else if ("chinese_picture".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(15 * Const.DP);
            } else if ("chinese_audio".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(15 * Const.DP);
            } else if ("chinese_tiptext".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(12 * Const.DP);
            } else if ("english_guide".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xFFADADAD);
                style.setMarginBottom(12 * Const.DP);
            } else if ("english_text".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(16 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_picture".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_audio".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_tiptext".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(12 * Const.DP);
            } else if ("english_blank".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_spell".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_sentence".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_read".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_recite".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(15 * Const.DP);
            } else if ("math_guide".equals(style.getStyleName())) {
                //引导语
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xFFADADAD);
                style.setMarginBottom(12 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_text".equals(style.getStyleName())) {
                //文本
                style.setTextSize(16 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(15 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_picture".equals(style.getStyleName())) {
                //图片
                style.setMarginBottom(16 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_audio".equals(style.getStyleName())) {
                //音频
                style.setMarginBottom(15 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_tiptext".equals(style.getStyleName())) {
                //提示语
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(12 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_shushi_hengshi".equals(style.getStyleName())) {
                // In the list variant math_shushi_hengshi stays left-aligned, while the BoxEdit
                // and living variants centre it.
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_fill_image".equals(style.getStyleName())) {
                //填空图片
            } else if ("math_shushi".equals(style.getStyleName())) {
                //竖式
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            }
            // math_fill_image has an empty branch, so that name and any unmatched name return the
            // parent's style untouched. Because equals is exact, checking math_shushi_hengshi
            // before math_shushi does not change which branch a name takes.
            return style;
        }
    }


    /**
     * EnWordHeroBlock, EnMatchBlock, VerticalCalculationBlock and VoiceParagraphBlock extend this
     * class, so every value set here is the starting point they adjust.
     */
    public class BoxEditParagraphBlock extends ParagraphBlock {
        public BoxEditParagraphBlock(TextEnv textEnv, String data) {
            super(textEnv, data);
        }

        @Override
        public CYStyle getStyle() {
            // Trace: a style named "math_tiptext" comes back centred, at 20 * Const.DP in colour
            // 0xFF333333 with a 20 * Const.DP bottom margin, where the list variant would leave it
            // left-aligned with a 12 * Const.DP margin.
            CYStyle style = super.getStyle();
            if ("chinese_guide".equals(style.getStyleName())) {
                //引导语
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xFFADADAD);
                style.setMarginBottom(20 * Const.DP);
            } else if ("chinese_text".equals(style.getStyleName())) {
                //文本
                style.setTextSize(19 * Const.DP);
                // chinese_text sets size, colour and margin but no alignment, so it keeps whatever
                // alignment the parent style carried; english_text and math_text set LEFT
                // explicitly.
                style.setTextColor(0xFF333333);
                style.setMarginBottom(18 * Const.DP);
            } else if ("chinese_picture".equals(style.getStyleName())) {
                //图片
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(18 * Const.DP);
            } else if ("chinese_audio".equals(style.getStyleName())) {
                //音频
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                // Audio rows get the largest bottom margin in this class, 34 * Const.DP, in all
                // three subjects.
                style.setMarginBottom(34 * Const.DP);
            } else if ("chinese_tiptext".equals(style.getStyleName())) {
                //提示语
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
                // Tiptext is centred here for all three subjects, unlike in the list variant,
                // which keeps it left-aligned.
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(20 * Const.DP);
            } else if ("chinese_read_pinyin".equals(style.getStyleName())) {
                //语文带拼音
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                // Only this exact name matches. Longer names such as chinese_read_pinyin_poem fall
                // through and are styled by VoiceParagraphBlock, which uses the same size, colour
                // and margin but centres them.
                style.setTextSize(18 * Const.DP);
                style.setTextColor(0xFF3E4E5E);
                style.setMarginBottom(14 * Const.DP);
            } else if ("english_guide".equals(style.getStyleName())) {
                //引导语
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xFFADADAD);
                style.setMarginBottom(20 * Const.DP);
            } else if ("english_text".equals(style.getStyleName())) {
                //文本
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(18 * Const.DP);
            } else if ("english_picture".equals(style.getStyleName())) {
                //图片
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(18 * Const.DP);
            } else if ("english_audio".equals(style.getStyleName())) {
                //音频
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(34 * Const.DP);
            } else if ("english_tiptext".equals(style.getStyleName())) {
                //提示语
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(20 * Const.DP);
            } else if ("english_blank".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                // 0 * Const.DP is always 0, whatever Const.DP holds. The same applies to the
                // english_spell, sentence, read and recite branches below.
                style.setMarginBottom(0 * Const.DP);
            } else if ("english_spell".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(0 * Const.DP);
            } else if ("english_sentence".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(0 * Const.DP);
            } else if ("english_read".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(0 * Const.DP);
            } else if ("english_recite".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(0 * Const.DP);
            } else if ("math_guide".equals(style.getStyleName())) {
                //引导语
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xFFADADAD);
                style.setMarginBottom(20 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_text".equals(style.getStyleName())) {
                //文本
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_picture".equals(style.getStyleName())) {
                //图片
                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_audio".equals(style.getStyleName())) {
                //音频
                style.setMarginBottom(34 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_tiptext".equals(style.getStyleName())) {
                //提示语
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(20 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            } else if ("math_shushi_hengshi".equals(style.getStyleName())) {
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xFF333333);
                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            } else if ("math_fill_image".equals(style.getStyleName())) {
                //填空图片
            } else if ("math_shushi".equals(style.getStyleName())) {
                //竖式
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            }
            // An unmatched name returns the parent's style, and the subclasses below then apply
            // their own branches to this result.
            return style;
        }
    }

    /**
     * Uses the same names, sizes, margins and alignments as BoxEditParagraphBlock, with two
     * differences. The text, tiptext and english exercise branches use colour 0xFF8C98D6 instead
     * of 0xFF333333. There is no chinese_read_pinyin branch, so that name keeps the parent's
     * style.
     */
    public class LivingEditParagraphBlock extends ParagraphBlock {

        public LivingEditParagraphBlock(TextEnv textEnv, String data) {
            super(textEnv, data);
        }

        @Override
        public CYStyle getStyle() {
            CYStyle style = super.getStyle();
            if ("chinese_guide".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xFFADADAD);
                style.setMarginBottom(20 * Const.DP);
            } else if ("chinese_text".equals(style.getStyleName())) {
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xFF8C98D6);
                style.setMarginBottom(18 * Const.DP);
            } else if ("chinese_picture".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(18 * Const.DP);
            } else if ("chinese_audio".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(34 * Const.DP);
            } else if ("chinese_tiptext".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF8C98D6);
                style.setMarginBottom(20 * Const.DP);
            } else if ("english_guide".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xFFADADAD);
                style.setMarginBottom(20 * Const.DP);
            } else if ("english_text".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xFF8C98D6);
                style.setMarginBottom(18 * Const.DP);
            } else if ("english_picture".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(18 * Const.DP);
            } else if ("english_audio".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setMarginBottom(34 * Const.DP);
            } else if ("english_tiptext".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF8C98D6);
                style.setMarginBottom(20 * Const.DP);
            } else if ("english_blank".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF8C98D6);
                style.setMarginBottom(0 * Const.DP);
            } else if ("english_spell".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF8C98D6);
                style.setMarginBottom(0 * Const.DP);
            } else if ("english_sentence".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF8C98D6);
                style.setMarginBottom(0 * Const.DP);
            } else if ("english_read".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF8C98D6);
                style.setMarginBottom(0 * Const.DP);
            } else if ("english_recite".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF8C98D6);
                style.setMarginBottom(0 * Const.DP);
            } else if ("math_guide".equals(style.getStyleName())) {
                //引导语
                style.setTextSize(17 * Const.DP);
                style.setTextColor(0xFFADADAD);
                style.setMarginBottom(20 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_text".equals(style.getStyleName())) {
                //文本
                style.setTextSize(19 * Const.DP);
                style.setTextColor(0xFF8C98D6);
                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_picture".equals(style.getStyleName())) {
                //图片
                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_audio".equals(style.getStyleName())) {
                //音频
                style.setMarginBottom(34 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            } else if ("math_tiptext".equals(style.getStyleName())) {
                //提示语
                style.setTextSize(20 * Const.DP);
                style.setTextColor(0xFF8C98D6);
                style.setMarginBottom(20 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            } else if ("math_shushi_hengshi".equals(style.getStyleName())) {
                //横式
                style.setTextSize(19 * Const.DP);
                // Unlike the other text and tiptext branches of this class, math_shushi_hengshi
                // keeps colour 0xFF333333.
                style.setTextColor(0xFF333333);
                style.setMarginBottom(18 * Const.DP);
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            } else if ("math_fill_image".equals(style.getStyleName())) {
                //填空图片
            } else if ("math_shushi".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
            }
            return style;
        }
    }

    /**
     * Overrides only english_guide and english_text on top of BoxEdit; every other name keeps the
     * BoxEdit values.
     */
    public class EnWordHeroBlock extends BoxEditParagraphBlock {

        public EnWordHeroBlock(TextEnv textEnv, String data) {
            super(textEnv, data);
        }

        @Override
        public CYStyle getStyle() {
            CYStyle style = super.getStyle();
            if ("english_guide".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(16 * Const.DP);
                style.setTextColor(0xFFB6C6D4);
                // These values replace the BoxEdit ones for english_guide, which were 17 * Const.DP
                // for b and 20 * Const.DP for c.
                style.setMarginBottom(25 * Const.DP);
            } else if ("english_text".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(16 * Const.DP);
                style.setTextColor(0xFF899FB3);
                // Trace for english_text: BoxEdit first sets 19 * Const.DP, 0xFF333333 and an 18 *
                // Const.DP margin, then this branch replaces them with 16 * Const.DP, 0xFF899FB3
                // and 75 * Const.DP. Alignment is LEFT either way.
                style.setMarginBottom(75 * Const.DP);
            }
            return style;
        }
    }

    /**
     * Recolours four english names to 0xFFFFFFFF on top of BoxEdit; all other names, including the
     * chinese and math ones, keep the BoxEdit look.
     */
    public class EnMatchBlock extends BoxEditParagraphBlock {

        public EnMatchBlock(TextEnv textEnv, String data) {
            super(textEnv, data);
        }

        @Override
        public CYStyle getStyle() {
            CYStyle style = super.getStyle();

            if ("english_guide".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(16 * Const.DP);
                style.setTextColor(0xFFFFFFFF);
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_text".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(16 * Const.DP);
                style.setTextColor(0xFFFFFFFF);
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_tiptext".equals(style.getStyleName())) {
                // english_tiptext is set back to LEFT here, undoing the centring that BoxEdit
                // gives it.
                style.setHorizontalAlign(CYHorizontalAlign.LEFT);
                style.setTextSize(16 * Const.DP);
                style.setTextColor(0xFFFFFFFF);
                style.setMarginBottom(15 * Const.DP);
            } else if ("english_blank".equals(style.getStyleName())) {
                // english_blank changes only size and colour, so its LEFT alignment and zero
                // bottom margin come from BoxEdit.
                style.setTextSize(25 * Const.DP);
                style.setTextColor(0xFFFFFFFF);
            }
            return style;
        }
    }

    public class VerticalCalculationBlock extends BoxEditParagraphBlock {

        public VerticalCalculationBlock(TextEnv textEnv, String data) {
            super(textEnv, data);
        }

        @Override
        public CYStyle getStyle() {
            CYStyle style = super.getStyle();
            // Forces LEFT for every style name after BoxEdit has run, so even math_shushi and
            // math_shushi_hengshi, which BoxEdit centres, end up left-aligned. Size, colour and
            // margin stay as BoxEdit set them.
            style.setHorizontalAlign(CYHorizontalAlign.LEFT);
            return style;
        }
    }

    public class VoiceParagraphBlock extends BoxEditParagraphBlock {

        public VoiceParagraphBlock(TextEnv textEnv, String data) {
            super(textEnv, data);
        }

        @Override
        public CYStyle getStyle() {
            CYStyle style = super.getStyle();

            // These five names match no BoxEdit branch, so they reach this point with the parent's
            // style unchanged. Here they all get the same look: centred, 18 * Const.DP, colour
            // 0xFF3E4E5E and a 14 * Const.DP margin.
            if ("chinese_read_pinyin_poem".equals(style.getStyleName())
                    || "chinese_read_poem".equals(style.getStyleName())
                    || "chinese_recite_pinyin_poem".equals(style.getStyleName())
                    || "chinese_recite_poem".equals(style.getStyleName())
                    || "chinese_read_pure_pinyin_center".equals(style.getStyleName())) {
                style.setHorizontalAlign(CYHorizontalAlign.CENTER);
                style.setTextSize(18 * Const.DP);
                style.setTextColor(0xFF3E4E5E);
                style.setMarginBottom(14 * Const.DP);
            }

            return style;
        }
    }

    /**
     * Supplies the icon frames that the parent AudioBlock reads through the three getters below.
     * The bitmaps are fetched once in the constructor, and the getters return the same arrays on
     * every call.
     */
    public class BoxAudioBlock extends AudioBlock {

        private Bitmap mStartBitmap;
        /**
         * Both arrays hold animation frames in order. The playing set has four frames in the
         * general icon set and three elsewhere, and the download set always has three.
         */
        private Bitmap[] mPlayingBitmaps, mDownloadBitmaps;

        public BoxAudioBlock(TextEnv textEnv, String data, int audioType) {
            super(textEnv, data);
            // default is written first, but the switch still tries cases 2, 3 and 4 before falling
            // to it, so audioType 1 and any value other than 2, 3 or 4 get the general icons.
            switch (audioType) {
                default:
                    // In each set the start bitmap is the last playing frame: play_4 here and
                    // play_3 in the other sets.
                    mStartBitmap = ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_play_4);
                    mPlayingBitmaps = new Bitmap[]{
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_play_1),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_play_2),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_play_3),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_play_4)
                    };
                    mDownloadBitmaps = new Bitmap[]{
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_loading_1),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_loading_2),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_loading_3)
                    };
                    break;
                // a never passes 3 or 4; those icon sets are used only when code that calls the
                // constructor directly, such as EnableBoxAudioBlock, passes those values.
                case 2:
                    mStartBitmap = ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_math_play_3);
                    mPlayingBitmaps = new Bitmap[]{
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_math_play_1),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_math_play_2),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_math_play_3)
                    };
                    mDownloadBitmaps = new Bitmap[]{
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_math_loading_1),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_math_loading_2),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_math_loading_3)
                    };
                    break;
                case 3:
                    mStartBitmap = ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_match_play_3);
                    mPlayingBitmaps = new Bitmap[]{
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_match_play_1),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_match_play_2),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_match_play_3)
                    };
                    mDownloadBitmaps = new Bitmap[]{
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_match_loading_1),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_match_loading_2),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_match_loading_3)
                    };
                    break;
                case 4:
                    mStartBitmap = ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_word_hero_play_3);
                    mPlayingBitmaps = new Bitmap[]{
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_word_hero_play_1),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_word_hero_play_2),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_word_hero_play_3)
                    };
                    mDownloadBitmaps = new Bitmap[]{
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_word_hero_loading_1),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_word_hero_loading_2),
                            ImageFetcher.getInstance().getBitmap("drawable://" + R.drawable.block_audio_english_word_hero_loading_3)
                    };
                    break;
            }

        }


        /**
         * These getters return the arrays built in the constructor, not copies, so a caller that
         * writes into them changes the frames for this block.
         */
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

    public class EnableBoxAudioBlock extends BoxAudioBlock {
        /**
         * Starts true, so a new block handles touches until setEnabled(false) is called.
         */
        private boolean isEnable = true;

        public EnableBoxAudioBlock(TextEnv textEnv, String data, int audioType) {
            super(textEnv, data, audioType);
        }

        public void setEnabled(boolean isEnable) {
            this.isEnable = isEnable;
        }

        @Override
        public boolean onTouchEvent(int action, float touchX, float touchY) {
            // When disabled, touches are reported as not handled and the parent's touch handling
            // never runs. The flag is read on every event, so re-enabling takes effect on the next
            // touch.
            if (!isEnable) {
                return false;
            }
            return super.onTouchEvent(action, touchX, touchY);
        }
    }

    /**
     * Chooses between the BoxEdit and living paragraph classes in the two paragraph factories;
     * null is accepted and selects each factory's fallback.
     */
    public enum ParagraphStyle {
        EDIT_DEFAULT,
        EDIT_LIVING
    }
}

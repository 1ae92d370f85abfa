/*
 * Lays out one fill-in question through CoreTextBlockBuilder inside a QuestionTextView and checks
 * the result block by block. The first test measures the question's full width at a very wide
 * setting, then lays it out again at half that width. It checks the line breaks, the line
 * positions, the text order and the text size, and that the blank can be edited by its id. The
 * other two tests cover a paragraph holding only a line break, and a blank whose template is not
 * valid JSON.
 */
package com.cyvorio.rc.commons.coretext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYLineBlock;
import com.solsabex.coretext.blocks.CYPageBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * 一道带填空的题目经 CoreTextBlockBuilder 解析，按测得的宽度折行排版
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTextBlockBuilderLayoutTest {

    /**
     * One paragraph with the blank placed directly between two runs of text, with no spaces around
     * it; that is why the joined text below has no spaces beside the underscore.
     */
    private static final String QUESTION = "#{\"type\":\"para_begin\",\"style\":\"math_text\"}#"
            + "Tom has 12 apples and eats#{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\":30}#"
            + "of them, how many apples are left now?#{\"type\":\"para_end\"}#";

    /**
     * Builds a fresh page from QUESTION into the same view and returns the view's page block. The
     * value given to setSpacing is the width that the assertions below treat as the right edge
     * each line must fit within.
     */
    private CYPageBlock layout(QuestionTextView view, int width) {
        CYSinglePageView.Builder builder = view.getPageBuilder(QUESTION);
        builder.setBlockMaker(new CoreTextBlockBuilder()).setSpacing(width).build();
        return view.getPageBlock();
    }

    @Test
    public void breaksQuestionWithBlankIntoLinesByMeasuredWidth() {
        QuestionTextView view = new QuestionTextView(RuntimeEnvironment.getApplication());
        // At 100000 the question is expected to fit without breaking, so the used width is the
        // width of the whole question; half of it must force at least two lines.
        int fullWidth = layout(view, 100000).getTextEnv().getUsedWidth();
        int width = fullWidth / 2;

        CYPageBlock page = layout(view, width);
        List<CYLineBlock> lines = page.getLines();
        assertTrue(lines.size() >= 2);

        StringBuilder text = new StringBuilder();
        int bottom = 0;
        for (int i = 0; i < lines.size(); i++) {
            List<CYBlock> blocks = lines.get(i).getChildren();
            CYBlock last = blocks.get(blocks.size() - 1);
            // The right edge of a line is the end of its last block, margin included. Every line
            // must end at or before the width limit.
            int right = last.getX() + last.getWidth() + last.getMarginRight();
            assertTrue(right <= width);
            if (i + 1 < lines.size()) {
                CYBlock next = lines.get(i + 1).getChildren().get(0);
                // The next line's first block, with both its margins, would not have fit on this
                // line, so no line breaks earlier than it has to.
                assertTrue(right + next.getMarginLeft() + next.getWidth() + next.getMarginRight() > width);
            }
            // Each line starts at or below the bottom of the one before, so lines never overlap;
            // bottom carries that edge from one loop pass to the next.
            assertTrue(lines.get(i).getLineY() >= bottom);
            bottom = lines.get(i).getLineY() + lines.get(i).getHeight();
            for (CYBlock block : blocks) {
                if (block instanceof CYTextBlock) {
                    text.append(((CYTextBlock) block).getContent());
                    // Every text block is drawn at 16 dp, given in pixels through Const.DP and
                    // compared after truncation to int.
                    assertEquals(16 * Const.DP, (int) block.getTextPaint().getTextSize());
                } else {
                    // Any block that is not text stands for the blank and is written as a single
                    // underscore.
                    text.append('_');
                }
            }
        }
        assertEquals("Tom has 12 apples and eats_of them, how many apples are left now?", text.toString());
        // The page is exactly as tall as the bottom of its last line.
        assertEquals(bottom, page.getHeight());

        List<ICYEditable> editables = view.getEditableList();
        assertEquals(1, editables.size());
        ICYEditable blank = view.findEditableByTabId(1);
        assertTrue(blank instanceof BlankBlock);
        // Setting text by tab id 1 reaches the same BlankBlock instance that findEditableByTabId
        // returned.
        view.setEditableText(1, "5");
        assertEquals("5", blank.getText());
    }

    @Test
    public void textAfterParagraphOfOnlyALineBreakIsShown() {
        QuestionTextView view = new QuestionTextView(RuntimeEnvironment.getApplication());
        // A paragraph whose only content is a line break, followed by plain text outside any
        // paragraph.
        view.getPageBuilder("#{\"type\":\"para_begin\",\"style\":\"math_text\"}#\n#{\"type\":\"para_end\"}#Tom has 12 apples")
                .setBlockMaker(new CoreTextBlockBuilder()).build();

        StringBuilder text = new StringBuilder();
        // Every block is cast to CYTextBlock, so the line-break paragraph must add no block of
        // another kind and no text of its own.
        for (CYBlock block : view.getPageBlock().getBlocks()) {
            text.append(((CYTextBlock) block).getContent());
        }
        assertEquals("Tom has 12 apples", text.toString());
    }

    @Test
    public void blankOfMalformedTemplateIsStillABlank() {
        // The size value is followed by a stray quote, so the markup is not valid JSON.
        String template = "#{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\",\"size\": 26\"}#";
        assertEquals("I am here", QuestionTextUtils.fillBlank("I #{\"type\":\"blank\",\"id\":2}# here", "2", "am"));
        // The malformed template is still recognised as blank 1 and replaced whole.
        assertEquals("go", QuestionTextUtils.fillBlank(template, "1", "go"));

        QuestionTextView view = new QuestionTextView(RuntimeEnvironment.getApplication());
        view.getPageBuilder(template).setBlockMaker(new CoreTextBlockBuilder()).build();
        // The builder still creates an editable for id 1 from the malformed markup.
        assertNotNull(view.findEditableByTabId(1));
    }
}

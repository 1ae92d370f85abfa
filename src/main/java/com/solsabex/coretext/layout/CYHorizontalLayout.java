/*
 * Lays a flat block sequence out as positioned lines and then pages. layoutLines walks the blocks
 * once, keeping a style stack fed by start and end markers, a running line y, the width left on
 * the line, and placeholders that later blocks wrap around. startNewLine closes the current line
 * and works out which placeholders cover the new y. layoutPages resets this shared state, drops
 * empty or invalid lines, then stacks the lines into pages by height. The mutable fields are
 * reused across calls, so reset must run first.
 */
package com.solsabex.coretext.layout;

import android.graphics.Rect;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYBreakLineBlock;
import com.solsabex.coretext.blocks.CYLineBlock;
import com.solsabex.coretext.blocks.CYPageBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.CYStyle;
import com.solsabex.coretext.blocks.CYStyleEndBlock;
import com.solsabex.coretext.blocks.CYStyleStartBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CYHorizontalLayout extends CYLayout {

    private List<CYBlock> blocks;

    /**
     * Width still free on the current line; spacing acts as the full line width, so a value equal
     * to spacing means nothing has been placed yet.
     */
    private int lineRemainWidth = 0;
    /**
     * Top y of the current line; it grows by each finished line's height plus indent.
     */
    private int lineY = 0;
    private CYLineBlock currentLine = null;
    /**
     * Holds the non-monopoly placeholders placed so far; it is cleared whenever a monopoly
     * placeholder is placed.
     */
    private List<CYPlaceHolderBlock> monopolyPlaceHolders = new ArrayList<CYPlaceHolderBlock>();
    /**
     * The placeholders whose vertical span includes lineY, or null when none are recorded.
     */
    private List<CYPlaceHolderBlock> linePlaceHolders = new ArrayList<CYPlaceHolderBlock>();
    private Stack<CYStyle> styleStack = new Stack<CYStyle>();

    private List<CYLineBlock> lines = new ArrayList<CYLineBlock>();
    private List<CYPageBlock> pages = new ArrayList<CYPageBlock>();
    /**
     * Scratch rectangles that findOverlappingPlaceHolder reuses on every test instead of
     * allocating new ones.
     */
    private Rect blockRect = new Rect();
    private Rect placeHolderRect = new Rect();

    public CYHorizontalLayout(TextEnv textEnv, List<CYBlock> blocks) {
        super(textEnv);
        lineRemainWidth = textEnv.getSpacing();
        this.blocks = blocks;
    }

    /**
     * Clears per-run state so layoutPages can be called again on the same blocks; pages starts
     * empty again.
     */
    private void reset() {
        this.lineRemainWidth = getTextEnv().getSpacing();
        this.lineY = 0;
        this.currentLine = null;
        if (monopolyPlaceHolders == null) {
            monopolyPlaceHolders = new ArrayList<CYPlaceHolderBlock>();
        }
        monopolyPlaceHolders.clear();

        if (linePlaceHolders == null) {
            linePlaceHolders = new ArrayList<CYPlaceHolderBlock>();
        }
        linePlaceHolders.clear();

        if (styleStack == null) {
            styleStack = new Stack<CYStyle>();
        }
        styleStack.clear();

        if (lines == null) {
            lines = new ArrayList<CYLineBlock>();
        }
        lines.clear();

        pages = new ArrayList<CYPageBlock>();
    }

    @Override
    public List<CYPageBlock> layoutPages() {
        reset();

        // This local shadows the lines field and holds a filtered copy.
        List<CYLineBlock> lines = filterValidLines(layoutLines(blocks));

        int tmpY = 0;

        CYPageBlock page = new CYPageBlock(getTextEnv());
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                CYLineBlock line = lines.get(i);

                // A line that would exceed the page height starts a new page, and that line is
                // placed at the top of the new page.
                if (tmpY > 0 && line.getMaxBlockHeightInLine() + tmpY > getTextEnv().getOffset()) {
                    // The tmpY > 0 guard keeps a line taller than a page on the empty page rather
                    // than leaving an empty page behind. Example: offset 1000, tmpY 900 and a
                    // tallest block of 150 give 1050 > 1000, so the line moves to a fresh page.
                    pages.add(page);
                    page = new CYPageBlock(getTextEnv());
                    tmpY = 0;
                }
                line.updateLineY(tmpY);
                // The advance uses the full line height plus indent, while the break test above
                // uses only the tallest block in the line.
                tmpY += line.getHeight() + getTextEnv().getIndent();

                if (i == lines.size() - 1) {
                    // last line we clear the last line padding
                    line.setPadding(0, line.getPaddingTop(), 0, 0);
                }

                page.addChild(line);
            }
        }

        // The last page is added unconditionally, so an empty block list still yields one empty
        // page.
        pages.add(page);
        return pages;
    }

    /**
     * Returns a new list with only the lines that have children and are valid and non-empty; null
     * input gives an empty list.
     */
    private List<CYLineBlock> filterValidLines(List<CYLineBlock> lines) {
        List<CYLineBlock> validLines = new ArrayList<CYLineBlock>();
        // 过滤一下空行
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                CYLineBlock line = lines.get(i);
                if (line.getChildren() != null && !line.getChildren().isEmpty() && line.isValid() && !line.isEmpty()) {
                    validLines.add(line);
                }
            }
        }
        return validLines;
    }

    /**
     * Consumes the blocks in order, appends to the shared lines field and returns that same list.
     * Ordinary blocks get the innermost style, an x, and the current lineY.
     */
    private List<CYLineBlock> layoutLines(List<CYBlock> blocks) {
        int spacing = getTextEnv().getSpacing();
        for (int i = 0, count = blocks.size(); i < count; i++) {
            CYBlock block = blocks.get(i);
            if (block instanceof CYStyleStartBlock) {
                CYStyleStartBlock start = (CYStyleStartBlock) block;
                // The parent is read before the push; otherwise the start block would see its own
                // style.
                start.setParentStyle(peekStyle(styleStack));
                CYStyle style = ((CYStyleStartBlock) block).getStyle();
                styleStack.push(style);
                if (style != null && style.isParagraphStyle()) {
                    // 新段落之前换行。
                    startNewLine();
                    // startNewLine does nothing while no line exists, so a paragraph that opens
                    // before any content leaves currentLine null and marks no first line.
                    if (currentLine != null) {
                        currentLine.setIsFirstLineInParagraph(true);// 标记段首行
                    }
                }
            } else if (block instanceof CYStyleEndBlock) {
                CYStyle style = null;
                if (!styleStack.isEmpty()) {
                    // An unmatched end block pops nothing and leaves style null.
                    style = styleStack.pop();
                }
                if (style != null && style.isParagraphStyle()) {
                    // 过滤掉空行和无效行
                    List<CYLineBlock> invalidLines = new ArrayList<CYLineBlock>();
                    // Scans every line built so far, not only this paragraph's, before it marks
                    // the last remaining line as the end of the paragraph.
                    for (int j = lines.size() - 1; j >= 0; j--) {
                        CYLineBlock line = lines.get(j);
                        if (line.getChildren() == null || line.getChildren().isEmpty() || !line.isValid() || line.isEmpty()) {
                            invalidLines.add(line);
                        }
                    }
                    lines.removeAll(invalidLines);

                    if (!lines.isEmpty()) {
                        CYLineBlock currLine = lines.get(lines.size() - 1);
                        currLine.setIsFinishingLineInParagraph(true); // 标记段尾行

                        startNewLine();
                    } else {
                        currentLine = null;
                    }
                }
                // Makes sure a line exists after any end block; such a line takes the popped style
                // rather than the enclosing one.
                if (currentLine == null) {
                    currentLine = new CYLineBlock(getTextEnv(), style);
                    lines.add(currentLine);
                }
            } else if (block instanceof CYBreakLineBlock) {
                // Creating a line first lets startNewLine act even at the start; that empty line
                // is then removed, so each break only adds indent to lineY.
                if (currentLine == null) {
                    currentLine = new CYLineBlock(getTextEnv(), peekStyle(styleStack));
                    lines.add(currentLine);
                }
                startNewLine();
            } else {
                if (currentLine == null) {
                    currentLine = new CYLineBlock(getTextEnv(), peekStyle(styleStack));
                    lines.add(currentLine);
                }

                if (block != null) {
                    block.setStyle(peekStyle(styleStack));
                }
                if (block instanceof CYPlaceHolderBlock) {
                    CYPlaceHolderBlock placeHolder = (CYPlaceHolderBlock) block;

                    // A monopoly placeholder sits alone on its own line at x 0. The line breaks
                    // before and after it, and continue skips the width bookkeeping below.
                    // Recorded placeholders are dropped, so later blocks stop wrapping around
                    // earlier ones.
                    if (placeHolder.getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) {
                        startNewLine();
                        block.setX(0);
                        block.setLineY(lineY);
                        currentLine.addChild(block);
                        startNewLine();

                        if (monopolyPlaceHolders != null) {
                            monopolyPlaceHolders.clear();
                        }

                        continue;
                    } else {
                        // Other placeholders are recorded so that later lines wrap around them;
                        // the placeholder itself is still placed by the normal flow below.
                        monopolyPlaceHolders.add(placeHolder);
                    }
                }

                int blockWidth = block.getWidth() + block.getMarginLeft() + block.getMarginRight();
                // If the block fits, it is pushed right past each placeholder it would overlap at
                // the cursor. Example: spacing 300 and a placeholder at x 0 with width 100 set
                // lineRemainWidth to 200.
                if (blockWidth < lineRemainWidth) {
                    CYPlaceHolderBlock overlapPlaceHolder = findOverlappingPlaceHolder(linePlaceHolders,
                            spacing - lineRemainWidth, lineY, block);

                    while(overlapPlaceHolder != null){
                        lineRemainWidth = spacing - overlapPlaceHolder.getWidth() - overlapPlaceHolder.getX();
                        overlapPlaceHolder = findOverlappingPlaceHolder(linePlaceHolders,
                                spacing - lineRemainWidth, lineY, block);
                    }
                }

                // Wraps until the block fits. A line that is still empty accepts the block even
                // when it is wider, so an oversized block cannot cause endless wrapping.
                while (lineRemainWidth != spacing && lineRemainWidth < blockWidth) {
                    int prevLineY = lineY;
                    startNewLine();
                    // lineY stays the same only when the line left behind was empty and indent is
                    // zero. Then lineY jumps one unit below the placeholder that ends first, and
                    // the covering placeholders are recomputed for that y.
                    if (lineY == prevLineY && linePlaceHolders != null && !linePlaceHolders.isEmpty()) {
                        lineY = belowEarliestPlaceHolder(linePlaceHolders);
                        linePlaceHolders = getPlaceHoldersAtY(lineY);
                    }
                    // 判断是否占位,而且是否相交
                    CYPlaceHolderBlock overlapPlaceHolder = findOverlappingPlaceHolder(linePlaceHolders,
                            spacing - lineRemainWidth, lineY, block);

                    while(overlapPlaceHolder != null){
                        lineRemainWidth = spacing - overlapPlaceHolder.getWidth() - overlapPlaceHolder.getX();
                        overlapPlaceHolder = findOverlappingPlaceHolder(linePlaceHolders,
                                spacing - lineRemainWidth, lineY, block);
                    }
                }

                // x is the cursor plus the left margin. Example: spacing 300, remaining width 200
                // and margin 4 give x 104; the remaining width then drops by the width plus both
                // margins.
                block.setX(spacing - lineRemainWidth + block.getMarginLeft());
                block.setLineY(lineY);
                lineRemainWidth -= blockWidth;

                currentLine.addChild(block);
            }
        }

        return lines;

    }

    /**
     * Closes the current line and opens a fresh one below it. A line with no children is removed
     * and adds only indent to lineY; any other line adds its height plus indent. Does nothing when
     * there is no current line.
     */
    private void startNewLine() {
        if (currentLine == null) {
            return;
        }
        int height = 0;
        if (currentLine.getChildren() != null && !currentLine.getChildren().isEmpty()) {
            height = currentLine.getHeight();
        } else {
            if (lines != null) {
                lines.remove(currentLine);
            }
        }
        lineY += height + getTextEnv().getIndent();
        lineRemainWidth = getTextEnv().getSpacing();

        currentLine = new CYLineBlock(getTextEnv(), peekStyle(styleStack));
        lines.add(currentLine);

        // Recomputes which recorded placeholders cover the new y so that the next block can wrap
        // around them.
        linePlaceHolders = getPlaceHoldersAtY(lineY);
    }

    /**
     * Returns the smallest bottom edge plus one, or Integer.MAX_VALUE for an empty list. Example:
     * placeholders at y 0 with height 50 and at y 20 with height 100 give 51.
     */
    private int belowEarliestPlaceHolder(List<CYPlaceHolderBlock> placeHolders) {
        int next = Integer.MAX_VALUE;
        for (int i = 0, count = placeHolders.size(); i < count; i++) {
            CYPlaceHolderBlock placeHolder = placeHolders.get(i);
            next = Math.min(next, placeHolder.getLineY() + placeHolder.getHeight() + 1);
        }
        return next;
    }

    /**
     * Keeps the recorded placeholders whose span from top to top plus height includes lineY, with
     * both bounds inclusive. Returns null, not an empty list, when none are recorded.
     */
    private List<CYPlaceHolderBlock> getPlaceHoldersAtY(int lineY) {
        if (monopolyPlaceHolders != null && !monopolyPlaceHolders.isEmpty()) {
            List<CYPlaceHolderBlock> results = new ArrayList<CYPlaceHolderBlock>();
            for (int i = 0, count = monopolyPlaceHolders.size(); i < count; i++) {
                CYPlaceHolderBlock placeHolder = monopolyPlaceHolders.get(i);
                int blockTop = placeHolder.getLineY();
                int blockBottom = blockTop + placeHolder.getHeight();
                if (lineY >= blockTop && lineY <= blockBottom) {
                    results.add(placeHolder);
                }
            }
            return results;
        }
        return null;
    }

    /**
     * Returns the first placeholder, other than newBlock itself, whose rectangle intersects the
     * block placed at (x, y); otherwise null.
     */
    private CYPlaceHolderBlock findOverlappingPlaceHolder(List<CYPlaceHolderBlock> placeHolders, int x, int y, CYBlock newBlock) {
        if (placeHolders == null || placeHolders.isEmpty()) {
            return null;
        }

        blockRect.set(x, y, x + newBlock.getWidth(), y + newBlock.getHeight());
        for (int i = 0, count = placeHolders.size(); i < count; i++) {
            CYPlaceHolderBlock placeHolderBlock = placeHolders.get(i);
            placeHolderRect.set(placeHolderBlock.getX(), placeHolderBlock.getLineY(), placeHolderBlock.getX() + placeHolderBlock.getWidth(),
                    placeHolderBlock.getLineY() + placeHolderBlock.getHeight());

            // intersect also changes placeHolderRect, so it is reset on every loop.
            if (placeHolderBlock != newBlock && placeHolderRect.intersect(blockRect)) {
                return placeHolderBlock;
            }
        }

        return null;
    }

    /**
     * Innermost open style, or null when no style is open.
     */
    private CYStyle peekStyle(Stack<CYStyle> styleStack) {
        if (styleStack == null || styleStack.isEmpty()) {
            return null;
        } else {
            return styleStack.peek();
        }
    }
}
